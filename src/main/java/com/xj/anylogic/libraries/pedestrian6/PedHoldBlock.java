/*
 * Creates a Hold block over generic entities from the given engine and agent. Unlike the other
 * adapters in this package, it overrides no callbacks, so its behaviour is entirely that of the
 * Hold base class.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;

final class PedHoldBlock extends Hold<Entity> {
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = 3029386625983563388L;
   // Never assigned by the constructor.
   private PedServices services;

   PedHoldBlock(PedServices services, Engine engine, Agent agent, AgentList list) {
      super(engine, agent, null);
   }
}
