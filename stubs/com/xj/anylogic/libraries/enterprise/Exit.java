// Stand-in for the host engine's process-flow library: the block through which entities leave a
// flow. Each entity arriving at in is pulled at once and handed to onExit, which forwards it.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class Exit<T extends Entity> extends Agent {
	private static final long serialVersionUID = 1L;

	public InPort<T> in = new PullingInPort<T>(this) {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			onExit((T) entity);
		}
	};

	public Exit(Engine engine, Agent owner, AgentList<? extends Exit> population) {
		super(engine, owner, population);
	}

	/** Called for each entity leaving the flow here. */
	public void onExit(T entity) {
	}
}
