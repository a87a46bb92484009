/*
 * Keeps the pedestrian at the stop point for its service time and reports the start, end and
 * cancellation of service to the owning service.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

final class ServiceDelayWait extends PedCmdWait {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360875177554247L;

	private PedCmdService ownerService;

	ServiceDelayWait(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	@Override
	public final double delay(Ped ped) {
		// startService set this value when the pedestrian passed the hold. The hold then stays
		// blocked, so no other pedestrian overwrites the value until the relaxation timer reopens
		// it.
		return ownerService.getServiceDuration();
	}

	@Override
	public final void onEnter(Ped ped) {
		ownerService.notifyBeginService(ped);
	}

	@Override
	public final void onExit(Ped ped) {
		ownerService.notifyEndService(ped);
	}

	@Override
	public final void onCancel(Ped ped) {
		ownerService.abortPed(ped);
	}

}
