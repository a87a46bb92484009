// Stand-in for the host engine's process-flow library: an input port. It pulls entities from the
// connected output ports: the oldest one waiting in a push port first, else from a ready pull port.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Port;

public class InPort<T> extends Port<T, T> {
	private static final long serialVersionUID = 1L;

	private int count;

	public InPort(Agent owner) {
		super(owner);
	}

	/** True when a connected output port has an entity for this port. */
	public boolean isEntityReady() {
		for (Port<?, ?> port : getFlatLinks()) {
			if (port instanceof OutPortPush ? ((OutPortPush<?>) port).firstOrder() >= 0
					: port instanceof OutPort && ((OutPort<?>) port).ready) {
				return true;
			}
		}
		return false;
	}

	/** Pulls the next entity, or returns null when none is there. */
	public Entity getEntity() {
		OutPortPush<?> oldest = null;
		for (Port<?, ?> port : getFlatLinks()) {
			if (port instanceof OutPortPush) {
				long order = ((OutPortPush<?>) port).firstOrder();
				if (order >= 0 && (oldest == null || order < oldest.firstOrder())) {
					oldest = (OutPortPush<?>) port;
				}
			}
		}
		Entity entity = null;
		if (oldest != null) {
			entity = oldest.removeFirst();
		} else {
			for (Port<?, ?> port : getFlatLinks()) {
				if (port instanceof OutPort && ((OutPort<?>) port).ready
						&& (entity = ((OutPort<?>) port).getEntity()) != null) {
					break;
				}
			}
		}
		if (entity != null) {
			count++;
		}
		return entity;
	}

	/**
	 * Called when a connected output port has an entity. The owning agent is told through
	 * onChange(), where a block re-tests the condition that watches this port.
	 */
	protected void entityIsReady() {
		Agent owner = getActiveObject();
		if (owner != null) {
			owner.onChange();
		}
	}

	/** Number of entities pulled through this port. */
	public int count() {
		return count;
	}

	public void register() {
	}

	public void unregister() {
	}
}
