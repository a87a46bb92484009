// Stand-in for the host engine's process-flow library: the input port of a block that takes every
// entity as soon as it is available (Exit, Sink, Hold, SelectOutput, SelectOutput5).
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;

abstract class PullingInPort<T> extends InPort<T> {
	private static final long serialVersionUID = 1L;

	/** True while pull() runs, so an entity arriving meanwhile is taken by the same loop. */
	private boolean pulling;

	PullingInPort(Agent owner) {
		super(owner);
	}

	/** What the block does with each entity it pulls. */
	abstract void accept(Entity entity);

	/** Read again before every pull: a block may stop taking entities from inside accept. */
	boolean canPull() {
		return true;
	}

	@Override
	protected void entityIsReady() {
		pull();
	}

	final void pull() {
		if (pulling) {
			return;
		}
		pulling = true;
		try {
			Entity entity;
			while (canPull() && isEntityReady() && (entity = getEntity()) != null) {
				accept(entity);
			}
		} finally {
			pulling = false;
		}
	}
}
