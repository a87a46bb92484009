/*
 * Connects an Exit block to PedServices. Every entity passing through onExit is cast to Ped and
 * handed, together with this block, to PedServices.handleExitBlock. The block stores no index, so
 * the block reference is the only caller identity PedServices receives.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Exit;

final class PedExitBlock extends Exit {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386630617400953L;
   private PedServices services;

   PedExitBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private void handleExit(Ped ped) {
      PedServices.handleExitBlock(this.services, this, ped);
   }

   public final void onExit(Entity entity) {
      // The cast throws ClassCastException for any entity that is not a Ped, so only pedestrians
      // may be routed here.
      Ped ped = (Ped)entity;
      PedServices.handleExitBlock(this.services, this, ped);
   }
}
