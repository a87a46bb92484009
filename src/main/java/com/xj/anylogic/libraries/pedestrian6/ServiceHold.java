/*
 * Gate in front of the service: each pedestrian passing it starts service, which blocks the gate
 * until the relaxation timer reopens it.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Hold;

final class ServiceHold extends Hold {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360875178943571L;

	private PedCmdService ownerService;

	ServiceHold(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	private void startServiceEntry(Ped ped) {
		ownerService.startService(ped);
	}

	public final void onEnter(Entity ped) {
		// Runs startService, which works out the service and recovery durations and, in
		// STOP_PASS_LEAVE mode, places the stop point and the exit pixel.
		startServiceEntry((Ped) ped);
	}

}
