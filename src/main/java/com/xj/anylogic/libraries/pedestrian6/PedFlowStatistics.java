/*
 * Counts pedestrians crossing a line on a pedestrian ground and turns the counts into a traffic
 * rate and an intensity per unit of line length. The configured ShapeLine is converted into a
 * FlowLine in model units, and in one-way mode a crossing direction is fixed on it; rebuildFlow
 * does this at fact startup and again when the line changes. A cyclic step event runs
 * countCrossings every configuration.timeStep seconds, adding pedestrians newly within one
 * diameter of the line to a TrafficCounter. A cyclic tick closes the counter's interval every 10
 * seconds, which recomputes the rate. Two more cyclic events sample traffic() and intensity() into
 * StatisticsDiscrete objects every 10 seconds, and the rest of the class maps shape ids to the
 * element's presentation.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.analysis.DataUpdater_xjal;
import com.xj.anylogic.engine.analysis.StatisticsDiscrete;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Agent whose four parameters are set either through setParameter or the set_ methods; the set_
 * methods rebuild or redirect the flow line, while direct field writes leave the current FlowLine
 * as it is.
 */
public class PedFlowStatistics extends AgentBase {

	/**
	 * Ground whose pedestrians are scanned; null means configuration.defaultGround is used,
	 * resolved anew on every counting step.
	 */
	public PedGround ground;
	/**
	 * FlowLine holds converted copies of this shape's coordinates taken when rebuildFlow runs, so
	 * later edits to the shape are not seen until the flow is rebuilt.
	 */
	public ShapeLine line;
	/**
	 * When true, every pedestrian reaching the line is counted whatever its heading, and
	 * flowDirection is not applied on rebuild.
	 */
	public boolean enableBothDirection;
	/**
	 * Heading in radians compared against the line's normal by FlowLine.setDirection; headings
	 * between 60 and 120 degrees off the normal are rejected.
	 */
	public double flowDirection;

	/** Counting line converted to model units */
	private static final class FlowLine implements Serializable
	{
		private static final long serialVersionUID = 1;

		/**
		 * Coordinates and length are converted with toModelLength so distance checks work in the
		 * same units as flowLine consumers.
		 */
		protected FlowLine(PedConfiguration config, ShapeLine line) {
			// Start and end are converted separately from the shape's origin and from origin plus
			// (dx, dy); the length is taken from the shape itself rather than computed from the
			// converted ends.
			startX = config.toModelLength(line.getX());
			startY = config.toModelLength(line.getY());
			endX = config.toModelLength(line.getX() + line.getDx());
			endY = config.toModelLength(line.getY() + line.getDy());

			length = config.toModelLength(line.getLength());
		}

		/**
		 * Same conversion as the constructor, done in place; it leaves direction untouched, so a
		 * one-way line keeps its previous heading until setDirection is called again.
		 */
		private void updateFromLine(PedConfiguration config, ShapeLine line) {
			startX = config.toModelLength(line.getX());
			startY = config.toModelLength(line.getY());
			endX = config.toModelLength(line.getX() + line.getDx());
			endY = config.toModelLength(line.getY() + line.getDy());

			length = config.toModelLength(line.getLength());
		}

		public final double getStartX() { return this.startX; }
		public final double getStartY() { return this.startY; }
		public final double getEndX() { return this.endX; }
		public final double getEndY() { return this.endY; }
		public final double getLength() { return this.length; }
		/**
		 * Stays 0 until a call to setDirection succeeds.
		 */
		public final double getDirection() { return this.direction; }

		/** Sets flow line direction, analogous to set_flowDirection */
		public final void setDirection(double direction1) {
			// Angle of the line's normal, the direction in which it is crossed (foldedAngle(x, y) is
			// the angle of the vector (x, y))
			double angle = GeometryMath.foldedAngle(this.endY - this.startY, -(this.endX - this.startX));
			// Example: with a normal angle of 0, direction1 = 0.3 gives diff1 = 0.3, which passes
			// and keeps the normal; direction1 = π gives diff1 = π, inside (π/2, 3π/2), so the
			// reversed normal is chosen; direction1 = π/2 gives diff1 inside (π/3, 2π/3) and is
			// rejected.
			double diff1 = Math.abs(angle - direction1);

			// Reject directions between 60 and 120 degrees off the normal, that is along the line
			if ((diff1 > Math.PI / 3.0 && diff1 < (Math.PI * 2.0) / 3.0)
					|| (diff1 > Math.PI * 4.0 / 3.0 && diff1 < Math.PI * 5.0 / 3.0))
				throw new IllegalArgumentException("Illegal flow direction");

			// Flip the line direction when the flow goes the opposite way
			if (diff1 > Math.PI / 2.0 && diff1 < Math.PI * 3.0 / 2.0) {
				// Reversed normal with both components negated; a rejected direction never reaches
				// this assignment because the throw comes first, so the old value stays in place.
				this.direction = GeometryMath.foldedAngle(-(this.endY - this.startY),
						this.endX - this.startX);
			} else {
				this.direction = angle;
			}
		}

		/** Line start coordinates in new coordinate system */
		private double startX;
		private double startY;

		/** Line end coordinates in new coordinate system */
		private double endX;
		private double endY;

		/** Line length */
		private double length;

		/** Counted flow direction */
		private double direction;
	}

	/** A wrapper class for traffic counting */
	private static final class TrafficCounter implements Serializable
	{
		private static final long serialVersionUID = 1;

		protected TrafficCounter() {
			// Also sets windowSize to 30, so a new counter and a reset one start from the same
			// state.
			this.resetCounter();
		}

