package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

/**
 * Holds a pedestrian at his position in the queue until he is fetched.
 */
final class PedCmdQueueCurveWait extends PedCmdWait {

  /**
   * Schedules the release of the pedestrian if he is first in the queue.
   *
   * @param ped pedestrian who started waiting
   */
  @Override
  public final void onEnter(Ped ped)  {
    // Only the head of the queue gets a release, with zero delay. The others just wait here until
    // cancelled or fetched.
    if (!queue.waiting.isEmpty() && ped.equals(queue.waiting.get(0))) {
      queue.create_SchedPedRelease(0, ped);
    }
  }

    @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430316315713266L;


  PedCmdQueueCurveWait(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    super(engine_xjal, owner_xjal, null);
    this.queue = queue;
  }

  private PedCmdQueue queue;

}
