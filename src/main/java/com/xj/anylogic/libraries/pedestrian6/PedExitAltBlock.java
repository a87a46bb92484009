/*
 * Connects an Exit block to PedServices through its alternate handler. Each entity leaving is
 * narrowed to Ped and passed, with this block, to PedServices.handleExitAlt. With no index stored,
 * the block reference alone tells PedServices which exit was used.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Exit;

final class PedExitAltBlock extends Exit {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386625983547245L;
   private PedServices services;

   PedExitAltBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private void handleExit(Ped ped) {
      PedServices.handleExitAlt(this.services, this, ped);
   }

   public final void onExit(Entity entity) {
      // An entity that is not a Ped makes this cast throw before PedServices is ever called.
      Ped ped = (Ped)entity;
      PedServices.handleExitAlt(this.services, this, ped);
   }
}
