/*
 * Supplies the walking step of the ground-change loop. It sends each pedestrian to the screen
 * pixel its owning PedChangeGround stored for it, with a fixed arrival tolerance.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

final class GroundGoTo extends PedCmdGoTo<Ped> {
	@Override
	public final Shape destination(Ped agent) {
		// The target is the ShapePixel that GroundHold put in the owner's pixels map when the
		// pedestrian entered.
		Ped ped = agent;
		PedChangeGround ch = owner;
		return (Shape) ch.pixels.get(ped);
	}
	@Override
	public final double targetReachTolerance(Ped agent) {
		// The value is in model length units; GroundSelectOutput checks the distance to the pixel
		// against this same value.
		return 0.25;
	}
	GroundGoTo(PedChangeGround owner, Engine parent, Agent ownerAgent,
			AgentList<?> population) {
		super(parent, ownerAgent, null);
		this.owner = owner;
	}
	private PedChangeGround owner;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9078648027653864357L;
}
