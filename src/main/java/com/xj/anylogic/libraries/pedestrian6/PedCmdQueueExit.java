package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Exit;

/**
 * Takes pedestrians who are no longer registered in the queue out of its internal flow.
 */
final class PedCmdQueueExit extends Exit<Entity> {

  @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430295646183394L;

  PedCmdQueueExit(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    // Only pedestrians that isfetched found unregistered arrive here.
    super(engine_xjal, owner_xjal, null);
  }

  private PedCmdQueue queue;

}
