/*
 * Supplies the routing conditions of a five-output select block from PedServices. condition0
 * through condition3 each cast the entity to Ped and return the matching
 * PedServices.checkConditionN result. The exit-1 callback forwards pedestrians to
 * PedServices.handleExit1. The block itself holds no routing logic, so each answer depends only on
 * what PedServices decides for that pedestrian and this block.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput5;

final class PedSelectOutput5Block extends SelectOutput5 {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386630547212088L;
   private PedServices services;

   PedSelectOutput5Block(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
      this.services = services;
   }

   private boolean checkCondition0(Ped ped) {
      return PedServices.checkCondition0(this.services, this, ped);
   }

   private boolean checkCondition1(Ped ped) {
      return PedServices.checkCondition1(this.services, this, ped);
   }

   private void handleExit1(Ped ped) {
      PedServices.handleExit1(this.services, this, ped);
   }

   private boolean checkCondition2(Ped ped) {
      return PedServices.checkCondition2(this.services, this, ped);
   }

   private boolean checkCondition3(Ped ped) {
      return PedServices.checkCondition3(this.services, this, ped);
   }

   /**
    * Only exit 1 has a callback here; pedestrians leaving by any other output are not reported to
    * PedServices by this block.
    */
   public final void onExit1(Entity entity) {
      Ped ped = (Ped)entity;
      PedServices.handleExit1(this.services, this, ped);
   }

   /**
    * The conditions are declared in reverse numeric order, but each one calls only its
    * same-numbered PedServices check, so the order of declaration has no effect.
    */
   public final boolean condition3(Entity entity) {
      Ped ped = (Ped)entity;
      return PedServices.checkCondition3(this.services, this, ped);
   }

   public final boolean condition2(Entity entity) {
      Ped ped = (Ped)entity;
      return PedServices.checkCondition2(this.services, this, ped);
   }

   public final boolean condition1(Entity entity) {
      Ped ped = (Ped)entity;
      return PedServices.checkCondition1(this.services, this, ped);
   }

   public final boolean condition0(Entity entity) {
      // A non-Ped entity makes each of these casts throw before any PedServices check runs.
      Ped ped = (Ped)entity;
      return PedServices.checkCondition0(this.services, this, ped);
   }
}