		/** Takes into account one more agent */
		protected final void increment() { this.count++; }
		/** Switches to new interval */
		protected final void closeInterval() {
			// Pushes the finished interval's count and adds it to the running total; once more
			// than windowSize intervals are held, the oldest is dropped and subtracted, so total
			// is the sum of at most 30 intervals.
			this.intervals.add(this.count);
			this.total += this.count;

			if (this.intervals.size() > this.windowSize)
				this.total -= this.intervals.removeFirst();

			this.count = 0;
			// Integer arithmetic: total * 60 is divided by 5 before widening to double, which
			// equals total * 12. Example: 7 crossings in the window give 84.0. With ticks every 10
			// seconds and 30 intervals, the window spans up to 300 seconds.
			this.rate = this.total * 60 / 5;
		}

		/**
		 * Recomputes rate from total with the same formula as closeInterval, without closing an
		 * interval.
		 */
		private void updateRate() {
			this.rate = this.total * 60 / 5;
		}

		/** Returns the last calculated traffic */
		protected final double getRate() { return this.rate; }

		/** Clears all counts */
		protected final void resetCounter() {
			// Clears the partial count, the interval history and the total; rate stays 0.0 until
			// the next closeInterval.
			this.count = 0;
			this.intervals.clear();
			this.total = 0;
			this.rate = 0.0;
			this.windowSize = 30;
		}

		/** Current number of agent counted */
		private int count;

		/** Agents crossings throughout intervals in calculation window */
		private LinkedList<Integer> intervals 
		= new LinkedList<Integer>();

		/** Last calculated traffic */
		private double rate;

		/** Number of intervals included in statistic */
		private int windowSize;

		/**
		 * Sum of the values held in intervals, kept in step by closeInterval and resetCounter.
		 */
		private int total;
	}

	/**
	 * Null until initCounter runs from create or setupPlainVariables_xjal, so traffic() and
	 * toString() depend on one of those having run.
	 */
	private TrafficCounter counter;

	/** Returns intensity at moment of call */
	public double intensity() {
		// The length is in model units from toModelLength. A zero-length line makes this infinite,
		// or NaN when traffic is also 0. flowLine must already exist, and it is first built by
		// onFactStartup through rebuildFlow.
		return traffic() / this.flowLine.getLength();
	}

	/**
	 * Always reports a size of 0.
	 */
	@Override
	public int size() { return 0; }

	@Override
	void onFactStartup() {
		// Builds the first FlowLine from the line parameter; line must be non-null by then, since
		// the FlowLine constructor reads its coordinates.
		rebuildFlow();
	}

	/** Counts pedestrian crossings the line when called
	 * and stores them in an internal variable */
	private void countCrossings() {
		PedPosition dest = acquirePoint();
		// Previously counted pedestrians not yet seen near the line in this step
		LinkedHashSet<Ped> counted = new LinkedHashSet<Ped>(this.countedPeds);

		// Check pedestrian crossings in current ground
		PedGround grnd = this.ground == null ? configuration.defaultGround : this.ground;
		// Each pedestrian within one diameter of the segment is either a known one, which is
		// struck from counted so it stays cached, or a new one, which is considered at most once
		// per approach.
		for (Ped ped : grnd.peds) {
			// Distance from the pedestrian's position to the flow segment, in the same model units
			// as flowLine.
			double distance = 
					GeometryMath.distanceToSegment(dest, this.flowLine.getStartX(), this.flowLine.getStartY(), this.flowLine.getEndX(), this.flowLine.getEndY(),
							ped.posX, ped.posY);

			// Pedestrian is close enough to the line
			if (distance < ped.diameter) {
				// Registered pedestrian crossed the line earlier
				if (this.countedPeds.contains(ped)) {
					counted.remove(ped);
				}
				// A new pedestrian came close enough to the line
				else {
					if (!this.enableBothDirection) {
						double angle = GeometryMath.foldedAngle(ped.dirX, ped.dirY);
						// Example: flow direction 0 and a heading of 6.0 radians give diff 6.0 >
						// 3π/2 (about 4.71), so the pedestrian counts; a heading of 2.0 gives diff
						// 2.0, between π/2 and 3π/2, so it does not.
						double diff = Math.abs(angle - this.flowLine.getDirection());

						// Count only pedestrians moving along the flow direction
						if (diff < Math.PI / 2.0 || diff > Math.PI * 3.0 / 2.0)
							this.counter.increment();
					}
					else {
						this.counter.increment();
					}

					// Added whether or not it was counted, so a pedestrian heading against the
					// flow is not reconsidered while it stays near the line.
					this.countedPeds.add(ped);
				}
			}
		}

		// Cached pedestrians that are not included in current calculation
		// are considered outside of counting boundaries and must be removed
		// from cache
		this.countedPeds.removeAll(counted);
	}

	/** Rebuilds flow after ground, line, direction or both direction setting
	 * have been modified*/
	private void rebuildFlow() {
		// Replaces the FlowLine entirely, so the direction is set again below only for one-way
		// counting; with both directions enabled the new line keeps direction 0.
		this.flowLine = new FlowLine(configuration, this.line);

		if (!this.enableBothDirection) {
			setFlowLineDirection(this.flowDirection);
		}
	}

	/** Sets flow line direction, analogous to set_flowDirection */
	private void setFlowLineDirection(double direction) {
		// An invalid direction is reported as a model error
		try {
			// FlowLine.setDirection throws before assigning, so after the error is reported the
			// previous direction stays in effect.
			this.flowLine.setDirection(direction);
		}
		catch (IllegalArgumentException e) {
			this.error(e.getMessage());
		}
	}

