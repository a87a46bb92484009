package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.libraries.enterprise.Enter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PedEnterTest {

	/**
	 * Peds made outside pedestrian space (new Ped() taken by a plain Enter) come in through a
	 * PedEnter, placed on the line x = 10 m, y = 10..15 m or at the point x(ped), y(ped) =
	 * (120, 70) px, on the default ground, registered in the configuration, and go on to a
	 * PedSink in the order they came.
	 */
	@ParameterizedTest
	@CsvSource({ "0, 10, 10, 15", "1, 12, 7, 7" })
	void outsidePedsArePlaced(int locationType, double x, double yMin, double yMax) {
		WalkModel m = WalkModel.onDefaultGround();
		Host h = m.h;
		PedConfiguration conf = m.conf;
		ShapeLine line = WalkModel.line(100, 100, 0, 50);
		List<double[]> placed = new ArrayList<>();
		PedEnter<Ped> pedEnter = new PedEnter<>(h.engine, h.root, null) {
			@Override
			public Shape location(Ped ped) {
				return line;
			}

			@Override
			public double x(Ped ped) {
				return 120;
			}

			@Override
			public double y(Ped ped) {
				return 70;
			}

			@Override
			public void onEnter(Ped ped) {
				assertSame(conf.defaultGround, ped.getGround());
				assertTrue(conf.getPeds().contains(ped));
				placed.add(new double[] { ped.getX(), ped.getY(), ped.getDesiredSpeed() });
			}
		};
		pedEnter.setParametersToDefaultValues();
		pedEnter.locationType = locationType;
		h.create(pedEnter);
		PedSink<Ped> sink = m.sink();
		Enter<Ped> enter = new Enter<>(h.engine, h.root, null);
		enter.create();
		enter.out.connect(pedEnter.in);
		pedEnter.out.connect(sink.in);
		h.start();
		List<String> order = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Ped ped = new Ped();
			enter.take(ped);
			order.add("sink " + ped.getId());
		}
		assertEquals(order, m.log);
		assertEquals(3, pedEnter.out.count());
		assertEquals(3, sink.sink.in.count());
		for (double[] p : placed) {
			assertEquals(x, p[0], 1e-9);
			assertTrue(p[1] >= yMin - 1e-9 && p[1] <= yMax + 1e-9, "y = " + p[1]);
			assertTrue(p[2] >= 0.5 && p[2] <= 1, "speed " + p[2]);
		}
		assertEquals(3, placed.size());
	}
}
