/*
 * Concrete default ground that PedConfiguration builds for itself as an embedded child; its
 * constructor passes only the engine and owner to PedGround and gives a null population.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class DefaultGround extends PedGround {
	
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -8502785962254604472L;
	private PedConfiguration configuration;
	
	DefaultGround(PedConfiguration configuration, Engine engine, Agent owner, AgentList population) {
		super(engine,owner,null);
	}
}
