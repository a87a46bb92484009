/*
 * A PedCmdWait subclass that PedWait uses as its inner wait stage. It passes each arrival to the
 * owning block's handlePedEnter and each cancellation to handlePedCancel. The superclass receives
 * the engine and owner and no population.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

@AnyLogicInternalCodegenAPI final class WaitPedCmdWait extends PedCmdWait
{
  private PedWait wait;
  @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6881356071653428991L;

  WaitPedCmdWait(PedWait wait, Engine _xjal_engine, Agent _xjal_agentOwner, AgentList<? extends PedCmdWait> _xjal_populationOwner)
  {
    super(_xjal_engine, _xjal_agentOwner, null);
    this.wait = wait;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public final void onEnter(Ped ped)
  {
    wait.handlePedEnter(ped);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public final void onCancel(Ped ped)
  {
    wait.handlePedCancel(ped);
  }

}
