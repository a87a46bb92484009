/*
 * Adapts PedExit for PedSink: each pedestrian that leaves the exit is forwarded to the owning
 * PedSink's onEnter.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class ExitForwarder extends PedExit {

	@AnyLogicInternalCodegenAPI
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 2891488803943165072L;

	ExitForwarder(PedSink owner, Engine engine, Agent owner_, AgentList<? extends PedExit<?>> populationOfOwner) {
		// No population is handed to PedExit; only the engine and owning agent are passed.
		super(engine, owner_, null);
		this.owner = owner;
	}

	private PedSink owner;

	@Override
	public final void onExit (Ped ped) {
		// This call is the only route by which PedSink.onEnter is reached from the shown code.
		owner.onEnter( ped );
	}
}
