package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a service station where pedestrians stop to be serviced.
 */
public class PedCmdService <T extends Ped> extends AgentBase {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360874091294744L;
	/** Type of the service station. */
	public int type;
	/** Location of the service station. */
	public ShapeLine serviceShape;
	/** If checked, the next pedestrian is accepted only after the current pedestrian has left the service area. */
	public boolean waitForPedToExit;
	/** Recovery time after the current pedestrian. */
	private double recoveryDuration;
	/** Service duration of the current pedestrian. */
	private double serviceDuration;
	/** Pedestrian that is currently being serviced at this station. */
	private T servicingPed;

	/**
	 * Fixed ends of the service line, built once from the shape position at the first
	 * STOP_PASS_LEAVE service start and not recalculated afterwards. The exit point of each
	 * pedestrian is one of these two objects.
	 */
	private ShapePixel startPixel, endPixel;
	
    /** The service point is abstracted to a single point. The pedestrian stops in the middle of the service area to be serviced. */
	public final static int STOP_LEAVE = 0;
    /** The service point occupies a line. The pedestrian stops at one end of it and, once the service is over, walks along it to the other end. */
	public final static int STOP_PASS_LEAVE = 1;
	
	/** If service location is STOP_LEAVE, position of the pedestrian in service. If service
	 * location is STOP_PASS_LEAVE, point where the pedestrian initially accepts service. */
	private ShapePixel stopPixel;
	/** 
	 * For STOP_PASS_LEAVE locations, the end of the service line opposite to stopPixel.
	 */
	private ShapePixel passPixel;

	/** List of processed Entities used to carefully handle group cancels. */
	private transient ArrayList<Entity> pendingEntities = new ArrayList<Entity>();
	
	/** Exit point of each pedestrian served in STOP_PASS_LEAVE mode. */
	private HashMap<T,ShapePixel> pedPixels = new HashMap<T,ShapePixel>();

	@AnyLogicInternalCodegenAPI
	private static short codegenFlags = 0;

    /** Hold block. Blocked while a pedestrian is in service. */
	public Hold<T> hold;
	/** Walk to service point. */
	public PedCmdGoTo<T> approach;
	/** Waits for the service period. */
	public PedCmdWait<T> serviceDelay;
	/** Checks if the service is stopLeave. */
	public SelectOutput<T> mode_check;
	/** If current mode is stopPassLeave, walk to exit point. */
	public PedCmdGoTo<T> go_along_shape;
	/** Enter block. Accepts pedestrians passed to take(). */
	public Enter<T> enter;
	/** Enter block. Sends pedestrians removed on cancel to the ccl port. */
	public Enter<T> entityCCL;
	
	/** 
	 * In: entry point of the block (entrance to HOLD).
	 */
	public Port<Object,Object> in = new Port<Object,Object>(this);
	/** 
	 * Out: exit point of the block.
	 */
	public Port<Object,Object> out = new Port<Object,Object>(this);

	/** 
	 * Out: pedestrians cancelled in the block.
	 */
	public Port<Object,Object> ccl = new Port<Object,Object>(this);
	
	
	
	
	//<editor-fold defaultstate="collapsed" desc="Agent event. Pedestrian Service. / Relaxation Timer">
	
	public static class RelaxationTimer<T extends Ped> extends DynamicEvent {
		
		/**
		 * When the timer fires after delay, the station unblocks its hold. A fresh timer is
		 * created for every call, so several can be pending at once.
		 */
		public RelaxationTimer(PedCmdService agent, double delay) {
			super(agent, delay);
		}
		
		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = -6764360875178926100L;

		@AnyLogicInternalCodegenAPI
		@Override
		public void execute() {
			// Base handling runs first, then the station reacts.
			super.execute();
			((PedCmdService)getAgent()).on_RelaxationTimer_xjal();
		}
		
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Fonts">
	
	@AnyLogicInternalCodegenAPI
	private static Font primaryFont;
	/**
	 * This initializer also assigns primaryFont. tertiaryFont and quaternaryFont are declared
	 * below and read primaryFont, so they get the same font only because they come after this
	 * line; moved above it they would read null.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font secondaryFont = primaryFont = new Font("SansSerif", 0, 8);
	@AnyLogicInternalCodegenAPI
	private static Font tertiaryFont = primaryFont;
	@AnyLogicInternalCodegenAPI
	private static Font quaternaryFont = primaryFont;

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Shapes - Fields">
	
	private static final int polyline6Index = 1;
	private static final int line2Index = 2;
	private static final int line3Index = 3;
	private static final int polyline1Index = 4;
	private static final int polyline3Index = 5;
	private static final int polyline5Index = 6;
	private static final int ovalIndex = 7;
	private static final int text0Index = 8;
	private static final int text1Index = 9;
	private static final int text2Index = 10;
	private static final int text3Index = 11;
	private static final int line1Index = 12;

	/**
	 * One past the highest shape index in use (line1Index is 12).
	 */
	@AnyLogicInternalCodegenAPI
	private static int spareShapeIndex = 13;

	@AnyLogicInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];
	/**
	 * Group indices share the index space of getShapeType and getShapeGroupContent with shape
	 * indices, so 0 and -1 must not be used by any shape.
	 */
	private static final int emptyGroupIndex = 0;
	@AnyLogicInternalCodegenAPI
	private static int[] allShapeIndices = new int[] {polyline6Index, line2Index, line3Index, polyline1Index, polyline3Index, polyline5Index, ovalIndex, text0Index, text1Index, text2Index, text3Index, line1Index};
	private static final int allShapesGroupIndex = -1;

	@AnyLogicInternalCodegenAPI
	private static double[] polyline6Dx;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline6Dy;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline1Dx;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline1Dy;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline3Dx;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline3Dy;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline5Dx;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline5Dy;

	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Parameters - Port initializers">
	
	@AnyLogicInternalCodegenAPI
	public int _type_DefaultValue_xjal() {
		return 0;
	}
	
