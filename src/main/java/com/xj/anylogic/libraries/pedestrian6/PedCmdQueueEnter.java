/*
 * Entry block that PedCmdQueue creates as its enter member. Pedestrians passed to the queue's take
 * method arrive here, and its out port is connected to the queue's capacity check, where they are
 * either registered or sent to over.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;

/**
 * Entry block through which pedestrians passed to {@link PedCmdQueue#take} enter the queue.
 */
final class PedCmdQueueEnter extends Enter {

    @AnyLogicInternalCodegenAPI private final static long serialVersionUID = 47430311751207666L;

    PedCmdQueueEnter(PedCmdQueue queue, Engine engine_xjal, Agent owner_xjal, AgentList parent_xjal) {
    super(engine_xjal, owner_xjal, null);
  }

  private PedCmdQueue queue;

}
