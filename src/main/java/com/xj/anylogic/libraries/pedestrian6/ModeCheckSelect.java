/*
 * Routes each pedestrian leaving the service delay: in STOP_LEAVE mode it exits at once and the
 * service finishes, otherwise it goes on to walk along the service line.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

final class ModeCheckSelect extends SelectOutput {
	
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360875178942484L;

	private PedCmdService ownerService;

	ModeCheckSelect(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	private boolean checkCondition(Ped ped) {
		// The result depends only on the service type, never on the pedestrian, so any type other
		// than STOP_LEAVE takes the false branch.
		return ownerService.isStopLeave();
	}

	private void handleExitTrue(Ped ped) {
		ownerService.finishPed(ped);
	}

	public final boolean condition(Entity ped) {
		return checkCondition((Ped) ped);
	}
	
	public final void onExitTrue(Entity ped) {
		handleExitTrue((Ped) ped);
	}
	
}
