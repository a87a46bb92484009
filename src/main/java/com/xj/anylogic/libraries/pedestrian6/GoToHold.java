/*
 * Entry hold of PedGoTo: its entry action passes each arriving pedestrian to the block's enterPed,
 * which sets up the pedestrian's route, group route and position tracker before it moves on to the
 * movement command.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;

final class GoToHold
    extends Hold {

  @AnyLogicInternalCodegenAPI
  private static final long serialVersionUID = -6870054630930348975L;

  private PedGoTo pedGoTo;

  GoToHold(PedGoTo pedGoTo, Engine e, Agent o, AgentList p) {
    super(e, o, null);
    this.pedGoTo = pedGoTo;
  }

  private void enterPedHold(Ped ped){
    this.pedGoTo.enterPed(ped);
  }

  public final void onEnter(Entity ped_){
    Ped ped = (Ped)ped_;
    this.pedGoTo.enterPed(ped);
  }

}