	/**
	 * onChange fires only on a real change. Stop and pass pixels are not recomputed here;
	 * updateShapePixels runs only at startup and, in STOP_PASS_LEAVE, at each service start.
	 */
	public void set_type(int type) {
		if (type == this.type) {
			return;
		}
		this.type = type;
		onChange();
	}
	
	private void resetTypeState() {
		// do nothing by default
	}
	
	@AnyLogicInternalCodegenAPI
	private static void resetStaticDefaults() {
		// do nothing by default
	}
	@AnyLogicInternalCodegenAPI
	public ShapeLine _serviceShape_DefaultValue_xjal() {
		return null;
	}
	
	public void set_serviceShape(ShapeLine serviceShape) {
		if (serviceShape == this.serviceShape) {
			return;
		}
		this.serviceShape = serviceShape;
		onChange();
	}
	
	private void resetServiceShape() {
		// do nothing by default
	}
	
	@AnyLogicInternalCodegenAPI
	private static void resetStaticPorts() {
		// do nothing by default
	}
	
	/**
	 * Drawn once per pedestrian in startService and kept in serviceDuration until the next
	 * pedestrian is accepted. Default is uniform between 2 and 3 seconds.
	 */
	public double service(T ped) {
		return uniform(2 * second(), 3 * second());
	}
	/**
	 * With the default 0 the relaxation timer fires without delay, so the hold unblocks at the
	 * same model time the pedestrian leaves.
	 */
	public double recoveryTime(T ped) {
		return 0.0;
	}
	
	@AnyLogicInternalCodegenAPI
	public boolean _waitForPedToExit_DefaultValue_xjal() {
		return false;
	}
	
	public void set_waitForPedToExit(boolean waitForPedToExit) {
		if (waitForPedToExit == this.waitForPedToExit) {
			return;
		}
		this.waitForPedToExit = waitForPedToExit;
		onChange();
	}
	
	private void resetWaitState() {
		// do nothing by default
	}
	
	@AnyLogicInternalCodegenAPI
	private static void resetStaticFonts() {
		// do nothing by default
	}
	