	private PedGround getGround() {
		// Same fallback as countCrossings: the explicit ground if set, otherwise
		// configuration.defaultGround.
		return this.ground == null ? configuration.defaultGround : this.ground;
	}

	/**
	 * Pedestrians currently near the line that have already been seen; countCrossings adds new
	 * ones and drops those no longer near, so a pedestrian that leaves and comes back is counted
	 * again.
	 */
	private HashSet<Ped> countedPeds 
	= new HashSet<Ped>();

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2883052636374105452L;

	/**
	 * Built by rebuildFlow and null before onFactStartup, so intensity() and countCrossings need
	 * startup to have run.
	 */
	private FlowLine flowLine;

	@Override
	public String toString() {
		// Calls both traffic() and intensity(), so it needs the counter and the flow line to
		// exist.
		return Messages.get("FLOW_STATISTICS_TOSTRING", getFullName(), traffic(), intensity());
	}

	/**
	 * Returns the rate from the last closed interval, not crossings counted since then; it is 0.0
	 * after a reset until the next tick.
	 */
	public double traffic() {
		return this.counter.getRate();
	}

	public void reset() {
		// Clears the counting history and both statistics but not countedPeds, so pedestrians
		// already near the line are not counted again after a reset.
		this.counter.resetCounter();

		this.trafficStatistics.reset();
		this.intensityStatistics.reset();
	}

	@AnyLogicInternalCodegenAPI
	private double trafficStatisticsValue() {
		return traffic();
	}

	@AnyLogicInternalCodegenAPI
	private double intensityStatisticsValue() {
		return intensity();
	}

	/**
	 * Cyclic every 10 seconds from time 0; its action closes the counter interval and so refreshes
	 * traffic().
	 */
	public EventTimeout statisticTickEvent = new EventTimeout(this);
	/**
	 * Cyclic with period configuration.timeStep seconds from time 0; its action runs
	 * countCrossings.
	 */
	public EventTimeout statisticStepEvent = new EventTimeout(this);

	/** Guards against too deeply nested calls */
	@Override
	final void initContext(AgentBase.CallContext context) {
		// The level is raised before the check, so a call that brings it to 61 or more throws,
		// wrapped by wrapException.
		if (++context.level > 60)
			throw wrapException(new RuntimeException(Messages.get(Messages.CALL_DEPTH_EXCEEDED)));
	}

	private void emptyHook() {
	}

	@AnyLogicInternalCodegenAPI
	public PedGround _ground_DefaultValue_xjal() { return null; } 

	@AnyLogicInternalCodegenAPI
	public ShapeLine _line_DefaultValue_xjal() { return null; } 

	/**
	 * Both directions are counted by default, so flowDirection is not applied at rebuild unless
	 * this is changed.
	 */
	@AnyLogicInternalCodegenAPI
	public boolean _enableBothDirection_DefaultValue_xjal() { return true; } 

	@AnyLogicInternalCodegenAPI
	public double _flowDirection_DefaultValue_xjal() { return 0; } 

	@AnyLogicInternalCodegenAPI
	private static void emptyStaticHook() {
	}


	public void set_ground(PedGround new_ground) { 
		// Reference comparison: setting the same ground does nothing. No rebuild is needed because
		// countCrossings reads the ground on each step.
		if (new_ground == this.ground) {
			return;
		}
		this.ground = new_ground; 
		onChange(); 
	}

	/** Rebuilds flow when changed */
	public void set_line(ShapeLine new_line) {
		// Reference comparison, so passing the same ShapeLine after moving it does not rebuild the
		// flow; updateFlowLine calls onLineChanged without this check.
		if (new_line == this.line) {
			return;
		}
		this.line = new_line;

		// rebuildFlow needs a non-null line, so passing null here fails while building the
		// FlowLine.
		onLineChanged();
		onChange();
	}

	private void updateFlowLine() {
		onLineChanged();
	}

	@AnyLogicInternalCodegenAPI
	private void onLineChanged() {
		rebuildFlow();
	}

	/** Resets flow line in specified direction if both direction
	 * parameter has been set to false */
	public void set_enableBothDirection(boolean new_enableBothDirection) {
		if (new_enableBothDirection == this.enableBothDirection) {
			return;
		}
		this.enableBothDirection = new_enableBothDirection;

		// Turning one-way mode on applies flowDirection to the current flow line; turning it off
		// leaves the stored direction, which countCrossings then ignores.
		onBothDirectionsChanged();
		onChange();
	}

	private void onBothDirectionsChanged() {
		applyFlowDirectionIfOneWay();
	}

	@AnyLogicInternalCodegenAPI
	private void applyFlowDirectionIfOneWay() {
		if (!this.enableBothDirection) {
			setFlowLineDirection(this.flowDirection);
		}
	}

	public void set_flowDirection(double new_flowDirection) {
		// Exact double comparison; any other value is checked against the line through
		// applyFlowDirection, even when both directions are counted.
		if (new_flowDirection == this.flowDirection) {
			return;
		}
		this.flowDirection = new_flowDirection;

		onFlowDirectionChanged();
		onChange();
	}

	private void onFlowDirectionChanged() {
		applyFlowDirection();
	}

	@AnyLogicInternalCodegenAPI
	private void applyFlowDirection() {
		// Unlike applyFlowDirectionIfOneWay this does not check enableBothDirection, so an invalid
		// heading reports an error even while both directions are counted.
		setFlowLineDirection(this.flowDirection);
	}

