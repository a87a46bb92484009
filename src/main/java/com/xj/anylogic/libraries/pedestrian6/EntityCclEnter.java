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
  private PedWait wait;

	EntityCclEnter(PedCmdService pedestrianService, Engine engine, Agent owner,
			AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	EntityCclEnter(PedWait wait, Engine _xjal_engine, Agent _xjal_agentOwner, AgentList<? extends Enter> _xjal_populationOwner)
  {
    super(_xjal_engine, _xjal_agentOwner, null);
    this.wait = wait;
  }

	private void handleCancel(Ped ped) {
		ownerService.notifyCancel(ped);
	}

  @AnyLogicInternalCodegenAPI
  private void cancelPed(Ped ped)
  {
    wait.abortPed(ped);
  }

	/**
	 * Pedestrians routed to ccl through this block get onCancel called once here; for a PedWait
	 * owner this releases the ped's wait spot and runs onCancel before the ped leaves through out,
	 * which PedWait maps to its ccl port.
	 */
	public final void onEnter(Entity ped) {
		if (wait != null) {
			cancelPed((Ped) ped);
			return;
		}
		handleCancel((Ped) ped);
	}

}
