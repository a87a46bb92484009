package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPortPush;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Movement command for pedestrians.
 * A pedestrian entering this block is given its destination shape by destination() and walks to
 * it on its ground, moved by the configuration's step. It leaves through out once its path comes
 * within targetReachTolerance() of the destination, or through ccl when it is canceled.
 */
public class PedCmdGoTo<T extends Ped> extends AgentBase implements PedestrianListener, PedTaskQueue {

	/**
	 * Walk of one pedestrian: its destination, whether onApproach has been called, whether it
	 * has been turned to the nearest point of its destination line, and where it stood when the
	 * walk was last checked.
	 */
	static final class Leg {
		final Shape destination;
		boolean approached;
		boolean fallen;
		double fromX, fromY;

		Leg(Shape destination, Ped ped) {
			this.destination = destination;
			fromX = ped.posX;
			fromY = ped.posY;
		}
	}

	/**
	 * Sends an arrived pedestrian out at the model time of its arrival, once the configuration's
	 * step, which goes through the configuration's pedestrians, is over: what follows out may take
	 * the pedestrian out of pedestrian space.
	 */
	static final class CompletionEvent extends DynamicEvent {
		final Ped ped;

		CompletionEvent(PedCmdGoTo self, Ped ped) {
			super(self, 0);
			this.ped = ped;
		}

		@Override
		@AnyLogicInternalCodegenAPI
		public void execute(){
			super.execute();
			((PedCmdGoTo) getAgent()).completed(ped);
		}
		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 1L;
	}

	/** Whether the pedestrians walk through walls: no repulsion from walls and no clipping at them. */
	public boolean ignoreObstacles;

	/**
	 * Distance in meters to a destination line within which the pedestrian heads for the nearest
	 * point of the line instead of the point it was given on entry.
	 */
	public double fallToLineAt;

	/** Whether onApproach() is called when a pedestrian comes within approachEventAtRange() of its destination. */
	public boolean enableApproachEvent;

	/** Cleared by an owner that drives the command itself (PedCmdService). */
	boolean standalone;
	/** Cleared by an owner whose pedestrians are not bound to stay within an area (PedCmdService). */
	boolean keepWithin;
	/** Whether the destination of each entering pedestrian is shown as an environment shape. */
	boolean highlightTargets;
	/** Whether canceling a pedestrian cancels its group (when the group is canceled together) and removes it from the group. */
	boolean stopOnCancel;
	/** Whether entering pedestrians are reactivated. */
	boolean clearPathOnEnter;
	/** Whether a pedestrian stopped at a wall is given a new point on its destination. */
	boolean ownBlockingCheck;
	/** Whether this block highlights the destinations; cleared by an owner that does it itself. */
	boolean ownTargetHighlight;
	/**
	 * Whether this block ends the walk: an arrived pedestrian is given the place it stands at as
	 * its target. Cleared by an owner that sends the pedestrian on to further destinations.
	 */
	boolean ownCompletion;

	/** Pedestrians currently walking in this block, with their walks */
	private LinkedHashMap<T, Leg> legs = new LinkedHashMap<T, Leg>();
	/** Scratch point for geometry results, valid until the next call that writes it */
	private transient PedPosition scratchPoint;
	/** in port monitor */
	public EventCondition inMonitor = new EventCondition(this);

	@AnyLogicInternalCodegenAPI
	public boolean _ignoreObstacles_DefaultValue_xjal() {
		return false;
	}

	public void set_ignoreObstacles(boolean ignoreObstacles) {
		if(ignoreObstacles == this.ignoreObstacles)
			return;
		this.ignoreObstacles = ignoreObstacles;
		onChange();
	}

	@AnyLogicInternalCodegenAPI
	public double _fallToLineAt_DefaultValue_xjal() {
		return 0;
	}

	public void set_fallToLineAt(double fallToLineAt) {
		if(fallToLineAt == this.fallToLineAt)
			return;
		this.fallToLineAt = fallToLineAt;
		onChange();
	}

