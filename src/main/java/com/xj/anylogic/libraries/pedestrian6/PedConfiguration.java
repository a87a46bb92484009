/*
 * Coordinates a pedestrian simulation: it holds the step, scale, rendering and selection
 * parameters, owns a default ground, tie and social force algorithm as embedded agents, and tracks
 * pedestrians, areas, algorithms and environment shapes. A cyclic heartbeat event fires every
 * timeStep seconds and drives each step across areas and pedestrians in a fixed phase order.
 * onFactStartup binds the owner's shape group, which the markup and pedestrian-drawing methods
 * write into, then starts grounds, ties and the remaining pending agents before the grounds are
 * rebuilt. It also converts between model units and screen pixels through animationScale, recycles
 * PedPosition objects, and describes its own icon shapes, whose label shows the pedestrian count.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicCustomSerialization;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The {@code PedConfiguration} class controls the behavior of all pedestrian agents ({@link Ped}).
 */
public class PedConfiguration extends AgentBase {
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static short xjalDefaults = 0;

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -8502785965186107635L;

//---------------------------- P A R A M E T E R S -------------------------------

	/**
	 * The simulation time corresponding to each model iteration (defines the accuracy of the model).
	 * <p>The default value is {@code 0.3}.
	 */
	public double timeStep;

	/**
	 * The scale that corresponds to the size of the environment in the pixel space
	 * of the animation window.
	 * E.g. a scale of 10 means that a 10*10 cell actually occupies 100*100
	 * pixels on the screen.
	 * <p>The default value is {@code 10}.
	 */
	public double animationScale;

	// 0 - oval, 1 - point, 2 - cross
	public int renderPedAs;

	public boolean renderPedTargets;

	/**
	 * Enables/disables displaying of all environment shapes
	 */
	public boolean hideEnvironmentShapes;

	/**
	 * Defaults to true, per _allowPedestrianSelectionByClick_DefaultValue_xjal.
	 */
	public boolean allowPedestrianSelectionByClick;

	/**
	 * Called each time a {@link Ped pedestrian} is selected.
	 *
	 * @param ped the selected Ped instance.
	 */
	public void onSelect(Ped ped) {
	}

	/**
	 * Called each time a {@link Ped pedestrian} is deselected, e.g. when {@link #deselect()} is called.
	 *
	 * @param ped the deselected Ped instance.
	 */
	public void onDeselect(Ped ped) {
	}

//--------------- D I R E C T   C H I L D   O B J E C T S -----------------

	/**
	 * The default ground ({@link DefaultGround}).
	 */
	public PedGround defaultGround;

	/**
	 * The default ties settings ({@link DefaultTie}).
	 */
	public PedTie pedTie;

	/**
	 * The default algorithm for pedestrians ({@link PedAlgorithmSFM}).
	 */
	public PedAlgorithmSFM algorithmSocialForceModel;

//---------------------------- V A R I A B L E S -------------------------------

	/**
	 * The owner's persistent shape group that holds the markup and animation shapes.
	 */
	@AnyLogicCustomSerialization
	transient ShapeGroup shapeGroup;

	/**
	 * The currently selected pedestrian, or null. select changes it and fires the callbacks, while
	 * initVariables and onDestroy reset it to null without firing onDeselect.
	 */
	Ped selectedPed;

	/**
	 * Holds the dots and lines added by addMarkupDot and addMarkupLine, each also added to
	 * shapeGroup. clearMarkupShapes removes them from both, and onDestroy calls it before setting
	 * this list to null.
	 */
	private List<Shape> markupShapes;

	/**
	 * Created lazily by the first addPed, which also adds its 2D shape to shapeGroup. The markup
	 * methods test it to choose between plain and 3D shapes, and onDestroy detaches it and sets it
	 * back to null.
	 */
	public PedestrianPresentation pedAnimator;

	/**
	 * When non-null, getTieHandler returns this instead of pedTie.
	 */
	PedTie customTieHandler;

	/**
	 * Keyed by shape and built as a LinkedHashMap in initVariables, so every loop over its values
	 * visits areas in insertion order. The heartbeat walks it three times per step, plus once for
	 * each pedestrian.
	 */
	Map<Shape, PedArea> areasByShape;

	/**
	 * Head of a singly linked free list of PedPosition objects, chained through next and reused
	 * by acquirePoint and releasePoint.
	 */
	private PedPosition pointPool;

	/**
	 * Named values for renderPedAs. The default is PRM_OVAL, because
	 * _renderPedAs_DefaultValue_xjal returns 0.
	 */
	public static final int PRM_OVAL = 0;
	public static final int PRM_POINT = 1;
	public static final int PRM_CROSS = 2;

	/**
	 * Highest pedId seen by addPed. The code shown only raises it, and initVariables resets it to
	 * 0; it is kept apart from nextPedId.
	 */
	private int maxPedId;
	/**
	 * Highest group id passed to updateMaxGroupIndex; reset to 0 by initVariables.
	 */
	private int maxGroupIndex;

	/**
	 * Set by initContext. While it is true, onFactStartup restarts finishTimeout, checkTimeout can
	 * throw, the heartbeat throws from 61 minutes on, and the icon label is prefixed with
	 * messageHeader.
	 */
	private boolean overflowed;

	/**
	 * Localized header plus a line break, placed before the pedestrian count in the icon label
	 * when overflowed is true.
	 */
	private final String messageHeader = Messages.get(Messages.LIMIT_HEADER) + "\n";

	/**
	 * Source of nextSerialNumber; starts at 0 after initVariables.
	 */
	private int serialCounter;

	/**
	 * Weak keys, so cached agents can still be collected. A missing index is cached as
	 * Integer.MIN_VALUE, so repeated misses skip the search. The field is transient and is
	 * recreated in initVariables and readCustomData.
	 */
	private transient Map<Agent, Integer> shapeIndexCache;

	/**
	 * Next id handed out by assignPedId; starts at 0.
	 */
	private int nextPedId;

	/**
	 * All active pedestrian agents.
	 */
	LinkedHashSet<Ped> peds = new LinkedHashSet<>();

	/**
	 * Shapes registered through addEnvShape. Their visibility follows hideEnvironmentShapes
	 * whenever set_hideEnvironmentShapes changes it.
	 */
	private HashSet<Shape> environmentShapes = new HashSet<>();

	/**
	 * Algorithms registered by addAlgorithm. readCustomData points each one back at this
	 * configuration after deserialization.
	 */
	private ArrayList<Algorithm> algorithms = new ArrayList<>();

	/**
	 * Fires every {@link #timeStep time step} of the simulation.
	 */
	public EventTimeout heartbeat = new EventTimeout(this);
	/**
	 * User-mode event. Its delay is 60 minutes plus 1 ms, and when it fires it finishes the
	 * simulation and shows the time-limit message. onFactStartup restarts it when overflowed is
	 * set.
	 */
	public EventTimeout finishTimeout = new EventTimeout(this);
	/**
	 * One-shot event at time 0. When overflowed is set, it throws if the default ground has walls,
	 * or if finishTimeout is not active.
	 */
	public EventTimeout checkTimeout = new EventTimeout(this);

