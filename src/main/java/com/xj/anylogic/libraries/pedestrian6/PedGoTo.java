/*
 * Moves pedestrians through a list of shapes ending at a target by wiring three inner blocks: in
 * feeds a hold whose entry action builds the pedestrian's route and position tracker, the hold
 * feeds a movement command that covers one shape per pass, and a completion check sends the
 * pedestrian to out after the final shape or back to the command. Cancelled legs loop from the
 * command's ccl into its in. The routes, groupRoutes and trackers maps must stay in step: entry
 * adds to them, while completion, cancel and forget remove from them. A cyclic timeout checks
 * progress, edits stuck pedestrians' routes and cancels their current leg.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;
import com.xj.anylogic.libraries.enterprise.OutPortPush;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
* Moves pedestrians along a sequence of target locations ending at the final target.
* <p>
* The route is computed automatically, or built from {@link #path(Ped) path(...)} when
* <code>pathChoice</code> is {@link #PATH_CHOICE_MANUAL}.
* Pedestrians that reached the final target leave through <code>out</code>,
* cancelled pedestrians leave through <code>ccl</code>.
* Members of a group share the route of the group.
*/
public class PedGoTo<T extends Ped> extends AgentBase {

  /** Current destination handed to the movement command. */
  Shape currentDestination;

  /** Destination following the current one. */
  Shape nextDestination;

  /**
   * Route of each pedestrian between entry and completion, cancel or forget; the blocking check
   * and rerouteOnGround iterate it in hash order.
   */
  Map<T, PedRoute> routes;

  /**
   * Route shared by a group while any member is inside; the entry is removed once its count of
   * members with a route falls to zero.
   */
  Map<Group, GroupRoute> groupRoutes;

  /**
   * Path choice mode: {@link #PATH_CHOICE_AUTO} or {@link #PATH_CHOICE_MANUAL}.
   */
  public int pathChoice;

  /**
   * Tolerance used by the movement command when reaching a target location.
   */
  public double targetReachTolerance;

  /**
   * Period of the blocking check; pedestrians that made no progress are rerouted.
   */
  public double blockingDetectionTimeout;

  /**
   * Blocking recovery.
   */
  public EventTimeout blockingPrevention = new EventTimeout(this);

  /**
   * computeRoute treats any pathChoice other than PATH_CHOICE_AUTO as the manual mode, and
   * toString labels it the same way.
   */
  public static final int PATH_CHOICE_AUTO = 0;

  public static final int PATH_CHOICE_MANUAL = 1;

  /**
   * Whether entering pedestrians are reactivated.
   */
  boolean clearPathOnEnter;

  /**
   * Whether cancelling a pedestrian also affects its group.
   */
  boolean stopOnCancel;
  /**
   * When true, enterPed adds each target shape to the configuration's environment shapes;
   * initPlainVariables sets it to true.
   */
  boolean highlightTargets;

  /**
   * Position tracker per pedestrian, removed together with its route; resolveBlocking reads it to
   * measure movement since the last recorded position.
   */
  Map<Ped, PedTracker> trackers;

  /**
   * Mapped onto the completion check's true output in create, so only pedestrians at their final
   * shape leave here.
   */
  public Port<Object, Object> out = new Port(this);

  /**
   * Cancel output; the user hook onCancel runs after the pedestrian has been passed on.
   */
  public OutPortPush ccl = new OutPortPush(this) {
    @Override
    public final void take(Entity entity) {
      super.take(entity);
      PedGoTo.this.onCancel((T) entity);
    }
  };

  /**
   * Mapped onto the hold's input in create.
   */
  public Port<Object, Object> in = new Port(this);

  @AnyLogicInternalCodegenAPI
  private static final long serialVersionUID = -6870054628066672640L;

  /** The destination the block sends pedestrians to. */
  public Shape target(T ped) {
    // A null target makes enterPed raise an error, so the model must supply a target.
    return null;
  }

  /** Default path choice. */
  @AnyLogicInternalCodegenAPI public int _pathChoice_DefaultValue_xjal() {
    return PATH_CHOICE_AUTO;
  }
  /**
   * Sets the path choice to the given value and calls onChange().
   * @param pathChoice
   */
  public void set_pathChoice(int pathChoice) {
     // Equal values return early, so onChange runs only on a real change; the other two setters
     // follow the same pattern.
     if (pathChoice == this.pathChoice) {
       return;
     }
    this.pathChoice = pathChoice;
    onChange();
  }

  private void onReset() {
  }
  @AnyLogicInternalCodegenAPI private static void onStaticReset() {
  }

  public ShapePolyLine path(T ped) {
    // A null path makes computeRoute raise an error in manual mode; auto mode does not call this.
    return null;
  }

  /** Default target reach tolerance. */
  @AnyLogicInternalCodegenAPI public double _targetReachTolerance_DefaultValue_xjal() {
    return 0.25 ;
  }
  /**
   * Sets the target reach tolerance to the given value and calls onChange().
   * @param targetReachTolerance
   */
  public void set_targetReachTolerance(double targetReachTolerance) {
     if (targetReachTolerance == this.targetReachTolerance) {
       return;
     }
    this.targetReachTolerance = targetReachTolerance;
    onChange();
  }

  private void onRefresh() {
  }
  @AnyLogicInternalCodegenAPI private static void onStaticRefresh() {
  }

  public void onEnter(T ped) {
  }

  public void onExit(T ped){
  }

  public void onCancel(T ped) {
  }

  /** Default blocking detection timeout. */
  @AnyLogicInternalCodegenAPI public double _blockingDetectionTimeout_DefaultValue_xjal() {
    // Five seconds, converted to model time units through second().
    return 5.0 * second();
  }
  /**
   * Sets the blocking detection timeout to the given value and calls onChange().
   * @param blockingDetectionTimeout
   */
  public void set_blockingDetectionTimeout(double blockingDetectionTimeout) {
     if (blockingDetectionTimeout == this.blockingDetectionTimeout) {
       return;
     }
    this.blockingDetectionTimeout = blockingDetectionTimeout;
    onChange();
  }

  private void onUpdate() {
  }
  @AnyLogicInternalCodegenAPI private static void onStaticUpdate() {
  }

