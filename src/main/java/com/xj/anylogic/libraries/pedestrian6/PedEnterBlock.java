/*
 * Connects an Enter block to PedServices. When an entity arrives, onEnter narrows it to Ped and
 * hands it, together with this block, to PedServices.handleEnterBlock. No index is kept, so
 * PedServices can tell the caller apart only by the block reference.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;

final class PedEnterBlock extends Enter {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386630614062952L;
   private PedServices services;

   PedEnterBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private void handleEnter(Ped ped) {
      PedServices.handleEnterBlock(this.services, this, ped);
   }

   public final void onEnter(Entity entity) {
      // The cast throws ClassCastException if an entity that is not a Ped reaches this block.
      Ped ped = (Ped)entity;
      PedServices.handleEnterBlock(this.services, this, ped);
   }
}
