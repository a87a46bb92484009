// Stand-in for the host engine's process-flow library: the block that disposes of entities.
// Each entity arriving at in is pulled at once (in.count() counts them) and asked to check its
// disposal.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class Sink<T extends Entity> extends Agent {
	private static final long serialVersionUID = 1L;

	public InPort<T> in = new PullingInPort<T>(this) {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			entity.checkDisposal(Sink.this);
		}
	};

	public Sink(Engine engine, Agent owner, AgentList<? extends Sink> population) {
		super(engine, owner, population);
	}
}
