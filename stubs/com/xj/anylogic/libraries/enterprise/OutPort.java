// Stand-in for the host engine's process-flow library: a pull output port. The owning block says
// when it has an entity (entityIsReady); a connected input port then pulls it through getEntity(),
// which the block overrides and which keeps count and ready up to date.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Port;

public class OutPort<T> extends Port<T, T> {
	private static final long serialVersionUID = 1L;

	/** Entities pulled from this port; kept by getEntity(). */
	protected int count;
	/** True while an entity can be pulled from this port. */
	protected boolean ready;

	public OutPort(Agent owner) {
		super(owner);
	}

	/** Gives the next entity to a pulling input port, or null when there is none. */
	protected Entity getEntity() {
		ready = false;
		return null;
	}

	/** Marks the port ready and tells the connected input ports, which may pull at once. */
	public void entityIsReady() {
		ready = true;
		for (Port<?, ?> port : getFlatLinks()) {
			if (!ready) {
				break;
			}
			if (port instanceof InPort) {
				((InPort<?>) port).entityIsReady();
			}
		}
	}

	public int count() {
		return count;
	}

	public void register() {
	}

	public void unregister() {
	}
}
