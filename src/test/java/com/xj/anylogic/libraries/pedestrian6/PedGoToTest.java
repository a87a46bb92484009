package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PedGoToTest {

	static ShapeLine line(double x, double y, double dx, double dy) {
		ShapeLine l = new ShapeLine();
		l.setPos(x * 10, y * 10);
		l.setDx(dx * 10);
		l.setDy(dy * 10);
		return l;
	}

	/**
	 * A 40 x 20 m room with a wall across x = 20 from y = 0 to 12 and the given more walls; a
	 * manual PedSource (peds at 1 m/s on x = 5, y 4..6) feeds a PedGoTo whose out and ccl lead to
	 * a PedSink.
	 */
	static final class Model extends WalkModel {
		final List<Ped> entered = new ArrayList<>(), exited = new ArrayList<>(), cancelled = new ArrayList<>();
		final List<double[]> exits = new ArrayList<>();

		Model(Shape target, double tolerance, boolean groups, ShapeLine... walls) {
			super(WalkModel::configuration, g -> {
				g.walls.add(PedGoToTest.line(20, 0, 0, 12));
				for (ShapeLine wall : walls) {
					g.walls.add(wall);
				}
			}, rect(0, 0, 400, 200));
			speed = 1;
			groupSize = 2;
			source(PedGoToTest.line(5, 4, 0, 2), s -> s.createGroups = groups);
			walkTo(goTo(new GoTo(h, target) {
				@Override
				public void onEnter(Ped ped) { entered.add(ped); }
				@Override
				public void onExit(Ped ped) {
					exited.add(ped);
					exits.add(new double[] { time(), ped.getX(), ped.getY() });
				}

				@Override
				public void onCancel(Ped ped) { cancelled.add(ped); }
			}));
			goTo.targetReachTolerance = tolerance;
			goTo.ccl.connect(sink.in);
			h.start();
		}
	}

	/**
	 * A ped walks around the end of the wall to the line x = 35: it never crosses x = 20 below the
	 * wall's end, and leaves through out within the tolerance of the line, after the 30 m (at
	 * 1 m/s) of the way at least, into the PedSink.
	 */
	@Test
	void walksAroundTheWallToTheLine() {
		Model m = new Model(line(35, 1, 0, 18), 0.25, false);
		m.source.inject(1);
		Ped ped = m.entered.get(0);
		double prevX = ped.getX();
		while (m.exited.isEmpty() && m.h.engine.time() < 120) {
			m.h.runUntil(m.h.engine.time() + 0.3);
			assertTrue(prevX >= 20 || ped.getX() < 20 || ped.getY() > 12, "through the wall at " + ped.getY());
			prevX = ped.getX();
			assertEquals(m.exited.isEmpty() ? 1 : 0, m.goTo.size());
		}
		double[] exit = m.exits.get(0);
		assertTrue(Math.abs(exit[1] - 35) <= 0.25, "left at x = " + exit[1]);
		assertTrue(exit[0] >= 30 && exit[0] < 60, "left at " + exit[0]);
		assertEquals(1, m.sink.sink.in.count());
		assertEquals(0, m.conf.size());
	}

	/**
	 * A line or a point target is reached within targetReachTolerance, and the ped leaves as soon
	 * as it is within it (less than a step's walk inside).
	 */
	@ParameterizedTest
	@CsvSource({ "false, 0.25", "true, 0.25", "true, 2" })
	void targetReachedWithinTolerance(boolean point, double tolerance) {
		Shape target = line(35, 1, 0, 18);
		if (point) {
			target = new ShapePixel();
			target.setPos(350, 100);
		}
		Model m = new Model(target, tolerance, false);
		m.source.inject(1);
		m.h.runUntil(120);
		double[] exit = m.exits.get(0);
		double distance = point ? Math.hypot(exit[1] - 35, exit[2] - 10) : Math.abs(exit[1] - 35);
		assertTrue(distance <= tolerance && distance > tolerance - 0.5, "left at " + distance);
	}

	/**
	 * cancel(ped) sends a walking ped out through ccl (onCancel) into the PedSink, and with it the
	 * other member of its group; cancelAll() sends out the rest.
	 */
	@ParameterizedTest
	@CsvSource({ "false, 1", "true, 2" })
	void cancel(boolean groups, int cancelledFirst) {
		Model m = new Model(line(35, 1, 0, 18), 0.25, groups);
		m.source.inject(groups ? 2 : 4);
		m.h.runUntil(5);
		assertEquals(4, m.goTo.size());
		m.goTo.cancel(m.entered.get(0));
		assertEquals(cancelledFirst, m.cancelled.size());
		assertEquals(4 - cancelledFirst, m.goTo.size());
		assertEquals(cancelledFirst, m.sink.sink.in.count());
		m.goTo.cancelAll();
		assertEquals(4, m.cancelled.size());
		assertEquals(0, m.goTo.size());
		m.h.runUntil(60);
		assertEquals(List.of(), m.exited);
		assertEquals(4, m.sink.sink.in.count());
		assertEquals(0, m.conf.size());
	}

	/**
	 * Stall recovery: a ped pushed into a pocket under the wall (x = 20..30, below y = 6), from
	 * where its next tie (at the wall's end) is out of sight, is stuck in the corner until
	 * blockingPrevention re-routes it; it then still reaches the line.
	 */
	@Test
	void stalledPedIsRerouted() {
		Model m = new Model(line(35, 1, 0, 18), 0.25, false, line(20, 6, 10, 0));
		m.source.inject(1);
		Ped ped = m.entered.get(0);
		m.h.runUntil(2);
		ped.setPosition(25, 3);
		m.h.runUntil(120);
		assertEquals(1, m.exited.size());
		assertTrue(m.exits.get(0)[0] > 2);
	}

	/**
	 * A target line drawn wall to wall across the room (its ends on the walls) behind the wall is
	 * reached: its ends lying on the walls do not hide it from the route search.
	 */
	@Test
	void reachesALineFromWallToWall() {
		Model m = new Model(line(35, 0, 0, 20), 0.25, false);
		m.source.inject(1);
		m.h.runUntil(120);
		assertEquals(1, m.exited.size());
		assertEquals(List.of(), m.cancelled);
	}

	/**
	 * PATH_CHOICE_MANUAL: around a wall across x = 20 from y = 6 to 16, the shortest way from
	 * y = 5 is below it; the ped follows instead the additional tie in the gap above it that
	 * path(ped) touches, and reaches the line x = 35. Pushed into a pocket (under a wall from
	 * (20, 8) to (30, 8)) from where that tie is out of sight, it is led back to the tie.
	 */
	@ParameterizedTest
	@CsvSource({ "false", "true" })
	void manualPathFollowsTheAdditionalTies(boolean pushed) {
		WalkModel m = new WalkModel(WalkModel::configuration, g -> {
			g.walls.add(line(20, 6, 0, 10));
			g.walls.add(line(20, 8, 10, 0));
			g.additionalTies = new ShapeGroup(null, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, line(20, 16, 0, 4));
		}, WalkModel.rect(0, 0, 400, 200));
		m.speed = 1;
		m.source(line(5, 4, 0, 2));
		ShapePolyLine path = new ShapePolyLine(true, 50, 50, null, null, 3, new double[] { 0, 150, 300 },
				new double[] { 0, 130, 50 }, false, 1, LineStyle.LINE_STYLE_SOLID);
		m.walkTo(m.goTo(new WalkModel.GoTo(m.h, line(35, 1, 0, 18)) {
			@Override
			public ShapePolyLine path(Ped ped) { return path; }
		}));
		m.goTo.pathChoice = PedGoTo.PATH_CHOICE_MANUAL;
		m.start();
		m.source.inject(1);
		Ped ped = m.conf.getPeds().iterator().next();
		m.h.runUntil(2);
		if (pushed) {
			ped.setPosition(25, 5);
		}
		boolean throughUpperGap = false;
		while (m.log.isEmpty() && m.h.engine.time() < 120) {
			m.h.runUntil(m.h.engine.time() + 0.2);
			throughUpperGap |= Math.abs(ped.getX() - 20) < 1.5 && ped.getY() > 16;
		}
		assertEquals(1, m.log.size());
		assertTrue(throughUpperGap);
	}
}
