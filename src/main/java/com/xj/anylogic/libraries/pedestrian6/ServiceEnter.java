/*
 * Entry block used by the service's take(); every pedestrian it admits has its group deactivated
 * before it moves on to the hold.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;

final class ServiceEnter extends Enter {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360879528108104L;

	private PedCmdService ownerService;

	ServiceEnter(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	private void releaseEntity(Ped ped) {
		PedCmdService.releasePed(ped);
	}

	public final void onEnter(Entity ped) {
		// The group is deactivated here because both walk commands are set up not to clear this
		// group state when a pedestrian enters them.
		releaseEntity((Ped) ped);
	}

}
