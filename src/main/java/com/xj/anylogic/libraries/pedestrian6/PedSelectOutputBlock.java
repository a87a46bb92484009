/*
 * Lets PedServices make a true/false select decision. condition(entity) casts the entity to Ped
 * and returns PedServices.checkSelectOutputCondition for it and this block. No exit callbacks are
 * overridden, so PedServices is asked only for the decision and is not told which way the
 * pedestrian went.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

final class PedSelectOutputBlock extends SelectOutput {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386630597301037L;
   private PedServices services;

   PedSelectOutputBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private boolean checkCondition(Ped ped) {
      return PedServices.checkSelectOutputCondition(this.services, this, ped);
   }

   public final boolean condition(Entity entity) {
      // Entities that are not Ped fail this cast, so only pedestrians may reach this block.
      Ped ped = (Ped)entity;
      return PedServices.checkSelectOutputCondition(this.services, this, ped);
   }
}
