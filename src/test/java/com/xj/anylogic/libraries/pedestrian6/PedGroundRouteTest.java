package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePixel;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PedGroundRouteTest {

	/**
	 * A 40 x 20 m room split by a wall at x = 20 from y = 0 to y = 14 (shapes in pixels, 10 per
	 * meter): from (5, 5) to (35, 5) the ground's route leads through ties around the free end of
	 * the wall, and no leg of it crosses the wall.
	 */
	@Test
	void routeLeadsAroundTheWall() {
		WalkModel m = new WalkModel(WalkModel.rect(0, 0, 400, 200), WalkModel.line(200, 0, 0, 140));
		m.start();

		ShapePixel target = WalkModel.pixel(350, 50);
		Ped ped = new Ped();
		ped.desiredSpeed = 1;
		ped.posX = 5;
		ped.posY = 5;

		List<Shape> route = m.ground.searchShortPathXYTie(5, 5, target, ped);

		assertNotNull(route);
		assertFalse(route.isEmpty());
		List<double[]> points = new ArrayList<>();
		points.add(new double[] {5, 5});
		for (Shape shape : route) {
			Tie tie = m.conf.getTieHandler().getTie(shape);
			points.add(new double[] {tie.centerX, tie.centerY});
		}
		points.add(new double[] {35, 5});
		boolean aroundTheEnd = false;
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			assertFalse(Line2D.linesIntersect(a[0], a[1], b[0], b[1], 20, 0, 20, 14), "leg " + i + " crosses the wall");
			aroundTheEnd |= a[1] > 14 || b[1] > 14;
		}
		assertTrue(aroundTheEnd);
	}
}
