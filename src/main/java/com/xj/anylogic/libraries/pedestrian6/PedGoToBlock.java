/*
 * Routes a pedestrian go-to block's hooks to PedServices. target(ped) returns whatever Shape
 * PedServices.gotoTarget picks for that pedestrian. The enter, exit and cancel callbacks forward
 * the pedestrian and this block to the matching PedServices handlers. No index is kept, so the
 * block reference is the only caller identity.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

final class PedGoToBlock extends PedGoTo {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386631334630968L;
   private PedServices services;

   PedGoToBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   /**
    * The target is asked for on each call, so pedestrians passing through the same block can be
    * sent to different shapes.
    */
   @Override
   public final Shape target(Ped ped) {
      return PedServices.gotoTarget(this.services, this, ped);
   }

   @Override
   public final void onEnter(Ped ped) {
      PedServices.gotoEnter(this.services, this, ped);
   }

   @Override
   public final void onExit(Ped ped) {
      PedServices.gotoExit(this.services, this, ped);
   }

   @Override
   public final void onCancel(Ped ped) {
      PedServices.gotoCancel(this.services, this, ped);
   }
}