	@AnyLogicInternalCodegenAPI
	public boolean _enableApproachEvent_DefaultValue_xjal() {
		return false;
	}

	public void set_enableApproachEvent(boolean enableApproachEvent) {
		if(enableApproachEvent == this.enableApproachEvent)
			return;
		this.enableApproachEvent = enableApproachEvent;
		onChange();
	}

	/**
	 * The shape the pedestrian walks to: a ShapeLine or a ShapePixel. It is asked once, when the
	 * pedestrian enters, after onEnter.
	 */
	public Shape destination(T ped){
		return null;
	}

	/**
	 * The shape the pedestrian heads for after the destination, if any. A destination line is
	 * crossed on the way to it.
	 */
	public Shape nextDestination(T ped){
		return null;
	}

	/**
	 * Distance in meters within which the pedestrian is considered to have reached its destination.
	 */
	public double targetReachTolerance(T ped){
		return 0.25;
	}

	/**
	 * Distance in meters from the destination at which onApproach is called.
	 */
	public double approachEventAtRange(T ped, Shape destination){
		return targetReachTolerance(ped);
	}

	/**
	 * This function is executed every time a pedestrian enters the block.<br>
	 */
	public void onEnter(T ped){
	}

	/**
	 * This function is executed every time a pedestrian exits this block through the out port (destination reached).<br>
	 */
	public void onExit(T ped){
	}

	/**
	 * This function is executed every time a pedestrian exits the block because it was canceled.<br>
	 */
	public void onCancel(T ped){
	}

