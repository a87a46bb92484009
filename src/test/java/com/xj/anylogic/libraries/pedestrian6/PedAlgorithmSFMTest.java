package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.pixel;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The configuration's social force model moves the pedestrians: they keep apart from each other
 * (V_0) and from the walls (U_0) while they walk. A 30 x 3 m corridor (pixels, 10 per meter).
 */
class PedAlgorithmSFMTest {

	/**
	 * Six peds put down together (overlapping) on a 2 m line walk 25 m down the corridor: the
	 * crowd's least clearance between bodies once 5 s have passed, and the least distance of a
	 * ped's centre from a wall.
	 */
	static double[] crowd(double v0) {
		WalkModel m = new WalkModel(rect(0, 0, 300, 30));
		m.conf.algorithmSocialForceModel.V_0 = v0;
		PedSource<Ped> source = m.walk(line(20, 5, 0, 20), line(270, 5, 0, 20));
		m.start();
		source.inject(6);
		double clearance = Double.POSITIVE_INFINITY, fromWall = Double.POSITIVE_INFINITY;
		for (double t = 0.3; t < 120 && m.conf.size() > 0; t += 0.3) {
			m.h.runUntil(t);
			List<Ped> peds = new ArrayList<>(m.conf.getPeds());
			for (Ped a : peds) {
				fromWall = Math.min(fromWall, Math.min(a.getY(), 3 - a.getY()));
				for (Ped b : peds) {
					if (a != b && t > 5 && peds.size() == 6) {
						clearance = Math.min(clearance, Math.hypot(a.getX() - b.getX(), a.getY() - b.getY())
								- (a.getDiameter() + b.getDiameter()) / 2);
					}
				}
			}
		}
		assertEquals(6, m.sink.sink.in.count());
		return new double[] { clearance, fromWall };
	}

	@Test
	void crowdKeepsApartAndOffTheWalls() {
		double[] crowd = crowd(2.1);
		assertTrue(crowd[0] > 0.1, "bodies " + crowd[0] + " m apart");
		assertTrue(crowd[1] > 0.1, "a centre " + crowd[1] + " m from a wall");
	}

	/** Without ped-ped repulsion the crowd stays on top of each other. */
	@Test
	void withoutRepulsionTheCrowdOverlaps() {
		assertTrue(crowd(0)[0] < 0);
	}

	/**
	 * A ped heading for a point along a wall, 0.3 m off it, is pushed off the wall by U_0 on the
	 * way, and walks along it without.
	 */
	@ParameterizedTest
	@CsvSource({ "10, true", "0, false" })
	void wallRepulsionPushesOffTheWall(double u0, boolean pushed) {
		WalkModel m = new WalkModel(rect(0, 0, 300, 30));
		m.conf.algorithmSocialForceModel.U_0 = u0;
		m.walkOne(line(20, 3, 0, 0.5), pixel(280, 3));
		double farthest = 0;
		for (double t = 0.3; t < 120 && m.conf.size() > 0; t += 0.3) {
			m.h.runUntil(t);
			for (Ped ped : m.conf.getPeds()) {
				farthest = Math.max(farthest, ped.getY());
			}
		}
		assertEquals(1, m.sink.sink.in.count());
		assertEquals(pushed, farthest > 0.8, "farthest " + farthest + " m from the wall");
	}
}
