package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.pixel;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * PedGround turns each kind of wall shape into obstacles that its routes lead around: a ped from a
 * PedSource walks by PedGoTo around the obstacle in a 40 x 20 m room (pixels, 10 per meter) to its
 * target, and stays at the ground's level z all the way.
 */
class PedGroundWalkTest {

	static ShapePolyLine poly(boolean closed, double... xy) {
		double[] dx = new double[xy.length / 2], dy = new double[xy.length / 2];
		for (int i = 0; i < dx.length; i++) {
			dx[i] = xy[2 * i] - xy[0];
			dy[i] = xy[2 * i + 1] - xy[1];
		}
		return new ShapePolyLine(true, xy[0], xy[1], Color.black, null, dx.length, dx, dy, closed, 1,
				LineStyle.LINE_STYLE_SOLID);
	}

	/**
	 * Obstacles in the middle of the way from x = 5 to x = 35 at y = 10: a closed triangle whose
	 * closing side faces the ped, a rectangle, an oval; the ped never stands inside one. An open
	 * bracket (no closing side) opens to the east, and the ped walks into it to a point inside.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "closed polyline", "rectangle", "oval", "open polyline" })
	void pedWalksAroundTheObstacle(String kind) {
		Shape obstacle;
		java.awt.Shape inside = null;
		ShapePixel target = pixel(350, 100);
		switch (kind) {
		case "closed polyline":
			obstacle = poly(true, 170, 160, 230, 100, 170, 40);
			Path2D.Double triangle = new Path2D.Double();
			triangle.moveTo(17, 16);
			triangle.lineTo(23, 10);
			triangle.lineTo(17, 4);
			triangle.closePath();
			inside = triangle;
			break;
		case "rectangle":
			obstacle = rect(170, 40, 60, 120);
			inside = new Rectangle2D.Double(17, 4, 6, 12);
			break;
		case "oval":
			obstacle = new ShapeOval(true, 200, 100, 0, Color.black, null, 40, 60, 1, LineStyle.LINE_STYLE_SOLID);
			inside = new Ellipse2D.Double(16.5, 4.5, 7, 11);
			break;
		default:
			obstacle = poly(false, 240, 40, 170, 40, 170, 160, 240, 160);
			target.setPos(200, 100);
		}
		WalkModel m = new WalkModel(rect(0, 0, 400, 200), obstacle);
		m.ground.z = 3;
		Ped ped = m.walkOne(line(50, 80, 0, 40), target);
		double x = ped.getX(), y = ped.getY();
		while (m.sink.sink.in.count() == 0 && m.h.engine.time() < 200) {
			assertEquals(3, ped.getZ());
			x = ped.getX();
			y = ped.getY();
			assertFalse(inside != null && inside.contains(x, y), "inside the " + kind + " at " + x + ", " + y);
			m.h.runUntil(m.h.engine.time() + 0.3);
		}
		assertEquals(1, m.sink.sink.in.count());
		assertTrue(Math.hypot(x - target.getX() / 10, y - target.getY() / 10) < 1, "left at " + x + ", " + y);
	}

	/**
	 * A wall put up across the way while a ped walks: after resetWalls_xjal the ground routes it
	 * around the new wall's free end at once (it turns before it comes near the wall), and it
	 * reaches its target; the ground holds the ped while it walks on it.
	 */
	@Test
	void walkingPedIsReroutedAroundANewWall() {
		WalkModel m = new WalkModel(rect(0, 0, 400, 200));
		Ped ped = m.walkOne(line(50, 80, 0, 40), line(350, 80, 0, 40));
		m.h.runUntil(5);
		assertEquals(1, m.ground.size());
		m.ground.walls.add(line(200, 0, 0, 140));
		m.ground.resetWalls_xjal();
		double x = ped.getX(), y = ped.getY();
		while (m.sink.sink.in.count() == 0 && m.h.engine.time() < 200) {
			m.h.runUntil(m.h.engine.time() + 0.3);
			assertFalse(Line2D.linesIntersect(x, y, ped.getX(), ped.getY(), 20, 0, 20, 14), "through the wall at " + y);
			if (x < 17 && ped.getX() >= 17) {
				assertTrue(ped.getY() > 12, "heading for the wall's end: at 17, " + ped.getY());
			}
			x = ped.getX();
			y = ped.getY();
		}
		assertEquals(1, m.sink.sink.in.count());
		assertEquals(0, m.ground.size());
	}
}
