/*
 * Walks a served pedestrian from the stop point to the exit pixel picked in startService, and
 * starts the relaxation timer on entry or on exit depending on waitForPedToExit.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

/**
 * Moves a pedestrian along the service line after the service in STOP_PASS_LEAVE mode.
 */
final class GoAlongShapeCommand extends PedCmdGoTo {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -6764360875178931219L;

	private PedCmdService ownerService;

	GoAlongShapeCommand(PedCmdService pedestrianService, Engine engine, Agent owner, AgentList population) {
		super(engine, owner, null);
		ownerService = pedestrianService;
	}

	@Override
	public final Shape destination(Ped ped) {
		// Null if no pixel was registered for this pedestrian.
		return ownerService.getPedPixel(ped);
	}

	@Override
	public final void onEnter(Ped ped) {
		// With waitForPedToExit false the hold can reopen while this pedestrian is still walking;
		// for example, a recovery time of 0 lets the next pedestrian start approaching at once.
		ownerService.restartRelaxationIfNotWaiting();
	}

	@Override
	public final void onExit(Ped ped) {
		ownerService.exitPed(ped);
	}

	@Override
	public final void onCancel(Ped ped) {
		ownerService.dropPed(ped);
	}

}
