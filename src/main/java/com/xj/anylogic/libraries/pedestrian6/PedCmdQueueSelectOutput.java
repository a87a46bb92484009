package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

/**
 * Checks whether the owning queue is full. Pedestrians arriving at a full queue go through {@code outT}; the others are
 * registered in the queue and go through {@code outF}.
 */
final class PedCmdQueueSelectOutput extends SelectOutput {

  private boolean isFull(Ped ped) {
    // Only an exact match of size and capacity counts as full.
    if (queue.size() == queue.capacity) {
      return true;
    }
    return false;
  }

  /**
   * Executes onEnter call back of the queue
   */
  private void notifyEnter(Ped ped) {
    queue.onEnter(ped);
  }

  /**
   * Executes onExitCapacityExceeded call back of the queue
   */
  private void notifyExitCapacityExceeded(Ped ped) {
    queue.onExitCapacityExceeded(ped);
  }

  /**
   * Register a pedestrian officially taking into account its size and priority
   */
  private void registerEntry(Ped ped) {
    queue.registerEntry(ped);
  }

  /**
   * Returns {@code true} if the queue is full.
   *
   * @param ent pedestrian for evaluation.
   * @return {@code true} to go through {@code outT}.
   */
  @Override
  public final boolean condition(Entity ent)  {
  Ped ped = (Ped) ent;
    // The check runs before registration, so the arriving pedestrian is not yet counted in size().
    return queue.size() == queue.capacity;
  }

  /**
   * Call-back which is invoked once pedestrian arrives, before the capacity check.
   *
   * @param ent pedestrian who has arrived
   */
  @Override
  public final void onEnter(Entity ent)  {
  Ped ped = (Ped) ent;
    // The queue's onEnter runs for everyone who arrives, full queue or not.
    queue.onEnter(ped);
  }

  /**
   * Call-back which is invoked when pedestrian leaves through {@code outF}; registers him in the queue.
   *
   * @param ent pedestrian who is registered in the queue.
   */
  @Override
  public final void onExitFalse(Entity ent) {
  Ped ped = (Ped) ent;
    // Registration happens only on the way out through outF, so size() grows only after the check
    // has passed.
    queue.registerEntry(ped);
  }

  /**
   * Call-back which is invoked when pedestrian leaves through {@code outT} because the queue is full.
   *
   * @param ent pedestrian who could not enter the queue.
   */
  @Override
  public final void onExitTrue(Entity ent)
  {
  Ped ped = (Ped) ent;
    // Only pedestrians turned away as over capacity reach this callback; they are never
    // registered.
    queue.onExitCapacityExceeded(ped);
  }

  @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430317459397543L;

  PedCmdQueueSelectOutput(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    super(engine_xjal, owner_xjal, null);
    this.queue = queue;
  }

  private PedCmdQueue queue;

}
