// Stand-in for the host engine's process-flow library: a push output port. An entity taken here
// waits in the port until a connected input port pulls it (at once when the receiving block can
// accept it, later when it cannot, e.g. a blocked Hold).
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Port;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class OutPortPush<T> extends Port<T, T> {
	private static final long serialVersionUID = 1L;

	/** Orders entities waiting in different ports by the time they were taken. */
	private static long nextOrder;

	/** Entities waiting in this port, oldest first. */
	private final ArrayDeque<Waiting> pending = new ArrayDeque<>();
	private int count;

	public OutPortPush(Agent owner) {
		super(owner);
	}

	/**
	 * Sends the entity out: it waits here and the connected input ports are told; a receiver that
	 * can accept it pulls it before this call returns.
	 */
	public void take(Entity entity) {
		ArrayList<InPort<?>> receivers = new ArrayList<>();
		for (Port<?, ?> port : getFlatLinks()) {
			if (port instanceof InPort) {
				receivers.add((InPort<?>) port);
			}
		}
		if (receivers.isEmpty()) {
			throw getActiveObject().error("The entity cannot leave " + getActiveObject().getFullName() + ": its output port is not connected");
		}
		Waiting entry = new Waiting(entity, nextOrder++);
		pending.addLast(entry);
		for (InPort<?> receiver : receivers) {
			if (!pending.contains(entry)) {
				break;
			}
			receiver.entityIsReady();
		}
	}

	/** Removes the entity if it still waits here; true when it did. */
	public boolean drop(Entity entity) {
		for (Iterator<Waiting> it = pending.iterator(); it.hasNext();) {
			if (it.next().entity == entity) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/** Removes every entity waiting here, adding them, oldest first, to the collection if there is one. */
	public void dropAll(Collection<Entity> dropped) {
		while (!pending.isEmpty()) {
			Entity entity = pending.pollFirst().entity;
			if (dropped != null) {
				dropped.add(entity);
			}
		}
	}

	/** Number of entities that have left this port. */
	public int count() {
		return count;
	}

	public void register() {
	}

	public void unregister() {
	}

	/** Take order of the oldest waiting entity, or -1 when none waits. */
	long firstOrder() {
		return pending.isEmpty() ? -1 : pending.peekFirst().order;
	}

	/** Hands the oldest waiting entity to a pulling input port. */
	Entity removeFirst() {
		Waiting entry = pending.pollFirst();
		if (entry == null) {
			return null;
		}
		count++;
		return entry.entity;
	}

	/** An entity waiting in the port and its take order. */
	private static final class Waiting implements Serializable {
		private static final long serialVersionUID = 1L;
		final Entity entity;
		final long order;

		Waiting(Entity entity, long order) {
			this.entity = entity;
			this.order = order;
		}
	}
}
