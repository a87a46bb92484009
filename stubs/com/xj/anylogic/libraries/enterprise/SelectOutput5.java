// Stand-in for the host engine's process-flow library: the five-way branch. Each entity arriving
// at in is pulled at once and leaves through out0..out3 for the first of condition0..condition3
// that is true, else through outD.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

public class SelectOutput5<T extends Entity> extends Agent {
	private static final long serialVersionUID = 1L;

	public InPort<T> in = new PullingInPort<T>(this) {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings("unchecked")
		void accept(Entity entity) {
			T e = (T) entity;
			if (useConditions && condition0(e)) {
				out0.take(e);
			} else if (useConditions && condition1(e)) {
				onExit1(e);
				out1.take(e);
			} else if (useConditions && condition2(e)) {
				out2.take(e);
			} else if (useConditions && condition3(e)) {
				out3.take(e);
			} else {
				outD.take(e);
			}
		}
	};
	public OutPortPush<T> out0 = new OutPortPush<T>(this);
	public OutPortPush<T> out1 = new OutPortPush<T>(this);
	public OutPortPush<T> out2 = new OutPortPush<T>(this);
	public OutPortPush<T> out3 = new OutPortPush<T>(this);
	public OutPortPush<T> outD = new OutPortPush<T>(this);

	/**
	 * Parameter: true routes by the conditions (the library always sets it). The stand-in has no
	 * other routing, so without it every entity leaves through outD.
	 */
	public boolean useConditions;

	public SelectOutput5(Engine engine, Agent owner, AgentList<? extends SelectOutput5> population) {
		super(engine, owner, population);
	}

	public boolean condition0(T entity) {
		return false;
	}

	public boolean condition1(T entity) {
		return false;
	}

	public boolean condition2(T entity) {
		return false;
	}

	public boolean condition3(T entity) {
		return false;
	}

	/** Called for an entity leaving through out1, before it leaves. */
	public void onExit1(T entity) {
	}
}
