/*
 * Walks pedestrians to a wait spot, holds them there, then releases them through out or, when
 * cancelled, through ccl. The in port is mapped to an inner PedGoTo, whose target comes from
 * resolveShape and whose out feeds a PedCmdWait held in manual mode. A pedestrian stays in that
 * PedCmdWait until free takes it out. With type G_AUTO, a DelayEvent calls free after delay(ped);
 * the countdown starts when the walk begins, at the wait point, or on activate, as delayStartsWhen
 * selects. The maps entries, sharedShapes and blockCounts record each pedestrian's wait shape, the
 * spot shared by each group and how many members already wait; releasePed undoes these records. A
 * recurring groupBlockingPrevention timeout moves group members walking near their group's
 * occupied spot directly into the wait through blockedGroupPedsIn.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Block in which pedestrians wait at a wait point, either for a {@link #delay(Ped) delay} or until they are {@link #free(Ped) freed}.
 *
 * @param <T>   pedestrian type, refer to {@link Ped}
 */
@SuppressWarnings({"unchecked", "unused"})
public class PedWait<T extends Ped> extends AgentBase
{

  // When equal to G_AUTO, a pedestrian with no attractor point gets a random point of area(ped).
  // Any other value skips the area, and position(ped) supplies the shape instead.
  public int waitingLocationMode;
  public boolean useAttractors;
  // Release mode, compared with G_AUTO (release after a delay) and G_MANUAL (release on free).
  // Only G_AUTO ever creates DelayEvents.
  public int type;
  // One of SINCE_ENTER_BLOCK, SINCE_BEGIN_WAIT or SINCE_MANUAL_CALL. It is read only while type is
  // G_AUTO, and decides which of enterPed, handlePedEnter or activate schedules the delay.
  public int delayStartsWhen;
  // Copied into pedGoTo's targetReachTolerance, in configurePedGoTo at creation and later by
  // applyTolerance.
  public double waitPointReachTolerance;
  /** Wait shapes of the pedestrians in the block */
  Map<Ped, ShapeEntry> entries;
  /** Wait shapes shared by group members */
  Map<Group, SharedShape> sharedShapes;
  /** Whether pedestrians are reactivated when they reach the wait point. */
  boolean resetOnEnter;
  /** Number of group members already waiting, per group. */
  Map<Group, Counter> blockCounts;
  // The same value 0 serves as the Delay release type and as the automatic area-based waiting
  // location mode.
  public static final int G_AUTO = 0;
  public static final int G_MANUAL = 1;
  /** Delay countdown will start on entering the {@link PedWait} block. */
  public static final int SINCE_ENTER_BLOCK = 0;
  /** Delay countdown will start once the pedestrian is at its wait point */
  public static final int SINCE_BEGIN_WAIT = 1;
  /** Delay countdown will start once the {@link #activate(Ped)} method is called. */
  public static final int SINCE_MANUAL_CALL = 2;
  // Transient, so it is null after deserialization; getListeners recreates it on first use.
  private transient LinkedList<PedWaitListener<T>> listeners;
  // Scratch list for executeActionOf. Pedestrians are gathered here first so that pedGoTo.forget
  // is not called while pedGoTo.routes is being iterated. The list is emptied after each use.
  private ArrayList<T> blockedPeds = new ArrayList<T>();
  // Scratch list that dropEntity fills during cancel and assignGroup. It is emptied after each
  // use, and readObject recreates it because it is transient.
  private transient ArrayList<Entity> pendingEntities = new ArrayList<Entity>();
  // Recurring check, first at time 0 and then every 3 seconds, that restarts itself at the end of
  // each action. It is meant to run only while type is G_AUTO and delayStartsWhen is
  // SINCE_BEGIN_WAIT.
  public EventTimeout groupBlockingPrevention = new EventTimeout(this);
  @AnyLogicInternalCodegenAPI private static short unusedShort = 0;
  // Inner block holding pedestrians at their wait point. It is set to manual mode, so only free
  // takes them out again.
  public PedCmdWait<T> pedCmdWait;
  // Inner block that walks pedestrians to the shape resolveShape returns. Its out port feeds
  // pedCmdWait.in.
  public PedGoTo<T> pedGoTo;
  // Its out port is connected to pedCmdWait.in, so a pedestrian taken here starts waiting without
  // finishing the walk.
  public Enter<T> blockedGroupPedsIn;
  // Its out port is mapped to ccl. Cancelled pedestrians pulled out of intermediate ports are
  // resent through it.
  public Enter<T> entityCCL;
  @AnyLogicInternalCodegenAPI
  private static Font textFont = new Font("SansSerif", 0, 8);;
  @AnyLogicInternalCodegenAPI
  private static Font text1Font = textFont;
  @AnyLogicInternalCodegenAPI
  private static Font text2Font = textFont;
  @AnyLogicInternalCodegenAPI
  private static Font text3Font = textFont;
  private static final int line2Id = 1;
  private static final int ovalId = 2;
  private static final int lineId = 3;
  private static final int line1Id = 4;
  private static final int textId = 5;
  private static final int text1Id = 6;
  private static final int text2Id = 7;
  private static final int text3Id = 8;
  private static final int line3Id = 9;
  @AnyLogicInternalCodegenAPI
  private static final int nextShapeId = 10;
  @AnyLogicInternalCodegenAPI
  private static int[] emptyShapeIds = new int[] {};
  private static int unusedCounter = 0;
  @AnyLogicInternalCodegenAPI
  private static int[] allShapeIds = new int[] {line2Id, ovalId, lineId, line1Id, textId, text1Id, text2Id, text3Id, line3Id};
  private static final int rootGroupId = -1;
  /**
   * <p> Pedestrian enters the block with this port.
   * 
   * @see Port
   */
  public Port<Object, Object> in = new Port(this);
  /**
   * <p> Extended version of OutPortPush used for releasing waiting pedestrians.
   * 
   * @see OutPortPush
   * @see #free(Ped)
   * @see #freeAll()
   */
  public OutPortPush out = new OutPortPush(this){
    // The superclass take runs before onExit, so the pedestrian has already been passed on when
    // the hook runs.
    @Override
    public final void take(Entity entity)
    {
      super.take(entity);
      PedWait.this.onExit((T) entity);
    }

  };
  /**
   * <p> Port through which pedestrians whose wait was cancelled leave the block.
   * 
   * @see Port
   * @see #cancel(Ped)
   * @see #cancelAll()
   */
  public Port<Object, Object> ccl = new Port(this);
  @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6881356070245456576L;

