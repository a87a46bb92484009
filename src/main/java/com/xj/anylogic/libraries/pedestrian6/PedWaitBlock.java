/*
 * Backs a pedestrian wait block with PedServices. area(ped) returns the PedArea that
 * PedServices.waitArea picks for each pedestrian. The enter, exit and cancel hooks forward the
 * pedestrian and this block to the matching PedServices handlers, so all wait behaviour is defined
 * there.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class PedWaitBlock extends PedWait {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386630533513789L;
   private PedServices services;

   PedWaitBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   /**
    * The area is asked for per call and per pedestrian, so different pedestrians can wait in
    * different areas.
    */
   @Override
   public final PedArea area(Ped ped) {
      return PedServices.waitArea(this.services, this, ped);
   }

   @Override
   public final void onEnter(Ped ped) {
      PedServices.waitEnter(this.services, this, ped);
   }

   @Override
   public final void onExit(Ped ped) {
      PedServices.waitExit(this.services, this, ped);
   }

   @Override
   public final void onCancel(Ped ped) {
      PedServices.waitCancel(this.services, this, ped);
   }
}