  /**
   * Initial values for this agent.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    pathChoice = _pathChoice_DefaultValue_xjal();
    targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
    blockingDetectionTimeout = _blockingDetectionTimeout_DefaultValue_xjal();
  }

  /**
   * Sets parameter specified by given name to given value.
   */
  @Override
  public boolean setParameter(String parameterName, Object value, boolean includeProtected) {
    // With includeProtected the setter runs, which skips equal values and calls onChange; without
    // it the field is written directly. The value must be a Number, or the cast throws. Returns
    // true for the three parameters owned here and leaves any other name to the superclass.
    if ("pathChoice".equals(parameterName)) {
        if(includeProtected)
          set_pathChoice(((Number) value).intValue());
        else
          this.pathChoice = ((Number) value).intValue();
        return true;
    }
    if ("targetReachTolerance".equals(parameterName)) {
        if(includeProtected)
          set_targetReachTolerance(((Number) value).doubleValue());
        else
          this.targetReachTolerance = ((Number) value).doubleValue();
        return true;
    }
    if ("blockingDetectionTimeout".equals(parameterName)) {
        if(includeProtected)
          set_blockingDetectionTimeout(((Number) value).doubleValue());
        else
          this.blockingDetectionTimeout = ((Number) value).doubleValue();
        return true;
    }
    return super.setParameter(parameterName, value, includeProtected);
  }

  /**
   * Returns name of given object used as embedded object timeout or condition.
   * Returns null if given object is not an embedded object timeout or condition.
   */
  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOf(EventTimeout te) {
    if (te == blockingPrevention) {
      return "blockingPrevention";
    }
    return super.getNameOf(te);
  }

  /**
   * Returns mode of given embedded object timeout.
   */
  @AnyLogicInternalCodegenAPI
  @Override
  public EventTimeout.Mode getModeOf(EventTimeout te) {
    // Cyclic from time 0 with period blockingDetectionTimeout, so the blocking check runs once per
    // period for the whole block.
    if (te == blockingPrevention) {
      return EVENT_TIMEOUT_MODE_CYCLIC;
    }
    return super.getModeOf(te);
  }

  /**
   * Returns time of first occurrence of given embedded object timeout.
   */
  @AnyLogicInternalCodegenAPI
  @Override
  public double getFirstOccurrenceTime(EventTimeout te) {
    if (te == blockingPrevention) {
      return 0;
    }
    return super.getFirstOccurrenceTime(te);
  }

  /**
   * Returns evaluated timeout of given embedded object timeout.
   */
  @AnyLogicInternalCodegenAPI
  @Override
  public double evaluateTimeoutOf(EventTimeout te) {
    if (te == blockingPrevention) {
      return blockingDetectionTimeout;
    }
    return super.evaluateTimeoutOf(te);
  }

  /**
   * Executes the action associated with given embedded object timeout.
   */
  @AnyLogicInternalCodegenAPI
  @Override
  public void executeActionOf(EventTimeout te) {
    if (te == blockingPrevention) {
      // Blocking check: every pedestrian with a route is examined, and one judged stuck gets its
      // route edited by resolveBlocking and its current leg cancelled.
      for (Map.Entry<T, PedRoute> next : routes.entrySet()) {
        T ped = next.getKey();
        // Straight-line distance from the pedestrian's position to its target point.
        double dist = getLength(ped.targetX - ped.posX, ped.targetY - ped.posY);

        // Blocked when index is 3, or when progress since the last check is under a tenth of the
        // growth of prevZ. Example: a distance of 10 last time and 9.8 now gives progress 0.2; if
        // prevZ rose by 3, the limit is 0.3, so the pedestrian counts as blocked.
        boolean blocked = ped.index == 3 ||  ped.targetDistance - dist < (ped.prevZ - ped.savedPrevZ) * 0.1;
        // Stored for the comparison at the next check.
        ped.targetDistance = dist;
        ped.savedPrevZ = ped.prevZ;

        // A pedestrian whose index is 1, the value enterPed sets, is handled on every check
        // regardless of progress; a blocked one is handled only when a shape follows its current
        // one.
        if (ped.index == 1) {
          resolveBlocking(ped);
          // The command's ccl is wired back to its own in, so the pedestrian re-enters and
          // advanceRouteIndex moves the route index up by one from where resolveBlocking left it.
          this.pedCmdGoTo.cancel(ped);
        } else if (blocked) {
          PedRoute route = next.getValue();
          Shape nextShape = route.getNextShape();
          if (nextShape != null) {
            resolveBlocking(ped);
            this.pedCmdGoTo.cancel(ped);
          }
        }
      }
      return;
    }
    super.executeActionOf(te);
  }

  /**
   * Returns the name of given object used as agent.
   * Returns null if given object is not an agent.
   */
  @Override
  public String getNameOf(final Agent agent) {
    if (agent == this.pedCmdGoTo) {
      return "pedCmdGoTo";
    }
    if (agent == this.isCompleted) {
      return "isCompleted";
    }
    if (agent == this.hold) {
      return "hold";
    }
    return super.getNameOf(agent);
  }

  /**
   * Returns the name of given agent list.
   */
  @Override
  public String getNameOf(final AgentList<?> list) {
    return super.getNameOf(list);
  }

  private PedCmdGoTo<T> newPedCmdGoTo() {
    // Each instance builds its own inner blocks with itself as owner, and the GoTo subclasses send
    // their callbacks back to this block.
    return new GoToCmd(this, getEngine(), this, null);
  }
  private static void configurePedCmdGoTo(final PedCmdGoTo pedCmdGoTo) {
     // The command keeps its own default parameter values.
     pedCmdGoTo.ignoreObstacles = pedCmdGoTo._ignoreObstacles_DefaultValue_xjal();   pedCmdGoTo.fallToLineAt = pedCmdGoTo._fallToLineAt_DefaultValue_xjal();   pedCmdGoTo.enableApproachEvent = pedCmdGoTo._enableApproachEvent_DefaultValue_xjal();
  }
  private static void createPedCmdGoTo(final PedCmdGoTo pedCmdGoTo) {
    pedCmdGoTo.create();
  }
  public PedCmdGoTo<T> pedCmdGoTo;
  public SelectOutput<T> isCompleted;

  private SelectOutput<T> newIsCompleted() {
    return new GoToSelectOutput(this, getEngine(), this, null);
  }
  private static void configureIsCompleted(final SelectOutput isCompleted) {
     // condition() is then read as a yes/no answer rather than a probability.
     isCompleted.conditionIsProbabilistic = false;
  }
  private static void createIsCompleted(final SelectOutput isCompleted) {
    isCompleted.create();
  }
  public Hold<T> hold;

  private Hold<T> newHold() {
    return new GoToHold(this, getEngine(), this, null);
  }
  private static void configureHold(final Hold hold) {
     hold.mode = hold._mode_DefaultValue_xjal();   hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();   hold.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
  }
  private static void createHold(final Hold hold) {
    hold.create();
  }

  Shape getCurrentDestination(){
    return currentDestination;
  }

  double getTargetReachTolerance(){
    return targetReachTolerance;
  }

  Shape getNextDestination(){
    return nextDestination;
  }

  private void advanceRoute(T ped){
    final PedRoute route = this.routes.get(ped);
    route.advance();
    this.currentDestination = route.getCurrentShape();
    this.nextDestination = route.getNextShape();
  }