  /**
   * <p> Specifies where the pedestrian waits. With mode 0 the wait point is taken from the {@link #area(Ped) area}.
   * 
   * @see #area(Ped)
   */
  @AnyLogicInternalCodegenAPI
  public int _waitingLocationMode_DefaultValue_xjal()
  {
    return G_AUTO;
  }

  // An unchanged value returns early, so onChange runs only on a real change.
  public void set_waitingLocationMode(int waitingLocationMode)
  {
    if (waitingLocationMode == this.waitingLocationMode)
    {
      return;
    }
    this.waitingLocationMode = waitingLocationMode;
    onChange();
  }

  private void initGroupState()
  {
  }

  @AnyLogicInternalCodegenAPI
  private static void initStatics()
  {
  }

  /**
   * <p> Specify the area in which the pedestrians who entered the block wait.
   * 
   * <p> If no attractor is used and the waiting location mode is 0, the area must be given.
   * 
   * @param ped
   * the pedestrian to be guided
   */
  public PedArea area(T ped)
  {
    return null;
  }

  /**
   * <p> Specifies the shape where to wait, if none is provided by {@link #attractor(Ped) attractors} or {@link #area(Ped) areas}.
   * 
   * @param ped the pedestrian
   */
  public Shape position(T ped)
  {
    return null;
  }

  @AnyLogicInternalCodegenAPI
  public boolean _useAttractors_DefaultValue_xjal()
  {
    return false;
  }

  // An unchanged value returns early. The new value affects only shapes resolved after the change.
  public void set_useAttractors(boolean useAttractors)
  {
    if (useAttractors == this.useAttractors)
    {
      return;
    }
    this.useAttractors = useAttractors;
    onChange();
  }

  private void initFlags()
  {
  }

  @AnyLogicInternalCodegenAPI
  private static void initStaticFlags()
  {
  }

  /**
   * <p> Attractor ({@link PedAttractor}) giving the wait point when {@link #useAttractors} is set.
   * 
   * @param ped
   * pedestrian to be attracted
   */
  public PedAttractor attractor(T ped)
  {
    return null;
  }

  /**
   * <p> Specifies how the pedestrian will leave a waiting place.
   * 
   * <ul>
   * <li><p><i><b>Delay</b></i>: leave after the delay is over</li>
   * <li><p><i><b>Manual</b></i>: leave after the {@link #free(Ped)} or {@link #freeAll()} is called</li>
   * </ul>
   * @see #free(Ped)
   * @see #freeAll()
   */
  @AnyLogicInternalCodegenAPI
  public int _type_DefaultValue_xjal()
  {
    return G_AUTO;
  }

  // updateTypeBlocking runs before onChange, so the group-blocking timeout already matches the new
  // type when onChange runs.
  public void set_type(int type)
  {
    if (type == this.type)
    {
      return;
    }
    this.type = type;
    updateTypeBlocking();
    onChange();
  }

  private void refreshOnTypeChange()
  {
    updateTypeBlocking();
  }

  @AnyLogicInternalCodegenAPI
  private void updateTypeBlocking()
  {
    if (type == G_MANUAL)
    {
      groupBlockingPrevention.reset();
      blockCounts.clear();
    }
    else
    {
      if (delayStartsWhen == SINCE_BEGIN_WAIT && !groupBlockingPrevention.isActive())
      {
        groupBlockingPrevention.restart();
      }
    }
  }

  /**
   * <p> Delay after which the pedestrian is freed.
   * 
   * @param ped
   * the pedestrian
   */
  public double delay(T ped)
  {

    // Default delay is drawn uniformly from half a second to one second; override to change it. It
    // is called once per scheduled DelayEvent.
    return uniform(0.5 * second(), 1 * second());

  }

  /** Specifies when delay countdown is started (refer to constants defined for this parameter for options). */
  @AnyLogicInternalCodegenAPI
  public int _delayStartsWhen_DefaultValue_xjal()
  {
    return SINCE_BEGIN_WAIT;
  }

  // updateDelayBlocking runs before onChange, so the timeout state matches the new setting when
  // onChange runs.
  public void set_delayStartsWhen(int delayStartsWhen)
  {
    if (delayStartsWhen == this.delayStartsWhen)
    {
      return;
    }
    this.delayStartsWhen = delayStartsWhen;
    updateDelayBlocking();
    onChange();
  }

  private void refreshOnDelayChange()
  {
    updateDelayBlocking();
  }

  @AnyLogicInternalCodegenAPI
  private void updateDelayBlocking()
  {
    if (delayStartsWhen != SINCE_BEGIN_WAIT)
    {
      groupBlockingPrevention.reset();
      blockCounts.clear();
    }
    else
    {
      if (type == G_AUTO && !groupBlockingPrevention.isActive())
      {
        groupBlockingPrevention.restart();
      }
    }
  }

  /**
   * <p> Called when the pedestrian reaches its wait point.
   * 
   * @param ped
   * the pedestrian
   */
  public void onEnter(T ped)
  {
  }

  /**
   * <p> Called when the pedestrian leaves the block through the {@link #out} port.
   * 
   * @param ped  the pedestrian
   */
  public void onExit(T ped)
  {
  }

  /**
   * <p> Called when the wait of the pedestrian is cancelled.
   * 
   * @param ped  the pedestrian
   */
  public void onCancel(T ped)
  {
  }

  /**
   * <p> Distance which is considered sufficient for pedestrian to reach the wait point.
   */
  @AnyLogicInternalCodegenAPI
  public double _waitPointReachTolerance_DefaultValue_xjal()
  {
    return 0.1;
  }

  // Besides storing the value, it pushes the value into pedGoTo through applyTolerance. pedGoTo
  // must already exist.
  public void set_waitPointReachTolerance(double waitPointReachTolerance)
  {
    if (waitPointReachTolerance == this.waitPointReachTolerance)
    {
      return;
    }
    this.waitPointReachTolerance = waitPointReachTolerance;
    applyTolerance();
    onChange();
  }

  private void refreshOnTolerance()
  {
    applyTolerance();
  }

