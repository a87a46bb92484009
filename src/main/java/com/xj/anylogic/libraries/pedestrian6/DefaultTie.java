/*
 * Concrete default tie settings that PedConfiguration builds for itself as an embedded child; its
 * constructor passes only the engine and owner to PedTie and gives a null population.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class DefaultTie extends PedTie {
	
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -8502785960894339240L;
	private PedConfiguration configuration;
	
	DefaultTie(PedConfiguration configuration, Engine engine, Agent owner, AgentList population) {
		super(engine,owner,null);
	}
}