  /** Whether the pedestrian's current destination is the last one of its route. */
  private boolean isOnLastTarget(T ped) {
    PedRoute route = this.routes.get(ped);
    if (route == null) {
      throw new RuntimeException("Internal error in PedGoTo object");
    }
    if (route.isAtEnd())
      return true;
    return false;
  }


  void removeRoute(T ped){
    // Called from the completion check's true exit, and the pedestrian must have a route. onExit
    // runs first, while the route is still registered; the group route goes away with its last
    // member.
    onExit(ped);
    final PedRoute route = this.routes.remove(ped);
    if ((route.group != null) && (--route.group.count == 0)) {
      this.groupRoutes.remove(ped.group);
    }
    this.trackers.remove(ped);
  }

  void enterPed(T ped){
    // clearPathOnEnter is true by default, so entering pedestrians are reactivated.
    if (this.clearPathOnEnter) {
      ped.reactivate();
    }
    // The blocking check handles every pedestrian with index 1 at its next run.
    ped.index = 1;
    onEnter(ped);
    PedRoute route = new PedRoute();
    Shape target = target(ped);
    if (target == null) {
      error(Messages.get(("PEDGOTO_P_TARGETLOCATION")));
    }
    if (this.highlightTargets) {
      this.configuration.addEnvShape(target);
    }
    GroupRoute groupRoute = null;
    // The first member of a group to arrive creates an empty group route and computes it; later
    // members must name the identical target shape and copy the group's shapes instead of
    // searching.
    if (ped.isInGroup()) {
      groupRoute = this.groupRoutes.get(ped.group);
      if (groupRoute != null) {
        // Compared by identity, so an equal but distinct shape also counts as a different target.
        if (target != groupRoute.lastShape()) {
          this.configuration.select(ped);
          error(Messages.get(("PEDGOTO_DIFFERENTTARGETLOCATIONSFORGROUP")));
        }
        route.shapes = new ArrayList<>(groupRoute.shapes);
      } else {
        groupRoute = new GroupRoute();
        this.groupRoutes.put(ped.group, groupRoute);
      }
    }
    List<Shape> manPath = null;
    // Only reached by a pedestrian that has no group route to copy.
    if (route.shapes == null) {
      List<Shape> shapes = computeRoute(ped, target);
      route.shapes = shapes;
      if (groupRoute != null) {
        groupRoute.shapes = new ArrayList<>(route.shapes);
      } else if (this.pathChoice == PATH_CHOICE_MANUAL) {
        manPath = new ArrayList<>(route.shapes);
        manPath.remove(target);
      }
    }
    // Every member, the first included, raises the count that removeRoute, cancel and forget
    // lower.
    if (groupRoute != null) {
      route.group = groupRoute;
      groupRoute.count++;
    }
    this.routes.put(ped, route);
    // The tracker starts with the current position and time as the reference for blocking
    // recovery.
    PedTracker tracker = new PedTracker(ped, target, getEngine().time(), manPath);
    this.trackers.put(ped, tracker);
  }

  /** Cancel for the specified pedestrian. */
  public void cancel(Ped p) {
    // With stopOnCancel set, a group marked cancelTogether is cancelled as a whole instead.
    if (this.stopOnCancel && p != null && p.isInGroup() && p.group.cancelTogether) {
        cancelGroup(p.group);
      return;
    }
    // The pedestrian is first taken out of the command and out of the completion check's false
    // output, which leads back into the command.
    this.pedCmdGoTo.forget(p);
    dropEntity(this.isCompleted.outF, p);
    if (p == null) {
      // Null cancels every pedestrian holding a route: each one leaves through ccl, and then all
      // three maps are emptied.
      Collection<T> keys = this.routes.keySet();
      for(Ped ped: keys){
        if (this.stopOnCancel)  ped.removeFromGroup();
        this.ccl.take(ped);
      }
      routes.clear();
      groupRoutes.clear();
      trackers.clear();
      return;
    }
    final PedRoute r = this.routes.remove(p);
    this.trackers.remove(p);
    // Only a pedestrian that had a route leaves through ccl; one without a route is just dropped
    // from the inner blocks.
    if (r != null) {
      if (r.group != null) {
        if (--r.group.count == 0) {
          this.groupRoutes.remove(p.group);
        }
        if (this.stopOnCancel) p.removeFromGroup();
      }
      this.ccl.take(p);
    }
  }

  /** Advance designated pedestrian to the next point in the route. */
  final void advanceRouteIndex(T p){
    // Called from GoToCmd.onEnter at the start of every leg, including re-entry after a cancel,
    // and the pedestrian must have a route. Example: shapes [a, b, T] at index -1 become index 0
    // with current a and next b; at index 2 the current shape is T and the next is null.
    final PedRoute route = this.routes.get(p);
    route.advance();
    this.currentDestination = route.getCurrentShape();
    this.nextDestination = route.getNextShape();
  }

  /** Returns the number of pedestrians currently moving in the block. */
  @Override
  public int size() {
    // Counts only pedestrians in the movement command, not those still in the hold.
    return pedCmdGoTo.size();
  }

  /** Compute route for given pedestrian. */
  private List<Shape> computeRoute(final T ped, Shape target) {
    List<Shape> result = null;
    // Auto mode searches ties from the pedestrian's position toward the target on its ground, and
    // manual mode takes the ties along the user's polyline. Either way the target is appended as
    // the final shape.
    if (this.pathChoice == PATH_CHOICE_AUTO) {
      result = ped.ground.searchShortPathXYTie(ped.posX, ped.posY, target, ped);
    } else {
      ShapePolyLine pl = path(ped);
      if (pl == null) {
        error(Messages.get(("PEDGOTO_P_PATH")));
      }
      result = ped.ground.tiesAlongLine(pl);
    }
    if (result != null) {
      result.add(target);
    } else {
      // On failure the pedestrian is selected, and a red line and dots from its position to the
      // target's tie are drawn before the error is raised.
      this.configuration.select(ped);

      double targetX = this.configuration.getTieHandler().getTie(target).centerX;
      double targetY = this.configuration.getTieHandler().getTie(target).centerY;
      double targetZ = ped.ground.toDensityCoordinate(targetX,targetY);

      // posZ is recomputed from the density coordinate so that the markup starts at the
      // pedestrian's point.
      ped.posZ = ped.ground.toDensityCoordinate(ped.posX,ped.posY);

      this.configuration.addMarkupLine(ped.posX, ped.posY, ped.posZ, targetX, targetY, targetZ, Color.red);
      this.configuration.addMarkupDot(ped.posX, ped.posY, ped.posZ, Color.red);
      this.configuration.addMarkupDot(targetX, targetY, targetZ, Color.red);
      this.configuration.markUpShape(ped.ground, target);
      ped.ground.drawGraph(true, true, true);

      error("Unreachable target (new lookup).\nGround: " + ped.ground.getFullName() + "\nSee console for more details");

      traceln("final target: " + target);
      traceln("assigned tie: " + this.configuration.getTieHandler().getTie(target).toString());
    }
    return result;
  }