  @AnyLogicInternalCodegenAPI
  private void applyTolerance()
  {
    pedGoTo.set_targetReachTolerance(waitPointReachTolerance);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    waitingLocationMode = _waitingLocationMode_DefaultValue_xjal();
    useAttractors = _useAttractors_DefaultValue_xjal();
    type = _type_DefaultValue_xjal();
    delayStartsWhen = _delayStartsWhen_DefaultValue_xjal();
    waitPointReachTolerance = _waitPointReachTolerance_DefaultValue_xjal();
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public boolean setParameter(String parameterName, Object value, boolean doSet)
  {
    if ("waitingLocationMode".equals(parameterName))
    {
      if (doSet)
      {
        set_waitingLocationMode(((Number) value).intValue());
      }
      else
      {
        waitingLocationMode = ((Number) value).intValue();
      }
      return true;
    }
    if ("useAttractors".equals(parameterName))
    {
      if (doSet)
      {
        set_useAttractors(((Boolean) value).booleanValue());
      }
      else
      {
        useAttractors = ((Boolean) value).booleanValue();
      }
      return true;
    }
    if ("type".equals(parameterName))
    {
      if (doSet)
      {
        set_type(((Number) value).intValue());
      }
      else
      {
        type = ((Number) value).intValue();
      }
      return true;
    }
    if ("delayStartsWhen".equals(parameterName))
    {
      if (doSet)
      {
        set_delayStartsWhen(((Number) value).intValue());
      }
      else
      {
        delayStartsWhen = ((Number) value).intValue();
      }
      return true;
    }
    if ("waitPointReachTolerance".equals(parameterName))
    {
      if (doSet)
      {
        set_waitPointReachTolerance(((Number) value).doubleValue());
      }
      else
      {
        waitPointReachTolerance = ((Number) value).doubleValue();
      }
      return true;
    }
    return super.setParameter(parameterName, value, doSet);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOf(EventTimeout timeout)
  {
    if (timeout == groupBlockingPrevention)
    {
      return "groupBlockingPrevention";
    }
    return super.getNameOf(timeout);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public EventTimeout.Mode getModeOf(EventTimeout timeout)
  {
    if (timeout == groupBlockingPrevention)
    {
      return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf(timeout);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getFirstOccurrenceTime(EventTimeout timeout)
  {
    // A first occurrence of 0 makes the check fire as soon as the timeout is started.
    if (timeout == groupBlockingPrevention)
    {
      return 0;
    }
    return super.getFirstOccurrenceTime(timeout);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double evaluateTimeoutOf(EventTimeout timeout)
  {
    if (timeout == groupBlockingPrevention)
    {
      // Period of the recurring check, three seconds in model time.
      return 3 * second();
    }
    return super.evaluateTimeoutOf(timeout);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void executeActionOf(EventTimeout timeout)
  {
    if (timeout == groupBlockingPrevention)
    {
      // group members still walking close to an occupied group wait spot go straight to waiting
      for (Ped ped : pedGoTo.routes.keySet())
      {
        if (ped.index == 3)
        {
          SharedShape shared;
          if (ped.isInGroup() && (shared = sharedShapes.get(ped.group)) != null)
          {
            Counter cnt;
            // The spot's screen coordinates are shifted by the shape's group offsets, then
            // converted to model length, before being compared with the pedestrian's model
            // position.
            if ((cnt = blockCounts.get(ped.group)) != null && GeometryMath.squaredDistance(ped.posX, ped.posY, toModelLength(addGroupX(shared.shape.getX(), shared.shape)), toModelLength(addGroupY(shared.shape.getY(), shared.shape))) < ped.diameter * ped.diameter * 2.0 * (cnt.count + 1))
            {
              blockedPeds.add((T) ped);
            }
          }
        }
      }

      if (!blockedPeds.isEmpty())
      {
        for (T ped : blockedPeds)
        {
          // The pedestrian is forgotten by pedGoTo before blockedGroupPedsIn takes it, so it is
          // not held by both inner blocks. Through pedCmdWait it then reaches handlePedEnter as if
          // it had arrived.
          pedGoTo.forget(ped);
          blockedGroupPedsIn.take(ped);
        }
        blockedPeds.clear();
      }

      // Reschedules the next check 3 seconds later; without this the check would run only once.
      groupBlockingPrevention.restart();
      return;
    }
    super.executeActionOf(timeout);
  }

  /**
   * Schedules freeing of the pedestrian after the given delay.
   */
  public DelayEvent<T> create_DelayEvent(double delay, Ped ped)
  {
    return new DelayEvent<T>(this, delay, ped);
  }

  @AnyLogicInternalCodegenAPI
  public void on_DelayEvent_xjal(Ped ped)
  {
    // If the pedestrian was already freed or cancelled, releasePed finds no entry and free does
    // nothing.
    free(ped);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOf(Agent agent)
  {
    if (agent == pedCmdWait)
    {
      return "pedCmdWait";
    }
    if (agent == pedGoTo)
    {
      return "pedGoTo";
    }
    if (agent == blockedGroupPedsIn)
    {
      return "blockedGroupPedsIn";
    }
    if (agent == entityCCL)
    {
      return "entityCCL";
    }
    return super.getNameOf(agent);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOf(AgentList<?> population)
  {
    return super.getNameOf(population);
  }

  private PedCmdWait<T> newPedCmdWait()
  {
    // Passing this block lets the inner wait report arrivals to handlePedEnter and cancellations
    // to handlePedCancel.
    return new WaitPedCmdWait(this, getEngine(), this, null);
  }

  @AnyLogicInternalCodegenAPI
  private static void setManualMode(PedCmdWait ped)
  {
    // Manual mode keeps pedCmdWait from releasing pedestrians on its own; release goes through
    // free.
    ped.type = PedCmdWait.TYPE_MANUAL;
  }

  @AnyLogicInternalCodegenAPI
  private static void createCmdWait(PedCmdWait ped)
  {
    ped.create();
  }

  private PedGoTo<T> newPedGoTo()
  {
    return new WaitPedGoTo(this, getEngine(), this, null);
  }

  @AnyLogicInternalCodegenAPI
  private void configurePedGoTo(PedGoTo<T> cmp)
  {
    cmp.pathChoice = cmp._pathChoice_DefaultValue_xjal();
    cmp.targetReachTolerance = waitPointReachTolerance;
    cmp.blockingDetectionTimeout = cmp._blockingDetectionTimeout_DefaultValue_xjal();
  }

  @AnyLogicInternalCodegenAPI
  private static void createGoTo(PedGoTo ped)
  {
    ped.create();
  }

  private Enter<T> newBlockedEnter()
  {
    return new BlockedGroupEnter(this, getEngine(), this, null);
  }

  @AnyLogicInternalCodegenAPI
  private static void initStaticHooks()
  {
  }

  @AnyLogicInternalCodegenAPI
  private static void startEnter(Enter entry)
  {
    entry.create();
  }

  private Enter<T> newEntityCclEnter()
  {
    return new EntityCclEnter(this, getEngine(), this, null);
  }

  @AnyLogicInternalCodegenAPI
  private static void initStaticPools()
  {
  }

  @AnyLogicInternalCodegenAPI
  private static void createEnter(Enter entry)
  {
    entry.create();
  }

  @AnyLogicInternalCodegenAPI
  void handlePedEnter(T ped)
  {
    if (type == G_AUTO && delayStartsWhen == SINCE_BEGIN_WAIT)
    {
      create_DelayEvent(delay(ped), ped);

      if (ped.isInGroup())
      {
        Counter cnt;
        if ((cnt = blockCounts.get(ped.group)) == null)
        {
          blockCounts.put(ped.group, cnt = new Counter());
        }
        cnt.count++;
      }

    }

    for (PedWaitListener<T> c : this.getListeners())
    {
      c.waiting_onEnter(this, ped);
    }

  }

  @AnyLogicInternalCodegenAPI
  void handlePedCancel(T ped)
  {
    releasePed(ped);
    onCancel(ped);
  }

  // Called by WaitPedGoTo.target. A group that already has a spot reuses it. Otherwise the order
  // is an attractor point (only when useAttractors is set), then a random area point (only in mode
  // G_AUTO), then position(ped). A point becomes a ShapePixel in screen units. A group member's
  // new shape is registered as its group's shared spot, so later members walk to the same place.
  Shape resolveShape(T ped)
  {
    ShapeEntry shapeEntry = null;

    // group member whose group already has a wait spot
    SharedShape shared;
    if (ped.isInGroup() && (shared = sharedShapes.get(ped.group)) != null)
    {
      shapeEntry = new ShapeEntry(shared);
      // Each member referencing the spot adds one; releasePed removes the spot when the count
      // returns to zero.
      shared.refCount++;
    }

    if (shapeEntry == null)
    {
      PedPosition pt = null;
      PedAttractor attractor;
      if (useAttractors && (attractor = attractor(ped)) != null)
      {
        // The point is taken from a pool and handed to the attractor to fill. releasePoint returns
        // it to the pool after its coordinates are copied.
        pt = attractor.attractTo(acquirePoint(), ped);
      }
      if (pt == null)
      {
        PedArea area = area(ped);
        if (waitingLocationMode == G_AUTO)
        {
          if (area != null)
          {
            pt = area.randomInternalPoint(acquirePoint());
          }
          else
          {
            error("Area is not specified!");
          }
        }
      }
      
      Shape shape = null;

      if (pt != null)
      {
        shape = new ShapePixel();
        ((ShapePixel)shape).setPos(toScreenLength(pt.x), toScreenLength(pt.y));
        releasePoint(pt);
      }
      else
      {
        shape = position(ped);
      }
      
      if (ped.isInGroup())
      {
        shared = new SharedShape(shape, ped.group);
        sharedShapes.put(ped.group, shared);
        shapeEntry = new ShapeEntry(shared);
        shared.refCount++;
      }
      else
      {
        shapeEntry = new ShapeEntry(shape);
      }
      
      
    }

    // The entry is keyed by pedestrian and replaces any earlier one; releasePed later looks it up
    // to undo the shape registration.
    entries.put(ped, shapeEntry);
    return shapeEntry.shape;
  }

  // Called when pedGoTo accepts the pedestrian. The pedestrian is reactivated when resetOnEnter is
  // set, which initVariables sets to true. For G_AUTO with SINCE_ENTER_BLOCK, the delay countdown
  // starts here, before the walk.
  void enterPed(T ped)
  {
    if (resetOnEnter)
    {
      ped.reactivate();
    }
    onEnter(ped);
    if (type == G_AUTO && delayStartsWhen == SINCE_ENTER_BLOCK)
    {
      create_DelayEvent(delay(ped), ped);
    }
  }

  void cancelPed(T ped)
  {
    releasePed(ped);
    onCancel(ped);
  }

  void abortPed(T ped)
  {
    releasePed(ped);
    onCancel(ped);
  }

  /**
   * <p> Returns the number of pedestrians which have entered the waiting block but haven't left yet.
   * 
   */
  @Override
  public int size()
  {
    return pedGoTo.size() + pedCmdWait.size();
  }

  /**
   * <p> Connect given pedestrian to the {@link #out exit} port.
   * 
   * @see #freeAll()
   * @param ped  the pedestrian
   */
  public void free(Ped ped)
  {
    if (ped == null)
    {
      Ped[] enteredPeds = entries.keySet().toArray(new Ped[entries.size()]);
      for (Ped e : enteredPeds)
      {
        free(e);
      }
      return;
    }

    if (releasePed(ped))
    {
      pedGoTo.forget(ped);
      pedCmdWait.forget(ped);
      dropEntity(blockedGroupPedsIn.out, ped);
      out.take(ped);
    }
  }

  /**
   * <p> Connect given pedestrian to the {@link #ccl cancel} ({@linkplain #ccl CCL}) port.
   * 
   * @param ped  the pedestrian
   * @see #ccl
   * @see #cancelAll()
   */
  public void cancel(Ped ped)
  {
    if (ped != null && ped.isInGroup() && ped.group.cancelTogether)
    {
      assignGroup(ped.group);
      return;
    }

    pedGoTo.cancel(ped);
    pedCmdWait.cancel(ped);
    dropEntity(blockedGroupPedsIn.out, ped, pendingEntities);
    dropEntity(pedGoTo.isCompleted.outT, ped, pendingEntities);

    if (!pendingEntities.isEmpty())
    {
      for (Entity p : pendingEntities)
      {
        entityCCL.take((T) p);
      }

      pendingEntities.clear();
    }
  }

  // Resolves and registers the wait shape by the same steps and in the same order as resolveShape.
  private Shape resolvePedShape(T ped)
  {
    ShapeEntry shapeEntry = null;

    // group member whose group already has a wait spot
    SharedShape shared;
    if (ped.isInGroup() && (shared = sharedShapes.get(ped.group)) != null)
    {
      shapeEntry = new ShapeEntry(shared);
      shared.refCount++;
    }

    if (shapeEntry == null)
    {
      PedPosition pt = null;
      PedAttractor attractor;
      if (useAttractors && (attractor = attractor(ped)) != null)
      {
        pt = attractor.attractTo(acquirePoint(), ped);
      }
      if (pt == null)
      {
        PedArea area = area(ped);
        if (waitingLocationMode == G_AUTO)
        {
          if (area != null)
          {
            pt = area.randomInternalPoint(acquirePoint());
          }
          else
          {
            error("Area is not specified!");
          }
        }
      }
      
      Shape shape = null;

      if (pt != null)
      {
        shape = new ShapePixel();
        ((ShapePixel)shape).setPos(toScreenLength(pt.x), toScreenLength(pt.y));
        releasePoint(pt);
      }
      else
      {
        shape = position(ped);
      }
      
      if (ped.isInGroup())
      {
        shared = new SharedShape(shape, ped.group);
        sharedShapes.put(ped.group, shared);
        shapeEntry = new ShapeEntry(shared);
        shared.refCount++;
      }
      else
      {
        shapeEntry = new ShapeEntry(shape);
      }
      
      
    }

    entries.put(ped, shapeEntry);
    return shapeEntry.shape;
  }

  /**
   * <p> Starts the delay of the pedestrian. Only available when the type is <i>Delay</i> and the delay starts on a manual call.
   * 
   * @param ped the pedestrian.
   */
  public void activate(Ped ped)
  {
    if (type != G_AUTO || delayStartsWhen != SINCE_MANUAL_CALL)
    {
      error("activate(ped) is only available where type is set to 'Delay' and criteria is 'Manual'");
    }
    if (type == G_AUTO && delayStartsWhen == SINCE_MANUAL_CALL)
    {
      create_DelayEvent(delay((T) ped), ped);
    }
  }

  @AnyLogicInternalCodegenAPI
  final boolean releasePed(Ped ped)
  {
    ShapeEntry shapeEntry;
    if ((shapeEntry = entries.remove(ped)) != null)
    {
      SharedShape shared;
      if ((shared = shapeEntry.shared) != null)
      {
        if (--shared.refCount == 0)
        {
          // last reference
          sharedShapes.remove(shared.group);
          configuration.getTieHandler().unregisterTie(configuration.getTieHandler().getTie(shared.shape));
        }

        // decrement block count
        Counter cnt;
        if ((cnt = blockCounts.get(ped.group)) != null)
        {
          if (--cnt.count <= 0)
          {
            blockCounts.remove(ped.group);
          }
        }

      }
      else
      {
        configuration.getTieHandler().unregisterTie(configuration.getTieHandler().getTie(shapeEntry.shape));
      }
      return true;
    }
    return false;
  }

  /**
   * <p> Connect all the waiting pedestrians to the {@link #out exit} port.
   * 
   * @see #free(Ped)
   * @see #cancelAll()
   */
  public void freeAll()
  {
    // A null argument makes free release every pedestrian in entries.
    free(null);
  }

  /**
   * <p> Connect all the waiting pedestrians to the cancellation ({@linkplain #ccl CCL}) port.
   * 
   * @see #cancel(Ped)
   * @see #ccl
   */
  public void cancelAll()
  {
    // A null argument is passed on to the inner blocks' cancel and to dropEntity.
    cancel(null);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  void onFactStartup()
  {
    // Turns off target highlighting and keeps pedGoTo from clearing paths on entry, then registers
    // out. The group check starts only for G_AUTO with SINCE_BEGIN_WAIT, the only case in which
    // handlePedEnter counts waiting members.
    pedGoTo.highlightTargets = false;
    pedGoTo.clearPathOnEnter = false;

    out.register();
    // Start block prevention timeout..
    if (type == G_AUTO && delayStartsWhen == SINCE_BEGIN_WAIT)
    {
      groupBlockingPrevention.restart();
    }
  }

  private int pedGoToCount()
  {
    // Pedestrians held by pedGoTo, shown by the text shape.
    return pedGoTo.getHeldCount();
  }

  @AnyLogicInternalCodegenAPI
  final int cclCount()
  {
    // Cancellations counted at both inner ccl ports. Pedestrians resent through entityCCL are not
    // included.
    return pedCmdWait.ccl.count() + pedGoTo.ccl.count();
  }

  @AnyLogicInternalCodegenAPI
  private Collection<Ped> collectPeds(Collection<Ped> r)
  {
    if (r == null)
    {
      return new ArrayList<Ped>(entries.keySet());
    }
    r.addAll(entries.keySet());
    return r;
  }

  @Override
  public String toString()
  {
    // Reports the block's name, release type, delay start, tolerance and size() through Messages.
    // Any delayStartsWhen value other than 0 or 1 is shown as manual.
    return Messages.format("WAIT_TOSTRING", getFullName(), Messages.format(type == G_AUTO ? "WAIT_TOSTRING_TYPE_DELAY" : "WAIT_TOSTRING_TYPE_MANUAL"), Messages.format(delayStartsWhen == SINCE_ENTER_BLOCK ? "WAIT_TOSTRING_DELAY_SINCE_ENTER_BLOCK" : delayStartsWhen == SINCE_BEGIN_WAIT ? "WAIT_TOSTRING_DELAY_SINCE_BEGIN_WAIT" : "WAIT_TOSTRING_DELAY_SINCE_MANUAL"), Double.valueOf(waitPointReachTolerance), Integer.valueOf(size()));
  }

  @AnyLogicInternalCodegenAPI
  private Collection<Ped> pedKeys()
  {
    // Returns the live key set of entries, not a copy, so it changes as pedestrians enter and
    // leave.
    return entries.keySet();
  }

  @AnyLogicInternalCodegenAPI
  final void assignGroup(Group group)
  {
    pedGoTo.cancelGroup(group);
    pedCmdWait.cancelGroup(group);

    for (Ped p : group)
    {
      dropEntity(blockedGroupPedsIn.out, p, pendingEntities);
      dropEntity(pedGoTo.isCompleted.outT, p, pendingEntities);
    }

    if (!pendingEntities.isEmpty())
    {
      for (Entity e : pendingEntities)
      {
        T p = (T) e;
        p.removeFromGroup();
        entityCCL.take(p);
      }

      pendingEntities.clear();
    }
  }

  protected final void addListener(PedWaitListener<T> l)
  {
    this.getListeners().add(l);
  }

  @AnyLogicInternalCodegenAPI
  protected static interface PedWaitListener<T extends Ped>
  {
    /**
     * Called from handlePedEnter whenever a pedestrian reaches its wait point.
     */
    public void waiting_onEnter(PedWait<T> wait, T ped);
  }

  private void removeListener(PedWaitListener<T> l)
  {
    this.getListeners().remove(l);
  }

  // Notifies each listener, in the order added, that the pedestrian entered.
  private void notifyEnter(T ped)
  {
    for (PedWaitListener<T> c : this.getListeners())
    {
      c.waiting_onEnter(this, ped);
    }
  }

  // Has an empty body and reads nothing from the stream.
  public void readCustomData(ObjectInputStream in)
  {

  }

  // A one-shot event bound to one pedestrian. When it executes, it frees that pedestrian through
  // the owning block.
  public static class DelayEvent<T extends Ped> extends DynamicEvent
  {
    public Ped ped;
    @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6881356071649418240L;

    public DelayEvent(PedWait wait, double delay, Ped ped)
    {
      super(wait, delay);
      this.ped = ped;
    }

    @AnyLogicInternalCodegenAPI
    @Override
    public void execute()
    {
      // The superclass execute runs before the pedestrian is freed.
      super.execute();
      ((PedWait) getAgent()).on_DelayEvent_xjal(ped);
    }

  }

  /**
   * Used for shared shapes.
   * 
   */
  @AnyLogicInternalCodegenAPI
  private static final class SharedShape implements Serializable
  {
    @AnyLogicInternalCodegenAPI private static final long serialVersionUID = 1L;
    final Shape shape;
    final Group group;
    int refCount;

    SharedShape(final Shape shape, final Group group)
    {
      super();
      this.shape = shape;
      this.group = group;
    }

  }

  @AnyLogicInternalCodegenAPI
  private static final class ShapeEntry implements Serializable
  {
    @AnyLogicInternalCodegenAPI private static final long serialVersionUID = 1L;
    final Shape shape;
    final SharedShape shared;

    ShapeEntry(final Shape shape)
    {
      super();
      this.shape = shape;
      this.shared = null;
    }

    ShapeEntry(final SharedShape shared)
    {
      super();
      this.shape = shared.shape;
      this.shared = shared;
    }

  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Fields marked transient are not restored, so pendingEntities is recreated here; listeners is
    // rebuilt lazily by getListeners.
    in.defaultReadObject();
    
    pendingEntities = new ArrayList<Entity>();
  }
  
  final LinkedList<PedWaitListener<T>> getListeners()
  {
    // Lazy creation covers both deserialization and any call before initVariables.
    if (listeners == null)
    {
      listeners = new LinkedList<PedWaitListener<T>>();
    }
    return listeners;
  }

  public PedWait() 
  {
    super();
  }

  /**
   * <p> Create <em>PedWait</em> block and sets its parameters to the specified values.
   * @param waitingLocationMode 
   *           Specifies where the pedestrian waits.
   * @param useAttractors 
   *           Attract pedestrians with an attractor (PedAttractor).
   * @param type 
   *           Specifies how the pedestrian will leave a waiting place.
   * @param delayStartsWhen 
   *           Specifies when delay countdown is started (refer to constants defined for this parameter for options).
   * @param waitPointReachTolerance 
   *           Distance which is considered sufficient for pedestrian to reach the wait point.
   */
  public PedWait(int waitingLocationMode, boolean useAttractors, int type, int delayStartsWhen, double waitPointReachTolerance) 
  {
    super();
    // The fields are assigned directly without setters, so nothing is pushed into inner blocks
    // yet; configurePedGoTo copies the tolerance during create.
    markParametersAreSet();
    this.waitingLocationMode = waitingLocationMode;
    this.useAttractors = useAttractors;
    this.type = type;
    this.delayStartsWhen = delayStartsWhen;
    this.waitPointReachTolerance = waitPointReachTolerance;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void create()
  {
    // The order matters: the maps are created first, then pedCmdWait is set to manual mode and
    // pedGoTo is configured, each before its own create. The wiring follows. in feeds pedGoTo, and
    // pedGoTo and blockedGroupPedsIn both feed pedCmdWait. The ccl ports of both inner blocks and
    // the out of entityCCL all map onto ccl.
    super.create();
    initVariables();
    setManualMode(pedCmdWait);
    createCmdWait(pedCmdWait);
    configurePedGoTo(pedGoTo);
    createGoTo(pedGoTo);
    startEnter(blockedGroupPedsIn);
    createEnter(entityCCL);
    ccl.map((Port) pedCmdWait.ccl);
    pedGoTo.out.connect((Port) pedCmdWait.in);
    ccl.map((Port) pedGoTo.ccl);
    in.map(pedGoTo.in);
    blockedGroupPedsIn.out.connect((Port) pedCmdWait.in);
    ccl.map((Port) entityCCL.out);
    setupInitialConditions_xjal(PedWait.class);
    if (isTopLevelClass_xjal(PedWait.class))
    {
      onCreate();
    }
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void start()
  {
    super.start();
    // The group check is started along with the inner blocks; onFactStartup decides whether it
    // restarts.
    groupBlockingPrevention.start();
    pedCmdWait.start();
    pedGoTo.start();
    blockedGroupPedsIn.start();
    entityCCL.start();
    if (isTopLevelClass_xjal(PedWait.class))
    {
      onStartup();
    }
  }

  @AnyLogicInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    initVariables();
  }

  @AnyLogicInternalCodegenAPI
  private void initVariables()
  {
    // Maps are created empty, listeners are reset and resetOnEnter is turned on, so enterPed
    // reactivates each entering pedestrian.
    entries = new HashMap<Ped, ShapeEntry>();
    sharedShapes = new HashMap<Group, SharedShape>();
    resetOnEnter = true;
    blockCounts = new HashMap<Group, Counter>();
    listeners = new LinkedList<PedWaitListener<T>>();
  }

  public PedServices get_PedServices()
  {
    // Returns the owner only when it is a PedServices; otherwise returns null.
    Agent owner = getOwner();
    if (owner instanceof PedServices)
      return (PedServices)owner;
    return null;
  }

  public PedGroupAssemble get_PedGroupAssemble()
  {
    Agent owner = getOwner();
    if (owner instanceof PedGroupAssemble)
      return (PedGroupAssemble)owner;
    return null;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public List<Object> getEmbeddedObjects()
  {
    // Appends the four inner blocks to the superclass's list, creating a new list when the
    // superclass gives none.
    List<Object> _xjal_embeddedObjectsList = super.getEmbeddedObjects();
    if (_xjal_embeddedObjectsList == null)
    {
      _xjal_embeddedObjectsList = new LinkedList<Object>();
    }
    _xjal_embeddedObjectsList.add(pedCmdWait);
    _xjal_embeddedObjectsList.add(pedGoTo);
    _xjal_embeddedObjectsList.add(blockedGroupPedsIn);
    _xjal_embeddedObjectsList.add(entityCCL);
    return _xjal_embeddedObjectsList;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public AgentList<? extends PedWait> getPopulation()
  {
    return super.getPopulation();
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public List<? extends PedWait> agentsInRange(double distance)
  {
    return super.agentsInRange(distance);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void onDestroy()
  {
    // Destroys the timeout, ports and inner blocks, then unregisters out, which onFactStartup
    // registered.
    groupBlockingPrevention.onDestroy();
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    pedCmdWait.onDestroy();
    pedGoTo.onDestroy();
    blockedGroupPedsIn.onDestroy();
    entityCCL.onDestroy();
    out.unregister();
    super.onDestroy();
  }

  @AnyLogicInternalCodegenAPI
  @Override
  final void initContext(final AgentBase.CallContext context)
  {
    // The check is skipped for owners that are PedGroupAssemble or PedServices. Otherwise nesting
    // deeper than 60 levels is rejected, and so is a third PedWait in the same context. For
    // example, a count of 2 gives 3, which is above 2, so hasError is set and an exception is
    // thrown.
    if (!(getOwner() instanceof PedGroupAssemble) && !(getOwner() instanceof PedServices))
    {
      if (++context.level > 60)
      {
        throw wrapException(new RuntimeException(Messages.format(Messages.NESTING_TOO_DEEP)));
      }
      Integer c = context.counts.get(PedWait.class);
      if (c == null)
      {
        c = 0;
      }

      Integer d = c + 1;
      if (d > 2)
      {
        hasError = true;
        throw wrapException(new RuntimeException(Messages.format(Messages.TOO_MANY_NESTED_INSTANCES, Integer.valueOf(2), PedWait.class.getSimpleName())));
      }
      context.counts.put(PedWait.class, d);
    }
  }

  @AnyLogicInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public boolean onShapeClick(int shapeId, int shapeIndex, double mouseX, double mouseY)
  {
    // A click on the oval is consumed; any other shape goes to the superclass.
    switch (shapeId)
    {
      case ovalId:
      {
        return true;
      }
    }
    return super.onShapeClick(shapeId, shapeIndex, mouseX, mouseY);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int shapeId)
  {
    switch (shapeId)
    {
      // The root group lists all nine icon shapes, and group 0 lists none.
      case rootGroupId:
      {
        return allShapeIds;
      }
      case 0:
      {
        return emptyShapeIds;
      }
    }
    return super.getShapeGroupContent(shapeId);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOfShape(int shapeId)
  {
    switch (shapeId)
    {
      case line2Id:
      {
        return "line2";
      }
      case ovalId:
      {
        return "oval";
      }
      case lineId:
      {
        return "line";
      }
      case line1Id:
      {
        return "line1";
      }
      case textId:
      {
        return "text";
      }
      case text1Id:
      {
        return "text1";
      }
      case text2Id:
      {
        return "text2";
      }
      case text3Id:
      {
        return "text3";
      }
      case line3Id:
      {
        return "line3";
      }
    }
    return super.getNameOfShape(shapeId);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int shapeId)
  {
    switch (shapeId)
    {
      case rootGroupId:
      {
        return SHAPE_GROUP;
      }
      case 0:
      {
        return SHAPE_GROUP;
      }
      case line2Id:
      {
        return SHAPE_LINE;
      }
      case ovalId:
      {
        return SHAPE_OVAL;
      }
      case lineId:
      {
        return SHAPE_LINE;
      }
      case line1Id:
      {
        return SHAPE_LINE;
      }
      case textId:
      {
        return SHAPE_TEXT;
      }
      case text1Id:
      {
        return SHAPE_TEXT;
      }
      case text2Id:
      {
        return SHAPE_TEXT;
      }
      case text3Id:
      {
        return SHAPE_TEXT;
      }
      case line3Id:
      {
        return SHAPE_LINE;
      }
    }
    return super.getShapeType(shapeId);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeX(int shapeId, int i)
  {
    // Fixed icon coordinates in screen units. The oval is centred at 125,100 and the text shapes
    // sit between 100 and 150.
    switch (shapeId)
    {
      case line2Id:
      {
        return 100;
      }
      case ovalId:
      {
        return 125;
      }
      case lineId:
      {
        return 125;
      }
      case line1Id:
      {
        return 124;
      }
      case textId:
      {
        return 100;
      }
      case text1Id:
      {
        return 150;
      }
      case text2Id:
      {
        return 135;
      }
      case text3Id:
      {
        return 110;
      }
      case line3Id:
      {
        return 137;
      }
    }
    return super.getShapeX(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeY(int shapeId, int i)
  {
    switch (shapeId)
    {
      case line2Id:
      {
        return 100;
      }
      case ovalId:
      {
        return 100;
      }
      case lineId:
      {
        return 101;
      }
      case line1Id:
      {
        return 100;
      }
      case textId:
      {
        return 105;
      }
      case text1Id:
      {
        return 105;
      }
      case text2Id:
      {
        return 110;
      }
      case text3Id:
      {
        return 110;
      }
      case line3Id:
      {
        return 100;
      }
    }
    return super.getShapeY(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public Color getShapeLineColor(int shapeId, int i)
  {
    switch (shapeId)
    {
      case line2Id:
      {
        return UtilitiesColor.black;
      }
      case ovalId:
      {
        return getColor();
      }
      case lineId:
      {
        return UtilitiesColor.black;
      }
      case line1Id:
      {
        return UtilitiesColor.black;
      }
      case line3Id:
      {
        return UtilitiesColor.black;
      }
    }
    return super.getShapeLineColor(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public Color getShapeFillColor(int shapeId, int i)
  {
    switch (shapeId)
    {
      case ovalId:
      {
        // The oval is filled only while the block holds pedestrians, so its fill shows occupancy.
        if (size() == 0)
        {
          return null;
        }
        else
        {
          return UtilitiesColor.YELLOW_GREEN;
        }
      }
      case textId:
      {
        return UtilitiesColor.royalBlue;
      }
      case text1Id:
      {
        return UtilitiesColor.royalBlue;
      }
      case text2Id:
      {
        return UtilitiesColor.royalBlue;
      }
      case text3Id:
      {
        return UtilitiesColor.black;
      }
    }
    return super.getShapeFillColor(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int shapeId, int i)
  {
    switch (shapeId)
    {
      case line2Id:
      {
        return LINE_STYLE_SOLID;
      }
      case ovalId:
      {
        return LINE_STYLE_SOLID;
      }
      case lineId:
      {
        return LINE_STYLE_SOLID;
      }
      case line1Id:
      {
        return LINE_STYLE_SOLID;
      }
      case line3Id:
      {
        return LINE_STYLE_SOLID;
      }
    }
    return super.getShapeLineStyle(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int shapeId, int i)
  {
    switch (shapeId)
    {
      case ovalId:
      {
        // The oval's outline width follows getLevel().
        return getLevel();
      }
    }
    return super.getShapeLineWidth(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeLineDx(int shapeId, int i)
  {
    switch (shapeId)
    {
      case line2Id:
      {
        return 13;
      }
      case lineId:
      {
        return 1;
      }
      case line1Id:
      {
        return 5;
      }
      case line3Id:
      {
        return 13;
      }
    }
    return super.getShapeLineDx(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeLineDy(int shapeId, int i)
  {
    switch (shapeId)
    {
      case line2Id:
      {
        return 0;
      }
      case lineId:
      {
        return -8;
      }
      case line1Id:
      {
        return 1;
      }
      case line3Id:
      {
        return 0;
      }
    }
    return super.getShapeLineDy(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeWidth(int shapeId, int i)
  {
    switch (shapeId)
    {
      case ovalId:
      {
        return 20;
      }
    }
    return super.getShapeWidth(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeHeight(int shapeId, int i)
  {
    switch (shapeId)
    {
      case ovalId:
      {
        return 20;
      }
    }
    return super.getShapeHeight(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int shapeId, int i)
  {
    switch (shapeId)
    {
      case ovalId:
      {
        return 10;
      }
    }
    return super.getShapeRadiusX(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int shapeId, int i)
  {
    switch (shapeId)
    {
      case ovalId:
      {
        // Mirrors the X radius, so the oval is drawn as a circle of radius 10.
        return getShapeRadiusX(shapeId, i);
      }
    }
    return super.getShapeRadiusY(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public Object getShapeText(int shapeId, int i)
  {
    switch (shapeId)
    {
      // The four labels show, in order: pedestrians held by pedGoTo, pedestrians sent out,
      // cancellations at the inner ccl ports, and size().
      case textId:
      {
        return format(pedGoToCount());
      }
      case text1Id:
      {
        return format(out.count());
      }
      case text2Id:
      {
        return format(cclCount());
      }
      case text3Id:
      {
        return format(size());
      }
    }
    return super.getShapeText(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public Font getShapeFont(int shapeId, int i)
  {
    switch (shapeId)
    {
      case textId:
      {
        return textFont;
      }
      case text1Id:
      {
        return text1Font;
      }
      case text2Id:
      {
        return text2Font;
      }
      case text3Id:
      {
        return text3Font;
      }
    }
    return super.getShapeFont(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int shapeId, int i)
  {
    switch (shapeId)
    {
      case textId:
      {
        return ALIGNMENT_CENTER;
      }
      case text1Id:
      {
        return ALIGNMENT_CENTER;
      }
      case text2Id:
      {
        return ALIGNMENT_RIGHT;
      }
      case text3Id:
      {
        return ALIGNMENT_LEFT;
      }
    }
    return super.getShapeTextAlignment(shapeId, i);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public Object getPersistentShape(int shapeId)
  {
    switch (shapeId)
    {
      case 0:
      {
        return null;
      }
    }
    return super.getPersistentShape(shapeId);
  }

  @AnyLogicInternalCodegenAPI
  private void drawPorts(final Panel panel, final Graphics2D gr, final boolean presentation, final boolean highQuality)
  {
    if (!presentation || !highQuality)
    {
      //draw port in
      drawPort(panel, gr, 100, 100, 10, 0, null, in);
      //draw port out
      drawPort(panel, gr, 150, 100, 10, 0, null, (Port) out);
      //draw port ccl
      drawPort(panel, gr, 140, 110, 10, 0, null, ccl);
    }
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void drawModelElements(Panel panel, Graphics2D gr, boolean presentation, boolean highQuality)
  {
    // The superclass is always called with highQuality true, while the ports below depend on the
    // real flag.
    super.drawModelElements(panel, gr, presentation, true);
    if (!highQuality || !presentation)
    {
      //draw port in
      drawPort(panel, gr, 100, 100, 10, 0, null, in);
      //draw port out
      drawPort(panel, gr, 150, 100, 10, 0, null, (Port) out);
      //draw port ccl
      drawPort(panel, gr, 140, 110, 10, 0, null, ccl);
    }
  }

  @AnyLogicInternalCodegenAPI
  private boolean inspectPorts(final Panel panel, final double xm, final double ym, final boolean presentation, final boolean highQuality)
  {
    // Hit-tests the three port positions in the same order as onClickModelAt and adds an inspect
    // window for the first one hit.
    if (highQuality && presentation)
    {
      return false;
    }

    if (modelElementContains(xm, ym, 100, 100))
    {
      panel.addInspect(100, 100, this, "in");
      return true;
    }

    if (modelElementContains(xm, ym, 150, 100))
    {
      panel.addInspect(150, 100, this, "out");
      return true;
    }

    if (modelElementContains(xm, ym, 140, 110))
    {
      panel.addInspect(140, 110, this, "ccl");
      return true;
    }

    return false;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public boolean onClickModelAt(final Panel panel, final double xm, final double ym, final int modifiers, final boolean presentation, final boolean highQuality)
  {
    boolean inspect;

    // In presentation mode with high quality the ports are ignored. Otherwise the first port
    // containing the click opens its inspect window. A click on no port is passed on to the
    // superclass.
    if (!highQuality || !presentation)
    {
      if (modelElementContains(xm, ym, 100, 100))
      {
        panel.addInspect(100, 100, this, "in");
        inspect = true;
      }
      else if (modelElementContains(xm, ym, 150, 100))
      {
        panel.addInspect(150, 100, this, "out");
        inspect = true;
      }
      else if (modelElementContains(xm, ym, 140, 110))
      {
        panel.addInspect(140, 110, this, "ccl");
        inspect = true;
      }
      else
      {
        inspect = false;
      }
    }
    else
    {
      inspect = false;
    }

    boolean open2d = inspect;
    return open2d ? true : super.onClickModelAt(panel, xm, ym, modifiers, presentation, true);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> componentPort)
  {
    if (componentPort == in)
    {
      return "in";
    }
    if (componentPort == out)
    {
      return "out";
    }
    if (componentPort == ccl)
    {
      return "ccl";
    }
    return super.getNameOf(componentPort);
  }

  @AnyLogicInternalCodegenAPI
  public PedWait(Engine _xjal_engine, Agent _xjal_agentOwner, AgentList<? extends PedWait> _xjal_populationOwner)
  {
    super(_xjal_engine, _xjal_agentOwner, _xjal_populationOwner);
    // The inner blocks are built only when PedWait is the class being instantiated.
    if (isTopLevelClass_xjal(PedWait.class))
    {
      instantiateBaseStructure_xjal();
    }
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    // The inner blocks must exist before create configures, creates and wires them.
    pedCmdWait = newPedCmdWait();
    pedGoTo = newPedGoTo();
    blockedGroupPedsIn = newBlockedEnter();
    entityCCL = newEntityCclEnter();
  }

  @AnyLogicInternalCodegenAPI
  private static void initStaticArrays()
  {
  }

}
