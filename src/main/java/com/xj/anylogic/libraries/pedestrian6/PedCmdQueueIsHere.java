package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

/**
 * Checks whether a pedestrian is already waiting in the queue. Pedestrians who are not yet waiting go through
 * {@code outT} to be walked to the queue; those already waiting go through {@code outF} to have their position
 * adjusted.
 */
final class PedCmdQueueIsHere extends SelectOutput {

  private boolean isNotWaiting(Ped ped) {
    if (queue.waiting.contains(ped)) {
      return false;
    }
    return true;
  }

  /**
   * Returns {@code true} if the pedestrian is not yet waiting in the queue.
   *
   * @param ent a pedestrian who has arrived
   * @return {@code true} if the pedestrian should go through {@code outT}, {@code false} if through {@code outF}
   */
  @Override
  public final boolean condition(Entity ent)  {
  Ped ped = (Ped) ent;
    // True while the pedestrian is not in waiting yet; he is then walked to the queue by pedGoTo.
    if (queue.waiting.contains(ped)) {
      return false;
    }
    return true;
  }

  @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430294622505655L;

  PedCmdQueueIsHere(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    super(engine_xjal, owner_xjal, null);
    this.queue = queue;
  }

  private PedCmdQueue queue;

}
