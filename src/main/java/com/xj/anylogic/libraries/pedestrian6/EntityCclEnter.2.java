package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;

@AnyLogicInternalCodegenAPI final class EntityCclEnter extends Enter
{
  private PedWait wait;
  @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6881356066201881279L;

  EntityCclEnter(PedWait wait, Engine _xjal_engine, Agent _xjal_agentOwner, AgentList<? extends Enter> _xjal_populationOwner)
  {
    super(_xjal_engine, _xjal_agentOwner, null);
    this.wait = wait;
  }

  @AnyLogicInternalCodegenAPI
  private void cancelPed(Ped ped)
  {
    wait.abortPed(ped);
  }

  /**
   * Releases the ped's wait spot and runs onCancel before the ped leaves through out, which
   * PedWait maps to its ccl port.
   */
  @AnyLogicInternalCodegenAPI
  public final void onEnter(Entity entity)
  {
    wait.abortPed((Ped)entity);
  }

}
