/*
 * Connects an Exit block to PedServices through its late handler. Each departing entity is
 * narrowed to Ped and passed, with this block, to PedServices.handleExitLate. PedServices gets no
 * index, so it can tell this exit apart only by the block reference.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Exit;

final class PedExitLateBlock extends Exit {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386609125851772L;
   private PedServices services;

   PedExitLateBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private void handleExit(Ped ped) {
      PedServices.handleExitLate(this.services, this, ped);
   }

   public final void onExit(Entity entity) {
      // A non-Ped entity fails this cast, and handleExitLate is never reached for it.
      Ped ped = (Ped)entity;
      PedServices.handleExitLate(this.services, this, ped);
   }
}
