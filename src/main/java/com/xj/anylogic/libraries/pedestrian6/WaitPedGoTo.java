/*
 * A PedGoTo subclass that PedWait uses to walk pedestrians to their wait spot. It asks the owning
 * block's resolveShape for each target, which also records the pedestrian's shape. It reports
 * entry to enterPed and cancellation to cancelPed. The superclass receives the engine and owner
 * and no population.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

@AnyLogicInternalCodegenAPI final class WaitPedGoTo extends PedGoTo
{
  private PedWait wait;
  @AnyLogicInternalCodegenAPI private static final long serialVersionUID = -6881356087419805371L;

  WaitPedGoTo(PedWait wait, Engine _xjal_engine, Agent _xjal_agentOwner, AgentList<? extends PedGoTo> _xjal_populationOwner)
  {
    super(_xjal_engine, _xjal_agentOwner, null);
    this.wait = wait;
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public final Shape target(Ped ped)
  {
    return wait.resolveShape(ped);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public final void onEnter(Ped ped)
  {
    wait.enterPed(ped);
  }

  @AnyLogicInternalCodegenAPI
  @Override
  public final void onCancel(Ped ped)
  {
    wait.cancelPed(ped);
  }

}