	@Override
	public void setParametersToDefaultValues() {
		// Defaults: no ground (the default ground is used), no line, both directions counted,
		// direction 0.
		super.setParametersToDefaultValues();
		this.ground = _ground_DefaultValue_xjal();
		this.line = _line_DefaultValue_xjal();
		this.enableBothDirection = _enableBothDirection_DefaultValue_xjal();
		this.flowDirection = _flowDirection_DefaultValue_xjal();
	}

	/** Traffic statistics */
	public StatisticsDiscrete trafficStatistics = new StatisticsDiscrete(
			new DataUpdater_xjal()
			{
				public final void update(StatisticsDiscrete _statistics)
				{
					// Samples at most once per model time; lastTrafficTime starts as NaN, which
					// compares unequal to every time, so the first call always adds a value.
					if (time() == this.lastTrafficTime)
					{
						return;
					}
					_statistics.add(traffic());
					this.lastTrafficTime = time();
				}
				private double lastTrafficTime = Double.NaN;
				/**
				 * Determines compatibility of serialized objects.
				 */
				@AnyLogicInternalCodegenAPI
				private static final long serialVersionUID = 2883052632073874793L;
			});

	/** Pedestrian intensity statistics */
	public StatisticsDiscrete intensityStatistics = new StatisticsDiscrete(
			new DataUpdater_xjal()
			{
				public final void update(StatisticsDiscrete _statistics)
				{
					if (time() == this.lastIntensityTime)
					{
						return;
					}
					// Same once-per-time guard as trafficStatistics, sampling intensity() instead.
					_statistics.add(intensity());
					this.lastIntensityTime = time();
				}
				private double lastIntensityTime = Double.NaN;
				/**
				 * Determines compatibility of serialized objects.
				 */
				@AnyLogicInternalCodegenAPI
				private static final long serialVersionUID = 2883052632073877804L;
			});

