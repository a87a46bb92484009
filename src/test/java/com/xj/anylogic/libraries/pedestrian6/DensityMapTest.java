package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import org.junit.jupiter.api.Test;

/**
 * A ground with its density map on: six pedestrians come in on a short line at x = 2 m of a 40 x 10 m
 * room and walk to a line at x = 38 m. Shapes in pixels, 10 per meter.
 */
class DensityMapTest {

	PedGround ground;
	Host h = new Host();

	void build(ShapeRectangle densityMapArea) {
		build(densityMapArea, true);
	}

	void build(ShapeRectangle densityMapArea, boolean enabled) {
		PedConfiguration conf = new PedConfiguration(h.engine, h.root, null);
		conf.setParametersToDefaultValues();
		h.create(conf);
		ground = PedChangeGroundTest.ground(h, 0, 400, 0);
		ground.enableDensityMap = enabled;
		ground.densityMapArea = densityMapArea;
		ground.enableAttenuation = densityMapArea == null; // the test with an area runs without
		h.create(ground);
		PedSource<Ped> source = new PedSource<>(h.engine, h.root, null) {
			@Override public Shape location(Ped p) { return PedChangeGroundTest.line(20, 40, 0, 20); }
			@Override public PedGround ground(Ped p) { return ground; }
		};
		source.setParametersToDefaultValues();
		source.arrivalType = PedSource.MANUAL;
		h.create(source);
		PedGoTo<Ped> goTo = new PedGoTo<>(h.engine, h.root, null) {
			@Override public Shape target(Ped p) { return PedChangeGroundTest.line(380, 0, 0, 100); }
		};
		goTo.setParametersToDefaultValues();
		h.create(goTo);
		PedSink<Ped> sink = new PedSink<>(h.engine, h.root, null);
		sink.setParametersToDefaultValues();
		h.create(sink);
		source.out.connect(goTo.in);
		goTo.out.connect(sink.in);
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
		build(new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, 200, 0, 0, 0, Color.black, null, 200, 100, 0, 1,
				LineStyle.LINE_STYLE_SOLID));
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