	/**
	 * Overridable callbacks, empty by default. onEnter runs when a pedestrian passes the hold,
	 * onBeginService and onEndService around the wait, onExit on leaving, and onCancel on any
	 * removal.
	 */
	public void onEnter(T ped) {
	}
	public void onBeginService(T ped) {
	}
	public void onEndService(T ped) {
	}
	public void onExit(T ped) {
	}
	public void onCancel(T ped) {
	}
	public void onBecomeIdle() {
	}
	/**
	 * Only consulted in STOP_PASS_LEAVE. true means the pedestrian stops at the shape start and
	 * leaves at its end; false reverses this.
	 */
	public boolean straightDirection(T ped) {
		return true;
	}
	/**
	 * Passed per pedestrian to the approach block as its target reach tolerance.
	 */
	public double serviceReachTolerance(T ped) {
		return 0.1;
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="setParametersToDefaultValues()">
	
	@Override
	public void setParametersToDefaultValues() {
		// Base parameters are reset first, then this block's own three.
		super.setParametersToDefaultValues();
		this.type = _type_DefaultValue_xjal();
		this.serviceShape = _serviceShape_DefaultValue_xjal();
		this.waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="setParameter(String name, Object value, boolean useSetter)">

	@Override
	public boolean setParameter(String name, Object value, boolean useSetter) {
		// With useSetter, the value goes through the setter, which calls onChange only when it
		// differs. Otherwise the field is written with no notification. Any Number is accepted and
		// truncated by intValue.
		if ("type".equals(name)) {
			if (useSetter) {
				set_type(((Number) value).intValue());
			} else {
				this.type = ((Number) value).intValue();
			}
			return true;
		}
		if ("serviceShape".equals(name)) {
			if (useSetter) {
				set_serviceShape((ShapeLine) value);
			} else {
				this.serviceShape = (ShapeLine) value;
			}
			return true;
		}
		if ("waitForPedToExit".equals(name)) {
			if (useSetter) {
				set_waitForPedToExit((Boolean) value);
			} else {
				// A null value fails on unboxing.
				this.waitForPedToExit = (Boolean) value;
			}
			return true;
		}
		return super.setParameter(name, value, useSetter);
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="RelaxationTimer() and on_RelaxationTimer()">
	
	public RelaxationTimer create_RelaxationTimer(double delay) {
		servicingPed = null;
		return new RelaxationTimer<>(this, delay);
	}

	@AnyLogicInternalCodegenAPI
	public void on_RelaxationTimer_xjal() {
		// This is the point where the next pedestrian can be accepted; onBecomeIdle is called
		// after unblocking, so isIdle() already returns true inside it.
		hold.setBlocked(false);
		onBecomeIdle();
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="getNameOf(Agent agent)">
	
	@Override
	public String getNameOf(Agent child) {
		// Matched by reference against each embedded block.
		if (child == hold) {
			return "hold";
		}
		if (child == approach) {
			return "approach";
		}
		if (child == serviceDelay) {
			return "serviceDelay";
		}
		if (child == mode_check) {
			return "mode_check";
		}
		if (child == go_along_shape) {
			return "go_along_shape";
		}
		if (child == enter) {
			return "enter";
		}
		if (child == entityCCL) {
			return "entityCCL";
		}
		return super.getNameOf(child);
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="getNameOf(AgentList<?> population)">
	
	@Override
	public String getNameOf(AgentList<?> population) {
		return super.getNameOf(population);
	}
	
	//</editor-fold>

//-- Instantiating embedded classes --//
	
	/**
	 * Creates the hold block.
	 */
	private Hold<T> newHold() {
		// This service is passed both as the service and as the owner agent; the population is
		// always null.
		ServiceHold result;
		result = new ServiceHold(this, getEngine(), this, null);
		return result;
	}
	private static void initHoldDefaults(Hold field) {
		field.mode = field._mode_DefaultValue_xjal();
		field.nEntitiesForSelfBlock = field._nEntitiesForSelfBlock_DefaultValue_xjal();
		field.initiallyBlocked = field._initiallyBlocked_DefaultValue_xjal();
	}
	private static void createHold(Hold realObject) {
		realObject.create();
	}
	private PedCmdGoTo<T> newApproach() {
		ApproachGoTo result;
		result = new ApproachGoTo(this, getEngine(), this, null);
		return result;
	}
	private static void initApproachDefaults(PedCmdGoTo field) {
		// Both walking blocks ignore obstacles.
		field.ignoreObstacles = true;
		field.fallToLineAt = field._fallToLineAt_DefaultValue_xjal();
		field.enableApproachEvent = field._enableApproachEvent_DefaultValue_xjal();
	}
	private static void createApproach(PedCmdGoTo realObject) {
		realObject.create();
	}
	private PedCmdWait<T> newServiceDelay() {
		ServiceDelayWait result;
		result = new ServiceDelayWait(this, getEngine(), this, null);
		return result;
	}
	private static void initServiceDelayDefaults(PedCmdWait field) {
		field.type = field._type_DefaultValue_xjal();
	}
	private static void createServiceDelay(PedCmdWait realObject) {
		realObject.create();
	}
	private SelectOutput<T> newModeCheck() {
		ModeCheckSelect result;
		result = new ModeCheckSelect(this, getEngine(), this, null);
		return result;
	}
	private static void initModeCheckDefaults(SelectOutput field) {
		// Routing is decided by condition() alone, not by a probability.
		field.conditionIsProbabilistic = false;
	}
	private static void createModeCheck(SelectOutput realObject) {
		realObject.create();
	}
	private PedCmdGoTo<T> newGoAlongShape() {
		GoAlongShapeCommand result;
		result = new GoAlongShapeCommand(this, getEngine(), this, null);
		return result;
	}
	private static void initGoAlongShapeDefaults(PedCmdGoTo field) {
		field.ignoreObstacles = true;
		field.fallToLineAt = field._fallToLineAt_DefaultValue_xjal();
		field.enableApproachEvent = field._enableApproachEvent_DefaultValue_xjal();
	}
	private static void createGoAlongShape(PedCmdGoTo realObject) {
		realObject.create();
	}
	private Enter<T> newEnter() {
		ServiceEnter result;
		result = new ServiceEnter(this, getEngine(), this, null);
		return result;
	}
	/**
	 * Enter blocks have no defaults to set.
	 */
	private static void resetEnterDefaults() {
		// do nothing by default
	}
	private static void createEnter(Enter realObject) {
		realObject.create();
	}
	private Enter<T> newEntityCCL() {
		EntityCclEnter result;
		result = new EntityCclEnter(this, getEngine(), this, null);
		return result;
	}
	private static void resetEntityCclDefaults() {
		// do nothing by default
	}
	private static void createEntityCCL(Enter realObject) {
		realObject.create();
	}
	
	//</editor-fold>

//-- Actions and events --//
	
	/**
	 * Custom logic that happens after the service station receives a pedestrian for service.
	 */
	void startService(T ped) {
		// block the input
		hold.setBlocked(true);
		// The hold is blocked before anything else so no second pedestrian is released while this
		// one's service values are being prepared.
		onEnter(ped);
		// set the service period
		serviceDuration = service(ped); 
		// Stored now and read later by whichever path starts the relaxation timer.
		recoveryDuration = recoveryTime(ped);
		
		// Recomputed per pedestrian because the direction can differ; this also registers the
		// pedestrian's exit pixel. Requires a non-null serviceShape.
		if (type == STOP_PASS_LEAVE) {
			updateShapePixels(ped, straightDirection(ped));
		}
		
		// Reset once the relaxation timer is started. cancel compares against it only while the
		// hold is blocked.
		servicingPed = ped;
	}

	/**
	 * Returns the point the pedestrian approaches.
	 */
	Shape getStopPixel() {
		// One shared object for all pedestrians; it is moved whenever updateShapePixels runs.
		return stopPixel;
	}
	/**
	 * Returns approach tolerance for given pedestrian.
	 */
	double getReachTolerance(T ped) {
		// Read by the approach block for each pedestrian.
		return serviceReachTolerance(ped);
	}
	
	/**
	 * Called when a pedestrian is cancelled while approaching the service point.
	 */
	void cancelPed(T ped) {
		// The pixel entry is removed so pedPixels does not keep cancelled pedestrians.
		onCancel(ped);
		removePixel(ped);
	}

	/**
	 * Returns service time for the pedestrian currently at service.
	 */
	double getServiceDuration() {
		// Value drawn at the most recent startService.
		return serviceDuration;
	}
	/**
	 * Custom logic that happens after a pedestrian has been entered into service.
	 */
	void notifyBeginService(T ped) {
		onBeginService(ped);
	}
	/**
	 * Custom logic that happens when the service of a pedestrian ends.
	 */
	void notifyEndService(T ped) {
		onEndService(ped);
	}
	
	/**
	 * Custom logic that happens after a pedestrian has been removed from service.
	 */
	void abortPed(T ped) {
		onCancel(ped);
		removePixel(ped);
	}
	
	/**
	 * Checks whether the service is of STOP_LEAVE type.
	 */
	boolean isStopLeave() {  
		if (type == STOP_LEAVE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fires custom logic for the given pedestrian and removes it from the collection.
	 */
	void finishPed(T ped) {
		// STOP_LEAVE exit path: the timer always starts here, whatever waitForPedToExit is.
		// removePixel finds nothing in this mode.
		onExit(ped);
		// start the recovery period
		create_RelaxationTimer(recoveryDuration);
		removePixel(ped);
	}
	
	/**
	 * Returns shape corresponding to given pedestrian.
	 */
	Shape getPedPixel(T ped) {  
		// null when no exit point was registered for this pedestrian, for example in STOP_LEAVE or
		// after removal.
		return pedPixels.get(ped);
	}

	/**
	 * If waitForPedToExit checkbox isn't checked, the station starts its relaxation timer.
	 */
	void restartRelaxationIfNotWaiting() {
		// Runs when a pedestrian starts walking along the line. Without waiting, the next
		// pedestrian may be accepted while this one still walks.
		if (!waitForPedToExit) {
			create_RelaxationTimer(recoveryDuration);
		}
	}
	
	/**
	 * Fires custom logic for the given pedestrian and removes it from the collection.
	 */
	void exitPed(T ped) {
		// Counterpart of restartRelaxationIfNotWaiting: between the two, exactly one timer is
		// started per STOP_PASS_LEAVE pedestrian that completes.
		onExit(ped);
		if (waitForPedToExit) {
			create_RelaxationTimer(recoveryDuration);
		}
		removePixel(ped);
	}
	
	/**
	 * Drops the pedestrian from the collection.
	 */
	void dropPed(T ped) {
		onCancel(ped);
		removePixel(ped);
	}
	
	/**
	 * Called when a pedestrian enters the service via take().
	 */
	static void releasePed(Ped ped) {
		// Group behaviour is switched off for pedestrians entering through take().
		ped.deactivateGroup();
	}
	
	/**
	 * Custom logic that happens after a pedestrian has been removed from service.
	 */
	void notifyCancel(T ped) {
		onCancel(ped);
	}

// -- Methods --//
 
	/**
	 * Cancels specified pedestrian from the block.
	 * @param ped the pedestrian you wish to cancel
	 */
	public void cancel(Ped ped) {
		// cancelAll passes null here. A pedestrian outside a disposable group is cancelled on its
		// own; otherwise its whole group is cancelled in the else branch.
		if (ped == null || !ped.isInGroup() || !ped.group.cancelTogether) {
			// Gathers entities at the exits of the inner blocks into pendingEntities before those
			// blocks cancel their own contents.
			dropEntity(enter.out, ped, pendingEntities);
			dropEntity(approach.out, ped, pendingEntities);
			dropEntity(serviceDelay.out, ped, pendingEntities);
			dropEntity(mode_check.outF, ped, pendingEntities);
			
			if (!pendingEntities.isEmpty()) {
				// NB: send output to ccl to be sure not to release pedestrian!
				for (Entity entity : pendingEntities) {
					Ped pedestrian = (Ped) entity;
					// Removed from its group before entering entityCCL, so it leaves through ccl
					// alone.
					pedestrian.removeFromGroup();
					entityCCL.take((T) pedestrian);
				}
				// The list is shared by every cancel call and must be empty again afterwards.
				pendingEntities.clear();
			}
			// These blocks' onCancel callbacks route to cancelPed, abortPed and dropPed, which
			// fire onCancel and drop pixel entries.
			approach.cancel(ped);
			serviceDelay.cancel(ped);
			go_along_shape.cancel(ped);
			// Removing the pedestrian in service skips the normal exit paths that start the timer,
			// so the timer is started here. Cancelling others leaves the hold state alone.
			if (hold.isBlocked() && servicingPed != null && (servicingPed == ped || ped == null)) {
				create_RelaxationTimer(recoveryDuration);
			}
		}
		else {
			boolean servicingInGroup = false;
			Group group = ped.group;
			// Move out everyone in the approach and hold
			for (Object obj : group) {
				// Compared by reference; one match is enough.
				servicingInGroup |= servicingPed == (T) obj;
				Ped pedestrian = (Ped) obj;
				dropEntity(enter.out, pedestrian, pendingEntities);
				dropEntity(approach.out, pedestrian, pendingEntities);
				dropEntity(serviceDelay.out, pedestrian, pendingEntities);
				dropEntity(mode_check.outF, pedestrian, pendingEntities);
			}
			if (!pendingEntities.isEmpty()) {
				// NB: send output to ccl to be sure not to release pedestrian!
				for (Entity entity : pendingEntities) {
					Ped pedestrian = (Ped) entity;
					pedestrian.removeFromGroup();
					entityCCL.take((T) pedestrian);
				}
				pendingEntities.clear();
			}
			approach.cancelGroup(group);
			serviceDelay.cancelGroup(group);
			go_along_shape.cancelGroup(group);
			// Same rule as for a single pedestrian, applied to the whole group.
			if (hold.isBlocked() && servicingInGroup) {
				create_RelaxationTimer(recoveryDuration);
			}
		}
	}
	/**
	 * Adds given pedestrian to this station.
	 * @param ped the pedestrian to serve
	 */
	public void take(T ped) {
		// null is ignored.
		if (ped != null) {
			enter.take(ped);
		}
	}
	/**
	 * Calls onBecomeIdle() if the service station is currently idle.
	 */
	public void ping() {
		if (!hold.isBlocked()) {
			onBecomeIdle();
		}
	}
	@Override
	void onFactStartup() {
		// The inner walking blocks are driven by this service and are not bound to stay within an
		// area.
		approach.standalone = false;
		go_along_shape.standalone = false;
		approach.keepWithin = false;
		go_along_shape.keepWithin = false;
		// They keep the group state that enter switched off (releasePed).
		approach.clearPathOnEnter = false;
		go_along_shape.clearPathOnEnter = false;
		
		// Without a serviceShape nothing is added to the environment and the pixels stay where
		// createPixels left them.
		if (serviceShape != null) {
			configuration.addEnvShape(serviceShape);
			// Called with no pedestrian, so only positions are set and no exit pixel is
			// registered.
			updateShapePixels(null, true);
		}
	}
	
	/**
	 * Returns the total number of agents waiting for service or being serviced.
	 */
	@Override
	public int size() {
		// Pedestrians queued in the hold or sitting in enter are not counted.
		return (approach.size() + serviceDelay.size() + go_along_shape.size());
	}
	
	/**
	 * Recalculates stopPixel coordinates according to the current serviceShape.
	 * For STOP_LEAVE, sets stopPixel coordinates at the middle of serviceShape.
	 * For STOP_PASS_LEAVE, sets stopPixel and passPixel coordinates at
	 * the initial and end points of serviceShape corresponding to the movement direction
	 * respectively.
	 * Direction parameter is used: 
	 *  - in STOP_LEAVE mode, without effect;
	 *  - in STOP_PASS_LEAVE mode, from the initial point to the end point of serviceShape 
	 *     if the parameter is true, and in the opposite way otherwise. 
	 */
	private void updateShapePixels(T ped, boolean direction) {
		// Start point in global meters. dx and dy are relative offsets, so they only need unit
		// conversion.
		double x1 = toModelLength(addGroupX(serviceShape.getX(), serviceShape));
		double y1 = toModelLength(addGroupY(serviceShape.getY(), serviceShape));
		
		double x2 = toModelLength(serviceShape.getDx()); 
		double y2 = toModelLength(serviceShape.getDy());
		
		if (type == STOP_LEAVE) {
			// Midpoint of the line. Example: start (10, 4) m, dx 6, dy 0 gives a stop at (13, 4).
			stopPixel.setPos(toScreenLength(x1 + 0.5 * x2), toScreenLength(y1 + 0.5 * y2));
			// The tie is refreshed after each move so the environment sees the new position.
			configuration.getTieHandler().getTie(stopPixel).setFromShape(stopPixel);
			return;
		}
		
		if (startPixel == null || endPixel == null) {
			startPixel = new ShapePixel(); 
			startPixel.setPos(toScreenLength(x1), toScreenLength(y1));
			configuration.getTieHandler().getTie(startPixel).setFromShape(startPixel);
			
			endPixel = new ShapePixel(); 
			endPixel.setPos(toScreenLength(x1 + x2), toScreenLength(y1 + y2));
			configuration.getTieHandler().getTie(endPixel).setFromShape(endPixel);
		} 
		// With start (10, 4) and dx 6: direction true stops at (10, 4) and passes to (16, 4);
		// false stops at (16, 4) and passes to (10, 4).
		if (direction) {
			stopPixel.setPos(toScreenLength(x1), toScreenLength(y1));
			passPixel.setPos(toScreenLength(x1 + x2), toScreenLength(y1 + y2));
			// Registered per pedestrian so a pedestrian still walking keeps its own exit after the
			// shared stop and pass pixels move for the next one.
			registerPixel(ped, endPixel);
		} else {
			passPixel.setPos(toScreenLength(x1), toScreenLength(y1));
			stopPixel.setPos(toScreenLength(x1 + x2), toScreenLength(y1 + y2));
			registerPixel(ped, startPixel);
		}
		configuration.getTieHandler().getTie(stopPixel).setFromShape(stopPixel);
		configuration.getTieHandler().getTie(passPixel).setFromShape(passPixel);
	}
	
	/**
	 * Checks whether there are agents waiting for service or undergoing service.
	 */
	public boolean isIdle() {
		// Idle means only that the hold is unblocked; pedestrians waiting in the hold queue are
		// not checked.
		if (hold.isBlocked()) {
			return false;
		}
		return true;
	}
	/**
	 * Stops the service and removes all agents from block.
	 */
	public void cancelAll() {
		cancel(null);
	}

	/**
	 * Custom description of the PedCmdService
	 */
	@Override
	public String toString() {
		if (type == STOP_LEAVE) {
			return Messages.get("CMD_SERVICE_TOSTRING", getFullName(), Messages.get("CMD_SERVICE_TYPE_STOP_LEAVE"), size());
		}
		return Messages.get("CMD_SERVICE_TOSTRING", getFullName(), Messages.get("CMD_SERVICE_TYPE_STOP_PASS_LEAVE"), size());
	}

	/**
	 * Cancels group and removes all agents.
	 */
	private void cancelGroup(Group g) {
		// Same steps as the group branch of cancel.
		boolean servicingInGroup = false;
		
		// Move out everyone in the approach and hold
		for (Object obj : g) {
			servicingInGroup |= servicingPed == (T) obj;
			Ped pedestrian = (Ped) obj;
			dropEntity(enter.out, pedestrian, pendingEntities);
			dropEntity(approach.out, pedestrian, pendingEntities);
			dropEntity(serviceDelay.out, pedestrian, pendingEntities);
			dropEntity(mode_check.outF, pedestrian, pendingEntities);
		}
		if (!pendingEntities.isEmpty()) {
			// NB: send output to ccl to be sure not to release pedestrian!
			for (Entity entity : pendingEntities) {
				Ped pedestrian = (Ped) entity;
				pedestrian.removeFromGroup();
				entityCCL.take((T) pedestrian);
			}
			pendingEntities.clear();
		}
		approach.cancelGroup(g);
		serviceDelay.cancelGroup(g);
		go_along_shape.cancelGroup(g);
		if (hold.isBlocked() && servicingInGroup) {
			create_RelaxationTimer(recoveryDuration);
		}
	}

	/**
	 * Registers pixel corresponding to given pedestrian for movement along service line
	 * in STOP_PASS_LEAVE mode.
	 */
	private void registerPixel(T ped, ShapePixel pixel) {
		if (ped == null) {
			return; // called without a pedestrian on startup
		}
		pedPixels.put(ped, pixel);
	}

	/**
	 * Removes pixel corresponding to given pedestrian.
	 */
	final void removePixel(T ped) {
		// No effect if the pedestrian has no entry.
		pedPixels.remove(ped);
	}

	/**
	 * Returns pixel (shape) corresponding to given pedestrian.
	 */
	private ShapePixel getPixel(T ped) {
		return pedPixels.get(ped);
	}
//-- Presentation --//
	
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline6Dx(){
		double[] dx = {0,0,19,24,19};
		return dx;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline6Dy(){
		double[] dy = {0,16,16,8,0};
		return dy;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline1Dx(){
		double[] dx = {0,2,12,14};
		return dx;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline1Dy(){
		double[] dy = {0,2,2,0};
		return dy;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline3Dx(){
		double[] dx = {0,2,12,14};
		return dx;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline3Dy(){
		double[] dy = {0,-2,-2,0};
		return dy;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline5Dx(){
		double[] dx = {0,-5,-5,0};
		return dx;
	}
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline5Dy(){
		double[] dy = {0,-3,3,0};
		return dy;
	}
	static {
		// Static arrays shared by all instances and returned as-is by getShapePointsDx/Dy, so they
		// must not be modified.
		polyline6Dx = createPolyline6Dx();
		polyline6Dy = createPolyline6Dy();
		polyline1Dx = createPolyline1Dx();
		polyline1Dy = createPolyline1Dy();
		polyline3Dx = createPolyline3Dx();
		polyline3Dy = createPolyline3Dy();
		polyline5Dx = createPolyline5Dx();
		polyline5Dy = createPolyline5Dy();
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeIndex, int instanceIndex, double x, double y) {
		switch (shapeIndex) {
			case polyline6Index : 
				return true;
			default:
                return super.onShapeClick(shapeIndex, instanceIndex, x, y);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int shapeGroupIndex) {
		switch (shapeGroupIndex) {
			case allShapesGroupIndex :
				return allShapeIndices;
			case emptyGroupIndex :
				return emptyShapeGroup;
			default:
                return super.getShapeGroupContent(shapeGroupIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape(int shapeIndex) {
		switch (shapeIndex) {
			case polyline6Index :
				return "polyline6";
			case line2Index :
				return "line2";
			case line3Index :
				return "line";
			case polyline1Index :
				return "polyline1";
			case polyline3Index :
				return "polyline3";
			case polyline5Index :
				return "polyline5";
			case ovalIndex :
				return "oval";
			case text0Index :
				return "text";
			case text1Index :
				return "text1";
			case text2Index :
				return "text2";
			case text3Index :
				return "text3";
			case line1Index :
				return "line1";
			default:
                return super.getNameOfShape(shapeIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int shapeIndex) {
		switch (shapeIndex) {
			case allShapesGroupIndex :
				return SHAPE_GROUP;
			case emptyGroupIndex :
				return SHAPE_GROUP;
            case polyline6Index :
                return SHAPE_POLYLINE;
            case line2Index :
                return SHAPE_LINE;
            case line3Index :
                return SHAPE_LINE;
            case polyline1Index :
                return SHAPE_POLYLINE;
            case polyline3Index :
                return SHAPE_POLYLINE;
            case polyline5Index :
                return SHAPE_POLYLINE;
            case ovalIndex :
                return SHAPE_OVAL;
            case text0Index :
                return SHAPE_TEXT;
            case text1Index :
                return SHAPE_TEXT;
            case text2Index :
                return SHAPE_TEXT;
            case text3Index :
                return SHAPE_TEXT;
            case line1Index :
                return SHAPE_LINE;
			default:
                return super.getShapeType(shapeIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeX(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case polyline6Index : {
			    return 663.0;
			}
		    case line2Index : {
			    return 665.0;
			}
		    case line3Index : {
			    return 650.0;
			}
		    case polyline1Index : {
			    return 666.0;
			}
		    case polyline3Index : {
			    return 666.0;
			}
		    case polyline5Index : {
			    return 685.0;
			}
		    case ovalIndex : {
			    return 673.0;
			}
		    case text0Index : {
			    return 650.0;
			}
		    case text1Index : {
			    return 700.0;
			}
		    case text2Index : {
			    return 685.0;
			}
		    case text3Index : {
			    return 660.0;
			}
		    case line1Index : {
			    return 689.0;
			}
			default:
                return super.getShapeX(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeY(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case polyline6Index : {
			    return 242.0;
			}
		    case line2Index : {
			    return 250.0;
			}
		    case line3Index : {
			    return 250.0;
			}
		    case polyline1Index : {
			    return 244.0;
			}
		    case polyline3Index : {
			    return 256.0;
			}
		    case polyline5Index : {
			    return 250.0;
			}
		    case ovalIndex : {
			    return 250.0;
			}
		    case text0Index : {
			    return 255.0;
			}
		    case text1Index : {
			    return 255.0;
			}
		    case text2Index : {
			    return 260.0;
			}
		    case text3Index : {
			    return 260.0;
			}
		    case line1Index : {
			    return 250.0;
			}
			default:
                return super.getShapeY(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case polyline6Index : {
			    return getColor();
			}
		    case line2Index : {
			    return UtilitiesColor.black;
			}
		    case line3Index : {
			    return UtilitiesColor.black;
			}
		    case polyline1Index : {
			    return UtilitiesColor.darkOliveGreen;
			}
		    case polyline3Index : {
			    return UtilitiesColor.darkOliveGreen;
			}
		    case polyline5Index : {
			    return null;
			}
		    case ovalIndex : {
			    return null;
			}
		    case line1Index : {
			    return UtilitiesColor.black;
			}
			default:
                return super.getShapeLineColor(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case polyline6Index : {
			    // The icon is filled only while size() is above zero.
			    return size() == 0?null:UtilitiesColor.YELLOW_GREEN;
			}
		    case polyline5Index : {
			    return UtilitiesColor.black;
			}
		    case ovalIndex : {
			    return UtilitiesColor.darkOliveGreen;
			}
		    case text0Index : {
			    return UtilitiesColor.royalBlue;
			}
		    case text1Index : {
			    return UtilitiesColor.royalBlue;
			}
		    case text2Index : {
			    return UtilitiesColor.royalBlue;
			}
		    case text3Index : {
			    return UtilitiesColor.black;
			}
			default:
                return super.getShapeFillColor(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case polyline6Index : {
			    return LINE_STYLE_SOLID;
			}
		    case line2Index : {
			    return LINE_STYLE_SOLID;
			}
		    case line3Index : {
			    return LINE_STYLE_SOLID;
			}
		    case polyline1Index : {
			    return LINE_STYLE_SOLID;
			}
		    case polyline3Index : {
			    return LINE_STYLE_SOLID;
			}
		    case polyline5Index : {
			    return LINE_STYLE_SOLID;
			}
		    case ovalIndex : {
			    return LINE_STYLE_SOLID;
			}
		    case line1Index : {
			    return LINE_STYLE_SOLID;
			}
			default:
                return super.getShapeLineStyle(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case polyline6Index:
				return getLevel();
			default:
                return super.getShapeLineWidth(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDx(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case line2Index : {
			    return 18.0;
			}
		    case line3Index : {
			    return 11.0;
			}
		    case line1Index : {
			    return 11.0;
			}
			default:
                return super.getShapeLineDx(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDy(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case line2Index : {
			    return 0.0;
			}
		    case line3Index : {
			    return 0.0;
			}
		    case line1Index : {
			    return 0.0;
			}
			default:
                return super.getShapeLineDy(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeWidth(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case ovalIndex:
				return 6.0;
			default:
                return super.getShapeWidth(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeHeight(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case ovalIndex:
				return 6.0;
			default:
                return super.getShapeHeight(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case ovalIndex:
				return 3.0;
			default:
                return super.getShapeRadiusX(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case ovalIndex:
				// Kept equal to radiusX so the oval stays a circle.
				return getShapeRadiusX(shapeIndex, instanceIndex);
			default:
                return super.getShapeRadiusY(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public int getShapeNPoints(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case polyline6Index:
				return 5;
			case polyline1Index:
				return 4;
			case polyline3Index:
				return 4;
			case polyline5Index:
				return 4;
			default:
                return super.getShapeNPoints(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public boolean isShapeClosed(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case polyline6Index:
				return true;
			default:
                return super.isShapeClosed(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case polyline6Index:
				return polyline6Dx;
			case polyline1Index:
				return polyline1Dx;
			case polyline3Index:
				return polyline3Dx;
			case polyline5Index:
				return polyline5Dx;
			default:
                return super.getShapePointsDx(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case polyline6Index:
				return polyline6Dy;
			case polyline1Index:
				return polyline1Dy;
			case polyline3Index:
				return polyline3Dy;
			case polyline5Index:
				return polyline5Dy;
			default:
                return super.getShapePointsDy(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public Object getShapeText(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
		    case text0Index : {
			    // Arrivals through the in port only: hold entries minus those that came from
			    // take(). Example: 10 entered the hold, 3 via take, gives 7.
			    return format(hold.in.count() - enter.out.count());
			}
		    case text1Index : {
			    // Exits: STOP_LEAVE pedestrians leave through outT, STOP_PASS_LEAVE ones through
			    // go_along_shape.
			    return format(mode_check.outT.count() + go_along_shape.out.count());
			}
		    case text2Index : {
			    // Cancellations from the three inner blocks; pedestrians sent through entityCCL
			    // are not counted.
			    return format(approach.ccl.count() + serviceDelay.ccl.count() + go_along_shape.ccl.count());
			}
		    case text3Index : {
			    return format(size());
			}
			default:
                return super.getShapeText(shapeIndex, instanceIndex);
		}
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public Font getShapeFont(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case text0Index:
				return primaryFont;
			case text1Index:
				return secondaryFont;
			case text2Index:
				return tertiaryFont;
			case text3Index:
				return quaternaryFont;
			default:
                return super.getShapeFont(shapeIndex, instanceIndex);
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int shapeIndex, int instanceIndex) {
		switch (shapeIndex) {
			case text0Index:
				return ALIGNMENT_CENTER;
			case text1Index:
				return ALIGNMENT_CENTER;
			case text2Index:
				return ALIGNMENT_RIGHT;
			case text3Index:
				return ALIGNMENT_LEFT;
			default:
                return super.getShapeTextAlignment(shapeIndex, instanceIndex);
		}
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeIndex) {
		switch (shapeIndex) {
			case emptyGroupIndex:
				return null;
			default:
                return super.getPersistentShape(shapeIndex);
		}
	}
	
	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean replayMode, boolean flipWidthHeight) {
		// Ports are not drawn when both flags are set.
		if (flipWidthHeight && replayMode) {
			return;
		}
		drawPort(panel, g, 650, 250, 10, 0, null, in);
		drawPort(panel, g, 700, 250, 10, 0, null, out);
		drawPort(panel, g, 690, 260, 10, 0, null, ccl);
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean replayMode, boolean flipWidthHeight) {
		// The base always draws with flipWidthHeight true; only the port drawing depends on the
		// caller's flags.
		super.drawModelElements(panel, g, replayMode, true);
		if (flipWidthHeight && replayMode) {
			return;
		}
		drawPort(panel, g, 650, 250, 10, 0, null, in);
		drawPort(panel, g, 700, 250, 10, 0, null, out);
		drawPort(panel, g, 690, 260, 10, 0, null, ccl);
	}
	
	@AnyLogicInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean replayMode, boolean flipWidthHeight) {
		if (flipWidthHeight && replayMode) {
			return false;
		}
		if (modelElementContains(x, y, 650, 250)) {
			panel.addInspect(650, 250, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 700, 250)) {
			panel.addInspect(700, 250, this, "out");
			return true;
		}
		if (modelElementContains(x, y, 690, 260)) {
			panel.addInspect(690, 260, this, "ccl");
			return true;
		}
		return false;
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int layers, boolean replayMode, boolean flipWidthHeight) {
		boolean result = false;
		if (!flipWidthHeight || !replayMode) {
			if (modelElementContains(x, y, 650, 250)) {
				panel.addInspect(650, 250, this, "in");
				result = true;
			} else if (modelElementContains(x, y, 700, 250)) {
				panel.addInspect(700, 250, this, "out");
				result = true;
			} else if (modelElementContains(x, y, 690, 260)) {
				panel.addInspect(690, 260, this, "ccl");
				result = true;
			}
		}
		
		if (result) {
			return true;
		}
		// Port hits take priority over the base click handling.
		return super.onClickModelAt(panel, x, y, layers, replayMode, true);
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if (port == in) {
			return "in";
		}
		if (port == out) {
			return "out";
		}
		if (port == ccl) {
			return "ccl";
		}
		return super.getNameOf(port);
	}
	
	public PedCmdService(Engine engine, Agent myOwner, AgentList<? extends PedCmdService> myPopulation) {
		super(engine, myOwner, myPopulation);
		// Only the most derived class builds the structure, so subclasses do not build it twice.
		if (isTopLevelClass_xjal(PedCmdService.class)) {
			instantiateBaseStructure_xjal();
		}
	}
	
	@AnyLogicInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// All embedded blocks must exist before create() wires them and before cancel or the hooks
		// use them.
		hold = newHold();
		approach = newApproach();
		serviceDelay = newServiceDelay();
		mode_check = newModeCheck();
		go_along_shape = newGoAlongShape();
		enter = newEnter();
		entityCCL = newEntityCCL();
	}
	
	@AnyLogicInternalCodegenAPI
	private static void resetStaticShapes() {
		// do nothing by default
	}
	
	//<editor-fold defaultstate="collapsed" desc="Constructor()">
	
	public PedCmdService() {
	}
	
	public PedCmdService(int type, ShapeLine serviceShape, boolean waitForPedToExit) {
		markParametersAreSet();
		this.type = type;
		this.serviceShape = serviceShape;
		this.waitForPedToExit = waitForPedToExit;
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="create()">
	
	@AnyLogicInternalCodegenAPI
	@Override
	public void create() {
		super.create();
		// stopPixel and passPixel must exist before startup positions them through
		// updateShapePixels.
		createPixels();
		
		// set default values and create each embedded object
		initHoldDefaults(hold);
		createHold(hold);
		initApproachDefaults(approach);
		createApproach(approach);
		initServiceDelayDefaults(serviceDelay);
		createServiceDelay(serviceDelay);
		initModeCheckDefaults(mode_check);
		createModeCheck(mode_check);
		initGoAlongShapeDefaults(go_along_shape);
		createGoAlongShape(go_along_shape);
		createEnter(enter);
		createEntityCCL(entityCCL);

		//-- Connecting ports for embedded objects
		in.map(hold.in);
		// Flow: hold, then approach, then serviceDelay, then mode_check. Its true branch leaves
		// through out, the false branch walks go_along_shape first.
		hold.out.connect(approach.in);
		approach.out.connect(serviceDelay.in);
		serviceDelay.out.connect(mode_check.in);
		out.map(mode_check.outT);
		out.map(go_along_shape.out);
		mode_check.outF.connect(go_along_shape.in);
		ccl.map(approach.ccl);
		ccl.map(go_along_shape.ccl);
		ccl.map(serviceDelay.ccl);
		// Pedestrians passed to take() join the same hold queue as those from in.
		enter.out.connect(hold.in);
		ccl.map(entityCCL.out);
		
		setupInitialConditions_xjal(PedCmdService.class);
		if (isTopLevelClass_xjal(PedCmdService.class)) {
			// onCreate runs only for the most derived class.
			onCreate();
		}
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
		super.start();
		hold.start();
		approach.start();
		serviceDelay.start();
		mode_check.start();
		go_along_shape.start();
		enter.start();
		entityCCL.start();
		
		// call onStartup() only for the top level class
		if (isTopLevelClass_xjal(PedCmdService.class)) {
			onStartup();
		}
	}
	
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// create() also calls createPixels, so the pixels are replaced with new objects there.
		createPixels();
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="createPixels()">
	
	@AnyLogicInternalCodegenAPI
	private void createPixels() {
		stopPixel = new ShapePixel();
		passPixel = new ShapePixel();
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="get_PedServices()">
	
	public PedServices get_PedServices() {
		Agent owner = getOwner();
		if (owner instanceof PedServices) {
			return (PedServices) owner;
		}
		// null when the owner is not a PedServices.
		return null;
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Inspected info for embedded objects.">
	
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> result = super.getEmbeddedObjects();
		// The base may return null, so a new list is used then.
		if (result == null) {
			result = new LinkedList<Object>();
		}
		result.add(hold);
		result.add(approach);
		result.add(serviceDelay);
		result.add(mode_check);
		result.add(go_along_shape);
		result.add(enter);
		result.add(entityCCL);
		return result;
	}
	
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="agentsInRange and getPopulation">
	
	@Override
	public AgentList<? extends PedCmdService> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedCmdService> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="onDestroy()">
	
	@AnyLogicInternalCodegenAPI
	@Override
	public void onDestroy() {
		// destroy all ports
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();
		
		// destroy all embedded objects
		hold.onDestroy();
		approach.onDestroy();
		serviceDelay.onDestroy();
		mode_check.onDestroy();
		go_along_shape.onDestroy();
		enter.onDestroy();
		entityCCL.onDestroy();
		super.onDestroy();
	}
//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="// Exception and ExceptionHandler">
	
	@Override
	final void initContext(AgentBase.CallContext context) {
		// A failure is ignored when the owner is a PedServices; any other owner gets a WRONG_OWNER
		// error.
		if (getOwner() instanceof PedServices) {
			return; // If we're in pedestrian services, drop out
		}
		throw wrapException(new RuntimeException(Messages.get(Messages.WRONG_OWNER, PedCmdService.class.getSimpleName())));
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="readObject">
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// pendingEntities is transient and comes back null after deserialization; pedPixels is
		// restored with the object.
		if (pendingEntities == null) {
			pendingEntities = new ArrayList<Entity>();
		}
	}
	//</editor-fold>
}