  /** Turns off the command's own handling of the block's tasks and registers the cancel port. */
  @Override
  void onFactStartup() {
    // blockingPrevention, enterPed's highlighting and isCompleted do these jobs in this block.
    this.pedCmdGoTo.ownBlockingCheck = false;
    this.pedCmdGoTo.ownTargetHighlight = false;
    this.pedCmdGoTo.ownCompletion = false;
    // enterPed clears the path itself, as this block's own clearPathOnEnter says.
    this.pedCmdGoTo.clearPathOnEnter = false;
    // Cancelling in the command only restarts one pedestrian's leg (blockingPrevention,
    // rerouteOnGround); this block cancels groups itself.
    this.pedCmdGoTo.stopOnCancel = false;
    this.ccl.register();
  }

  /** Cancel for all pedestrians. */
  public void cancelAll() {
    cancel(null);
  }

  /** Updates the tie of the changed target location and notifies the moving pedestrians. */
  public void notifyTargetChange(Shape s) {
    this.configuration.getTieHandler().updateTieCoordinates(s);
    this.pedCmdGoTo.notifyTargetChange(s);
  }

  /** Forgets the given pedestrian, or all pedestrians if null. */
  public void forget(Ped p){
    this.pedCmdGoTo.forget(p);
    // Unlike cancel, nothing is sent through ccl; the pedestrian is also dropped from the
    // completion check and from ccl. Null empties all three maps.
    dropSelected(this.isCompleted, p);
    dropEntity(this.ccl, p);
    if (p == null) {
      this.routes.clear();
      this.groupRoutes.clear();
      this.trackers.clear();
      return;
    }
    PedRoute route = this.routes.remove(p);
    this.trackers.remove(p);
    if (route == null) {
      return;
    }
    if (route != null) {
      if (route.group != null) {
        // The group route is removed only when this member was its last one.
        if (--route.group.count != 0) {
          return;
        }
      } else {
        return;
      }
    } else if (p.isInGroup()) {
      GroupRoute r = this.groupRoutes.get(p.group);
      if (--r.count != 0) {
        return;
      }
    } else {
      return;
    }
    this.groupRoutes.remove(p.group);
  }

  boolean hasReachedLastTarget(T ped){
    // True when the route index is on the last shape, meaning the leg just finished reached the
    // target. Example: shapes [a, b, T] with index 2. A pedestrian without a route throws.
    PedRoute r = this.routes.get(ped);
    if (r == null) {
      throw new RuntimeException("Internal error in PedGoTo object");
    }
    return r.isAtEnd();
  }

  /** Cancels all members of the given group. */
  final void cancelGroup(Group g) {
    // Walks all group members, including any outside this block; each is dropped from the command
    // and the false output, and only those with a route leave through ccl.
    for (Iterator<Ped> args=g.iterator(); args.hasNext();) {
      Ped pd = args.next();
      this.pedCmdGoTo.forget(pd);
      dropEntity(this.isCompleted.outF, pd);
      this.trackers.remove(pd);
      if (this.routes.remove(pd) != null) {
        if (this.stopOnCancel) pd.removeFromGroup();
        this.ccl.take(pd);
      }
    }
    // Removed unconditionally, because every member handled here has just lost its route.
    this.groupRoutes.remove(g);
  }

  /** Returns a number of pedestrian agents in the hold. */
  final int getHeldCount() {
    return this.hold.in.count();
  }

  @Override
  public String toString() {
    int count = size();
    // 0 picks the auto label, and any other pathChoice picks the manual one.
    int m = (this.pathChoice == PATH_CHOICE_AUTO)
        ? 0
        : 1;
    return Messages.format(("GO_TO_TOSTRING"), getFullName(), Messages.get(new String[] {"GO_TO_TOSTRING_PATH_CHOICE_AUTO",  "GO_TO_TOSTRING_PATH_CHOICE_MANUAL"}[m]), targetReachTolerance,
        count);
  }

  /** Reroutes the pedestrians on the given ground. */
  final void rerouteOnGround(PedGround ground) {
    // For each pedestrian on the ground, a fresh path from its position to its final shape
    // replaces the whole route: the old shapes are cleared and index is reset to 0 so
    // replaceShapes keeps none of them. Example: path [x, y] plus T gives shapes [x, y, T], index
    // -1 and visitCount -3; the cancel then re-enters the pedestrian heading for x.
    for (final T p : this.routes.keySet()) {
      if (p.ground == ground) {
        p.index = 4;
        PedRoute route = this.routes.get(p);
        List<Shape> path = p.ground.searchShortPathXYTie(p.posX, p.posY, route.getLastShape(), p);
        if (path != null) {
          path.add(route.getLastShape());
          route.shapes.clear();
          route.index = 0;
          route.visitCount = 0;
        }
        updateRoute(p, path);
        this.pedCmdGoTo.cancel(p);
      }
    }
  }

