package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;

final class EntityCclEnter extends Enter {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360874091570180L;

	private PedCmdService ownerService;

	EntityCclEnter(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	private void handleCancel(Ped ped) {
		ownerService.notifyCancel(ped);
	}

	/**
	 * Pedestrians routed to ccl through this block get onCancel called once here.
	 */
	public final void onEnter(Entity ped) {
		handleCancel((Ped) ped);
	}

}
