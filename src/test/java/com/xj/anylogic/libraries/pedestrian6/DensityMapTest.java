package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.ShapeRectangle;
import org.junit.jupiter.api.Test;

/**
 * A ground with its density map on: six pedestrians come in on a short line at x = 2 m of a 40 x 10 m
 * room and walk to a line at x = 38 m. Shapes in pixels, 10 per meter.
 */
class DensityMapTest {

	PedGround ground;
	Host h;

	void build(ShapeRectangle densityMapArea) {
		build(densityMapArea, true);
	}

	void build(ShapeRectangle densityMapArea, boolean enabled) {
		WalkModel m = new WalkModel(WalkModel::configuration, g -> {
			g.enableDensityMap = enabled;
			g.densityMapArea = densityMapArea;
			g.enableAttenuation = densityMapArea == null; // the test with an area runs without
		}, WalkModel.rect(0, 0, 400, 100));
		h = m.h;
		ground = m.ground;
		PedSource<Ped> source = m.walk(WalkModel.line(20, 40, 0, 20), WalkModel.line(380, 0, 0, 100));
		h.start();
		h.runUntil(1);
		source.inject(6);
	}

	/** Current density at (x, y) given in meters. */
	double current(double x, double y) {
		return ground.currentDensity(10 * x, 10 * y);
	}

	@Test
	void densityIsHigherWhereThePedestriansCrowdAndTheMapKeepsItsPeak() {
		build(null); // the map covers the walls' bounding box
		h.runUntil(2.5);
		double crowded = current(2.5, 5);
		assertTrue(crowded > 0, "crowded " + crowded);
		assertEquals(0, current(30, 5));
		assertEquals(0, ground.maximumDensity(300, 50));
		// Once they have walked on, the start is empty; the map's maximum there stays, lowered
		// only by the attenuation of 0.001 every 5 s.
		h.runUntil(20);
		assertEquals(0, current(2.5, 5));
		assertTrue(ground.maximumDensity(25, 50) >= crowded - 0.004 - 1e-9, "max " + ground.maximumDensity(25, 50));
	}

	/**
	 * With densityMapArea the map covers only that rectangle: none is measured outside it. Without
	 * attenuation the maximum stays as it was.
	 */
	@Test
	void densityMapAreaBoundsTheMapAndAttenuationCanBeOff() {
		build(WalkModel.rect(200, 0, 200, 100));
		h.runUntil(2.5);
		assertEquals(0, current(2.5, 5));
		assertEquals(0, ground.maximumDensity(25, 50));
		h.runUntil(45);
		assertEquals(0, current(25, 5));
		double peak = ground.maximumDensity(250, 50);
		assertTrue(peak > 0, "peak " + peak);
		h.runUntil(70);
		assertEquals(peak, ground.maximumDensity(250, 50));
	}

	/**
	 * A point on the far edge of the map's grid (densityMapArea x = 10..20 m plus its margin cell,
	 * so up to 20.5 m, and y up to 10.5 m) falls in the grid's last cell.
	 */
	@Test
	void theGridsFarEdgeFallsInItsLastCell() {
		build(WalkModel.rect(100, 0, 100, 100));
		h.runUntil(40);
		double peak = ground.maximumDensity(203, 50);
		assertTrue(peak > 0, "peak " + peak);
		assertEquals(peak, ground.maximumDensity(205, 50));
		assertEquals(ground.maximumDensity(203, 103), ground.maximumDensity(205, 105));
		assertEquals(0, current(20.5, 10.5));
	}

	/** A map switched on while the model runs measures from then on. */
	@Test
	void densityMapSwitchedOnAtRunTime() {
		build(null, false);
		h.runUntil(2.5);
		assertEquals(0, current(2.5, 5));
		ground.set_enableDensityMap(true);
		h.runUntil(3.5);
		assertTrue(current(3, 5) > 0, "current " + current(3, 5));
		ground.set_enableDensityMap(false);
		assertEquals(0, ground.maximumDensity(30, 50));
	}
}