  private void resolveBlocking(Ped ped){
    // Edits the route so that, after the caller cancels the leg and re-entry advances the index by
    // one, the pedestrian heads somewhere reachable. lastShape is the current destination and
    // nextShape the one after it. Pedestrians without a manual path first get cheaper fixes that
    // depend on the time since the last recorded position; manual ones and all remaining cases end
    // in a path search.
    PedRoute route = this.routes.get(ped);
    Shape lastShape = route.getCurrentShape();
    Shape nextShape = route.getNextShape();
    PedTracker tracker = this.trackers.get(ped);
    List<Shape> manualPath = tracker.getRouteShapes();
    PositionRecord oldPos = tracker.getPosition();
    if (manualPath == null) {
      // Time since the position was last recorded, either on entry or by an earlier fix that
      // records it.
      double t = time() - oldPos.getTime();
      if(t <= blockingDetectionTimeout * 3.0){
        Tie lastTie = ped.configuration.getTieHandler().getTie(lastShape);
        double d = getDistance(ped.posX, ped.posY, oldPos.getX(), oldPos.getY());
        // If the pedestrian moved under 3 units and still sees the current shape's tie, it retries
        // that shape. If the next tie is also visible and lies farther from the current tie than
        // the pedestrian does, index stays and re-entry moves on to the next shape. Example: 2 to
        // the current tie and 6 from there to the next gives d1 > d0, so the current shape is
        // skipped.
        if(d < 3.0 && ped.ground.isPointVisibleToTie(ped.posX, ped.posY, lastTie)) {
          if (nextShape != null) {
            Tie nextTie = ped.configuration.getTieHandler().getTie(nextShape);
            if(ped.ground.isPointVisibleToTie(ped.posX, ped.posY, nextTie)) {
              double d0 = GeometryUtils.getDistance(ped.posX, ped.posY, lastTie.centerX, lastTie.centerY);
              double d1 = GeometryUtils.getDistance(lastTie.centerX, lastTie.centerY, nextTie.centerX, nextTie.centerY);
              if (d1 > d0) {
                tracker.recordPosition(time());
                return;
              }
            }
          }
          // step back so that the restarted command heads for the same shape again
          route.index--;
          // No position is recorded here, so t keeps growing over repeated checks, and the 3- and
          // 6-period limits eventually hand over to the later steps.
          route.visitCount--;
          return;
        }
      }
      // skip ahead to the farthest shape of the route that is visible
      if (t <= blockingDetectionTimeout * 6.0){
        for (int i=route.shapes.size()-1; i > route.index; i--){
          Shape sh = route.shapes.get(i);
          Tie antiNode = ped.configuration.getTieHandler().getTie(sh);
          if(ped.ground.isPointVisibleToTie(ped.posX, ped.posY, antiNode)) {
            // Chosen so that re-entry lands on i. Example: index 2 with the farthest visible shape
            // at 5 gives compensate 2, index 4, then 5 after re-entry; the nearest candidate,
            // index + 1, gives 0.
            int compensate = i - route.index - 1;
            route.index += compensate;
            route.visitCount += compensate;
            tracker.recordPosition(time());
            return;
          }
        }
      }
    }
    // Reached when the cheaper fixes did not apply or the path is manual.
    List<Shape> result = null;
    if (manualPath != null) {
      Tie lastTie = ped.configuration.getTieHandler().getTie(lastShape);
      // Manual path: the same visibility test as above, but the position is recorded on every
      // outcome.
      if(ped.ground.isPointVisibleToTie(ped.posX, ped.posY, lastTie)) {
        if (nextShape != null) {
          Tie nextTie = ped.configuration.getTieHandler().getTie(nextShape);
          if(ped.ground.isPointVisibleToTie(ped.posX, ped.posY, nextTie)) {
            double d0 = GeometryUtils.getDistance(ped.posX, ped.posY, lastTie.centerX, lastTie.centerY);
            double d1 = GeometryUtils.getDistance(lastTie.centerX, lastTie.centerY, nextTie.centerX, nextTie.centerY);
            if (d1 > d0) {
              tracker.recordPosition(time());
              return;
            }
          }
        }
        route.index--;
        route.visitCount--;
        tracker.recordPosition(time());
        return;
      }
      // current shape is not visible, recompute the path to it
      result = ped.ground.searchShortPathXYTie(ped.posX, ped.posY, lastShape, ped);
    } else{
      // Auto path: search to the final shape and, if a path is found, replace the whole route as
      // rerouteOnGround does.
      Shape lastShape_ = route.getLastShape();
      result = ped.ground.searchShortPathXYTie(ped.posX, ped.posY, lastShape_, ped);
      if (result != null){
        result.add(route.getLastShape());
        route.shapes.clear();
        route.index = 0;
        route.visitCount = 0;
      }
    }
    // The result is placed before the shapes from index onward, so in the manual case the current
    // shape stays next in line after the detour. Example: shapes [a, b, T] at index 1 with result
    // [p, q] give [p, q, b, T].
    updateRoute(ped, result);
  }

  private void enterPedDirect(T ped){
    if (this.clearPathOnEnter) {
      ped.reactivate();
    }
    ped.index = 1;
    onEnter(ped);
    PedRoute route = new PedRoute();
    Shape target = target(ped);
    if (target == null) {
      error(Messages.get(("PEDGOTO_P_TARGETLOCATION")));
    }
    if (this.highlightTargets) {
      this.configuration.addEnvShape(target);
    }
    GroupRoute groupRoute = null;
    if (ped.isInGroup()) {
      groupRoute = this.groupRoutes.get(ped.group);
      if (groupRoute != null) {
        if (target != groupRoute.lastShape()) {
          this.configuration.select(ped);
          error(Messages.get(("PEDGOTO_DIFFERENTTARGETLOCATIONSFORGROUP")));
        }
        route.shapes = new ArrayList<>(groupRoute.shapes);
      } else {
        groupRoute = new GroupRoute();
        this.groupRoutes.put(ped.group, groupRoute);
      }
    }
    List<Shape> manualPath = null;
    if (route.shapes == null) {
      List<Shape> shapes = computeRoute(ped, target);
      route.shapes = shapes;
      if (groupRoute != null) {
        groupRoute.shapes = new ArrayList<>(route.shapes);
      } else if (this.pathChoice == PATH_CHOICE_MANUAL) {
        manualPath = new ArrayList<>(route.shapes);
        manualPath.remove(target);
      }
    }
    if (groupRoute != null) {
      route.group = groupRoute;
      groupRoute.count++;
    }
    this.routes.put(ped, route);
    PedTracker tracker = new PedTracker(ped, target, getEngine().time(), manualPath);
    this.trackers.put(ped, tracker);
  }

  private void updateRoute(Ped p, List<Shape> path) {
    // Splices path in front of the unvisited shapes via replaceShapes, so the next re-entry heads
    // for its first shape. A null path is marked up in red and reported as an error instead of
    // recording a new position.
    PedRoute route = this.routes.get(p);
    PedTracker tracker = this.trackers.get(p);
    if (path == null) {
      this.configuration.select(p);
      Shape target = route.getLastShape();

      double targetX = this.configuration.getTieHandler().getTie(target).centerX;
      double targetY = this.configuration.getTieHandler().getTie(target).centerY;
      double targetZ = p.ground.toDensityCoordinate(targetX, targetY);

      p.posZ = p.ground.toDensityCoordinate(p.posX, p.posY);

      this.configuration.addMarkupLine(p.posX, p.posY, p.posZ, targetX, targetY, targetZ, Color.red);
      this.configuration.addMarkupDot(p.posX, p.posY, p.posZ, Color.red);
      this.configuration.addMarkupDot(targetX, targetY, targetZ, Color.red);
      this.configuration.markUpShape(p.ground, target);
      error("Unreachable target (stall recovery).\nGround: " + p.ground.getFullName() + "\nSee console for more details");

      traceln("final target: " + target);
      traceln("assigned tie: " + this.configuration.getTieHandler().getTie(target).toString());
    } else
    tracker.recordPosition(getEngine().time());
    route.replaceShapes(path);
    // A follower in a group whose leader may be reassigned takes over when the leader has no route
    // here or has a larger visitCount. replaceShapes lowers visitCount by the path length, so a
    // rerouted follower at 4 with a 3-shape path drops to 1 and overtakes a leader at 3.
    if (p.isFollower() && p.group.leaderReassignable) {
      PedRoute r = this.routes.get(p.group.leader);
      if (r == null || route.visitCount < r.visitCount) {
        p.group.setLeader(p);
      }
    }
  }

  private static double[] getPolylineDx(){
    return new double[]{0.0, -5.0, 0.0, 14.0, 19.0, 14.0 };
  }

