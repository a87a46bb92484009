/*
 * Walks each pedestrian released by the service's hold to the service's stop point, after which it
 * enters the service delay; tolerance and cancellation are handed to the owning service.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

final class ApproachGoTo extends PedCmdGoTo {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360875177571396L;

	private PedCmdService ownerService;

	ApproachGoTo(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	@Override
	public final Shape destination(Ped ped) {
		// This is the same pixel for every pedestrian; startService moves it in place for each
		// pedestrian in STOP_PASS_LEAVE mode.
		return ownerService.getStopPixel();
	}

	@Override
	public final double targetReachTolerance(Ped ped) {
		return ownerService.getReachTolerance(ped);
	}

	@Override
	public final void onCancel(Ped ped) {
		ownerService.cancelPed(ped);
	}

}
