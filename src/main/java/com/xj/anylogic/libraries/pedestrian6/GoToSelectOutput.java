/*
 * Completion check after each movement leg of PedGoTo: a pedestrian takes the true side when its
 * route index sits on the final shape, and that exit calls removeRoute to run onExit and drop its
 * route, group share and tracker. The block wires the false side back into the movement command
 * for the next leg.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

final class GoToSelectOutput
    extends SelectOutput {

  @AnyLogicInternalCodegenAPI
  private static final long serialVersionUID = -6870054630931595259L;

  private PedGoTo pedGoTo;

  GoToSelectOutput(PedGoTo pedGoTo, Engine e, Agent o, AgentList p) {
    super(e, o, null);
    this.pedGoTo = pedGoTo;
  }

  private boolean checkCondition(Ped ped){
    return this.pedGoTo.hasReachedLastTarget(ped);
  }

  private void exitPed(Ped ped){
    this.pedGoTo.removeRoute(ped);
  }

  public final boolean condition(Entity ped_){
    Ped ped = (Ped)ped_;
    return this.pedGoTo.hasReachedLastTarget(ped);
  }

  public final void onExitTrue(Entity ped_){
    Ped ped = (Ped)ped_;
    this.pedGoTo.removeRoute(ped);
  }

}