	@Override
	public boolean setParameter(String paramName, Object paramValue, boolean _fallbackInvocation) {
		// With _fallbackInvocation the set_ method runs, with its rebuild and onChange; otherwise
		// the field is written directly and no flow rebuild happens.
		if ("ground".equals(paramName))
		{
			if (_fallbackInvocation)
			{
				this.set_ground((PedGround)paramValue);
			} else
			{
				this.ground = (PedGround)paramValue;
			}
			return true;
		}
		if ("line".equals(paramName))
		{
			if (_fallbackInvocation)
			{
				this.set_line((ShapeLine)paramValue);
			} else
			{
				this.line = (ShapeLine)paramValue;
			}
			return true;
		}
		if ("enableBothDirection".equals(paramName))
		{
			if (_fallbackInvocation)
			{
				this.set_enableBothDirection((Boolean)paramValue);
			} else
			{
				// Unboxing throws NullPointerException for a null value, and a value that is not a
				// Boolean throws ClassCastException.
				this.enableBothDirection = (Boolean)paramValue;
			}
			return true;
		}
		if ("flowDirection".equals(paramName))
		{
			if (_fallbackInvocation)
			{
				this.set_flowDirection(((Number)paramValue).doubleValue());
			} else
			{
				// Any Number subclass is accepted and widened to double.
				this.flowDirection = ((Number)paramValue).doubleValue();
			}
			return true;
		}
		// Names not handled above go to the superclass.
		return super.setParameter(paramName, paramValue, _fallbackInvocation);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOf(EventTimeout event)
	{
		// Display names for the four events, matched by identity; other events are passed to the
		// superclass.
		if (event == statisticTickEvent) {
			return "statisticTickEvent";
		}
		if (event == statisticStepEvent) {
			return "statisticStepEvent";
		}
		if (event == this._trafficStatistics_autoUpdateEvent_xjal) {
			return "trafficStatistics auto update event";
		}
		if (event == this._intensityStatistics_autoUpdateEvent_xjal) {
			return "intensityStatistics auto update event";
		}
		return super.getNameOf(event);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout event)
	{
		// All four events of this class are cyclic.
		if (event == statisticTickEvent) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (event == statisticStepEvent) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (event == this._trafficStatistics_autoUpdateEvent_xjal) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (event == this._intensityStatistics_autoUpdateEvent_xjal) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		return super.getModeOf(event);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout event)
	{
		// The two counting events start at time 0, and the statistics samplers start at the engine
		// start time.
		if (event == statisticTickEvent) {
			return 0.0;
		}
		if (event == statisticStepEvent) {
			return 0.0;
		}
		if (event == this._trafficStatistics_autoUpdateEvent_xjal) {
			return getEngine().getStartTime();
		}
		if (event == this._intensityStatistics_autoUpdateEvent_xjal) {
			return getEngine().getStartTime();
		}
		return super.getFirstOccurrenceTime(event);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout event)
	{
		// Periods are 10 seconds for the interval tick and both samplers, and
		// configuration.timeStep seconds for crossing detection, so crossing checks follow the
		// pedestrian time step.
		if (event == statisticTickEvent) {
			return 10.0 * second();
		}
		if (event == statisticStepEvent) {
			return configuration.timeStep * second();
		}
		if (event == this._trafficStatistics_autoUpdateEvent_xjal) {
			return 10.0 * second();
		}
		if (event == this._intensityStatistics_autoUpdateEvent_xjal) {
			return 10.0 * second();
		}
		return super.evaluateTimeoutOf(event);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void executeActionOf(EventTimeout event)
	{
		// Dispatch by identity: the tick closes a counting interval, the step counts crossings,
		// and the autoupdate events sample the statistics.
		if (event == statisticTickEvent) 
		{
			counter.closeInterval();
			return;
		}
		if (event == statisticStepEvent) 
		{
			countCrossings();
			return;
		}
		if (event == this._trafficStatistics_autoUpdateEvent_xjal) 
		{
			trafficStatistics.update();
			return;
		}
		if (event == this._intensityStatistics_autoUpdateEvent_xjal) 
		{
			intensityStatistics.update();
			return;
		}
		super.executeActionOf(event);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyline2DxValues()
	{
		// Point offsets for polyline2; the same values are held in the static polyline2Dx and
		// polyline2Dy arrays used by getShapePointsDx and getShapePointsDy.
		return new double[]{0,-5,0,30,35,30};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyline2DyValues()
	{
		return new double[]{0,10,20,20,10,0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine31DxValues()
	{
		return new double[]{0,2,2};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine31DyValues()
	{
		return new double[]{0,3,6};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine30DxValues()
	{
		return new double[]{0,-1,-2};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine30DyValues()
	{
		return new double[]{0,3,6};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine28DxValues()
	{
		return new double[]{0,-2,-3};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine28DyValues()
	{
		return new double[]{0,2,4};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine27DxValues()
	{
		return new double[]{0,1,2};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine27DyValues()
	{
		return new double[]{0,2,4};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine29DxValues()
	{
		return new double[]{0,-1};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine29DyValues()
	{
		return new double[]{0,4};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine32DxValues()
	{
		return new double[]{0,2,2};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine32DyValues()
	{
		return new double[]{0,3,6};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine33DxValues()
	{
		return new double[]{0,-1,-2};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine33DyValues()
	{
		return new double[]{0,3,6};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine34DxValues()
	{
		return new double[]{0,-2,-3};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine34DyValues()
	{
		return new double[]{0,2,4};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine35DxValues()
	{
		return new double[]{0,1,2};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine35DyValues()
	{
		return new double[]{0,2,4};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine36DxValues()
	{
		return new double[]{0,-1};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polyLine36DyValues()
	{
		return new double[]{0,4};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineDxValues()
	{
		// Offsets for the persistent polylineShape; createShapes passes its own literal arrays
		// holding these same values.
		return new double[]{0,4,0,0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineDyValues()
	{
		return new double[]{0,3,6,0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] polylineDzValues()
	{
		return new double[]{0,0,0,0};
	}

	/**
	 * Shape ids used by the switch statements below: polylines and ovals (1 and 6 to 17) are
	 * described by the getShape methods, while rectangles 2 to 5 and polyline 18 are persistent
	 * objects from createShapes.
	 */
	@AnyLogicInternalCodegenAPI
	static private int polyline2Id = 1;

	@AnyLogicInternalCodegenAPI
	static private int rectangleId = 2;

	@AnyLogicInternalCodegenAPI
	static private int rectangle1Id = 3;

	@AnyLogicInternalCodegenAPI
	static private int rectangle2Id = 4;

	@AnyLogicInternalCodegenAPI
	static private int rectangle3Id = 5;

	@AnyLogicInternalCodegenAPI
	static private int polyLine31Id = 6;

	@AnyLogicInternalCodegenAPI
	static private int polyLine30Id = 7;

	@AnyLogicInternalCodegenAPI
	static private int polyLine28Id = 8;

	@AnyLogicInternalCodegenAPI
	static private int polyLine27Id = 9;

	@AnyLogicInternalCodegenAPI
	static private int oval10Id = 10;

	@AnyLogicInternalCodegenAPI
	static private int polyLine29Id = 11;

	@AnyLogicInternalCodegenAPI
	static private int polyLine32Id = 12;

	@AnyLogicInternalCodegenAPI
	static private int polyLine33Id = 13;

	@AnyLogicInternalCodegenAPI
	static private int polyLine34Id = 14;

	@AnyLogicInternalCodegenAPI
	static private int polyLine35Id = 15;

	@AnyLogicInternalCodegenAPI
	static private int oval11Id = 16;

	@AnyLogicInternalCodegenAPI
	static private int polyLine36Id = 17;

	@AnyLogicInternalCodegenAPI
	static private int polylineId = 18;

	/**
	 * Next id after the last one used; allShapeIds lists 1 to 18 and leaves it out.
	 */
	@AnyLogicInternalCodegenAPI
	static private int spareShapeId = 19;

	/**
	 * Returned by getShapeGroupContent for noShapeId (-1) as the content of the whole
	 * presentation.
	 */
	@AnyLogicInternalCodegenAPI
	static private int[] allShapeIds = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,};

	@AnyLogicInternalCodegenAPI
	static private int noShapeId = -1;

	/**
	 * Group id 0 has no content, and getPersistentShape returns null for it.
	 */
	@AnyLogicInternalCodegenAPI
	static private int groupShapeId = 0;

	@AnyLogicInternalCodegenAPI
	static private int[] emptyGroupContent = new int[0];

	/**
	 * Shared arrays returned by reference from getShapePointsDx and getShapePointsDy, so changing
	 * an element changes every drawing of that shape.
	 */
	@AnyLogicInternalCodegenAPI
	static private double[] polyline2Dx = new double[]{0,-5,0,30,35,30};

	@AnyLogicInternalCodegenAPI
	static private double[] polyline2Dy = new double[]{0,10,20,20,10,0};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine31Dx = new double[]{0,2,2};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine31Dy = new double[]{0,3,6};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine30Dx = new double[]{0,-1,-2};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine30Dy = new double[]{0,3,6};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine28Dx = new double[]{0,-2,-3};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine28Dy = new double[]{0,2,4};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine27Dx = new double[]{0,1,2};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine27Dy = new double[]{0,2,4};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine29Dx = new double[]{0,-1};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine29Dy = new double[]{0,4};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine32Dx = new double[]{0,2,2};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine32Dy = new double[]{0,3,6};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine33Dx = new double[]{0,-1,-2};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine33Dy = new double[]{0,3,6};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine34Dx = new double[]{0,-2,-3};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine34Dy = new double[]{0,2,4};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine35Dx = new double[]{0,1,2};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine35Dy = new double[]{0,2,4};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine36Dx = new double[]{0,-1};

	@AnyLogicInternalCodegenAPI
	static private double[] polyLine36Dy = new double[]{0,4};

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int id, int ptInd, double x, double y)
	{
		// Id 1 (polyline2) reports a click as handled; other ids fall through to the superclass.
		switch (id)
		{
			case 1:
				return true;
			default:
				return super.onShapeClick(id, ptInd, x, y);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int id)
	{
		switch (id)
		{
			case -1:
				return allShapeIds;
			case 0:
				return emptyGroupContent;
			default:
				return super.getShapeGroupContent(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape(int id)
	{
		switch (id)
		{
			case 1:
				return "polyline2";
			case 6:
				return "polyLine31";
			case 7:
				return "polyLine30";
			case 8:
				return "polyLine28";
			case 9:
				return "polyLine27";
			case 10:
				return "oval10";
			case 11:
				return "polyLine29";
			case 12:
				return "polyLine32";
			case 13:
				return "polyLine33";
			case 14:
				return "polyLine34";
			case 15:
				return "polyLine35";
			case 16:
				return "oval11";
			case 17:
				return "polyLine36";
			default:
				return super.getNameOfShape(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int id)
	{
		// Ids -1 and 0 are groups, 10 and 16 are ovals and the rest listed here are polylines;
		// persistent shapes 2 to 5 and 18 are not described here.
		switch (id)
		{
			case -1:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_POLYLINE;
			case 6:
				return SHAPE_POLYLINE;
			case 7:
				return SHAPE_POLYLINE;
			case 8:
				return SHAPE_POLYLINE;
			case 9:
				return SHAPE_POLYLINE;
			case 10:
				return SHAPE_OVAL;
			case 11:
				return SHAPE_POLYLINE;
			case 12:
				return SHAPE_POLYLINE;
			case 13:
				return SHAPE_POLYLINE;
			case 14:
				return SHAPE_POLYLINE;
			case 15:
				return SHAPE_POLYLINE;
			case 16:
				return SHAPE_OVAL;
			case 17:
				return SHAPE_POLYLINE;
			default:
				return super.getShapeType(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeX(int id, int index)
	{
		// Anchor x per shape id; the index argument does not affect the result for any id listed.
		switch (id)
		{
			case 1:
				return -15;
			case 6:
				return -8;
			case 7:
				return -8;
			case 8:
				return -7;
			case 9:
				return -7;
			case 10:
				return -7;
			case 11:
				return -7;
			case 12:
				return -13;
			case 13:
				return -13;
			case 14:
				return -12;
			case 15:
				return -12;
			case 16:
				return -12;
			case 17:
				return -12;
			default:
				return super.getShapeX(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeY(int id, int index)
	{
		switch (id)
		{
			case 1:
				return -10;
			case 6:
				return 2;
			case 7:
				return 2;
			case 8:
				return -1;
			case 9:
				return -1;
			case 10:
				return -3;
			case 11:
				return -2;
			case 12:
				return -2;
			case 13:
				return -2;
			case 14:
				return -5;
			case 15:
				return -5;
			case 16:
				return -7;
			case 17:
				return -6;
			default:
				return super.getShapeY(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int id, int index)
	{
		switch (id)
		{
			case 1:
				// Every shape described here uses the same dark olive green outline.
				return UtilitiesColor.darkOliveGreen;
			case 6:
				return UtilitiesColor.darkOliveGreen;
			case 7:
				return UtilitiesColor.darkOliveGreen;
			case 8:
				return UtilitiesColor.darkOliveGreen;
			case 9:
				return UtilitiesColor.darkOliveGreen;
			case 10:
				return UtilitiesColor.darkOliveGreen;
			case 11:
				return UtilitiesColor.darkOliveGreen;
			case 12:
				return UtilitiesColor.darkOliveGreen;
			case 13:
				return UtilitiesColor.darkOliveGreen;
			case 14:
				return UtilitiesColor.darkOliveGreen;
			case 15:
				return UtilitiesColor.darkOliveGreen;
			case 16:
				return UtilitiesColor.darkOliveGreen;
			case 17:
				return UtilitiesColor.darkOliveGreen;
			default:
				return super.getShapeLineColor(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int id, int index)
	{
		// Only the closed polyline2 and the two ovals are filled.
		switch (id)
		{
			case 1:
				return UtilitiesColor.yellowGreen;
			case 10:
				return UtilitiesColor.darkOliveGreen;
			case 16:
				return UtilitiesColor.darkOliveGreen;
			default:
				return super.getShapeFillColor(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth(int id, int index)
	{
		switch (id)
		{
			// Ovals 10 and 16 are 2 wide and 2 high, matching radius 1 in both axes.
			case 10:
				return 2;
			case 16:
				return 2;
			default:
				return super.getShapeWidth(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight(int id, int index)
	{
		switch (id)
		{
			case 10:
				return 2;
			case 16:
				return 2;
			default:
				return super.getShapeHeight(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int index)
	{
		switch (id)
		{
			case 1:
				// Every shape described here is drawn with a solid line.
				return LINE_STYLE_SOLID;
			case 6:
				return LINE_STYLE_SOLID;
			case 7:
				return LINE_STYLE_SOLID;
			case 8:
				return LINE_STYLE_SOLID;
			case 9:
				return LINE_STYLE_SOLID;
			case 10:
				return LINE_STYLE_SOLID;
			case 11:
				return LINE_STYLE_SOLID;
			case 12:
				return LINE_STYLE_SOLID;
			case 13:
				return LINE_STYLE_SOLID;
			case 14:
				return LINE_STYLE_SOLID;
			case 15:
				return LINE_STYLE_SOLID;
			case 16:
				return LINE_STYLE_SOLID;
			case 17:
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int id, int index)
	{
		switch (id)
		{
			case 10:
				return 1;
			case 16:
				return 1;
			default:
				return super.getShapeRadiusX(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int id, int index)
	{
		switch (id)
		{
			// Returns the x radius, so both ovals are circles of radius 1.
			case 10:
				return getShapeRadiusX(id, index);
			case 16:
				return getShapeRadiusX(id, index);
			default:
				return super.getShapeRadiusY(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int id, int index)
	{
		switch (id)
		{
			// Point counts match the lengths of the offset arrays returned by getShapePointsDx and
			// getShapePointsDy, for example 6 for polyline2 and 2 for polyLine29 and polyLine36.
			case 1:
				return 6;
			case 6:
				return 3;
			case 7:
				return 3;
			case 8:
				return 3;
			case 9:
				return 3;
			case 11:
				return 2;
			case 12:
				return 3;
			case 13:
				return 3;
			case 14:
				return 3;
			case 15:
				return 3;
			case 17:
				return 2;
			default:
				return super.getShapeNPoints(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int id, int index)
	{
		switch (id)
		{
			case 1:
				return polyline2Dx;
			case 6:
				return polyLine31Dx;
			case 7:
				return polyLine30Dx;
			case 8:
				return polyLine28Dx;
			case 9:
				return polyLine27Dx;
			case 11:
				return polyLine29Dx;
			case 12:
				return polyLine32Dx;
			case 13:
				return polyLine33Dx;
			case 14:
				return polyLine34Dx;
			case 15:
				return polyLine35Dx;
			case 17:
				return polyLine36Dx;
			default:
				return super.getShapePointsDx(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int id, int index)
	{
		switch (id)
		{
			case 1:
				return polyline2Dy;
			case 6:
				return polyLine31Dy;
			case 7:
				return polyLine30Dy;
			case 8:
				return polyLine28Dy;
			case 9:
				return polyLine27Dy;
			case 11:
				return polyLine29Dy;
			case 12:
				return polyLine32Dy;
			case 13:
				return polyLine33Dy;
			case 14:
				return polyLine34Dy;
			case 15:
				return polyLine35Dy;
			case 17:
				return polyLine36Dy;
			default:
				return super.getShapePointsDy(id, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int id, int index)
	{
		switch (id)
		{
			// Only polyline2 is drawn as a closed outline.
			case 1:
				return true;
			default:
				return super.isShapeClosed(id, index);
		}
	}

	@AnyLogicInternalCodegenAPI
	private ShapeRectangle rectangleShape;

	@AnyLogicInternalCodegenAPI
	private ShapeRectangle rectangle1Shape;

	@AnyLogicInternalCodegenAPI
	private ShapeRectangle rectangle2Shape;

	@AnyLogicInternalCodegenAPI
	private ShapeRectangle rectangle3Shape;

	@AnyLogicInternalCodegenAPI
	private ShapePolyLine polylineShape;

	@AnyLogicInternalCodegenAPI
	private void createShapes()
	{
		// The four rectangles share the dark olive green line colour and solid style, and differ
		// in fill colour (cyan, yellow, red, dark orange) and in several numeric arguments.
		rectangleShape = new ShapeRectangle(
				SHAPE_DRAW_2D,
				true,
				2,
				4,
				0,
				0,
				UtilitiesColor.darkOliveGreen,
				UtilitiesColor.cyan,
				3,
				4,
				10,
				1,
				LINE_STYLE_SOLID);
		rectangle1Shape = new ShapeRectangle(
				SHAPE_DRAW_2D,
				true,
				5,
				1,
				0,
				0,
				UtilitiesColor.darkOliveGreen,
				UtilitiesColor.yellow,
				3,
				7,
				10,
				1,
				LINE_STYLE_SOLID);
		rectangle2Shape = new ShapeRectangle(
				SHAPE_DRAW_2D,
				true,
				8,
				-4,
				0,
				0,
				UtilitiesColor.darkOliveGreen,
				UtilitiesColor.red,
				3,
				12,
				10,
				1,
				LINE_STYLE_SOLID);
		rectangle3Shape = new ShapeRectangle(
				SHAPE_DRAW_2D,
				true,
				11,
				-1,
				0,
				0,
				UtilitiesColor.darkOliveGreen,
				UtilitiesColor.darkOrange,
				3,
				9,
				10,
				1,
				LINE_STYLE_SOLID);
		// Four-point polyline whose last point repeats the first while the closed flag is false;
		// its offsets match polylineDxValues, polylineDyValues and polylineDzValues.
		polylineShape = new ShapePolyLine(
				SHAPE_DRAW_2D,
				true,
				-3,
				-3,
				0,
				UtilitiesColor.black,
				UtilitiesColor.black,
				4,
				new double[]{0,4,0,0,},
				new double[]{0,3,6,0,},
				new double[]{0,0,0,0,},
				false,
				10,
				1,
				LINE_STYLE_SOLID);
	}

	@AnyLogicInternalCodegenAPI
	private static void emptyStaticInit() {
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int id)
	{
		// Returns the objects built by createShapes; id 0 maps to null.
		switch (id)
		{
			case 0:
				return null;
			case 2:
				return rectangleShape;
			case 3:
				return rectangle1Shape;
			case 4:
				return rectangle2Shape;
			case 5:
				return rectangle3Shape;
			case 18:
				return polylineShape;
			default:
				return super.getPersistentShape(id);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape)
	{
		// A null shape yields null; each persistent shape is compared in turn and the first match
		// gives its name, while an exception from any check also yields null.
		if (shape == null)
		{
			return null;
		}
		try
		{
			String name;

			name = checkNameOfShape_xjal(shape, rectangleShape, "rectangle");
			if (name != null)
			{
				return name;
			}
			name = checkNameOfShape_xjal(shape, rectangle1Shape, "rectangle1");
			if (name != null)
			{
				return name;
			}
			name = checkNameOfShape_xjal(shape, rectangle2Shape, "rectangle2");
			if (name != null)
			{
				return name;
			}
			name = checkNameOfShape_xjal(shape, rectangle3Shape, "rectangle3");
			if (name != null)
			{
				return name;
			}
			name = checkNameOfShape_xjal(shape, polylineShape, "polyline");
			if (name != null)
			{
				return name;
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@AnyLogicInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean uiMode)
	{
		// The four function markers are drawn only outside UI mode, each at a fixed position.
		if (!uiMode)
		{
			drawFunction(panel, g, 700, 290, 10, 0, "setCustomDirection");
		}
		if (!uiMode)
		{
			drawFunction(panel, g, 700, 190, 10, 0, "getGround");
		}
		if (!uiMode)
		{
			drawFunction(panel, g, 700, 310, 10, 0, "toString");
		}
		if (!uiMode)
		{
			drawFunction(panel, g, 700, 140, 10, 0, "reset");
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean uiMode, boolean fullRedraw)
	{
		// Passes true for fullRedraw whatever the caller asked.
		super.drawModelElements(panel, g, uiMode, true);
		this.drawFunctions(panel, g, uiMode);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean ctrlDown, boolean shiftDown)
	{
		// Forwards shiftDown as true regardless of the argument.
		return super.onClickModelAt(panel, x, y, button, ctrlDown, true) ;
	}

	public PedFlowStatistics(
			Engine engine,
			Agent owner,
			AgentList<? extends PedFlowStatistics> population)  {
		// createShapes runs in every constructor, so the persistent shapes exist before any
		// drawing or name lookup.
		super(engine, owner, population);
		createShapes();
		if (isTopLevelClass_xjal(PedFlowStatistics.class))
		{
			instantiateBaseStructure_xjal();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
	}

	@AnyLogicInternalCodegenAPI
	private static void emptyStaticInit2() {
	}

	/**
	 * Parameters keep Java field defaults (null, false, 0) here unless they are assigned later.
	 */
	public PedFlowStatistics()  {
		super();
		createShapes();
	}
	/**
	 * Assigns fields directly after markParametersAreSet, so no flow rebuild or onChange happens
	 * here; the FlowLine is built later at onFactStartup.
	 */
	public PedFlowStatistics(PedGround ground, ShapeLine line, boolean enableBothDirection, double flowDirection)  {
		super();
		createShapes();
		markParametersAreSet();
		this.ground = ground; 
		this.line = line; 
		this.enableBothDirection = enableBothDirection; 
		this.flowDirection = flowDirection; 
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void create()
	{
		super.create();
		// The counter is created before initial conditions and onCreate run, so code run there can
		// call traffic().
		initCounter();
		setupInitialConditions_xjal(PedFlowStatistics.class);
		if (isTopLevelClass_xjal(PedFlowStatistics.class))
		{
			onCreate();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void start()
	{
		super.start();
		// All four cyclic events start after super.start, and onStartup runs only when this is the
		// top-level class.
		statisticTickEvent.start();
		statisticStepEvent.start();
		this._trafficStatistics_autoUpdateEvent_xjal.start();
		this._intensityStatistics_autoUpdateEvent_xjal.start();
		if (isTopLevelClass_xjal(PedFlowStatistics.class))
		{
			onStartup();
		}
	}

	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		// Creates a fresh counter, discarding any counts held so far.
		initCounter();
	}

	@AnyLogicInternalCodegenAPI
	private void initCounter()
	{
		this.counter = new TrafficCounter();
	}

	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends PedFlowStatistics> getPopulation()
	{
		// Narrows the superclass result to this agent type; the cast is unchecked.
		return (AgentList<? extends PedFlowStatistics>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends PedFlowStatistics> agentsInRange(double radius)
	{
		return (List<? extends PedFlowStatistics>)super.agentsInRange(radius);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy()
	{
		// Stops the four events and detaches both statistics updaters before the superclass
		// teardown.
		statisticTickEvent.onDestroy();
		statisticStepEvent.onDestroy();
		this._trafficStatistics_autoUpdateEvent_xjal.onDestroy();
		this._intensityStatistics_autoUpdateEvent_xjal.onDestroy();
		trafficStatistics.destroyUpdater_xjal();
		intensityStatistics.destroyUpdater_xjal();
		super.onDestroy();
	}

	/** Autoupdate event */
	@AnyLogicInternalCodegenAPI
	public EventTimeout _trafficStatistics_autoUpdateEvent_xjal = new EventTimeout(this);
	/** Autoupdate event */
	@AnyLogicInternalCodegenAPI
	public EventTimeout _intensityStatistics_autoUpdateEvent_xjal = new EventTimeout(this);
	@AnyLogicInternalCodegenAPI
	private static short statusFlag = 0;

}