  private static double[] getPolylineDy(){
    return new double[]{0.0, 8.0, 16.0, 16.0, 8.0, 0.0 };
  }

  private static double[] getTriangleDx(){
    return new double[]{0.0, 0.0, 6.0 };
  }

  private static double[] getTriangleDy(){
    return new double[]{0.0, 8.0, 4.0 };
  }

  /**
   * Point offsets of shape 1 (six points) and shape 2 (three points), returned by getShapePointsDx
   * and getShapePointsDy.
   */
  @AnyLogicInternalCodegenAPI private static double[] polylineDx = {0.0, -5.0, 0.0, 14.0, 19.0, 14.0};
  @AnyLogicInternalCodegenAPI private static double[] polylineDy = {0.0, 8.0, 16.0, 16.0, 8.0, 0.0};
  @AnyLogicInternalCodegenAPI private static double[] triangleDx = {0.0, 0.0, 6.0};
  @AnyLogicInternalCodegenAPI private static double[] triangleDy = {0.0, 8.0, 4.0};

  /**
   * Ids understood by the presentation methods below: 1 and 2 are polylines, 3 to 5 are lines, and
   * 6 to 9 are texts, while -1 and 0 are groups.
   */
  private static int shapeIdPolyline = 1;
  private static int shapeIdPolylineAlt = 2;
  private static int shapeIdLine = 3;
  private static int shapeIdLineAlt = 4;
  private static int shapeIdLineExtra = 5;
  private static int shapeIdText = 6;
  private static int shapeIdTextAlt = 7;
  private static int shapeIdTextExtra = 8;
  private static int shapeIdTextLast = 9;
  @AnyLogicInternalCodegenAPI
  private static int shapeIdSpare = 10;

  /**
   * Content of group 0; group -1 holds allShapeIds.
   */
  @AnyLogicInternalCodegenAPI private static int[] emptyShapeGroup = new int[0];
  private static int defaultIndex = 0;

  @AnyLogicInternalCodegenAPI public boolean isPublicPresentationDefined() {
    return false;
  }

