/*
 * Supplies the pause in the ground-change loop, taken after each walk before the pedestrian is
 * checked again.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class GroundWait extends PedCmdWait {
	@Override
	public final double delay(Ped agent) {
		// The delay is half of what owner.second() returns.
		return 0.5 * owner.second();
	}
	GroundWait(PedChangeGround owner, Engine parent, Agent ownerAgent,
			AgentList<?> population) {
		super(parent, ownerAgent, null);
		this.owner = owner;
	}
	private PedChangeGround owner;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9078648009718149106L;
}
