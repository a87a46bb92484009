/*
 * Defines the Entity sink that PedSink builds as its internal sink. The constructor hands the
 * engine and owning agent to Sink and passes null where the population would go.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Sink;

final class EntitySink extends Sink<Entity> {

	@AnyLogicInternalCodegenAPI
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 2891488799647935877L;

	private PedSink owner;
	
	EntitySink(PedSink owner, Engine engine, Agent owner_, AgentList<? extends Sink<?>> populationOfOwner) {
		
		super(engine, owner_, null);
	}
}
