/*
 * Records where each entering pedestrian stands. The ground-change loop later walks back to that
 * point and measures against it.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;

final class GroundHold extends Hold {
	/**
	 * Stores the position in screen length, so readers convert it back with toModelLength. A
	 * second entry for the same pedestrian replaces the first.
	 */
	private void registerPed(Ped agent) {
		Ped ped = agent;
		PedChangeGround ch = owner;
		ShapePixel p = new ShapePixel();
		p.setX(ch.toScreenLength(ped.posX));
		p.setY(ch.toScreenLength(ped.posY));
		ch.pixels.put(ped, p);
	}
	@Override
	public final void onEnter(Entity entity) {
		Ped ped = (Ped) entity;
		registerPed(ped);
	}
	GroundHold(PedChangeGround owner, Engine parent, Agent ownerAgent,
			AgentList<?> population) {
		super(parent, ownerAgent, null);
		this.owner = owner;
	}
	private PedChangeGround owner;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9078648027654123445L;
}
