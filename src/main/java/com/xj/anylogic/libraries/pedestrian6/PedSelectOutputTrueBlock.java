/*
 * Works like the plain select adapter but also reports the true branch. condition asks
 * PedServices.checkSelectCondition for each pedestrian's answer. onExitTrue passes pedestrians
 * leaving by the true exit to PedServices.handleSelectExitTrue. The false exit has no callback, so
 * PedServices learns only of true-branch departures.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

final class PedSelectOutputTrueBlock extends SelectOutput {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386630546097964L;
   private PedServices services;

   PedSelectOutputTrueBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private boolean checkCondition(Ped ped) {
      return PedServices.checkSelectCondition(this.services, this, ped);
   }

   private void handleExitTrue(Ped ped) {
      PedServices.handleSelectExitTrue(this.services, this, ped);
   }

   public final boolean condition(Entity entity) {
      // A non-Ped entity makes this cast throw before PedServices is reached.
      Ped ped = (Ped)entity;
      return PedServices.checkSelectCondition(this.services, this, ped);
   }

   public final void onExitTrue(Entity entity) {
      Ped ped = (Ped)entity;
      PedServices.handleSelectExitTrue(this.services, this, ped);
   }
}
