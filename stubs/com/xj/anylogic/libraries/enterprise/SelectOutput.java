// Stand-in for the host engine's process-flow library: the two-way branch. Each entity arriving at
// in is pulled at once: onEnter -> condition -> onExitTrue/onExitFalse -> outT/outF.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class SelectOutput<T extends Entity> extends Agent {
	private static final long serialVersionUID = 1L;

	public InPort<T> in = new PullingInPort<T>(this) {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			T e = (T) entity;
			onEnter(e);
			if (condition(e)) {
				onExitTrue(e);
				outT.take(e);
			} else {
				onExitFalse(e);
				outF.take(e);
			}
		}
	};
	public OutPortPush<T> outT = new OutPortPush<T>(this);
	public OutPortPush<T> outF = new OutPortPush<T>(this);

	/** Parameter; the library always sets it false (the branch follows condition()). */
	public boolean conditionIsProbabilistic;

	public SelectOutput(Engine engine, Agent owner, AgentList<? extends SelectOutput> population) {
		super(engine, owner, population);
	}

	/** True sends the entity to outT, false to outF. */
	public boolean condition(T entity) {
		return true;
	}

	public void onEnter(T entity) {
	}

	public void onExitTrue(T entity) {
	}

	public void onExitFalse(T entity) {
	}
}
