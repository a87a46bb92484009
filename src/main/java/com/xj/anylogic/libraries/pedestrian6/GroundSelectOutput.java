/*
 * Decides whether a pedestrian may switch ground now and performs the switch. It needs two things:
 * the pedestrian must stand within the go-to tolerance of its stored pixel, and no pedestrian in
 * the matching destination grid cell may be too close. Pedestrians that pass go to outT after
 * their ground is changed. The rest go to outF and walk back to the pixel.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

final class GroundSelectOutput extends SelectOutput {
	private boolean checkCanChangeGround(Ped ped) {
		PedChangeGround ch = owner;
		ShapePixel p = (ShapePixel) ch.pixels.get(ped);
		// The pixel is converted back to model length so that it can be compared with posX/posY
		// and the tolerance in the same units.
		if (
				getDistance(ped.posX, ped.posY, ch.toModelLength(p.getX()), ch.toModelLength(p.getY()))
				 > 
				ch.pedCmdGoTo.targetReachTolerance(ped)
				)
				return false;
		
		double ped_r = ped.diameter / 2.0;
		 
		
		PedGround ped_gr = ped.getGround();
		PedGround ped_gr_next = ch.destinationGround(ped);
		GridCell ped_gc_next = 
				ped_gr_next.grid.cellAt(ped.posX, ped.posY);
		// Only pedestrians in the destination cell at the pedestrian's own position are checked.
		// Example: two diameters of 0.5 give radii summing to 0.5 and a limit of 0.5 + 0.125 =
		// 0.625, so a neighbour 0.6 away blocks the move.
		for (Object other : ped_gc_next.pedestrians) {
			Ped p2 = (Ped) other;
			double p2_r = p2.diameter / 2.0;
			if (getDistance(ped.posX, ped.posY, p2.posX, p2.posY)
				 <= 
				ped_r + p2_r + (ped_r + p2_r) / 4.0)
				return false;
		}

		return true;
	}
	private void changeGround(Ped agent) {
		Ped ped = agent;
		PedChangeGround ch = owner;
		// The exit hook runs while ped.ground is still the old ground, and the enter hook runs
		// only after the pedestrian is added to the new one.
		ch.onExitGround(ped, ped.ground);
		ped.ground.removePed(ped);
		ped.ground = ch.destinationGround(ped);
		ped.ground.addPed(ped);
		ch.onEnterGround(ped, ped.ground);
		
		Ped ped2  = agent;
		PedChangeGround ch2 = owner;
		// Dropping the pixel lets the next entry through GroundHold record a fresh position.
		ch2.pixels.remove(ped2);
		
	}
	@Override
	public final boolean condition(Entity a) {
		Ped ped = (Ped) a;
		return checkCanChangeGround(ped);
	}
	@Override
	public final void onExitTrue(Entity entity) {
		Ped ped = (Ped) entity;
		changeGround(ped);
	}
	GroundSelectOutput(PedChangeGround owner, Engine parent, Agent ownerAgent,
			AgentList<?> population) {
		super(parent, ownerAgent, null);
		this.owner = owner;
	}
	private PedChangeGround owner;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9078648009719282418L;
}