  @AnyLogicInternalCodegenAPI
  private static int[] allShapeIds = new int[]
      {shapeIdPolyline, shapeIdPolylineAlt, shapeIdLine, shapeIdLineAlt, shapeIdLineExtra, shapeIdText, shapeIdTextAlt, shapeIdTextExtra, shapeIdTextLast};

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int index, double x0, double y0) {
    switch (shapeId) {
      // Clicks on shape 1 are consumed here.
      case 1 :
          return true;
      default:
          return super.onShapeClick(shapeId, index, x0, y0);
    }
  }

  private static int noShapeId = -1;

  @Override
  @AnyLogicInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeId) {
    switch (shapeId) {
      case -1:
          return allShapeIds;
      case 0:
          return emptyShapeGroup;
      default:
          return super.getShapeGroupContent(shapeId);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public String getNameOfShape(int shapeId) {
    switch (shapeId) {
      case 1 :
        return "polyline2";
      case 2 :
        return "polyline3";
      case 3 :
        return "line";
      case 4 :
        return "line1";
      case 5 :
        return "line2";
      case 6 :
        return "text";
      case 7 :
        return "text1";
      case 8 :
        return "text2";
      case 9 :
        return "text3";
      default:
        return super.getNameOfShape(shapeId);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case -1:
          return SHAPE_GROUP;
      case 0:
          return SHAPE_GROUP;
      case 1 :
        return SHAPE_POLYLINE;
      case 2 :
        return SHAPE_POLYLINE;
      case 3 :
        return SHAPE_LINE;
      case 4 :
        return SHAPE_LINE;
      case 5 :
        return SHAPE_LINE;
      case 6 :
        return SHAPE_TEXT;
      case 7 :
        return SHAPE_TEXT;
      case 8 :
        return SHAPE_TEXT;
      case 9 :
        return SHAPE_TEXT;
      default:
        return super.getShapeType(shapeId);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeX(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return 118.0;
      case 2 :
        return 124.0;
      case 3 :
        return 119.0;
      case 4 :
        return 100.0;
      case 5 :
        return 139.0;
      case 6 :
        return 100.0;
      case 7 :
        return 150.0;
      case 8 :
        return 135.0;
      case 9 :
        return 110.0;
      default:
        return super.getShapeX(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeY(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return 92.0;
      case 2 :
        return 96.0;
      case 3 :
        return 100.0;
      case 4 :
        return 100.0;
      case 5 :
        return 100.0;
      case 6 :
        return 105.0;
      case 7 :
        return 105.0;
      case 8 :
        return 110.0;
      case 9 :
        return 110.0;
      default:
        return super.getShapeY(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Color getShapeLineColor(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return getColor();
      case 2 :
        return null;
      case 3 :
        return UtilitiesColor.black;
      case 4 :
        return UtilitiesColor.black;
      case 5 :
        return UtilitiesColor.black;
      default:
        return super.getShapeLineColor(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Color getShapeFillColor(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        // Shape 1 is unfilled while no pedestrian is in the movement command.
        if(size() == 0){
            return null;
        }
        return UtilitiesColor.YELLOW_GREEN;
      case 2 :
        return UtilitiesColor.black;
      case 6 :
        return UtilitiesColor.royalBlue;
      case 7 :
        return UtilitiesColor.royalBlue;
      case 8 :
        return UtilitiesColor.royalBlue;
      case 9 :
        return UtilitiesColor.black;
      default:
        return super.getShapeFillColor(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return LINE_STYLE_SOLID;
      case 2 :
        return LINE_STYLE_SOLID;
      case 3 :
        return LINE_STYLE_SOLID;
      case 4 :
        return LINE_STYLE_SOLID;
      case 5 :
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeLineWidth(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return getLevel();
      default:
        return super.getShapeLineWidth(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeLineDx(int shapeId, int index) {
    switch (shapeId) {
      case 3 :
        return 8.0;
      case 4 :
        return 11.0;
      case 5 :
        return 11.0;
      default:
        return super.getShapeLineDx(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeLineDy(int shapeId, int index) {
    switch (shapeId) {
      case 3 :
        return 0.0;
      case 4 :
        return 0.0;
      case 5 :
        return 0.0;
      default:
        return super.getShapeLineDy(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public int getShapeNPoints(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return 6;
      case 2 :
        return 3;
      default:
        return super.getShapeNPoints(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean isShapeClosed(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return true;
      case 2 :
        return true;
      default:
        return super.isShapeClosed(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double[] getShapePointsDx(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return polylineDx;
      case 2 :
        return triangleDx;
      default:
        return super.getShapePointsDx(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double[] getShapePointsDy(int shapeId, int index) {
    switch (shapeId) {
      case 1 :
        return polylineDy;
      case 2 :
        return triangleDy;
      default:
        return super.getShapePointsDy(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Object getShapeText(int shapeId, int index) {
    switch (shapeId) {
      case 6 :
        // Counters from port counts: 6 shows the hold's input, 7 the completion check's true
        // output, 8 ccl, and 9 the pedestrians now in the movement command.
        return format(getHeldCount());
      case 7 :
        return format(this.isCompleted.outT.count());
      case 8 :
        return format(this.ccl.count());
      case 9 :
        return format(size());
      default:
        return super.getShapeText(shapeId, index);
    }
  }

  @AnyLogicInternalCodegenAPI
  private static Font captionFont = new Font("SansSerif", Font.PLAIN, 8);

  @Override
  @AnyLogicInternalCodegenAPI
  public Font getShapeFont(int shapeId, int index) {
    switch (shapeId) {
      case 6 :
        return captionFont;
      case 7 :
        return captionFont;
      case 8 :
        return captionFont;
      case 9 :
        return captionFont;
      default:
        return super.getShapeFont(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shapeId, int index) {
    switch (shapeId) {
      case 6 :
        return ALIGNMENT_CENTER;
      case 7 :
        return ALIGNMENT_CENTER;
      case 8 :
        return ALIGNMENT_RIGHT;
      case 9 :
        return ALIGNMENT_LEFT;
      default:
        return super.getShapeTextAlignment(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
      case 0:
          return null;
      default:
          return super.getPersistentShape(shapeId);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean panelPainted, boolean shallow) {
     // The superclass always draws shallowly; ports are skipped only when shallow drawing meets a
     // painted panel.
     super.drawModelElements(panel, g, panelPainted, true);
    if (!shallow || !panelPainted) {
      drawPorts(panel, g, panelPainted, shallow);
    }
  }

  @AnyLogicInternalCodegenAPI
  private void drawPorts(Panel p, Graphics2D g, boolean panelPainted, boolean shallow){
   if (shallow && panelPainted) return;
     // Port anchors must match the coordinates tested in inspectPorts, or clicks will miss the
     // drawn ports.
     drawPort(p, g, 150, 100, -10, -20, null, out);
     drawPort(p, g, 140, 110, -10, 15, null, ccl);
     drawPort(p, g, 100, 100, -10, -20, null, in);
  }

  @AnyLogicInternalCodegenAPI
  private boolean inspectPorts(Panel panel, double xx, double yy, boolean panelPainted, boolean shallow){
    if (shallow && panelPainted) return false;
    if (modelElementContains(xx, yy, 150, 100)) {
      panel.addInspect(150, 100, this, "out");
      return true;
    }
    if (modelElementContains(xx, yy, 140, 110)) {
      panel.addInspect(140, 110, this, "ccl");
      return true;
    }
    if (modelElementContains(xx, yy, 100, 100)) {
      panel.addInspect(100, 100, this, "in");
      return true;
    }
    return false;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel panel, double xx, double yy, int btn, boolean collectMode, boolean panelPainted) {
    boolean found = false;
    // Port inspection is skipped when both panelPainted and collectMode are set; otherwise a hit
    // on a port ends the click handling.
    found =  panelPainted && collectMode ? found : inspectPorts(panel, xx, yy, collectMode, panelPainted) || found;
    if (found) return true;
   return super.onClickModelAt(panel, xx, yy, btn, collectMode, true);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> p) {
    if (p == out) {
      return "out";
    }
    if (p == ccl) {
      return "ccl";
    }
    if (p == in) {
      return "in";
    }
    return super.getNameOf(p);
  }

  public PedGoTo(final Engine engine, final Agent owner, final AgentList<? extends PedGoTo> population) {
    super(engine, owner, population);
    // Inner blocks are built here only when PedGoTo itself is the top-level class.
    if (isTopLevelClass_xjal(PedGoTo.class)) {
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
    pedCmdGoTo = newPedCmdGoTo();
    isCompleted = newIsCompleted();
    hold = newHold();
  }

  @AnyLogicInternalCodegenAPI private static void onStaticInit() {
  }
  @AnyLogicInternalCodegenAPI
  private static short counter = 0;

  public PedGoTo() {
  }

  public PedGoTo(int pathChoice, double targetReachTolerance, double blockingDetectionTimeout) {
    // Fields are written directly, so onChange is not triggered.
    super();
    markParametersAreSet();
    this.pathChoice = pathChoice;
    this.targetReachTolerance = targetReachTolerance;
    this.blockingDetectionTimeout = blockingDetectionTimeout;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void create() {
    super.create();
    initPlainVariables();
    configurePedCmdGoTo(pedCmdGoTo);
    createPedCmdGoTo(pedCmdGoTo);
    configureIsCompleted(isCompleted);
    createIsCompleted(isCompleted);
    configureHold(hold);
    createHold(hold);
    // Wiring: in goes to the hold, the hold to the command, and the command to the completion
    // check; its true side maps to out, while its false side and the command's ccl both go back
    // into the command.
    in.map(hold.in);
    pedCmdGoTo.out.connect(isCompleted.in);
    hold.out.connect(pedCmdGoTo.in);
    out.map(isCompleted.outT);
    isCompleted.outF.connect(pedCmdGoTo.in);
    pedCmdGoTo.ccl.connect(pedCmdGoTo.in);
    setupInitialConditions_xjal(PedGoTo.class);
    if (isTopLevelClass_xjal(PedGoTo.class)) {
      onCreate();
    }
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void start() {
    super.start();
    // blockingPrevention starts before the inner blocks, and its first run is at time 0.
    blockingPrevention.start();

    pedCmdGoTo.start();

    isCompleted.start();

    hold.start();

    if (isTopLevelClass_xjal(PedGoTo.class)) {
      onStartup();
    }
  }

  /** Set Up Variables. */
  @AnyLogicInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initPlainVariables();
  }

  @AnyLogicInternalCodegenAPI
  private void initPlainVariables() {
    // Routes iterate in hash order and trackers in insertion order; all three flags start true.
    routes = new HashMap<T, PedRoute>();
    groupRoutes = new HashMap<Group, GroupRoute>();
    clearPathOnEnter = true;
    stopOnCancel = true;
    highlightTargets = true;
    trackers = new LinkedHashMap<Ped, PedTracker>();
  }

  /**
   * Returns the command queue this agent is part of, null if there is none.
   */
  public PedCmdQueue get_PedCmdQueue() {
    Agent ownerAgent = getOwner();
    if(ownerAgent instanceof PedCmdQueue)
      return (PedCmdQueue)ownerAgent;
    return null;
  }

  /**
   * Returns the service agent this agent is associated with, null if there is none.
   */
  public PedServices get_PedServices() {
    // Looks at the direct owner first, then asks an owning PedCmdQueue, then an owning PedWait.
    Agent ownerAgent = getOwner();
    if(ownerAgent instanceof PedServices)
      return (PedServices)ownerAgent;
    PedServices result;
    PedCmdQueue owner_;
    if((owner_ = get_PedCmdQueue()) != null && (result = owner_.get_PedServices()) != null)
      return result;
    PedWait owner__;
    if((owner__ = get_PedWait()) != null && (result = (owner__).get_PedServices()) != null)
      return result;
    return null;
  }

  /**
   * Returns the wait agent this agent is associated with, null if there is none.
   */
  public PedWait get_PedWait() {
    Agent ownerAgent = getOwner();
    if(ownerAgent instanceof PedWait)
      return (PedWait)ownerAgent;
    return null;
  }

  /**
   * Returns the assemble agent this agent is associated with, null if there is none.
   */
  public PedGroupAssemble get_PedGroupAssemble() {
    PedWait owner_;
    PedGroupAssemble result;
    if((owner_ = get_PedWait()) != null && (result = owner_.get_PedGroupAssemble()) != null)
      return result;
    return null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // Inner blocks are appended after the superclass's objects, and a null list from the
    // superclass is replaced by a new one.
    List<Object> result = super.getEmbeddedObjects();
    if(result == null)
      result = new LinkedList<Object>();
    result.add(pedCmdGoTo);
    result.add(isCompleted);
    result.add(hold);
    return result;
  }

  /**
   * Returns a population (AgentList) of agents of this type in the model.
   */
  @Override
  @SuppressWarnings("unchecked")
  public AgentList<? extends PedGoTo> getPopulation() {
    return super.getPopulation();
  }

  /**
   * Returns a list of agents which are within a specified distance from this agent.
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<? extends PedGoTo> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void onDestroy() {
    blockingPrevention.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    in.onDestroy();
    pedCmdGoTo.onDestroy();
    isCompleted.onDestroy();
    hold.onDestroy();
    routes.clear();
    groupRoutes.clear();
    // Balances the ccl.register call in onFactStartup.
    ccl.unregister();
    super.onDestroy();
  }

  /** Counts the nesting depth unless owned by a pedestrian block or the services. */
  @Override
  final void initContext(CallContext context) {

    // Depth is counted only when the owner is none of PedWait, PedCmdQueue or PedServices; the
    // call that takes the level past 60 throws. Example: level 60 becomes 61 and fails.
    if(!(getOwner() instanceof PedWait) && !(getOwner() instanceof PedCmdQueue))
    {
      if(getOwner() instanceof PedServices)
        return;
      else
      {
        context.level++;
        if(context.level > 60)
          throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_TOO_DEEP)));
        return;
      }
    }
  }

  /**
   * Route shared by group members: the first member computes the shapes, and later members copy
   * them.
   */
  private static final class GroupRoute
      implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Number of members currently holding a PedRoute that points here.
     */
    int count;

    List<Shape> shapes;

    /**
     * The group's final target; enterPed compares new members' targets with it by identity.
     */
    Shape lastShape() {
      return shapes.get(shapes.size() - 1);
    }

    private GroupRoute() {
      this.count = 0;
      this.shapes = null;
    }
  }

  /**
   * Per-pedestrian route state; index starts at -1 so that the first advance points at the first
   * shape.
   */
  private static final class PedRoute
      implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Index of the current destination in shapes
     */
    int index;

    public List<Shape> shapes;

    GroupRoute group;

    /**
     * Raised with each advance and lowered by replaceShapes by the length of an inserted path;
     * updateRoute compares it between follower and leader.
     */
    int visitCount;

    private PedRoute() {
      this.index = -1;
      this.shapes = null;
      this.group = null;
      this.visitCount = -1;
    }

    final Shape getCurrentShape() {
      // An index past the end yields null rather than throwing.
      if (index < shapes.size()) {
        return shapes.get(index);
      }
      return null;
    }

    /**
     * Null when the current shape is the last, which the blocking check uses to leave a blocked
     * pedestrian on its final leg alone.
     */
    final Shape getNextShape() {
      if (index + 1 < shapes.size()) {
        return shapes.get(index + 1);
      }
      return null;
    }

    final Shape getLastShape(){
      return shapes.get(shapes.size() - 1);
    }

    final void advance(){
      index++;
      visitCount++;
    }

    final boolean isAtEnd(){
      // True only when index is exactly the last position; an index past the end gives false.
      if (index == shapes.size() - 1)
        return true;
      else
        return false;
    }

    final void replaceShapes(List<Shape> newPath){
      List<Shape> oldPath = shapes;
      // Keeps the shapes from index onward behind the new path and resets index to -1, so the next
      // advance heads for newPath's first shape. Example: [a, b, c, T] at index 1 with newPath [x,
      // y] becomes [x, y, b, c, T], and visitCount drops by 2.
      shapes = new ArrayList<Shape>(oldPath.size() - index + newPath.size());
      shapes.addAll(newPath);
      for (int i = index; i < oldPath.size(); i ++){
        shapes.add(oldPath.get(i));
      }
      visitCount -= newPath.size();
      index = -1;
    }
  }

  /**
   * Per-pedestrian recovery data: the pedestrian itself for reading its position, the target, the
   * manual route shapes if any, and the last recorded position.
   */
  private static final class PedTracker
      implements Serializable {

    private static final long serialVersionUID = 1L;

    private Ped ped;

    private Shape target;

    /**
     * Non-null only for a manual pedestrian outside a group; resolveBlocking takes its manual
     * branch when this is set.
     */
    private List<Shape> routeShapes;

    private PositionRecord position;

    private PedTracker(Ped ped, Shape target, double time) {
      this(ped, target, time, null);
    }

    public PedTracker(Ped ped, Shape target, double time, List<Shape> routeShapes) {
      this.ped = ped;
      this.target = target;
      this.routeShapes = routeShapes;
      this.position = new PositionRecord();
      recordPosition(time);
    }

    @SuppressWarnings("unused")
    private Shape getTarget() {
      return this.target;
    }

    public final List<Shape> getRouteShapes() {
      return this.routeShapes;
    }

    public final PositionRecord getPosition() {
      return this.position;
    }

    public final void recordPosition(double time) {
      // Overwrites the single PositionRecord in place, so a reference obtained earlier from
      // getPosition sees the new values.
      this.position.x = this.ped.posX;
      this.position.y = this.ped.posY;
      this.position.time = time;
    }
  }

  /**
   * Mutable snapshot of a pedestrian's position and the time it was taken, written by
   * PedTracker.recordPosition.
   */
  private static final class PositionRecord
      implements Serializable {

    private static final long serialVersionUID = 1L;

    private double x;

    private double y;

    private double time;

    private PositionRecord() {
      this.x = 0;
      this.y = 0;
      this.time = 0;
    }

    public final double getX() {
      return this.x;
    }

    public final double getY() {
      return this.y;
    }

    public final double getTime() {
      return this.time;
    }
  }
}