	/**
	 * This function is executed when a pedestrian comes within approachEventAtRange() of its
	 * destination, if enableApproachEvent is set.<br>
	 */
	public void onApproach(T ped){
	}

	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		ignoreObstacles = _ignoreObstacles_DefaultValue_xjal();
		fallToLineAt = _fallToLineAt_DefaultValue_xjal();
		enableApproachEvent = _enableApproachEvent_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String parameterName, Object value, boolean callOnChange){
		if("ignoreObstacles".equals(parameterName)){
			if(callOnChange) set_ignoreObstacles(((Boolean)value).booleanValue());
			else ignoreObstacles = ((Boolean)value).booleanValue();
			return true;
		}
		if("fallToLineAt".equals(parameterName)){
			if(callOnChange) set_fallToLineAt(((Number)value).doubleValue());
			else fallToLineAt = ((Number)value).doubleValue();
			return true;
		}
		if("enableApproachEvent".equals(parameterName)){
			if(callOnChange) set_enableApproachEvent(((Boolean)value).booleanValue());
			else enableApproachEvent = ((Boolean)value).booleanValue();
			return true;
		}
		return super.setParameter(parameterName, value, callOnChange);
	}

	/**
	 * @exclude
	 *  */
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean testConditionOf(EventCondition condition){
		if(condition == inMonitor){
			return in.isEntityReady();
		}
		else return super.testConditionOf(condition);
	}

	/**
	 * @exclude
	 *  */
	@Override
	@AnyLogicInternalCodegenAPI
	public void executeActionOf(EventCondition condition){
		if(condition == inMonitor){
			Ped ped;
			if((ped = (Ped) in.getEntity()) == null){
				inMonitor.restart();
				return;
			}
			// model is set before onEnter, and the destination is asked after it, so onEnter may
			// still change what destination() returns.
			ped.model = this;
			if(clearPathOnEnter)
				ped.reactivate();
			onEnter((T)ped);
			Leg leg = new Leg(destination((T)ped), ped);
			if(highlightTargets && ownTargetHighlight)
				configuration.addEnvShape(leg.destination);
			legs.put((T)ped, leg);
			aim((T)ped, leg);
			inMonitor.restart();
		}
		else super.executeActionOf(condition);
	}

	/**
	 * Sets the pedestrian's target to its point on the destination: a pixel itself, on a line
	 * the place where the tie handler lets the pedestrian cross it.
	 */
	private void aim(T ped, Leg leg){
		Tie tie = configuration.getTieHandler().getTie(leg.destination);
		PedPosition p = tie.getPedPosition(scratchPoint, ped, nextDestination(ped));
		ped.setTarget(p.x, p.y);
	}

	/**
	 * Cancel walking of one or all pedestrians currently in this block.<br>
	 *
	 * @param ped pedestrian to cancel. If null then all pedestrians are canceled.
	 */
	@Override
	public void cancel(Ped ped){
		if(stopOnCancel && ped != null && ped.isInGroup() && ped.group.cancelTogether)
			cancelGroup(ped.group);
		else if(ped == null){
			// The walks are copied first: onCancel may send a pedestrian in again.
			Ped[] peds = legs.keySet().toArray(new Ped[legs.size()]);
			legs.clear();
			for(Ped p : peds){
				if(stopOnCancel)
					p.removeFromGroup();
				ccl.take(p);
			}
		}
		else if(legs.remove(ped) != null){
			if(stopOnCancel)
				ped.removeFromGroup();
			ccl.take(ped);
		}
	}

	final void cancelGroup(Group group){
		// The members are copied first, because removeFromGroup changes the group.
		for(Ped p : group.members.toArray(new Ped[group.members.size()])){
			// Only members walking in this block leave through ccl.
			if(legs.remove(p) != null){
				if(stopOnCancel)
					p.removeFromGroup();
				ccl.take(p);
			}
		}
	}

	/**
	 * Cancel walking of all pedestrians currently in this block.<br>
	 */
	public void cancelAll(){
		cancel(null);
	}

	/**
	 * Sends the pedestrian out as having reached its destination.<br>
	 */
	@Override
	public void completed(Ped ped){
		if(legs.remove(ped) != null){
			if(ownCompletion)
				ped.setTarget(ped.posX, ped.posY);
			out.take(ped);
		}
	}

	/**
	 * Returns true if the pedestrian is walking in this block.<br>
	 */
	@Override
	public boolean contains(Ped ped){
		return legs.containsKey(ped);
	}

	/**
	 * Forgets one or all pedestrians walking in this block, without sending them out of any port.<br>
	 *
	 * @param ped Pedestrian to forget. If null then all pedestrians are forgotten.
	 */
	@Override
	public void forget(Ped ped){
		dropEntity(ccl, ped);
		dropEntity(out, ped);
		if(ped == null)
			legs.clear();
		else
			legs.remove(ped);
	}

	/**
	 * Number of pedestrians currently walking in this block.<br>
	 */
	@Override
	public int size(){
		return legs.size();
	}

	/**
	 * Returns the destination of a pedestrian walking in this block, or null.<br>
	 */
	public Shape getDestination(Ped ped){
		Leg leg = legs.get(ped);
		return leg == null ? null : leg.destination;
	}

	/**
	 * Gives every pedestrian walking to the shape a new point on it, after the shape has moved.<br>
	 */
	public void notifyTargetChange(Shape shape){
		for(Map.Entry<T, Leg> entry : legs.entrySet()){
			if(entry.getValue().destination == shape)
				aim(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Called by the configuration's step after the pedestrian has moved: checks the arrival and
	 * the approach to its destination.<br>
	 */
	@Override
	public void analyze(Ped p, double t){
		T ped = (T)p;
		Leg leg = legs.get(ped);
		if(leg == null)
			return;
		Tie tie = configuration.getTieHandler().getTie(leg.destination);
		PedPosition nearest = GeometryMath.closestPointOnSegment(scratchPoint, tie.x0, tie.y0, tie.x1, tie.y1, ped.posX, ped.posY);
		// Measured from the path walked since the last check: a step may carry the pedestrian past
		// its destination.
		double distance = Math.sqrt(GeometryMath.distanceToSegment(new PedPosition(), leg.fromX, leg.fromY, ped.posX, ped.posY, nearest.x, nearest.y));
		leg.fromX = ped.posX;
		leg.fromY = ped.posY;
		if(enableApproachEvent && !leg.approached && distance <= approachEventAtRange(ped, leg.destination)){
			leg.approached = true;
			onApproach(ped);
			// onApproach may have canceled the pedestrian, or sent it in again with a new walk.
			if(legs.get(ped) != leg)
				return;
		}
		if(distance <= targetReachTolerance(ped)){
			new CompletionEvent(this, ped);
			return;
		}
		if(!leg.fallen && distance <= fallToLineAt){
			leg.fallen = true;
			ped.setTarget(nearest.x, nearest.y);
		}
		else if(ownBlockingCheck && ped.index == 1 && !leg.fallen){
			aim(ped, leg);
		}
	}

	/**
	 * Input port where pedestrians arrive.<br>
	 */
	public InPort in = new InPort(this);

	/**
	 *  Pedestrians exit this port when they have reached their destination.
	 *  Pedestrian `model` property is set to null upon leaving this block through this port.
	 */
	public OutPortPush out = new OutPortPush(this) {
		@Override
		public final void take(Entity entity) {
			((Ped) entity).model = null;
			onExit((T)entity);
			super.take(entity);
		}
	};

	/**
	 *  Cancel output. Pedestrians that exit this block through this output were canceled while walking.
	 *  Pedestrian `model` property is set to null upon leaving this block through this output.
	 */
	public OutPortPush ccl = new OutPortPush(this) {
		@Override
		public final void take(Entity entity) {
			((Ped) entity).model = null;
			onCancel((T)entity);
			super.take(entity);
		}
	};

	@Override
	void onFactStartup() {
		in.register();
		ccl.register();
		out.register();
	}

	public PedCmdGoTo(com.xj.anylogic.engine.Engine engine,
	                  com.xj.anylogic.engine.Agent parent, com.xj.anylogic.engine.AgentList<? extends PedCmdGoTo> owningList) {
		super(engine, parent, owningList);
		if(isTopLevelClass_xjal(PedCmdGoTo.class))
			instantiateBaseStructure_xjal();
	}

	/**
	 * @exclude
	 * Constructs agent with default parameters
	 **/
	public PedCmdGoTo(){
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void create(){
		super.create();
		initPlainVariables();
		setupInitialConditions_xjal(PedCmdGoTo.class);
		if(isTopLevelClass_xjal(PedCmdGoTo.class))
			onCreate();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void start(){
		super.start();
		inMonitor.start();
		if(isTopLevelClass_xjal(PedCmdGoTo.class))
			onStartup();
	}

	/**
	 * @exclude
	 * */
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		initPlainVariables();
	}

	/**
	 * Defaults: the block works on its own, highlights the destinations, checks blocking, ends the
	 * walks, reactivates entering pedestrians and cancels groups together.
	 */
	@AnyLogicInternalCodegenAPI
	private void initPlainVariables(){
		standalone = true;
		keepWithin = true;
		highlightTargets = true;
		stopOnCancel = true;
		clearPathOnEnter = true;
		ownBlockingCheck = true;
		ownTargetHighlight = true;
		ownCompletion = true;
		scratchPoint = new PedPosition();
	}

	@Override
	public void onChange(){
		super.onChange();
		inMonitor.onChange();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy(){
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();

		in.unregister();
		ccl.unregister();
		out.unregister();
		legs.clear();
		super.onDestroy();
	}

	@Override
	final void initContext(CallContext context){
		// Only the blocks that walk their pedestrians through this command may own it.
		if( !( getOwner() instanceof PedGoTo)
		 && !( getOwner() instanceof PedCmdQueue)
		 && !( getOwner() instanceof PedCmdService)
		 && !( getOwner() instanceof PedChangeGround))
			throw wrapException(new RuntimeException(Messages.get(Messages.INVALID_OWNER, PedCmdGoTo.class.getSimpleName())));
	}
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 578865518091748011L;
}
