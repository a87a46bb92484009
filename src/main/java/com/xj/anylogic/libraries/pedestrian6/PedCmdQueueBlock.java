/*
 * Adapts a pedestrian queue block to a shared PedServices object. Each of its four lifecycle
 * callbacks forwards to a static PedServices method, passing the services instance, this block and
 * the index fixed at construction, so one PedServices can back several queue blocks and tell them
 * apart by index.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class PedCmdQueueBlock extends PedCmdQueue {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386625983547241L;
   private PedServices services;
   /**
    * Identifies this block to PedServices on every callback; being final, it never changes over
    * the block's life.
    */
   private final int index;

   PedCmdQueueBlock(PedServices services, Engine engine, Agent agent, AgentList list, int index) {
      super(engine, agent, list);
      this.services = services;
      this.index = index;
   }

   @Override
   public final void onEnter(Ped ped) {
      PedServices.onQueueEnter(this.services, this, ped, this.index);
   }

   @Override
   public final void onExit(Ped ped) {
      PedServices.onQueueExit(this.services, this, ped, this.index);
   }

   @Override
   public final void onAtExit(Ped ped) {
      PedServices.onQueueAtExit(this.services, this, ped, this.index);
   }

   @Override
   public final void onCancel(Ped ped) {
      PedServices.onQueueCancel(this.services, this, ped, this.index);
   }
}
