// Stand-in for the host engine's process-flow library: the block that lets entities created
// elsewhere into a flow. take(entity) -> onEnter(entity) -> out, at the same model time.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class Enter<T extends Entity> extends Agent {
	private static final long serialVersionUID = 1L;

	public OutPortPush<T> out = new OutPortPush<T>(this);

	public Enter(Engine engine, Agent owner, AgentList<? extends Enter> population) {
		super(engine, owner, population);
	}

	/** Puts the entity into the flow: onEnter, then out. */
	@SuppressWarnings("unchecked")
	public void take(Entity entity) {
		onEnter((T) entity);
		out.take(entity);
	}

	/** Called when an entity is taken, before it leaves through out. */
	public void onEnter(T entity) {
	}
}
