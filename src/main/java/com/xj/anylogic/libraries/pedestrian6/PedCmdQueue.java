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
import com.xj.anylogic.engine.presentation.ShapeMultiplePoints;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Exit;
import com.xj.anylogic.libraries.enterprise.OutPort;
import com.xj.anylogic.libraries.enterprise.OutPortPush;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A queue of pedestrians.
 * <p>
 * Pedestrians wait along a curve ({@link #TYPE_CURVE}), inside an area ({@link #TYPE_AREA}) or at user-defined
 * positions ({@link #TYPE_MANUAL}) and leave the queue one by one through {@link #out}.
 * </p>
 */
public class PedCmdQueue<T extends Ped> extends AgentBase {
  /**
   * A local helper class used to hold information about pedestrians present in queue.
   */
  final class PedEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null until positionOf first runs. Curve and area queues then reuse this shape. A manual
     * queue replaces it on every call.
     */
    Shape position;
    /**
     * Taken once from pedPriority at registration and never refreshed, so later changes in
     * pedPriority do not reorder a pedestrian already registered.
     */
    int priority;
    /**
     * Set only for curve queues; it stays 0 for area and manual queues.
     */
    double space;
    private PedCmdQueue owner;
  }
  /**
   * Scheduled release of a pedestrian from the queue.
   */
  public static class SchedPedRelease<T extends Ped> extends DynamicEvent {
    public Ped ped;

    /**
     * Creates scheduled ped release.
     */
    public SchedPedRelease(PedCmdQueue queue, double delay, Ped ped) {
      // The event is scheduled on the queue agent, which is why execute can cast getAgent() back
      // to PedCmdQueue.
      super(queue, delay);
      this.ped = ped;
    }

    @AnyLogicInternalCodegenAPI
    @Override
    public void execute() {
      // The base execute runs before the queue is told about the release.
      super.execute();
      ( (PedCmdQueue) getAgent()).on_SchedPedRelease_xjal(ped);
    }

    @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430311802313703L;
  }
  /**
   * Type of the queue: queue along a line/curve
   */
  public static final int TYPE_CURVE = 0;
  /**
   * Type of the queue: queue in area
   */
  public static final int TYPE_AREA = 1;
  /**
   * Type of the queue: user-defined positions of pedestrians
   */
  public static final int TYPE_MANUAL = 2;
  /**
   * Type of the queue -- see {@link #TYPE_CURVE} and other types. Can be changed at runtime.
   */

  public int type;
  /**
   * Maximum capacity of the queue. When capacity is reached, pedestrian attempting to enter queue using {@link #enter}
   * are pushed out via {@link #over}.
   */
  public int capacity;
  /**
   * Line or polyline along which a {@link #TYPE_CURVE} queue is formed. Can be changed at runtime.
   */

  public Shape queueShape;
  /**
   * Area in which a {@link #TYPE_AREA} queue is formed. Can be changed at runtime.
   */

  public PedArea areaShape;

  @AnyLogicInternalCodegenAPI private static final long serialVersionUID = 47430317442863014L;

  // <editor-fold desc="internal fields">

  private void typeChangedHook() {
  }

  @AnyLogicInternalCodegenAPI private static void typeStaticHook() {
  }
  /**AnyLogic function that returns the default value of type*/

  @AnyLogicInternalCodegenAPI public int _type_DefaultValue_xjal() {
    // 0 is TYPE_CURVE, so a queue without an explicit type forms along queueShape.
    return 0;
  }

  private void capacityChangedHook() {
  }

  @AnyLogicInternalCodegenAPI private static void capacityStaticHook() {
  }
  /**AnyLogic function that returns the default value of capacity*/

  @AnyLogicInternalCodegenAPI public int _capacity_DefaultValue_xjal() {
    // The full check compares size() with capacity for equality, so this default is in practice
    // never reached.
    return Integer.MAX_VALUE;
  }

  private void queueShapeChangedHook() {
  }

  @AnyLogicInternalCodegenAPI private static void queueShapeStaticHook() {
  }

  /**AnyLogic function that returns a pointer to the default value of queueShape*/
  @AnyLogicInternalCodegenAPI public Shape _queueShape_DefaultValue_xjal() {
    return null ;
  }

  /**
   * Calculates and returns a distance required to organize a queue of a given pedestrian. Default implementation adds
   * 0.3 meters to the diameter of a pedestrian. The value is stored when the pedestrian is registered in the queue.
   */
  public double spaceForOnePed(T ped) {
    // For example, a pedestrian of diameter 0.5 m takes 0.8 m of the queue line.
    return ped.getDiameter() + 0.3;
  }

  // </editor-fold>

  private void areaShapeChangedHook() {
  }

  @AnyLogicInternalCodegenAPI private static void areaShapeStaticHook() {
  }

  /**AnyLogic function that returns a pointer to the default value of areaShape*/

  @AnyLogicInternalCodegenAPI public PedArea _areaShape_DefaultValue_xjal() {
    return null;
  }

  /**
   * Input port through which other flow blocks send pedestrians to the queue.
   */
  public Port<Object, Object> in = new Port<Object, Object>(this);
  /**
   * Pull-based output port; each pull fetches the first waiting pedestrian from the queue.
   */
  public OutPort out = new OutPort(this) {
    @Override
    public final Entity getEntity() {
      Ped ped;
      // A pull always takes the head of the waiting list. The output count grows only when someone
      // was actually fetched.
      if ( (ped = PedCmdQueue.this.fetch()) != null) {
        count++;
        // After a fetch the port stays ready only while others are still waiting.
        ready = PedCmdQueue.this.sizeWaiting() > 0;
      }
      else {
        // Nobody is waiting, so the pull returns null and the port stops offering entities until a
        // release marks it ready again.
        ready = false;
      }
      return ped;
    }
  };
  /**
   * Cancelled pedestrians leave the queue through this push-based output port.
   */
  public OutPortPush ccl = new OutPortPush(this) {
    @Override
    public final void take(Entity ent) {
      // The port takes the pedestrian first, so onCancel runs after the hand-over.
      super.take(ent);
      PedCmdQueue.this.onCancel((T) ent);
    }
  };
  /**
   * Pedestrians arriving while the queue is at its {@link #capacity} leave through this port.
   */
  public OutPortPush over = new OutPortPush(this);

  // <editor-fold desc="agents and port blocks related code">

  /**
   * Moves a pedestrian to his current position in the queue and passes him on to {@link #curveWait}.
   */

  public PedCmdGoTo<T> curveAdjust;
  /**
   * Holds a pedestrian at his position; schedules his release when he is first in the queue.
   */

  public PedCmdWait<T> curveWait;
  /**
   * Entry block used by {@link #take}; passes pedestrians to {@link #selectOutput}.
   */

  public Enter<T> enter;
  /**
   * Checks whether the queue is full. A full queue sends the pedestrian to {@link #over}; otherwise the pedestrian is
   * registered and passed to {@link #isfetched}.
   */

  public SelectOutput<T> selectOutput;
  /**
   * Sends pedestrians who are no longer registered in the queue to {@link #exit}, the others to {@link #ishere}.
   */

  public SelectOutput<T> isfetched;
  /**
   * Disposes of pedestrians who are no longer registered in the queue.
   */

  public Exit<Entity> exit;
  /**
   * Sends pedestrians who are not yet waiting in the queue to {@link #pedGoTo}, the others to {@link #curveAdjust}.
   */

  public SelectOutput<T> ishere;
  /**
   * Walks a pedestrian to his position in the queue and then passes him to {@link #curveAdjust}. Cancelled
   * pedestrians go back to {@link #isfetched}.
   */

  public PedGoTo<T> pedGoTo;

  // </editor-fold>

  /**
   * Returns position of a pedestrian in a {@link #TYPE_MANUAL} queue. Default implementation returns {@code null}.
   *
   * @param ped        a pedestrian in the queue
   * @param orderInElm order index among other pedestrian in the queue
   * @return position shape for the pedestrian
   */
  public Shape pedPosition(T ped, int orderInElm) {
    return null;
  }

  /**
   * Returns priority rating of a pedestrian; pedestrians with higher priority take earlier positions in the queue.
   * Default implementation returns 0.
   */
  public int pedPriority(T ped) {
    return 0;
  }

  /**
   * Callback function called each time a pedestrian arrives at the queue, before its capacity is checked.
   */
  public void onEnter(T ped) {
  }

  /**
   * Callback function called each time a pedestrian is fetched from the queue via {@link #out}.
   */
  public void onExit(T ped) {
  }

  /**
   * Callback function called when the first pedestrian in the queue is released and becomes available at
   * {@link #out}.
   */
  public void onAtExit(Ped ped) {
  }

  /**
   * Callback function called each time a cancelled pedestrian leaves the queue via {@link #ccl}.
   */
  public void onCancel(T ped) {
  }

  /**
   * Callback function called when a pedestrian arrives at a full queue and leaves via {@link #over}.
   */
  public void onExitCapacityExceeded(Ped ped) {
  }

  /**
   * Callback function called when the end of a {@link #TYPE_CURVE} queue changes. Default implementation does nothing.
   *
   * @param line point marking the current end of the queue line
   */
  public void onLineQueueChange(ShapePixel line) {
  }

  // <editor-fold desc="generated code">

  /**
   * Default no-arg constructor.
   */
  public PedCmdQueue() {
  }

  /**
   * Creates the queue as an embedded object of the given owner.
   */
  public PedCmdQueue(Engine engine, Agent owner, AgentList<? extends PedCmdQueue> ownerPopulation) {
    super(engine, owner, ownerPopulation);
    // The structure is built here only when isTopLevelClass_xjal reports PedCmdQueue as the
    // top-level class.
    if (isTopLevelClass_xjal(PedCmdQueue.class)) {
      instantiateBaseStructure_xjal();
    }
  }

  /**
   * Helper constructor that allow instantiating and configuring a new PedCmdQueue.
   *
   * @param type       corresponds to value submitted to the <a href="#type">type</a> parameter.
   * @param capacity   corresponds to value submitted to the <a href="#capacity">capacity</a> parameter.
   * @param queueShape corresponds to value submitted to the <a href="#queueShape">queueShape</a> parameter.
   * @param areaShape  corresponds to value submitted to the <a href="#areaShape">areaShape</a> parameter.
   */
  public PedCmdQueue(int type, int capacity, Shape queueShape, PedArea areaShape) {
    // Marks the parameters as set so that the values assigned below are the ones the queue uses.
    markParametersAreSet();

    this.type = type;
    this.capacity = capacity;
    this.queueShape = queueShape;
    this.areaShape = areaShape;
  }

  @AnyLogicInternalCodegenAPI @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @AnyLogicInternalCodegenAPI @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Every internal block gets this queue both as its queue reference and as its owner, with no
    // parent population.
    curveAdjust = new PedCmdQueueCurveAdjust(this, getEngine(), this, null);
    curveWait = new PedCmdQueueCurveWait(this, getEngine(), this, null);
    enter = new PedCmdQueueEnter(this, getEngine(), this, null);
    selectOutput = new PedCmdQueueSelectOutput(this, getEngine(), this, null);
    isfetched = new PedCmdQueueIsFetched(this, getEngine(), this, null);
    exit = new PedCmdQueueExit(this, getEngine(), this, null);
    ishere = new PedCmdQueueIsHere(this, getEngine(), this, null);
    pedGoTo = new PedCmdQueueGoTo(this, getEngine(), this, null);
  }

  @AnyLogicInternalCodegenAPI @Override
  public void create() {
    super.create();

    initPlainFields();
    // Each internal block gets its settings before its own create() call.
    curveAdjust.ignoreObstacles = curveAdjust._ignoreObstacles_DefaultValue_xjal();
    curveAdjust.fallToLineAt = curveAdjust._fallToLineAt_DefaultValue_xjal();
    // Required: the approach event is what moves a pedestrian into the waiting list (see
    // PedCmdQueueCurveAdjust.onApproach).
    curveAdjust.enableApproachEvent = true;
    curveAdjust.create();

    curveWait.type = PedCmdWait.TYPE_MANUAL;
    curveWait.create();

    enter.create();

    selectOutput.conditionIsProbabilistic = false;
    selectOutput.create();

    isfetched.conditionIsProbabilistic = false;
    isfetched.create();

    exit.create();

    ishere.conditionIsProbabilistic = false;
    ishere.create();

    pedGoTo.pathChoice = pedGoTo._pathChoice_DefaultValue_xjal();
    // The walk to the queue ends within 1 m. This is looser than the 0.2 m tolerance curveAdjust
    // uses for the final position.
    pedGoTo.targetReachTolerance = 1.0;
    pedGoTo.blockingDetectionTimeout = pedGoTo._blockingDetectionTimeout_DefaultValue_xjal();
    pedGoTo.create();

    // All ccl ports lead back to isfetched. A cancelled pedestrian who is still registered is
    // routed again; one who is no longer registered goes to exit.
    curveWait.ccl.connect( (Port) isfetched.in);
    curveAdjust.ccl.connect( (Port) isfetched.in);
    // Flow: in -> selectOutput (full? -> over) -> isfetched (unregistered? -> exit) -> ishere (not
    // waiting? -> pedGoTo) -> curveAdjust -> curveWait.
    this.in.map( (Port) selectOutput.in);
    curveAdjust.out.connect( (Port) curveWait.in);
    enter.out.connect( (Port) selectOutput.in);
    selectOutput.outF.connect( (Port) isfetched.in);
    this.over.map( (Port) selectOutput.outT);
    isfetched.outF.connect( (Port) ishere.in);
    isfetched.outT.connect( (Port) exit.in);
    ishere.outT.connect( (Port) pedGoTo.in);
    ishere.outF.connect( (Port) curveAdjust.in);
    pedGoTo.out.connect( (Port) curveAdjust.in);
    pedGoTo.ccl.connect( (Port) isfetched.in);
    // Runs after all ports are wired.
    setupInitialConditions_xjal(PedCmdQueue.class);

    if (isTopLevelClass_xjal(PedCmdQueue.class)) {
      // onCreate is called only when PedCmdQueue itself is the top-level class.
      onCreate();
    }
  }

  @AnyLogicInternalCodegenAPI @Override
  public void start() {
    super.start();

    curveAdjust.start();
    curveWait.start();
    enter.start();
    selectOutput.start();
    isfetched.start();
    exit.start();
    ishere.start();
    pedGoTo.start();
    if (isTopLevelClass_xjal(PedCmdQueue.class)) {
      onStartup();
    }
  }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();

    this.type = _type_DefaultValue_xjal();
    this.capacity = _capacity_DefaultValue_xjal();
    this.queueShape = _queueShape_DefaultValue_xjal();
    this.areaShape = _areaShape_DefaultValue_xjal();
  }

  @AnyLogicInternalCodegenAPI @Override
  public void onDestroy() {
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    over.onDestroy();
    curveAdjust.onDestroy();
    curveWait.onDestroy();
    enter.onDestroy();
    selectOutput.onDestroy();
    isfetched.onDestroy();
    exit.onDestroy();
    ishere.onDestroy();
    pedGoTo.onDestroy();
    // Pairs with out.register() in onFactStartup.
    out.unregister();

    // The bookkeeping is dropped after the internal blocks are destroyed and before the base class
    // cleans up.
    waiting.clear();

    entries.clear();

    super.onDestroy();
  }

  @AnyLogicInternalCodegenAPI public void setupPlainVariables_xjal() {
    initPlainFields();
  }

  @AnyLogicInternalCodegenAPI private void initPlainFields() {
    // entries and pixel are built here, not at declaration, so create() and
    // setupPlainVariables_xjal() both get fresh instances.
    entries = new HashMap<>();
    pixel = new ShapePixel();
  }

  // </editor-fold>

  /**
   * {@inheritDoc}
   */

  @Override
  public boolean setParameter(String name, Object value, boolean onInit) {
    // During initialisation the setters are used, and they call onChange when the value differs.
    // Later updates assign the field directly with no notification.
    if ("type".equals(name)) {
      if (onInit) {
        // Any Number is accepted; fractional values are truncated by intValue().
        set_type( ( (Number) value).intValue());
      }
      else {
        this.type = ( (Number) value).intValue();
      }
      return true;
    }
    else if ("capacity".equals(name)) {
      if (onInit) {
        set_capacity( ( (Number) value).intValue());
      }
      else {
        this.capacity = ( (Number) value).intValue();
      }
      return true;
    }
    else if ("queueShape".equals(name)) {
      if (onInit) {
        set_queueShape( (Shape) value);
      }
      else {
        this.queueShape = (Shape) value;
      }
      return true;
    }
    else if ("areaShape".equals(name)) {
      if (onInit) {
        set_areaShape( (PedArea) value);
      }
      else {
        this.areaShape = (PedArea) value;
      }
      return true;
    }
    return super.setParameter(name, value, onInit);
  }

  /**
   * Sets parameter <a href="#type">type</a> and notifies about the change if the value differs.
   */
  public void set_type(int type) {
    // An equal value returns early, so onChange fires only on a real change.
    if (type == this.type) {
      return;
    }
    this.type = type;
    onChange();
  }

  /**
   * Sets parameter <a href="#capacity">capacity</a> and notifies about the change if the value differs.
   */
  public void set_capacity(int capacity) {
    if (capacity == this.capacity) {
      return;
    }
    this.capacity = capacity;
    onChange();
  }

  /**
   * Sets parameter <a href="#queueShape">queueShape</a> and notifies about the change if the value differs.
   */
  public void set_queueShape(Shape queueShape) {
    // Shapes are compared by reference, not by content.
    if (queueShape == this.queueShape) {
      return;
    }
    this.queueShape = queueShape;
    onChange();
  }

  /**
   * Sets parameter <a href="#areaShape">areaShape</a> and notifies about the change if the value differs.
   */
  public void set_areaShape(PedArea areaShape) {
    if (areaShape == this.areaShape) {
      return;
    }
    this.areaShape = areaShape;
    onChange();
  }

  /**
   * Schedules release of the given pedestrian after the given delay.
   */
  public SchedPedRelease create_SchedPedRelease(double delay, Ped ped) {
    // The event is created with the given delay; a delay of 0 fires it at the current model time.
    return new SchedPedRelease<>(this, delay, ped);
  }

  /**
   * Called when a scheduled release fires: notifies {@link #onAtExit} and marks {@link #out} as ready.
   */
  @AnyLogicInternalCodegenAPI
  public void on_SchedPedRelease_xjal(Ped ped) {
    // The callback runs before out is marked ready, so it sees the pedestrian before any pull can
    // fetch him.
    onAtExit(ped);
    out.entityIsReady();
  }

  @Override
  public String getNameOf(Agent agent) {
    // Blocks are matched by reference.
    if (agent == curveAdjust) {
      return "curveAdjust";
    }
    if (agent == curveWait) {
      return "curveWait";
    }
    if (agent == enter) {
      return "enter";
    }
    if (agent == selectOutput) {
      return "selectOutput";
    }
    if (agent == isfetched) {
      return "isfetched";
    }
    if (agent == exit) {
      return "exit";
    }
    if (agent == ishere) {
      return "ishere";
    }
    if (agent == pedGoTo) {
      return "pedGoTo";
    }
    return super.getNameOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  /**
   * Returns the owner of the queue if it is a {@link PedServices}, otherwise {@code null}.
   */

  public PedServices get_PedServices()

  {
    Agent owner = getOwner();
    // Null when the owner is not a PedServices.
    return owner instanceof PedServices ? (PedServices) owner : null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> all = super.getEmbeddedObjects();
    // The base may return null; in that case a new list collects the internal blocks.
    if (all == null) {
      all = new LinkedList<Object>();
    }
    all.add(this.curveAdjust);
    all.add(this.curveWait);
    all.add(this.enter);
    all.add(this.selectOutput);
    all.add(this.isfetched);
    all.add(this.exit);
    all.add(this.ishere);
    all.add(this.pedGoTo);
    return all;
  }

  @Override
  public AgentList<? extends PedCmdQueue> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends PedCmdQueue> agentsInRange(double range) {
    return super.agentsInRange(range);
  }

  @Override
  final void initContext(CallContext ctx) {
    // Any owner other than a PedServices is rejected with a wrapped RuntimeException.
    if (this.getOwner() instanceof PedServices) {
      return;
    }
    throw wrapException(new RuntimeException(Messages.format(Messages.OWNER_MUST_BE_PED_SERVICES, PedCmdQueue.class.getSimpleName())));
  }
  // <editor-fold desc="non-support methods">
  /**
   * Do not call this function. Used by AnyLogic Simulation Engine internally.
   */
  @AnyLogicInternalCodegenAPI
  public boolean isPublicPresentationDefined() { return false;
  }
  // </editor-fold>

  // <editor-fold desc="internal fields">
  ArrayList<T> waiting = new ArrayList<T>();
  /**
   * Every registered pedestrian, whether still walking or already waiting. The keys of this map
   * always include everyone in waiting. size() counts entries and sizeWaiting() counts waiting.
   */
  Map<T, PedEntry> entries;
  /**
   * End point of a curve queue line. It is reused on every update and passed to onLineQueueChange.
   */
  private ShapePixel pixel;
  // </editor-fold>

  // <editor-fold desc="Java source code of the block's functionality">

  /**
   * Returns the position shape of the pedestrian, see {@link #positionOf}.
   *
   * @param ped a pedestrian in the queue
   * @return shape for the pedestrian
   */
  private Shape shapeOf(T ped) {
    return positionOf(ped);
  }

  /**
   * Distance in meters within which a queued pedestrian is considered to have reached his position.
   */
  final static double reachToleranceValue() {
    // 0.2 m; curveAdjust uses it as the reach tolerance for the final position.
    return 0.2;
  }

  /**
   * Distance in meters from his position at which the approach event of a queued pedestrian fires.
   */
  final static double approachRangeValue() {
    // 1.0 m is larger than the 0.2 m reach tolerance, so the approach event fires, and the
    // pedestrian joins waiting, before he stops.
    return 1.0;
  }

  /**
   * Returns the position shape of the pedestrian, see {@link #positionOf}.
   *
   * @param ped pedestrian in the queue
   * @return position of the pedestrian
   */
  private Shape positionForPed(T ped) {
    return positionOf(ped);
  }

  /**
   * Adds a pedestrian to the waiting list at the place given by his priority, unless he is already waiting.
   *
   * @param ped a pedestrian to queue up
   */
  private void addWaitingPed(T ped) {
    // A duplicate add is ignored. The pedestrian must already be registered, because
    // insertionIndex reads his entry.
    if (isNotWaiting(ped)) {
      waiting.add(insertionIndex(ped), ped);
      updateQueue();
    }
  }

  /**
   * Schedules the release of the pedestrian if he is first in the queue.
   *
   * @param ped pedestrian in the queue
   */
  private void releaseIfHead(T ped) {
    // Only the head gets a release, scheduled with zero delay.
    if (!waiting.isEmpty() && ped.equals(waiting.get(0))) {
      create_SchedPedRelease(0, ped);
    }
  }

  /**
   * Check if the queue is full and cannot take more pedestrians in.
   */
  private boolean isFull() {
    // Only a size exactly equal to capacity counts as full.
    if (size() == capacity) {
      return true;
    }
    return false;
  }

  /**
   * Executes onEnter call back
   */
  private void notifyEnter(T ped) {
    onEnter(ped);
  }

  /**
   * Executes onExitCapacityExceeded call back
   */
  private void notifyExitCapacityExceeded(T ped) {
    onExitCapacityExceeded(ped);
  }

  /**
   * Register a pedestrian officially taking into account its size and priority
   */
  void registerEntry(T ped) {
    // The group is deactivated before the entry is created.
    ped.deactivateGroup();
    addEntry(ped);
  }

  private boolean isNotRegistered(T ped) {
    if (entries.containsKey(ped)) {
      return false;
    }
    return true;
  }

  private boolean isNotWaiting(T ped) {
    if (waiting.contains(ped)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the position of a registered pedestrian according to the type of the queue.
   *
   * @param ped a pedestrian in the queue
   * @return location in the queue
   */
  final Shape positionOf(T ped) {
    PedEntry entry;
    // Asking for a pedestrian who is not registered reports an error.
    if ( (entry = entries.get(ped)) == null) {
      error(Messages.format("PEDCMDQUEUE_E_POSITIONREQUESTEDUNKNOWNPED", ped.simpleName(), getFullName() ) );
    }
    // On a curve the position is recomputed on every call, so it follows changes in the order of
    // the queue.
    if (type == TYPE_CURVE) {
      if (entry.position == null) {
        //create a shape as a storage for the transformed coordinate
        entry.position = new ShapePixel();
      }
      //the position lies behind the space taken by everyone ahead in the queue
      double distance = 0;
      // For a waiting pedestrian this is his current index; for one still walking it is the index
      // he would be inserted at.
      int index = insertionIndex(ped);
      for (int i = 0; i < index; i++) {
        // Example: two pedestrians ahead with spaces 0.8 and 0.9 put this one 1.7 m along
        // queueShape.
        distance += entries.get(waiting.get(i)).space;
      }
      PedPosition point = PedShapes.pointAlongShape(acquirePoint(), queueShape, distance, this);
      entry.position.setPos(toScreenLength(point.x), toScreenLength(point.y));
      // The point is released only after its coordinates have been copied into the position shape.
      releasePoint(point);
      configuration.getTieHandler().getTie(entry.position).setFromShape(entry.position);
    }
    else if (type == TYPE_AREA) {
      // In an area the random point is drawn once and kept while the pedestrian stays registered.
      if (entry.position == null) {
        //create a shape as a storage for the transformed coordinate
        entry.position = new ShapePixel();
        PedPosition point = areaShape.randomInternalPoint(acquirePoint());
        entry.position.setPos(toScreenLength(point.x), toScreenLength(point.y));
        releasePoint(point);
        configuration.getTieHandler().getTie(entry.position).setFromShape(entry.position);
      }
    }
    else {
      int order;
      // Example: with 3 pedestrians waiting, one who is not yet waiting gets order 3.
      if ( (order = waiting.indexOf(ped)) < 0) {
        //take the index as the total number of pedestrians in queue
        order = waiting.size();
      }
      //the tie of the old position must be removed before it is replaced
      if (entry.position != null) {
        configuration.getTieHandler().unregisterTie(configuration.getTieHandler().getTie(entry.position));
      }
      // pedPosition is called on every request; the default implementation returns null.
      entry.position = pedPosition(ped, order);
    }
    return entry.position;
  }

  /**
   * Cancels the pedestrian: removes him from the queue and its internal blocks and sends him to {@link #ccl}.
   * <p>If the pedestrian belongs to a group that is cancelled as a whole, all its members are cancelled. If
   * {@code ped} is {@code null}, all pedestrians in the queue are cancelled.</p>
   *
   * @param ped pedestrian to remove
   */
  @SuppressWarnings("unchecked")
  public void cancel(Ped ped)

  {
    // When the whole group must be cancelled, every member is handled through cancelGroup instead.
    if (ped != null && ped.isInGroup() && ped.group.cancelTogether) {
      cancelGroup(ped.group);
      return;
    }

    dropEntity(enter.out, (T) ped);
    dropEntity(selectOutput.outF, (T) ped);
    dropSelected(isfetched, (T) ped);
    dropSelected(ishere, (T) ped);
    pedGoTo.forget( (T) ped);
    curveAdjust.forget( (T) ped);
    curveWait.forget( (T) ped);
    if (ped == null) {
      // The keys are copied first because removeEntry changes entries during the loop.
      for (Ped pedestrian: entries.keySet().toArray(new Ped[entries.size()])) {
        // Only pedestrians who were still registered go to ccl. An unknown pedestrian makes
        // removeEntry return false, so nobody is sent twice.
        if (removeEntry((T) pedestrian)) {
          pedestrian.removeFromGroup();
          ccl.take(pedestrian);
        }
      }
    }
    else {
      if (removeEntry( (T) ped)) {
        ped.removeFromGroup();
        ccl.take( (T) ped);
      }
    }
  }

  /**
   * Helper function that cancels every member of {@code group}.
   */
  private void cancelGroup(Group group) {
    for (Ped ped: group) {
      dropEntity(enter.out, (T) ped);
      dropEntity(selectOutput.outF, (T) ped);
      dropSelected(isfetched, (T) ped);
      dropSelected(ishere, (T) ped);
      pedGoTo.forget( (T) ped);
      curveAdjust.forget( (T) ped);
      curveWait.forget( (T) ped);

      // Same rule as in cancel: only registered members leave through ccl.
      if (removeEntry( (T) ped)) {
        ped.removeFromGroup();
        ccl.take( (T) ped);
      }
    }
  }

  /**
   * Returns total number of pedestrians registered in the queue. Also see {@link #sizeWaiting()} for number of
   * pedestrians already waiting at their positions.
   *
   * @return total count of the pedestrians in the queue
   */
  @Override
  public int size() {
    // Counts pedestrians still walking to their positions as well as those waiting.
    return entries.size();
  }

  /**
   * Removes the first waiting pedestrian from the queue and returns him.
   *
   * @return the first waiting pedestrian or {@code null} if nobody is waiting
   */
  public T fetch() {
    // Only the head of the waiting list can be fetched; null when nobody is waiting.
    T result;
    if (!waiting.isEmpty()) {
      //get first element
      result = waiting.get(0);

      //disconnect any other potential logic
      dropSelected(isfetched, result);
      // The pedestrian is removed from every internal block before his entry is dropped.
      dropSelected(ishere, result);
      curveAdjust.forget(result);
      curveWait.forget(result);

      //remove entry and exit
      removeEntry(result);
      // onExit runs after removal, so the callback already sees the queue without this pedestrian.
      onExit(result);
    }
    else {
      //queue does not have people to serve, do nothing
      result = null;
    }

    return result;
  }

  /**
   * Sends a pedestrian into the queue through {@link #enter}. A {@code null} pedestrian is ignored.
   *
   * @param ped pedestrian to add
   */
  public void take(T ped) {
    // A null pedestrian is ignored.
    if (ped != null) {
      enter.take(ped);
    }
  }

  /**
   * @return total count of the pedestrians waiting the queue
   */
  public int sizeWaiting() {
    return waiting.size();
  }

  /**
   * Removes the pedestrian from {@link #entries} and from the waiting list.
   *
   * @param ped pedestrian to remove
   * @return {@code true} if pedestrian was registered in the queue
   */
  boolean removeEntry(T ped) {
    PedEntry entry;
    // An unregistered pedestrian changes nothing, and the method returns false.
    if ( (entry = entries.remove(ped)) == null) {
      return false;
    }
    waiting.remove(ped);
    if (entry.position != null) {
      // The tie of the old position shape is removed together with the entry.
      configuration.getTieHandler().unregisterTie(configuration.getTieHandler().getTie(entry.position));
    }
    // Everyone else is repositioned, because the space ahead of them has changed.
    updateQueue();
    return true;
  }

  /**
   * Configures special startup behavior for this queue class.
   */
  @Override
  void onFactStartup() {
    // Internal walks neither highlight their targets nor stop on cancel, and they keep their paths
    // on entry.
    pedGoTo.highlightTargets = false;
    pedGoTo.stopOnCancel = false;
    curveAdjust.highlightTargets = false;
    curveAdjust.stopOnCancel = false;

    curveWait.releaseOnRemove = false;
    pedGoTo.clearPathOnEnter = false;
    curveAdjust.clearPathOnEnter = false;

    // Makes out available for pulls; onDestroy unregisters it.
    out.register();
    if (queueShape != null) {
      configuration.addEnvShape(queueShape);
    }
    if (type == TYPE_CURVE) {
      // An empty curve queue ends at the start point of queueShape.
      pixel.setPos(toScreenLength(startX()), toScreenLength(startY()));
    }
  }

  /**
   * Determines where in the queue new pedestrian should be inserted. Pedestrians are ordered by priority from higher
   * to lower; pedestrians with zero priority go to the end.
   *
   * @param ped pedestrian to enter
   * @return index of the position in the sequence
   */
  final int insertionIndex(T ped) {
    int result;
    // A pedestrian who is already waiting keeps his index.
    if ( (result = waiting.indexOf(ped)) < 0) {
      // Only the head's priority is compared for the jump to the front. An empty list counts as
      // priority 0.
      int firstPriority = waiting.size() > 0 ? entries.get(waiting.get(0)).priority : 0;
      int currentPriority = entries.get(ped).priority;
      //prioritize ped over default people
      if (currentPriority > firstPriority) {
        result = 0;
      }
      //default priority always gets the last place in the queue
      else if (currentPriority == 0) {
        result = waiting.size();
      }
      //pedestrian is placed behind everyone with higher or equal priority
      else {
        result = 0;
        // Walks past everyone with equal or higher priority. A negative priority therefore passes
        // everyone: -1 against [5, 3, 3, 0] gives 4.
        while (waiting.size() > result && currentPriority <= entries.get(waiting.get(result)).priority) {
          result++;
        }
      }
    }
    return result;
  }

  /**
   * Registers a pedestrian in the queue with his priority and, for a curve queue, the space he takes.
   *
   * @param ped pedestrian to register
   */
  private void addEntry(T ped) {
    PedEntry entry = new PedEntry();
    // Priority and space are fixed here, at registration.
    entry.priority = pedPriority(ped);
    if (type == TYPE_CURVE) {
      // Space is stored only for curve queues; positionOf sums it for the pedestrians ahead.
      entry.space = spaceForOnePed(ped);
    }
    entries.put(ped, entry);
  }

  /**
   * Cancels current activity for all pedestrian in the queue.
   */
  public void cancelAll() {
    // A null argument makes cancel handle every registered pedestrian.
    cancel(null);
  }

  /**
   * Returns the X coordinate of the start point of {@link #queueShape}.
   *
   * @return starting X coordinate of the queue line
   */
  final double startX() {
    if ((Object) queueShape instanceof ShapeMultiplePoints) {
      // Start of a polyline: its own x plus the offset of point 0, converted to global coordinates
      // and then to meters.
      return toModelLength(addGroupX(queueShape.getX() + ( (ShapeMultiplePoints) (Object) queueShape) .getPointDx(0), queueShape));
    }
    if (queueShape instanceof ShapeLine) {
      return toModelLength(addGroupX(queueShape.getX(), queueShape));
    }
    // Any shape other than a line or polyline reports an error and returns 0.
    error("Only line and polyline are supported in groups of queues");
    return 0;
  }

  /**
   * Returns the Y coordinate of the start point of {@link #queueShape}.
   *
   * @return starting Y coordinate of the queue line
   */
  final double startY() {
    if ((Object) queueShape instanceof ShapeMultiplePoints) {
      return toModelLength(addGroupY( (queueShape.getY()
                   + ( (ShapeMultiplePoints) (Object) queueShape) .getPointDy(0)), queueShape));
    }
    if (queueShape instanceof ShapeLine) {
      return toModelLength(addGroupY(queueShape.getY(), queueShape));
    }
    // Any shape other than a line or polyline reports an error and returns 0.
    error("Only line and polyline are supported in groups of queues");
    return 0;
  }

  /**
   * Moves the end point of the line queue behind all waiting pedestrians.
   */
  private void relayoutLine() {
    double totalSpace = 0;
    for (T ped: waiting) {
      // The space is recomputed with spaceForOnePed here rather than read from the stored entries.
      totalSpace += spaceForOnePed(ped);
    }
    PedPosition arrivalPoint = PedShapes.pointAlongShape(acquirePoint(), queueShape, totalSpace, this);
    pixel.setPos(toScreenLength(arrivalPoint.x), toScreenLength(arrivalPoint.y));
    releasePoint(arrivalPoint);
    onLineQueueChange(pixel);
  }

  // </editor-fold>
  /**
   * Cancels pending position adjustments and, for a {@link #TYPE_CURVE} queue, moves the end point of the queue line
   * behind all waiting pedestrians.
   */
  // <editor-fold desc="generated code">

  public void updateQueue() {
    // Pending moves and waits are cancelled. Those pedestrians leave through the ccl ports, which
    // are wired back to isfetched, so they are routed again to positions based on the new order.
    curveAdjust.cancelAll();
    curveWait.cancelAll();
    if (type == TYPE_CURVE) {

      double totalSpace = 0;
      for (T ped: waiting) {
        // Example: three waiting pedestrians of diameter 0.5 m put the end of the line 2.4 m from
        // its start.
        totalSpace += spaceForOnePed(ped);
      }
      PedPosition arrivalPoint = PedShapes.pointAlongShape(acquirePoint(), queueShape, totalSpace, this);
      pixel.setPos(toScreenLength(arrivalPoint.x), toScreenLength(arrivalPoint.y));
      releasePoint(arrivalPoint);
      onLineQueueChange(pixel);
    }
  }
  /**
   * Returns last pedestrian waiting in the queue, or {@code null} if nobody is waiting.
   *
   * @return last pedestrian in the sequence or {@code null}
   */
  final Ped lastWaitingPed() {
    // Null on an empty waiting list.
    if (waiting.isEmpty()) {
      return null;
    }
    return waiting.get(waiting.size() - 1);
  }

  /**
   * Returns a descriptive text of the queue status.
   *
   * @return description string
   */
  @Override
  public String toString() {
    return Messages.format("CMD_QUEUE_TOSTRING",
      getFullName(), Messages.format(type == TYPE_CURVE ? "CMD_QUEUE_TYPE_CURVE" : type == TYPE_AREA ? "CMD_QUEUE_TYPE_AREA" :
      "CMD_QUEUE_TYPE_MANUAL"), Integer.valueOf(size() ), Integer.valueOf(sizeWaiting() ) );
  }

  // </editor-fold>

  /**AnyLogic function that returns default value of property*/
  @AnyLogicInternalCodegenAPI
  private static double[] defaultPolylineDx() {
    // Used by shapeIdPolyline2, which has 5 points. The polyline2 arrays, with 4 points, belong to
    // shapeIdPolyline.
    return new double[] {0, 0, 19, 24, 19};
  }

  /**AnyLogic function that returns default value of property*/
  @AnyLogicInternalCodegenAPI
  private static double[] defaultPolylineDy() {
    return new double[] {0, 16, 16, 8, 0};
  }

  /**AnyLogic function that returns default value of property*/
  @AnyLogicInternalCodegenAPI
  private static double[] defaultPolyline2Dx() {
    return new double[] {0, 19, 19, 0};
  }

  /**AnyLogic function that returns default value of property*/
  @AnyLogicInternalCodegenAPI
  private static double[] defaultPolyline2Dy() {
    return new double[] {0, 0, 6, 6};
  }

  private static Font countFont = new Font("SansSerif", Font.PLAIN, 8);
  /**
   * All count texts share the same font instance.
   */
  private static Font inCountFont = countFont;
  private static Font outCountFont = countFont;
  private static Font cclCountFont = countFont;
  private static Font sizeFont = countFont;
  private static final int shapeIdPolyline2 = 1;
  private static final int shapeIdPolyline = 2;
  private static final int shapeIdLine = 3;
  private static final int shapeIdLine1 = 4;
  private static final int shapeIdLine2 = 5;
  private static final int shapeIdLine3 = 6;
  private static final int shapeIdLine4 = 7;
  private static final int shapeIdText1 = 8;
  private static final int shapeIdText2 = 9;
  private static final int shapeIdText3 = 10;
  private static final int shapeIdText4 = 11;
  private static final int shapeIdText5 = 12;
  @AnyLogicInternalCodegenAPI
  private static int noShapeId = 13;
  @AnyLogicInternalCodegenAPI
  private static int[] emptyShapeGroup = {};
  private static int groupShapeId = 0;
  @AnyLogicInternalCodegenAPI
  private static int[] allShapeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
  private static final int rootShapeId = -1;
  @AnyLogicInternalCodegenAPI
  private static double[] polylineDx = defaultPolylineDx();
  @AnyLogicInternalCodegenAPI
  private static double[] polylineDy = defaultPolylineDy();
  @AnyLogicInternalCodegenAPI
  private static double[] polyline2Dx = defaultPolyline2Dx();
  @AnyLogicInternalCodegenAPI
  private static double[] polyline2Dy = defaultPolyline2Dy();

  // <editor-fold desc="presentation">

  @AnyLogicInternalCodegenAPI
  private static void staticHook() {
  }

  /**
   * Event handler for on click event
   */
  @AnyLogicInternalCodegenAPI @Override
  public boolean onShapeClick(int pickedGroupShapeId, int drawingHandler, double x, double y) {
    switch (pickedGroupShapeId) {
      case PedCmdQueue.rootShapeId:
        break; //no hook for root shape
      case shapeIdPolyline2:
        return true;
    }
    return super.onShapeClick(pickedGroupShapeId, drawingHandler, x, y);
  }

  /**
   * An animation handler that returns the list of shape ids contained in a shape group.
   */
  @AnyLogicInternalCodegenAPI @Override
  public int[] getShapeGroupContent(int drawingHandler) {
    switch (drawingHandler) {
      case 0: //group self
        return emptyShapeGroup;
      case rootShapeId: //group root
        return allShapeIds;
    }
    return super.getShapeGroupContent(drawingHandler);
  }

  /**
   * An animation handler that returns name for the shape.
   */
  @AnyLogicInternalCodegenAPI @Override
  public String getNameOfShape(int drawingHandler) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return "polyline2";
      case shapeIdPolyline:
        return "polyline";
      case shapeIdLine:
        return "line";
      case shapeIdLine1:
        return "line1";
      case shapeIdLine2:
        return "line2";
      case shapeIdLine3:
        return "line3";
      case shapeIdLine4:
        return "line4";
      case shapeIdText1:
        return "text1";
      case shapeIdText2:
        return "text2";
      case shapeIdText3:
        return "text3";
      case shapeIdText4:
        return "text4";
      case shapeIdText5:
        return "text5";
      default: {
        return super.getNameOfShape(drawingHandler);
      }
    }
  }

  /**
   * An animation handler that returns the type of the shape.
   */
  @AnyLogicInternalCodegenAPI @Override
  public ShapeType getShapeType(int drawingHandler) {
    switch (drawingHandler) {
      case -1:
        return SHAPE_GROUP;
      case 0:
        return SHAPE_GROUP;
      case shapeIdPolyline2:
        return SHAPE_POLYLINE;
      case shapeIdPolyline:
        return SHAPE_POLYLINE;
      case shapeIdLine:
        return SHAPE_LINE;
      case shapeIdLine1:
        return SHAPE_LINE;
      case shapeIdLine2:
        return SHAPE_LINE;
      case shapeIdLine3:
        return SHAPE_LINE;
      case shapeIdLine4:
        return SHAPE_LINE;
      case shapeIdText1:
        return SHAPE_TEXT;
      case shapeIdText2:
        return SHAPE_TEXT;
      case shapeIdText3:
        return SHAPE_TEXT;
      case shapeIdText4:
        return SHAPE_TEXT;
      case shapeIdText5:
        return SHAPE_TEXT;
      default: {
        return super.getShapeType(drawingHandler);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the x coordinate of an animation object in model coordinates.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double getShapeX(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return 113;
      case shapeIdPolyline:
        return 114;
      case shapeIdLine:
        return 128;
      case shapeIdLine1:
        return 123;
      case shapeIdLine2:
        return 118;
      case shapeIdLine3:
        return 100;
      case shapeIdLine4:
        return 139;
      case shapeIdText1:
        return 100;
      case shapeIdText2:
        return 115;
      case shapeIdText3:
        return 135;
      case shapeIdText4:
        return 150;
      case shapeIdText5:
        return 125;
      default: {
        return super.getShapeX(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the y coordinate of an animation object in model coordinates.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double getShapeY(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return 92;
      case shapeIdPolyline:
        return 97;
      case shapeIdLine:
        return 97;
      case shapeIdLine1:
        return 97;
      case shapeIdLine2:
        return 97;
      case shapeIdLine3:
        return 100;
      case shapeIdLine4:
        return 100;
      case shapeIdText1:
        return 105;
      case shapeIdText2:
        return 115;
      case shapeIdText3:
        return 115;
      case shapeIdText4:
        return 105;
      case shapeIdText5:
        return 108;
      default: {
        return super.getShapeY(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the line color of an animation object on canvas.
   */
  @AnyLogicInternalCodegenAPI @Override
  public Color getShapeLineColor(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return getColor();
      case shapeIdPolyline:
        return UtilitiesColor.black;
      case shapeIdLine:
        return UtilitiesColor.black;
      case shapeIdLine1:
        return UtilitiesColor.black;
      case shapeIdLine2:
        return UtilitiesColor.black;
      case shapeIdLine3:
        return UtilitiesColor.black;
      case shapeIdLine4:
        return UtilitiesColor.black;
      default: {
        return super.getShapeLineColor(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the fill color of an animation object on canvas.
   */
  @AnyLogicInternalCodegenAPI @Override
  public Color getShapeFillColor(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        // The frame is left unfilled while the queue is empty.
        return (size() == 0) ? null : UtilitiesColor.YELLOW_GREEN;
      case shapeIdText1:
        return UtilitiesColor.royalBlue;
      case shapeIdText2:
        return UtilitiesColor.royalBlue;
      case shapeIdText3:
        return UtilitiesColor.royalBlue;
      case shapeIdText4:
        return UtilitiesColor.royalBlue;
      case shapeIdText5:
        return UtilitiesColor.black;
      default: {
        return super.getShapeFillColor(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the line style of an animation object on canvas.
   */
  @AnyLogicInternalCodegenAPI @Override
  public LineStyle getShapeLineStyle(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return LINE_STYLE_SOLID;
      case shapeIdPolyline:
        return LINE_STYLE_SOLID;
      case shapeIdLine:
        return LINE_STYLE_SOLID;
      case shapeIdLine1:
        return LINE_STYLE_SOLID;
      case shapeIdLine2:
        return LINE_STYLE_SOLID;
      case shapeIdLine3:
        return LINE_STYLE_SOLID;
      case shapeIdLine4:
        return LINE_STYLE_SOLID;
      default: {
        return super.getShapeLineStyle(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the line width of an animation object on canvas.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double getShapeLineWidth(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return getLevel();
      default:
        return super.getShapeLineWidth(drawingHandler, pointIndex);
    }
  }

  /**
   * An animation handler function, used to calculate the x offset of the end point of a line.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double getShapeLineDx(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdLine:
        return 0;
      case shapeIdLine1:
        return 0;
      case shapeIdLine2:
        return 0;
      case shapeIdLine3:
        return 11;
      case shapeIdLine4:
        return 11;
      default: {
        return super.getShapeLineDx(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the y offset of the end point of a line.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double getShapeLineDy(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdLine:
        return 6;
      case shapeIdLine1:
        return 6;
      case shapeIdLine2:
        return 6;
      case shapeIdLine3:
        return 0;
      case shapeIdLine4:
        return 0;
      default: {
        return super.getShapeLineDy(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate number of points of an animation object.
   */
  @AnyLogicInternalCodegenAPI @Override
  public int getShapeNPoints(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return 5;
      case shapeIdPolyline:
        return 4;
      default: {
        return super.getShapeNPoints(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to determine whether the animation object is closed.
   */
  @AnyLogicInternalCodegenAPI @Override
  public boolean isShapeClosed(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return true;
      default:
        return super.isShapeClosed(drawingHandler, pointIndex);
    }
  }

  /**
   * An animation handler function, used to calculate the x coordinates of the points of an animation object.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double[] getShapePointsDx(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return polylineDx;
      case shapeIdPolyline:
        return polyline2Dx;
      default: {
        return super.getShapePointsDx(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the y coordinates of the points of an animation object.
   */
  @AnyLogicInternalCodegenAPI @Override
  public double[] getShapePointsDy(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdPolyline2:
        return polylineDy;
      case shapeIdPolyline:
        return polyline2Dy;
      default: {
        return super.getShapePointsDy(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the text of animation object on canvas.
   */
  @AnyLogicInternalCodegenAPI @Override
  public Object getShapeText(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdText1:
        // Pedestrians who came through in rather than through enter.
        return format(selectOutput.in.count() - enter.out.count());
      case shapeIdText2:
        return format(selectOutput.outT.count());
      case shapeIdText3:
        return format(ccl.count());
      case shapeIdText4:
        return format(out.count());
      case shapeIdText5:
        // Shown as "registered:waiting", for example "5:3".
        return (format(size()) + ":" + format(sizeWaiting()));
      default: {
        return super.getShapeText(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the text font of animation object.
   */
  @AnyLogicInternalCodegenAPI @Override
  public Font getShapeFont(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdText1:
        return countFont;
      case shapeIdText2:
        return inCountFont;
      case shapeIdText3:
        return outCountFont;
      case shapeIdText4:
        return cclCountFont;
      case shapeIdText5:
        return sizeFont;
      default: {
        return super.getShapeFont(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function, used to calculate the text alignment of animation object on canvas.
   */
  @AnyLogicInternalCodegenAPI @Override
  public TextAlignment getShapeTextAlignment(int drawingHandler, int pointIndex) {
    switch (drawingHandler) {
      case shapeIdText1:
        return ALIGNMENT_CENTER;
      case shapeIdText2:
        return ALIGNMENT_LEFT;
      case shapeIdText3:
        return ALIGNMENT_RIGHT;
      case shapeIdText4:
        return ALIGNMENT_CENTER;
      case shapeIdText5:
        return ALIGNMENT_CENTER;
      default: {
        return super.getShapeTextAlignment(drawingHandler, pointIndex);
      }
    }
  }

  /**
   * An animation handler function that returns the persistent object of a shape.
   */
  @AnyLogicInternalCodegenAPI @Override
  public Object getPersistentShape(int drawingHandler) {
    switch (drawingHandler) {
      case 0:
        return null; //no group handler
    }
    return super.getPersistentShape(drawingHandler);
  }

  /**
   * Draws the ports of the block.
   */
  @AnyLogicInternalCodegenAPI
  private void drawPorts(Panel p, Graphics2D g, boolean darkTheme, boolean publicPresentation) {
    // Ports are not drawn when both flags are set.
    if (publicPresentation && darkTheme) {
      return;
    }
    drawPort(p, g, 100, 100, 10, 0, null, in);
    drawPort(p, g, 150, 100, 10, 0, null, (Port) out);
    drawPort(p, g, 140, 110, 10, 0, null, (Port) ccl);
    drawPort(p, g, 110, 110, 10, 0, null, (Port) over);
  }

  /**
   * Draws animation and ports inside the shape.
   */
  @AnyLogicInternalCodegenAPI @Override
  public void drawModelElements(Panel panel, Graphics2D g, boolean darkTheme, boolean defaultColoring) {
    super.drawModelElements(panel, g, darkTheme, true);
    if (!defaultColoring || !darkTheme) {
      drawPort(panel, g, 100, 100, 10, 0, null, in);
      drawPort(panel, g, 150, 100, 10, 0, null, (Port) out);
      drawPort(panel, g, 140, 110, 10, 0, null, (Port) ccl);
      drawPort(panel, g, 110, 110, 10, 0, null, (Port) over);
    }
  }

  /**
   * Adds an inspect window for the port under the given point.
   */
  @AnyLogicInternalCodegenAPI
  private boolean addPortInspect(Panel panel, double mx, double my, boolean darkTheme, boolean publicPresentation) {
    if (publicPresentation && darkTheme) {
      return false;
    }
    // Ports are tested in the order in, out, ccl, over; the first hit wins.
    if (modelElementContains(mx, my, 100, 100)) {
      panel.addInspect(100, 100, this, "in");
      return true;
    }
    if (modelElementContains(mx, my, 150, 100)) {
      panel.addInspect(150, 100, this, "out");
      return true;
    }
    if (modelElementContains(mx, my, 140, 110)) {
      panel.addInspect(140, 110, this, "ccl");
      return true;
    }
    if (modelElementContains(mx, my, 110, 110)) {
      panel.addInspect(110, 110, this, "over");
      return true;
    }
    return false;
  }

  /**
   * Executes upon mouse click on model element and adds an inspect window to a clicked port.
   */
  @AnyLogicInternalCodegenAPI @Override
  public boolean onClickModelAt(Panel panel, double mx, double my, int clickCount, boolean darkTheme, boolean __extraParameter) {
    boolean found = false;
    if ((!__extraParameter) || (!darkTheme)) {
      if (modelElementContains(mx, my, 100, 100)) {
        panel.addInspect(100, 100, this, "in");
        found = true;
      }
      else if (modelElementContains(mx, my, 150, 100)) {
        panel.addInspect(150, 100, this, "out");
        found = true;
      }
      else if (modelElementContains(mx, my, 140, 110)) {
        panel.addInspect(140, 110, this, "ccl");
        found = true;
      }
      else if (modelElementContains(mx, my, 110, 110)) {
        panel.addInspect(110, 110, this, "over");
        found = true;
      }
    }
    if (found) {
      return true;
    }
    // When no port was hit, the base handler is called with the last flag set to true.
    return super.onClickModelAt(panel, mx, my, clickCount, darkTheme, true);
  }

  /**
   * Reflection function to get port name.
   */
  @AnyLogicInternalCodegenAPI @Override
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
    if (port == over) {
      return "over";
    }
    return super.getNameOf(port);
  }
  // </editor-fold>

}