	/**
	 * The default value is {@code 0.3 }.
	 * <br><b>Parameter:</b> The simulation time corresponding to each model iteration (defines the accuracy of the model)
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double _timeStep_DefaultValue_xjal() {
		return 0.3
				;
	}

	/**
	 * <p><b>Parameter:</b> The simulation time corresponding to each model iteration (defines the accuracy of the model)
	 */
	public void set_timeStep(double value) {
		// Returning early on an equal value skips a redundant onChange; every set_ method below
		// uses the same guard. The heartbeat period is read from timeStep in evaluateTimeoutOf.
		if (value == this.timeStep)
			return;

		timeStep = value;
		onChange();
	}

	private void timeStepChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void timeStepHook() {
	}

	/**
	 * The default value is {@code 10 }.
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double _animationScale_DefaultValue_xjal() {
		return 10
				;
	}

	/**
	 * <p>The scale that corresponds to the size of the environment in the pixel space
	 * of the animation window.
	 * E.g. a scale of 10 means that a 10*10 cell actually occupies 100*100
	 * pixels on the screen
	 */
	public void set_animationScale(double value) {
		if (value == this.animationScale)
			return;

		animationScale = value;
		onChange();
	}

	private void animationScaleChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void animationScaleHook() {
	}

	/**
	 * The default value is {@code 0 }.
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public int _renderPedAs_DefaultValue_xjal() {
		return 0;
	}

	public void set_renderPedAs(int value) {
		if (value == this.renderPedAs)
			return;

		renderPedAs = value;
		onChange();
	}

	private void renderPedAsChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void renderPedAsHook() {
	}

	/**
	 * The default value is {@code false }.
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean _renderPedTargets_DefaultValue_xjal() {
		return false;
	}

	public void set_renderPedTargets(boolean value) {
		if (value == this.renderPedTargets)
			return;

		renderPedTargets = value;
		onChange();
	}

	private void renderPedTargetsChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void renderPedTargetsHook() {
	}

	/**
	 * The default value is {@code false }.
	 * <br><b>Parameter:</b> Enables/disables displaying of all environment shapes
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean _hideEnvironmentShapes_DefaultValue_xjal() {
		return false;
	}

	/**
	 * <p><b>Parameter:</b> Enables/disables displaying of all environment shapes
	 */
	public void set_hideEnvironmentShapes(boolean value) {
		if (value == this.hideEnvironmentShapes)
			return;

		hideEnvironmentShapes = value;
		// Shapes are shown or hidden before onChange runs, so listeners already see the new
		// visibility.
		applyEnvironmentShapeVisibility();
		onChange();
	}

	private void refreshEnvironmentVisibility() {
		applyEnvironmentShapeVisibility();
	}

	/**
	 * Only shapes registered through addEnvShape are touched; a shape passed only to
	 * updateShapeVisibility is not in environmentShapes and keeps its last state.
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private void applyEnvironmentShapeVisibility() {
		for (Shape environmentShape : environmentShapes) {
			environmentShape.setVisible(!hideEnvironmentShapes);
		}
	}

	/**
	 * The default value is {@code true }.
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean _allowPedestrianSelectionByClick_DefaultValue_xjal() {
		return true;
	}

	public void set_allowPedestrianSelectionByClick(boolean value) {
		if (value == this.allowPedestrianSelectionByClick)
			return;

		allowPedestrianSelectionByClick = value;
		onChange();
	}

	private void allowSelectionChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void allowSelectionHook() {
	}

	/**
	 * Resulting defaults: timeStep 0.3, animationScale 10, renderPedAs 0 (oval), renderPedTargets
	 * false, hideEnvironmentShapes false, allowPedestrianSelectionByClick true.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		timeStep = _timeStep_DefaultValue_xjal();
		animationScale = _animationScale_DefaultValue_xjal();
		renderPedAs = _renderPedAs_DefaultValue_xjal();
		renderPedTargets = _renderPedTargets_DefaultValue_xjal();
		hideEnvironmentShapes = _hideEnvironmentShapes_DefaultValue_xjal();
		allowPedestrianSelectionByClick = _allowPedestrianSelectionByClick_DefaultValue_xjal();
	}

	/**
	 * When fromAnimation is true, the value goes through the matching set_ method, so onChange
	 * runs (and, for hideEnvironmentShapes, shape visibility updates). Otherwise the field is
	 * written directly with no notification. Numbers are read through Number, so an Integer 1
	 * becomes 1.0 for timeStep. Flags must be Boolean, or the cast fails, and a null value fails
	 * on unboxing. Unknown names are passed to super.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean fromAnimation) {
	 {
			if ("timeStep".equals(parameterName)) {
				if (fromAnimation) {
					set_timeStep(((Number)value).doubleValue());
				}
				else {
					timeStep = ((Number)value).doubleValue();
				}
				return true;
			}
		}
	 {
			if ("animationScale".equals(parameterName)) {
				if (fromAnimation) {
					set_animationScale(((Number)value).doubleValue());
				}
				else {
					animationScale = ((Number)value).doubleValue();
				}
				return true;
			}
		}
	 {
			if ("renderPedAs".equals(parameterName)) {
				if (fromAnimation) {
					set_renderPedAs(((Number)value).intValue());
				}
				else {
					renderPedAs = ((Number)value).intValue();
				}
				return true;
			}
		}
	 {
			if ("renderPedTargets".equals(parameterName)) {
				if (fromAnimation) {
					// The Boolean cast is unboxed for the setter, so a null value throws
					// NullPointerException here as well.
					set_renderPedTargets((Boolean)value);
				}
				else {
					renderPedTargets = ((Boolean)value).booleanValue();
				}
				return true;
			}
		}
	 {
			if ("hideEnvironmentShapes".equals(parameterName)) {
				if (fromAnimation) {
					set_hideEnvironmentShapes((Boolean)value);
				}
				else {
					hideEnvironmentShapes = ((Boolean)value).booleanValue();
				}
				return true;
			}
		}
	 {
			if ("allowPedestrianSelectionByClick".equals(parameterName)) {
				if (fromAnimation) {
					set_allowPedestrianSelectionByClick((Boolean)value);
				}
				else {
					allowPedestrianSelectionByClick = ((Boolean)value).booleanValue();
				}
				return true;
			}
		}
		return super.setParameter(parameterName, value, fromAnimation);
	}

	/**
	 * finishTimeout and checkTimeout are reported under the short names "a" and "b".
	 */
	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public String getNameOf(EventTimeout timeout) {
		if (timeout == heartbeat)
			return "heartbeat";
		if (timeout == finishTimeout)
			return "a";
		if (timeout == checkTimeout)
			return "b";
		return super.getNameOf(timeout);
	}

