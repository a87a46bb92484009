/*
 * An enterprise Enter block that PedWait creates as blockedGroupPedsIn, so that group members can
 * be injected straight into the waiting stage. The superclass receives the engine and agent owner
 * and no population.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;

@AnyLogicInternalCodegenAPI final class BlockedGroupEnter extends Enter
{
  private PedWait wait;
  @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6881356070228335611L;

  BlockedGroupEnter(PedWait wait, Engine _xjal_engine, Agent _xjal_agentOwner, AgentList<? extends Enter> _xjal_populationOwner)
  {
    super(_xjal_engine, _xjal_agentOwner, null);
  }

}
