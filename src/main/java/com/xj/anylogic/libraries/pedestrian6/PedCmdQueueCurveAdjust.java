package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

/**
 * Moves a pedestrian to his current position in the owning {@link PedCmdQueue}.
 */
final class PedCmdQueueCurveAdjust extends PedCmdGoTo {

  /**
   * Returns the position of the pedestrian in the owning queue.
   *
   * @return pedestrian's location.
   */
  @Override
  public final Shape destination(Ped ped) {
    return queue.positionOf(ped);
  }

  /**
   * Returns the distance in meters within which the pedestrian is considered to have reached his position.
   *
   * @param ped any pedestrian being currently active
   * @return distance in meters
   */
  @Override
  public final double targetReachTolerance(Ped ped) {
    // 0.2 m, tighter than the 1 m tolerance pedGoTo uses to bring the pedestrian to the queue.
    return PedCmdQueue.reachToleranceValue();

  }

  /**
   * Returns the distance in meters from his position at which the approach event of the pedestrian fires.
   *
   * @param ped pedestrian walking in the queue currently
   * @param pos position of {@code ped} in the queue
   * @return range value in meters.
   */
  @Override
  public final double approachEventAtRange(Ped ped, Shape pos) {
    // 1.0 m is larger than the reach tolerance, so this event fires before the pedestrian stops.
    return PedCmdQueue.approachRangeValue();
  }

  /**
   * Adds the approaching pedestrian to the waiting list of the queue, unless he is already waiting.
   *
   * @param ped pedestrian who approached his position
   */
  @Override
  public final void onApproach(Ped ped) {
    // A pedestrian already waiting keeps his index.
    if (!queue.waiting.contains(ped)) {
      // The index is taken before the add, so it reflects only those already waiting. The
      // pedestrian must be registered, because insertionIndex reads his entry.
      queue.waiting.add(queue.insertionIndex(ped), ped);
      // Every change in the waiting list repositions the queue.
      queue.updateQueue();
    }
  }

  @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430316315713506L;

  PedCmdQueueCurveAdjust(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    super(engine_xjal, owner_xjal, null);
    this.queue = queue;
  }

  private PedCmdQueue queue;

}
