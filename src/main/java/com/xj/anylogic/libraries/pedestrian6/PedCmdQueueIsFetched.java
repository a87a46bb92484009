package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

/**
 * Checks whether a pedestrian is still registered in the queue. Pedestrians who are no longer registered go through
 * {@code outT}, the others through {@code outF}.
 */
final class PedCmdQueueIsFetched extends SelectOutput {

  private boolean isNotRegistered(Ped ped) {
    if (queue.entries.containsKey(ped)) {
      return false;
    }
    return true;
  }

  /**
   * Returns {@code true} if the pedestrian is no longer registered in the queue.
   *
   * @param ent a pedestrian who has arrived
   * @return {@code true} if the pedestrian should go through {@code outT}, {@code false} if through {@code outF}
   */
  @Override
  public final boolean condition(Entity ent)  {
  Ped ped = (Ped) ent;
    // True when the pedestrian is no longer registered, for example after a fetch or a cancel.
    // Such pedestrians go through outT to exit.
    if (queue.entries.containsKey(ped)) {
      return false;
    }
    return true;
  }

  @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430295646198691L;

  PedCmdQueueIsFetched(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    super(engine_xjal, owner_xjal, null);
    this.queue = queue;
  }

  private PedCmdQueue queue;

}
