package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

/**
 * Walks a pedestrian to his position in the owning {@link PedCmdQueue}.
 */
final class PedCmdQueueGoTo extends PedGoTo {

  private PedCmdQueue queue;

  /**
   * Returns the position of the pedestrian in the owning queue.
   *
   * @param pedestrian a pedestrian who is being commanded
   * @return pedestrian's commanded location.
   */
  @Override
  public final Shape target(Ped pedestrian) {
    // Recomputed on every call, so the target follows the current order of the queue.
    return queue.positionOf(pedestrian);
  }

  @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430294622444515L;

  PedCmdQueueGoTo(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    // The parent population is always passed as null.
    super(engine_xjal, owner_xjal, null);
    this.queue = queue;
  }
}