	/**
	 * The heartbeat repeats, finishTimeout runs only when started or restarted by code, and
	 * checkTimeout fires once.
	 */
	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout timeout) {
		if (timeout == heartbeat) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (timeout == finishTimeout) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		if (timeout == checkTimeout) {
			return EVENT_TIMEOUT_MODE_ONCE;
		}
		return super.getModeOf(timeout);
	}

	/**
	 * All three events are first scheduled at time 0.
	 */
	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout timeout) {
		if (timeout == heartbeat) {
			return 0;
		}
		if (timeout == finishTimeout) {
			return 0;
		}
		if (timeout == checkTimeout) {
			return 0;
		}
		return super.getFirstOccurrenceTime(timeout);
	}

	/**
	 * The heartbeat period is timeStep seconds converted to model time by second(): with the
	 * default 0.3, the step is 0.3*second(). finishTimeout waits 60 minutes plus 1 ms.
	 */
	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout timeout) {
		if (timeout == heartbeat) {
			return timeStep*second();
		}
		if (timeout == finishTimeout) {
			return 60*minute()+millisecond();
		}
		return super.evaluateTimeoutOf(timeout);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void executeActionOf(EventTimeout timeout) {
		if (timeout == heartbeat) {
{
				// First phase: every area's throughput controller resolves at the current time,
				// before any motion in this step.
				Iterator<PedArea> it = areasByShape.values().iterator();
				for (; it.hasNext();) {
					PedArea area = it.next();
					area.throughputController.resolve(time());
				}
			}
{
				// Second phase: every area applies backward motion, called with a null pedestrian,
				// unlike updatePed, which passes one.
				Iterator<PedArea> it = areasByShape.values().iterator();
				for (; it.hasNext();) {
					PedArea area = it.next();
					area.applyAreaMotionBackward((Ped)null);
				}
			}
{
				// Third phase: each pedestrian's algorithm is started for this step.
				Iterator<Ped> it = peds.iterator();
				for (; it.hasNext();) {
					Ped ped = it.next();
					ped.algorithm.onStart(ped);
				}
			}
			// 61 minutes is one minute past finishTimeout's delay. The check sits after the
			// algorithm starts and before forward motion, so a throwing step moves nobody forward.
			if (overflowed && time() >= 61*minute()) {
				throw wrapException(new RuntimeException(Messages.get(Messages.TIME_LIMIT)));
			}
{
				// Fourth phase: every area applies forward motion, again with a null pedestrian.
				Iterator<PedArea> it = areasByShape.values().iterator();
				for (; it.hasNext();) {
					PedArea area = it.next();
					area.applyAreaMotion((Ped)null);
				}
			}
{
				// Last phase, per pedestrian: its model analyzes the step (skipped when the model
				// is null), then every area checks crossing for that pedestrian. The cost grows as
				// pedestrians times areas.
				Iterator<Ped> it = peds.iterator();
				for (; it.hasNext();) {
					Ped ped = it.next();
					if (ped.model != null) {
						ped.model.analyze(ped, timeStep);
					}
{
						Iterator<PedArea> areaIt = areasByShape.values().iterator();
						for (; areaIt.hasNext();) {
							PedArea area = areaIt.next();
							area.checkCrossing(ped, timeStep);
						}
					}
				}
			}
			return;
		}
		if (timeout == finishTimeout) {
			// The simulation is finished before the dialog opens, so no further steps run while
			// the message is shown.
			finishSimulation();
			getPresentation().showMessageDialog(Messages.get(Messages.TIME_LIMIT));
			return;
		}
		if (timeout == checkTimeout) {
			// Only acts when overflowed is true. Walls on the default ground give the walls-limit
			// message; otherwise it throws without a message, but only if finishTimeout is not
			// active.
			if (overflowed) {
				if (defaultGround.walls != null) {
					throw wrapException(new RuntimeException(Messages.get(Messages.WALLS_LIMIT)));
				} else if (!finishTimeout.isActive()) {
					throw wrapException(new RuntimeException());
				}
			}
			return;
		}
		super.executeActionOf(timeout);
	}

	/**
	 * Names the three embedded children for the engine; other agents fall through to super.
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == defaultGround) {
			return "defaultGround";
		}
		if (agent == pedTie) {
			return "pedTie";
		}
		if (agent == algorithmSocialForceModel) {
			return "algorithmSocialForceModel";
		}
		return super.getNameOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> population) {
		return super.getNameOf(population);
	}

	private PedGround createDefaultGround() {
		return new DefaultGround(this, getEngine(), this, null);
	}

	/**
	 * Copies every default parameter value into the given ground; create applies the same list
	 * inline to defaultGround.
	 */
	private static void setGroundDefaults(PedGround agent) {
		agent.walls = agent._walls_DefaultValue_xjal();
		agent.wallsTouchTolerance = agent._wallsTouchTolerance_DefaultValue_xjal();
		agent.additionalTies = agent._additionalTies_DefaultValue_xjal();
		agent.z = agent._z_DefaultValue_xjal();
		agent.enableDensityMap = agent._enableDensityMap_DefaultValue_xjal();
		agent.showDensityMap = agent._showDensityMap_DefaultValue_xjal();
		agent.densityMapArea = agent._densityMapArea_DefaultValue_xjal();
		agent.enableAttenuation = agent._enableAttenuation_DefaultValue_xjal();
		agent.transparency = agent._transparency_DefaultValue_xjal();
		agent.criticalDensity = agent._criticalDensity_DefaultValue_xjal();
		agent.colorScheme = agent._colorScheme_DefaultValue_xjal();
		agent.showAdvanced = agent._showAdvanced_DefaultValue_xjal();
		agent.gapBetweenTieAndWall = agent._gapBetweenTieAndWall_DefaultValue_xjal();
		agent.maximumTieLength = agent._maximumTieLength_DefaultValue_xjal();
		agent.minimumAngleBetweenTies = agent._minimumAngleBetweenTies_DefaultValue_xjal();
		agent.deleteCrossingInternodeTies = agent._deleteCrossingInternodeTies_DefaultValue_xjal();
		agent.renderNodes = agent._renderNodes_DefaultValue_xjal();
		agent.nodeColor = agent._nodeColor_DefaultValue_xjal();
		agent.renderTies = agent._renderTies_DefaultValue_xjal();
		agent.tieColor = agent._tieColor_DefaultValue_xjal();
		agent.renderEdges = agent._renderEdges_DefaultValue_xjal();
		agent.edgeColor = agent._edgeColor_DefaultValue_xjal();
		agent.renderObstacles = agent._renderObstacles_DefaultValue_xjal();
		agent.obstacleColor = agent._obstacleColor_DefaultValue_xjal();
	}

	private static void createGround(PedGround agent) {
		agent.create();
	}

	private PedTie createDefaultTie() {
		return new DefaultTie(this, getEngine(), this, null);
	}

	private static void resetTieHook() {
	}

	private static void createTie(PedTie agent) {
		agent.create();
	}

	private PedAlgorithmSFM newSocialForceModel() {
		return new PedAlgorithmSFM(getEngine(), this, null);
	}

	/**
	 * Besides the default values, it links the algorithm back to this configuration through
	 * pedConf.
	 */
	private void setSocialForceModelDefaults(PedAlgorithmSFM agent) {
		agent.A = agent._A_DefaultValue_xjal();
		agent.B = agent._B_DefaultValue_xjal();
		agent.tau = agent._tau_DefaultValue_xjal();
		agent.V_0 = agent._V_0_DefaultValue_xjal();
		agent.U_0 = agent._U_0_DefaultValue_xjal();
		agent.sigma = agent._sigma_DefaultValue_xjal();
		agent.R = agent._R_DefaultValue_xjal();
		agent.cos_phi = agent._cos_phi_DefaultValue_xjal();
		agent.C = agent._C_DefaultValue_xjal();
		agent.pdt = agent._pdt_DefaultValue_xjal();
		agent.pedConf = this;
		agent.V_0_waiting = agent._V_0_waiting_DefaultValue_xjal();
	}

	private static void createSocialForceModel(PedAlgorithmSFM agent) {
		agent.create();
	}

	/**
	 * Performs a single simulation step for the given pedestrian.
	 */
	private void updatePed(Ped ped) {
		ped.algorithm.onStart(ped);
{
			Iterator<PedArea> it = areasByShape.values().iterator();
			for (; it.hasNext();) {
				PedArea area = it.next();
				area.applyAreaMotion(ped);
			}
		}
		// No null check here, unlike the heartbeat, so ped.model must be set before this call.
		ped.model.analyze(ped, timeStep);
{
			Iterator<PedArea> it = areasByShape.values().iterator();
			for (; it.hasNext();) {
				PedArea area = it.next();
				area.checkCrossing(ped, timeStep);
			}
		}
	}

	/**
	 * Coordinates are in model units and scaled to pixels: x = 2.5 with animationScale 10 places
	 * the dot at 25. A 3D oval at z*animationScale is used once the animator has a shape group;
	 * otherwise a plain oval is used. shapeGroup and markupShapes must both be set.
	 */
	final void addMarkupDot(double x, double y, double z, Color color) {
		ShapeOval dot;
		if (pedAnimator == null || !pedAnimator.hasShapeGroup()) {
			dot = new ShapeOval();
		} else {
			dot = Shape3DFactory.createDefaultOval(z*animationScale, 1);
		}
		// Radius 3 with no fill draws an outline ring in the given color.
		dot.setRadius(3);
		dot.setFillColor(null);
		dot.setLineColor(color);
		dot.setX(x*animationScale);
		dot.setY(y*animationScale);
		shapeGroup.add((Shape)dot);
		markupShapes.add((Shape)dot);
	}

	/**
	 * Removes markup shapes from the shapeGroup.
	 */
	private void clearMarkupShapes() {
{
			// Each markup shape is removed from shapeGroup before the list is emptied; clearing
			// first would lose the references needed for removal.
			Iterator<Shape> it = markupShapes.iterator();
			for (; it.hasNext();) {
				Shape shape = it.next();
				shapeGroup.remove(shape);
			}
		}
		markupShapes.clear();
	}

	/**
	 * Returns number of pedestrians managed by the configuration.
	 */
	@Override
	public int size() {
		return peds.size();
	}

	/**
	 * Selecting the already selected pedestrian fires nothing. Switching fires onDeselect for the
	 * old one, then onSelect for the new one, and null only deselects.
	 */
	public void select(Ped ped) {
		if (selectedPed == ped) {
			return;
		}
		if (selectedPed != null) {
			onDeselect(selectedPed);
		}
		selectedPed = ped;
		if (selectedPed != null) {
			onSelect(selectedPed);
		}
	}

	/**
	 * Highlights a line or polyline in red with width 3; other shape types are left alone. In 3D
	 * mode it adds a 3D copy to shapeGroup, placed on the ground's surface, and styles the copy.
	 * Otherwise it only makes the original visible and styles it. The shape's text is always
	 * printed to standard output.
	 */
	final void markUpShape(PedGround ground, Shape what) {
		System.out.println(new StringBuilder("markUpShape: ").append(what.toString()).toString());
		if (what instanceof ShapeLine) {
			ShapeLine l = (ShapeLine)what;
			if (pedAnimator != null && pedAnimator.hasShapeGroup() && !Shape3DFactory.isShape3D(what)) {
				double z = 0;
				double dz = 0;
				if (ground != null) {
					// Absolute pixel positions are divided by animationScale for the ground
					// lookup, and the result is multiplied back. With scale 10, a start at (100,
					// 50) is looked up at (10, 5), and a result of 0.2 gives z = 2. Without a
					// ground, z and dz stay 0.
					z = ground.toDensityCoordinate(addGroupX(l.getX(), l)/animationScale, addGroupY(l.getY(), l)/animationScale)*animationScale;
					// dz is the end's height minus the start's height, so the copy slopes between
					// the two ground points.
					dz = ground.toDensityCoordinate(addGroupX(l.getEndX(), l)/animationScale, addGroupY(l.getEndY(), l)/animationScale)*animationScale-z;
				}
				ShapeLine n;
				n = Shape3DFactory.createLine(z, dz, 3);
				// The copy is placed at the original's position summed up its group chain, because
				// it is added directly to shapeGroup rather than into the original's groups.
				n.setX(addGroupX(l.getX(), l));
				n.setY(addGroupY(l.getY(), l));
				n.setDx(l.getDx());
				n.setDy(l.getDy());
				n.setLineStyle(l.getLineStyle());
				n.setScale(l.getScaleX(), l.getScaleY());
				n.setRotation(l.getRotation());
				shapeGroup.add((Shape)n);
				// From here on l refers to the copy, so the red styling below applies to it and
				// not to the original line.
				l = n;
			} else {
				l.setVisible(true);
			}
			l.setLineWidth(3);
			l.setColor(Color.RED);
		} else if (what instanceof ShapePolyLine) {
			ShapePolyLine p = (ShapePolyLine)what;
			if (pedAnimator != null && pedAnimator.hasShapeGroup() && !Shape3DFactory.isShape3D(what)) {
				double z = 0;
				double[] x = new double[p.getNPoints()];
				double[] y = new double[p.getNPoints()];
				double[] dz = new double[p.getNPoints()];
				// Point offsets are relative to the polyline's origin, which is why each vertex
				// below adds posX and posY before the ground lookup.
				for (int i = 0; i < x.length; i++) {
					x[i] = p.getPointDx(i);
					y[i] = p.getPointDy(i);
				}
				if (ground != null) {
					double posX = p.getX();
					double posY = p.getY();
					z = ground.toDensityCoordinate(addGroupX(p.getX(), p)/animationScale, addGroupY(p.getY(), p)/animationScale)*animationScale;
					for (int i = 0; i < x.length; i++) {
						// Each vertex's dz is its ground height minus the origin's height z,
						// matching the relative form of the x and y offsets.
						dz[i] = ground.toDensityCoordinate(addGroupX(posX+x[i], p)/animationScale, addGroupY(posY+y[i], p)/animationScale)*animationScale-z;
					}
				}
				ShapePolyLine pNew = Shape3DFactory.createPolyLine(
						true, 
						addGroupX(p.getX(), p), 
						addGroupY(p.getY(), p), 
						z, 
						p.getLineColor(), 
						p.getFillColor(), 
						p.getNPoints(), 
						x, 
						y, 
						dz, 
						p.isClosed(), 
						3, 
						p.getLineWidth(), 
						p.getLineStyle());
				shapeGroup.add((Shape)pNew);
				// As with lines, later styling applies to the 3D copy.
				p = pNew;
			} else {
				p.setVisible(true);
			}
			p.setLineWidth(3);
			p.setLineColor(Color.RED);
			if (p.isClosed()) {
				// Closed outlines get a translucent fill in the line color, just set to red, at
				// alpha 25 out of 255.
				p.setFillColor(new Color(((Color)p.getLineColor()).getRed(), ((Color)p.getLineColor()).getGreen(), ((Color)p.getLineColor()).getBlue(), 25));
			}
		}
	}

	/**
	 * Startup order: check the owner, bind shapeGroup and configuration, restart finishTimeout
	 * if overflowed, and validate timeStep. Then start grounds, ties and the remaining pending
	 * agents, in that order. rebuildAll runs only once every child has started.
	 */
	@Override
	void onFactStartup() {
		// The call context's pending agents are split up and started here, and the list is emptied
		// at the end.
		List agents = getCallContext().agents;
		String ownerPackage = ((Object)getOwner()).getClass().getPackage().getName();
		// The owner must not belong to the library package itself
		if (ownerPackage.equals(PedConfiguration.class.getPackage().getName())) {
			throw new RuntimeException(String.format((new EncodedText(new long[]{	-4185026176965710151L, 2482525854477138828L, 
			5619263635847796841L, 7896338223654251953L, 5957301351415509268L, -7778837706573471593L}	)).toString(),  ownerPackage));
		}
		// Persistent shape index 0 of the owner must be a ShapeGroup, or this cast throws; markup
		// and the pedestrian animator add shapes to it.
		shapeGroup = (ShapeGroup)getOwner().getPersistentShape(persistentShapeId);
		configuration = this;
		if (overflowed) {
			finishTimeout.restart();
		}

		// A zero or negative step would give the heartbeat a non-positive period, so it is
		// rejected before any child starts.
		if (timeStep <= 0) {
			error(Messages.get("PEDCONFIGURATION_P_TIMESTEP"));
		}

		// Removing this agent stops the loops below from starting the configuration again.
		agents.remove(this);
		List<PedGround> grounds = new ArrayList<>();
		List<PedTie> ties = new ArrayList<>();
		for (Object agent : agents) {
			if (agent instanceof PedGround) {
				grounds.add((PedGround)agent);
			}
			// Two separate ifs, not else-if, so an agent that is both a ground and a tie goes into
			// both lists.
			if (agent instanceof PedTie) {
				ties.add((PedTie)agent);
			}
		}

		// Grounds and ties are removed so the third loop starts only the remaining agents.
		agents.removeAll(grounds);
		agents.removeAll(ties);

		for (Iterator<PedGround> it = grounds.iterator(); it.hasNext();) {
			PedGround g = it.next();
			g.configuration = this;
			g.onFactStartup();
		}

		for (Iterator<PedTie> it = ties.iterator(); it.hasNext();) {
			PedTie t = it.next();
			t.configuration = this;
			t.onFactStartup();
		}

		// Each remaining entry must be an AgentBase, or the iteration throws ClassCastException.
		// Each child gets its configuration before its own startup runs.
		for (Iterator<AgentBase> it = agents.iterator(); it.hasNext();) {
			AgentBase child = it.next();
			child.configuration = this;
			child.onFactStartup();
		}

		// Grounds are rebuilt only after every ground, tie and other child has started.
		for (PedGround ground : grounds) {
			ground.rebuildAll();
		}
		// Clearing the shared list keeps a later startup from starting these agents again.
		agents.clear();
	}

	/**
	 * Adds environment shapes to the configuration.
	 * 
	 * @param what Environment shape to process.
	 */
	public void addEnvShape(Shape what) {
		environmentShapes.add(what);
		what.setVisible(!hideEnvironmentShapes);
	}

	/**
	 * A custom handler, when set, takes precedence over the default pedTie.
	 */
	public PedTie getTieHandler() {
		return customTieHandler == null ? pedTie : customTieHandler;
	}

	/**
	 * Dotted line between two model-unit points scaled to pixels. In 3D, startZ 1 and endZ 3 with
	 * scale 10 give z = 10 and dz = 20. The line is tracked in markupShapes for clearMarkupShapes.
	 */
	final void addMarkupLine(double startX, double startY, double startZ, double endX, double endY, double endZ, Color color) {
		ShapeLine lineShape;
		if (pedAnimator == null || !pedAnimator.hasShapeGroup()) {
			lineShape = new ShapeLine();
		} else {
			lineShape = Shape3DFactory.createLine(startZ*animationScale, (endZ-startZ)*animationScale, 1);
		}
		lineShape.setX(startX*animationScale);
		lineShape.setY(startY*animationScale);
		lineShape.setEndX(endX*animationScale);
		lineShape.setEndY(endY*animationScale);
		lineShape.setColor(color);
		lineShape.setLineStyle(LINE_STYLE_DOTTED);
		shapeGroup.add((Shape)lineShape);
		markupShapes.add((Shape)lineShape);
	}

	public void deselect() {
		this.select(null);
	}

	/**
	 * Pops the head of the free list, or allocates when it is empty. next is cleared so the caller
	 * gets an unlinked point, but x, y and z keep their old values and must be overwritten.
	 */
	@Override
	final PedPosition acquirePoint() {
		PedPosition p = pointPool;
		if (pointPool == null) {
			return new PedPosition();
		}
		pointPool = pointPool.next;
		p.next = null;
		return p;
	}

	@Override
	final void releasePoint(PedPosition pt) {
		pt.next = pointPool;
		pointPool = pt;
	}

	@Override
	final double toModelLength(double length) {
		return length/animationScale;
	}

	@Override
	final PedPosition fillScreenPoint(PedPosition point, double x, double y) {
		point.x = x*animationScale;
		point.y = y*animationScale;
		return point;
	}

	@Override
	final double toScreenLength(double length) {
		return length*animationScale;
	}

	/**
	 * Returns a read-only collection of all active pedestrians in the configuration
	 * 
	 * @return an unmodifiable view into all pedestrian agents in the configuration
	 */
	public Collection<Ped> getPeds() {
		return Collections.unmodifiableSet(peds);
	}

	/**
	 * Restores back-references after deserialization: animator, pedestrians and algorithms are
	 * pointed at this instance. The transient shape-index cache is recreated empty.
	 */
	public void readCustomData(ObjectInputStream stream) {
		if (pedAnimator != null) {
			pedAnimator.configuration = this;
		}
{
			Iterator<Ped> it = peds.iterator();
			for (; it.hasNext();) {
				Ped ped = it.next();
				ped.configuration = this;
			}
		}
{
			Iterator<Algorithm> it = algorithms.iterator();
			for (; it.hasNext();) {
				Algorithm algorithm = it.next();
				algorithm.setConfiguration(this);
			}
		}
		shapeIndexCache = new WeakHashMap<>();
	}

	/**
	 * Registers an algorithm that refers to this configuration.
	 */
	final void addAlgorithm(Algorithm algorithm) {
		if (algorithm.getConfiguration() != this) {
			throw new IllegalStateException("Inconsistent algorithm reference");
		}
		algorithms.add(algorithm);
	}

	/**
	 * Unregisters an algorithm and clears its configuration reference.
	 */
	final void removeAlgorithm(Algorithm algorithm) {
		if (algorithm.getConfiguration() != this || !algorithms.remove(algorithm)) {
			throw new IllegalStateException("Inconsistent algorithm reference");
		}
		algorithm.setConfiguration((PedConfiguration)null);
	}

	public Ped getSelectedPed() {
		return selectedPed;
	}

	public String toString() {
		return Messages.get("CONFIGURATION_TOSTRING", getFullName(), Integer.valueOf(size()));
	}

	/**
	 * The pedestrian is bound to configuration, not necessarily this instance. The first
	 * pedestrian decides whether the animator is 3D, from its own shape, and later pedestrians do
	 * not change that choice. shapeGroup must already be set.
	 */
	final void addPed(Ped ped) {
		// peds is a set, so adding the same pedestrian again keeps one entry.
		peds.add(ped);
		ped.configuration = configuration;
		if (ped.pedId > maxPedId) {
			maxPedId = ped.pedId;
		}
		if (pedAnimator == null) {
			// Created only for the first pedestrian, so its shape is added to shapeGroup once.
			pedAnimator = new PedestrianPresentation(
					this, 
					ped.getShape() != null 
					&& Shape3DFactory.isShape3D(ped.getShape()));
			shapeGroup.add(pedAnimator.getShape2());
		}
		pedAnimator.addPed(ped);
	}

	final void removePed(Ped ped) {
{
			// Areas are told first, while the pedestrian is still registered; its configuration is
			// cleared last. Only the areas the pedestrian is inside are told.
			Iterator<PedArea> it = areasByShape.values().iterator();
			for (; it.hasNext();) {
				PedArea area = it.next();
				if (area.peds.contains(ped)) area.tellOutside(ped);
			}
		}
		// The pedestrian leaves the set only after the areas have been told, so area callbacks
		// still find it registered.
		peds.remove(ped);
		if (pedAnimator != null) {
			pedAnimator.removePed(ped);
		}
		ped.configuration = null;
	}

	/**
	 * Keeps the highest group id seen; lower ids leave it unchanged.
	 */
	final void updateMaxGroupIndex(Group group) {
		if (maxGroupIndex < group.id) {
			maxGroupIndex = group.id;
		}
	}

	/**
	 * Applies the current hide flag once but does not register the shape, so later changes to
	 * hideEnvironmentShapes do not reach it.
	 */
	final void updateShapeVisibility(Shape shape) {
		shape.setVisible(!hideEnvironmentShapes);
	}

	/**
	 * Post-increment: successive calls return 0, 1, 2 and so on.
	 */
	final int nextSerialNumber() {
		return serialCounter++;
	}

	/**
	 * Finds the owner's shape index whose embedded object is this agent, searching the owner's
	 * persistent group 0. A cached miss (Integer.MIN_VALUE) returns null without searching again.
	 * If the owner has a live ShapeGroup, its Integer entries are scanned; otherwise the owner's
	 * static group content array is used. The first match wins, and the outcome, hit or miss, is
	 * cached.
	 */
	final Integer findShapeIndex(Agent agent) {
		Integer result = shapeIndexCache.get(agent);
		if (result != null) {
			return result.intValue() == Integer.MIN_VALUE ? null : result;
		}
		Agent owner = agent.getOwner();
		if (agent.isReplicated()) {
			agent.getReplicatedList();
		}
		Object sg = owner.getPersistentShape(persistentShapeId);
		if (sg instanceof ShapeGroup) {
			ShapeGroup sgroup = (ShapeGroup)sg;
{
				Iterator<Object> it = sgroup.getShapes().iterator();
				for (; it.hasNext();) {
					Object element = it.next();
					if (element instanceof Integer) {
						Integer shapeIndex = (Integer)element;
						Object o = owner.getShapeEmbeddedObject(shapeIndex.intValue());
						if (o == agent) {
							result = shapeIndex;
							break;
						}
					}
				}
			}
		} else {
			int[] shapeGroupContent = owner.getShapeGroupContent(persistentShapeId);
			if (shapeGroupContent != null) {
				for (int shapeIndex : shapeGroupContent) {
					Object o = owner.getShapeEmbeddedObject(shapeIndex);
					if (o == agent) {
						result = Integer.valueOf(shapeIndex);
						break;
					}
				}
			}
		}
		shapeIndexCache.put(agent, result != null ? result.intValue() : Integer.MIN_VALUE);
		return result;
	}

	/**
	 * Only pedestrians with a negative id get a new one, so ids already set survive. Ids start at
	 * 0 and count up.
	 */
	final void assignPedId(Ped ped) {
		if (ped.pedId < 0) {
			ped.pedId = nextPedId++;
		}
	}

	@Override
	final PedPosition fillScreenPoint3D(PedPosition point, double x, double y, double z) {
		point.x = x*animationScale;
		point.y = y*animationScale;
		point.z = z*animationScale;
		return point;
	}

	/**
	 * Walks up the group chain, adding each ancestor's x: a value of 5 in a group at 100 nested in
	 * a group at 20 gives 125. Only translations are summed.
	 */
	@Override
	final double addGroupX(double x, Shape s) {
		while (s.getGroup() != null) {
			s = s.getGroup();
			x = x+s.getX();
		}
		return x;
	}

	@Override
	final double addGroupY(double y, Shape s) {
		while (s.getGroup() != null) {
			s = s.getGroup();
			y = y+s.getY();
		}
		return y;
	}

	/**
	 * Stops at the first ancestor whose draw mode has no 3D, so z offsets come only from the
	 * unbroken 3D groups nearest the shape.
	 */
	@Override
	final double addGroupZ(double z, Shape s) {
		while (s.getGroup() != null && s.getGroup().getDrawMode().has3D()) {
			s = s.getGroup();
			z = z+((ShapeGroup)s).getZ();
		}
		return z;
	}

	@Override
	final PedPosition fillAbsolutePoint(PedPosition point, double x, double y, Shape s) {
		while (s.getGroup() != null) {
			s = s.getGroup();
			x = x+s.getX();
			y = y+s.getY();
		}
		point.x = x/animationScale;
		point.y = y/animationScale;
		return point;
	}

	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100, 100);

	/**
	 * Put all view areas into map, and return the number of all view areas.
	 */
	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> viewAreas) {
		if (viewAreas != null) {
			viewAreas.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(viewAreas);
	}

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return true;
	}

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static double[] defaultPolylineDx() {
		// With the y offsets below, these six vertices form the closed icon outline.
		return new double[]{0, -5, 0, 30, 35, 30};
	}

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static double[] defaultPolylineDy() {
		return new double[]{0, 10, 20, 20, 10, 0};
	}

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif", 0, 8);

	private static final int polylineShapeId = 1;

	private static final int ovalShapeId = 2;

	private static final int oval1ShapeId = 3;

	private static final int textShapeId = 4;

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static int extraShapeId = 5;

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static final int persistentShapeId = 0;

	/**
	 * Group shape -1 holds the icon's polyline, two ovals and text (ids 1 to 4).
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static int[] shapeGroupContent = new int[]{1, 2, 3, 4};

	private static final int groupShapeId = -1;

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static double[] polylineDx = defaultPolylineDx();

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static double[] polylineDy = defaultPolylineDy();

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private ShapeTopLevelPresentationGroup presentation;

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int shapeIndex, int itemIndex, double mouseX, double mouseY) {
		switch (shapeIndex) {
			// Clicks on the icon outline are consumed here; other shapes defer to super.
			case polylineShapeId: {
				return true;
			}
			default:
				return super.onShapeClick(shapeIndex, itemIndex, mouseX, mouseY);
		}
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeIndex) {
		switch (shapeIndex) {
			case groupShapeId:
				return shapeGroupContent;
		}
		return super.getShapeGroupContent(shapeIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public String getNameOfShape(int shapeIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return "polyline2";
			case ovalShapeId:
				return "oval";
			case oval1ShapeId:
				return "oval1";
			case textShapeId:
				return "text";
		}
		return super.getNameOfShape(shapeIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return SHAPE_POLYLINE;
			case ovalShapeId:
				return SHAPE_OVAL;
			case oval1ShapeId:
				return SHAPE_OVAL;
			case textShapeId:
				return SHAPE_TEXT;
			case groupShapeId:
				return SHAPE_GROUP;
		}
		return super.getShapeType(shapeIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeX(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return 804;
			case ovalShapeId:
				return 827;
			case oval1ShapeId:
				return 822;
			case textShapeId:
				return 820;
		}
		return super.getShapeX(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeY(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return 100;
			case ovalShapeId:
				return 112;
			case oval1ShapeId:
				return 106;
			case textShapeId:
				return 120;
		}
		return super.getShapeY(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return getColor();
			case ovalShapeId:
				return UtilitiesColor.royalBlue;
			case oval1ShapeId:
				return UtilitiesColor.royalBlue;
		}
		return super.getShapeLineColor(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				// The icon fill shows whether any pedestrians exist: none when the count is 0,
				// yellow-green otherwise.
				if (size() == 0) {
					return null;
				} else {
					return UtilitiesColor.YELLOW_GREEN;
				}
			case textShapeId:
				return UtilitiesColor.black;
		}
		return super.getShapeFillColor(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return LINE_STYLE_SOLID;
			case ovalShapeId:
				return LINE_STYLE_SOLID;
			case oval1ShapeId:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return getLevel();
			case ovalShapeId:
				return 4;
			case oval1ShapeId:
				return 2;
		}
		return super.getShapeLineWidth(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeWidth(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case ovalShapeId:
				return 6;
			case oval1ShapeId:
				return 4;
		}
		return super.getShapeWidth(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeHeight(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case ovalShapeId:
				return 6;
			case oval1ShapeId:
				return 4;
		}
		return super.getShapeHeight(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case ovalShapeId:
				return 3;
			case oval1ShapeId:
				return 2;
		}
		return super.getShapeRadiusX(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case ovalShapeId:
				// Y radius equals X radius, so both ovals draw as circles (radius 3 and 2).
				return getShapeRadiusX(shapeIndex, itemIndex);
			case oval1ShapeId:
				return getShapeRadiusX(shapeIndex, itemIndex);
		}
		return super.getShapeRadiusY(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return 6;
		}
		return super.getShapeNPoints(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return true;
		}
		return super.isShapeClosed(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return polylineDx;
		}
		return super.getShapePointsDx(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case polylineShapeId:
				return polylineDy;
		}
		return super.getShapePointsDy(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public Object getShapeText(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case textShapeId:
				// The label is the formatted pedestrian count, with messageHeader and its line
				// break placed first when overflowed is set.
				if (!overflowed) {
					return format(size());
				} else {
					return new StringBuilder(String.valueOf(messageHeader)).append(format(size())).toString();
				}
		}
		return super.getShapeText(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public Font getShapeFont(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case textShapeId:
				return labelFont;
		}
		return super.getShapeFont(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeIndex, int itemIndex) {
		switch (shapeIndex) {
			case textShapeId:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shapeIndex, itemIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeIndex) {
		switch (shapeIndex) {
			case persistentShapeId:
				// Persistent shape 0 is the presentation group built in create; onFactStartup
				// reads the owner's shape at the same index.
				return presentation;
		}
		return super.getPersistentShape(shapeIndex);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		if (shape == null) {
			return null;
		}
		// Any exception during the name lookup gives null instead of propagating.
		try {
			String s;
			s = checkNameOfShape_xjal(shape, presentation, "presentation");
			if (s != null)
				return s;
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D graphics, boolean selectionMode, boolean paused) {
		// The paused flag passed to super is always true, whatever the caller passed.
		super.drawModelElements(panel, graphics, selectionMode, true);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean selectionMode, boolean paused) {
		// As with drawing, clicks are forwarded with paused set to true.
		return super.onClickModelAt(panel, x, y, button, selectionMode, true);
	}

	public PedConfiguration(Engine engine, Agent owner, AgentList<? extends PedConfiguration> population) {
		super(engine, owner, population);
		// Children are built here only when isTopLevelClass_xjal holds for PedConfiguration.
		if (isTopLevelClass_xjal(PedConfiguration.class))
			instantiateBaseStructure_xjal();
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	} // onOwnerChanged_xjal

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// All three children are owned by this configuration and get a null population.
		defaultGround = new DefaultGround(this, this.getEngine(), this, null);
		pedTie = new DefaultTie(this, this.getEngine(), this, null);
		algorithmSocialForceModel = new PedAlgorithmSFM(this.getEngine(), this, null);
	}

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private static void initStaticHook() {
	}


	/**
	 * Builds no child agents and leaves the parameters at their field values.
	 */
	public PedConfiguration() {
		super();
	}

	public PedConfiguration(double timeStep, double animationScale, int renderPedAs, boolean renderPedTargets, boolean hideEnvironmentShapes, boolean allowPedestrianSelectionByClick) {
		super();
		// Parameters are then assigned directly, without the setters, so onChange does not run.
		markParametersAreSet();
		this.timeStep = timeStep;
		this.animationScale = animationScale;
		this.renderPedAs = renderPedAs;
		this.renderPedTargets = renderPedTargets;
		this.hideEnvironmentShapes = hideEnvironmentShapes;
		this.allowPedestrianSelectionByClick = allowPedestrianSelectionByClick;
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void create() {
		// Order: runtime state reset, presentation group, ground defaults then ground create, tie
		// create, algorithm defaults then algorithm create, initial conditions. The children must
		// already exist from instantiateBaseStructure_xjal.
		super.create();
		initVariables();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0);
		defaultGround.walls = defaultGround._walls_DefaultValue_xjal();
		defaultGround.wallsTouchTolerance = defaultGround._wallsTouchTolerance_DefaultValue_xjal();
		defaultGround.additionalTies = defaultGround._additionalTies_DefaultValue_xjal();
		defaultGround.z = defaultGround._z_DefaultValue_xjal();
		defaultGround.enableDensityMap = defaultGround._enableDensityMap_DefaultValue_xjal();
		defaultGround.showDensityMap = defaultGround._showDensityMap_DefaultValue_xjal();
		defaultGround.densityMapArea = defaultGround._densityMapArea_DefaultValue_xjal();
		defaultGround.enableAttenuation = defaultGround._enableAttenuation_DefaultValue_xjal();
		defaultGround.transparency = defaultGround._transparency_DefaultValue_xjal();
		defaultGround.criticalDensity = defaultGround._criticalDensity_DefaultValue_xjal();
		defaultGround.colorScheme = defaultGround._colorScheme_DefaultValue_xjal();
		defaultGround.showAdvanced = defaultGround._showAdvanced_DefaultValue_xjal();
		defaultGround.gapBetweenTieAndWall = defaultGround._gapBetweenTieAndWall_DefaultValue_xjal();
		defaultGround.maximumTieLength = defaultGround._maximumTieLength_DefaultValue_xjal();
		defaultGround.minimumAngleBetweenTies = defaultGround._minimumAngleBetweenTies_DefaultValue_xjal();
		defaultGround.deleteCrossingInternodeTies = defaultGround._deleteCrossingInternodeTies_DefaultValue_xjal();
		defaultGround.renderNodes = defaultGround._renderNodes_DefaultValue_xjal();
		defaultGround.nodeColor = defaultGround._nodeColor_DefaultValue_xjal();
		defaultGround.renderTies = defaultGround._renderTies_DefaultValue_xjal();
		defaultGround.tieColor = defaultGround._tieColor_DefaultValue_xjal();
		defaultGround.renderEdges = defaultGround._renderEdges_DefaultValue_xjal();
		defaultGround.edgeColor = defaultGround._edgeColor_DefaultValue_xjal();
		defaultGround.renderObstacles = defaultGround._renderObstacles_DefaultValue_xjal();
		defaultGround.obstacleColor = defaultGround._obstacleColor_DefaultValue_xjal();
		defaultGround.create();
		pedTie.create();
		algorithmSocialForceModel.A = algorithmSocialForceModel._A_DefaultValue_xjal();
		algorithmSocialForceModel.B = algorithmSocialForceModel._B_DefaultValue_xjal();
		algorithmSocialForceModel.tau = algorithmSocialForceModel._tau_DefaultValue_xjal();
		algorithmSocialForceModel.V_0 = algorithmSocialForceModel._V_0_DefaultValue_xjal();
		algorithmSocialForceModel.U_0 = algorithmSocialForceModel._U_0_DefaultValue_xjal();
		algorithmSocialForceModel.sigma = algorithmSocialForceModel._sigma_DefaultValue_xjal();
		algorithmSocialForceModel.R = algorithmSocialForceModel._R_DefaultValue_xjal();
		algorithmSocialForceModel.cos_phi = algorithmSocialForceModel._cos_phi_DefaultValue_xjal();
		algorithmSocialForceModel.C = algorithmSocialForceModel._C_DefaultValue_xjal();
		algorithmSocialForceModel.pdt = algorithmSocialForceModel._pdt_DefaultValue_xjal();
		algorithmSocialForceModel.pedConf = this;
		algorithmSocialForceModel.V_0_waiting = algorithmSocialForceModel._V_0_waiting_DefaultValue_xjal();
		algorithmSocialForceModel.create();
		setupInitialConditions_xjal(PedConfiguration.class);
		if (isTopLevelClass_xjal(PedConfiguration.class))
			onCreate();
	} // create

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void start() {
		// Events start before the children, and onStartup runs last, only for the top-level class.
		super.start();
		heartbeat.start();
		finishTimeout.start();
		checkTimeout.start();
		defaultGround.start();
		pedTie.start();
		algorithmSocialForceModel.start();
		if (isTopLevelClass_xjal(PedConfiguration.class))
			onStartup();
	} // start

	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initVariables();
	}

	/**
	 * Resets per-run state. peds, environmentShapes and algorithms are set only by their field
	 * initializers and are not reset here.
	 */
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	private void initVariables() {
		selectedPed = null;
		markupShapes = new ArrayList<>();
		pedAnimator = null;
		customTieHandler = null;
		areasByShape = new LinkedHashMap<>();
		pointPool = null;
		maxPedId = 0;
		maxGroupIndex = 0;
		overflowed = false;
		serialCounter = 0;
		shapeIndexCache = new WeakHashMap<>();
		nextPedId = 0;
	}

	@Override
	public java.util.List<Object> getEmbeddedObjects() {
		// When super returns null, a new list is created, so the three children are always
		// appended.
		List<Object> ret_Object = super.getEmbeddedObjects();
		if (ret_Object == null) {
			ret_Object = new LinkedList<>();
		}
		ret_Object.add(defaultGround);
		ret_Object.add(pedTie);
		ret_Object.add(algorithmSocialForceModel);
		return ret_Object;
	}

	@Override
	public AgentList<? extends PedConfiguration> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedConfiguration> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	@Override
	@com.xj.anylogic.engine.AnyLogicInternalCodegenAPI
	public void onDestroy() {
		// Events and children are torn down first. Markup shapes are cleared before markupShapes
		// becomes null, because clearMarkupShapes iterates that list.
		heartbeat.onDestroy();
		finishTimeout.onDestroy();
		checkTimeout.onDestroy();
		defaultGround.onDestroy();
		pedTie.onDestroy();
		algorithmSocialForceModel.onDestroy();
		environmentShapes.clear();
		if (pedAnimator != null) {
			// The animator's shape is removed from shapeGroup before the animator is cleared and
			// dropped.
			shapeGroup.remove(pedAnimator.getShape2());
			pedAnimator.clear();
			pedAnimator = null;
		}
		peds.clear();
		clearMarkupShapes();
		selectedPed = null;
		algorithmSocialForceModel = null;
		markupShapes = null;
		removeCallContext();
		super.onDestroy();
	}

	@Override
	final void initContext(CallContext ctx) {
		// Each call raises the context level. The call that takes it to 61 throws the call-limit
		// error; any call under the limit sets overflowed.
		if (++ctx.level > 60) {
			throw wrapException(new RuntimeException(Messages.get(Messages.CALL_LIMIT)));
		}
		overflowed = true;
	}

}// ~PedConfiguration
