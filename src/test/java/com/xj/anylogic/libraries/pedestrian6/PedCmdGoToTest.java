package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.InPort;

import org.junit.jupiter.api.Test;

class PedCmdGoToTest {

	/** Walks every pedestrian to one line; the run ends when one leaves through out. */
	static final class GoToLine extends PedCmdGoTo<Ped> {
		private static final long serialVersionUID = 1L;
		final ShapeLine line;
		double exitTime = Double.NaN;
		double exitX = Double.NaN;

		GoToLine(Engine engine, Agent owner, AgentList<?> population, ShapeLine line) {
			super(engine, owner, null);
			this.line = line;
		}

		@Override
		public Shape destination(Ped ped) {
			return line;
		}

		@Override
		public void onExit(Ped ped) {
			exitTime = time();
			exitX = ped.posX;
			finishSimulation();
		}
	}

	/**
	 * A pedestrian at (5, 5) with a desired speed of 1 m/s walks to a line across the room at
	 * x = 30: it leaves through out within the tolerance of the line, after the 24.75 m that
	 * takes at least 24.75 s, and a little more for speeding up and the slant to its point on the
	 * line.
	 */
	@Test
	void pedestrianWalksToTheLineAndLeavesThroughOut() {
		NavTestModel model = new NavTestModel(NavTestModel.room(40, 10));
		ShapeLine target = NavTestModel.line(30, 0, 0, 10);
		GoToLine goTo = new GoToLine(model.engine, model.root, null, target);
		goTo.setParametersToDefaultValues();
		NavTestModel.refused(goTo::create);
		Enter<Ped> enter = new Enter<>(model.engine, model.root, null);
		enter.create();
		InPort<Ped> done = new InPort<>(model.root);
		enter.out.connect(goTo.in);
		goTo.out.connect(done);
		model.start();
		goTo.start();

		Ped ped = new Ped();
		model.conf.assignPedId(ped);
		ped.diameter = 0.5;
		ped.desiredSpeed = 1;
		ped.ground = model.ground;
		model.ground.addPed(ped);
		ped.setPosition(5, 5);
		ped.algorithm = model.conf.algorithmSocialForceModel;
		model.conf.addPed(ped);
		enter.take(ped);
		model.engine.runUntil(60);

		assertEquals(0, goTo.size());
		assertSame(ped, done.getEntity());
		assertTrue(Math.abs(goTo.exitX - 30) <= 0.25, "left at x = " + goTo.exitX);
		assertTrue(goTo.exitTime >= 24.75 && goTo.exitTime <= 30, "left at " + goTo.exitTime);
	}
}
