// Stand-in for the host engine's process-flow library: the block that blocks or lets entities
// through. While not blocked it pulls every entity available at in: onEnter(entity) -> out. While
// blocked the entities wait where they are (in the upstream push port or pull block).
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class Hold<T extends Entity> extends Agent {
	private static final long serialVersionUID = 1L;

	public InPort<T> in = new PullingInPort<T>(this) {
		private static final long serialVersionUID = 1L;

		/** onEnter or the downstream blocks may block the hold while it pulls. */
		@Override
		boolean canPull() {
			return !blocked;
		}

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			onEnter((T) entity);
			out.take(entity);
		}
	};
	public OutPortPush<T> out = new OutPortPush<T>(this);

	/** Parameters; the library only ever sets them to the defaults below (manual blocking). */
	public int mode;
	public int nEntitiesForSelfBlock;
	public boolean initiallyBlocked;

	private boolean blocked;

	public Hold(Engine engine, Agent owner, AgentList<? extends Hold> population) {
		super(engine, owner, population);
	}

	public int _mode_DefaultValue_xjal() {
		return 0;
	}

	public int _nEntitiesForSelfBlock_DefaultValue_xjal() {
		return 1;
	}

	public boolean _initiallyBlocked_DefaultValue_xjal() {
		return false;
	}

	@Override
	public void create() {
		super.create();
		blocked = initiallyBlocked;
	}

	/** Called for each entity let through, before it leaves through out. */
	public void onEnter(T entity) {
	}

	public boolean isBlocked() {
		return blocked;
	}

	/** Blocking takes effect before the next entity; unblocking lets the waiting ones through at once. */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
		if (!blocked) {
			((PullingInPort<T>) in).pull();
		}
	}
}
