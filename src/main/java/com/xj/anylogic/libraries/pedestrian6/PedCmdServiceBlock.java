/*
 * Adapts a pedestrian service block to PedServices the same way as the queue adapter. The
 * value-returning hooks (service time, recovery time, straight direction, reach tolerance) and the
 * event hooks all delegate to static PedServices methods, passing this block and its
 * construction-time index. The block holds no logic of its own, so every value it returns is
 * whatever PedServices computes for that pedestrian and index.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class PedCmdServiceBlock extends PedCmdService {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386625983547245L;
   private PedServices services;
   /**
    * Tells PedServices which service block is calling, since one services object can serve several
    * blocks of this kind.
    */
   private final int index;

   PedCmdServiceBlock(PedServices services, Engine engine, Agent agent, AgentList list, int index) {
      super(engine, agent, list);
      this.services = services;
      this.index = index;
   }

   /**
    * The duration is not computed here; each call asks PedServices anew, so it can differ per
    * pedestrian and per index.
    */
   @Override
   public final double service(Ped ped) {
      return PedServices.serviceTime(this.services, this, ped, this.index);
   }

   @Override
   public final double recoveryTime(Ped ped) {
      return PedServices.serviceRecovery(this.services, this, ped, this.index);
   }

   @Override
   public final void onEnter(Ped ped) {
      PedServices.serviceEnter(this.services, this, ped, this.index);
   }

   @Override
   public final void onBeginService(Ped ped) {
      PedServices.serviceBeginService(this.services, this, ped, this.index);
   }

   @Override
   public final void onEndService(Ped ped) {
      PedServices.serviceEndService(this.services, this, ped, this.index);
   }

   @Override
   public final void onExit(Ped ped) {
      PedServices.serviceExit(this.services, this, ped, this.index);
   }

   @Override
   public final void onCancel(Ped ped) {
      PedServices.serviceCancel(this.services, this, ped, this.index);
   }

   /**
    * The idle notification carries no pedestrian, so only the services object, this block and the
    * index are passed on.
    */
   @Override
   public final void onBecomeIdle() {
      PedServices.serviceBecomeIdle(this.services, this, this.index);
   }

   /**
    * Both this answer and the reach tolerance below come from PedServices per pedestrian, so two
    * pedestrians at the same block can get different values.
    */
   @Override
   public final boolean straightDirection(Ped ped) {
      return PedServices.serviceStraight(this.services, this, ped, this.index);
   }

   @Override
   public final double serviceReachTolerance(Ped ped) {
      return PedServices.serviceReachTolerance(this.services, this, ped, this.index);
   }
}
