package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.pixel;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Ties: the crossing lines and points the pedestrians aim at, and where along a line they cross.
 * Shapes in pixels, 10 per meter.
 */
class PedTieTest {

	/**
	 * A model's own PedTie, placed under the root, is the tie handler: its tieCrossingOffset puts
	 * every ped's crossing of the 16 m target line 0.5 m from the line's start, where the default
	 * spreads them around the middle.
	 */
	@Test
	void modelTieHandlerPicksTheCrossing() {
		WalkModel m = new WalkModel(rect(0, 0, 400, 200));
		PedTie tie = new PedTie(m.h.engine, m.h.root, null) {
			@Override
			public double tieCrossingOffset(Ped ped, Tie tie, Shape sourceShape) {
				return 0.5;
			}
		};
		tie.setParametersToDefaultValues();
		m.h.create(tie);
		PedSource<Ped> source = m.source(line(50, 80, 0, 40));
		List<Double> crossings = new ArrayList<>();
		m.walkTo(m.goTo(new WalkModel.GoTo(m.h, line(300, 20, 0, 160)) {
			@Override
			public void onExit(Ped ped) {
				crossings.add(ped.getY());
			}
		}));
		m.start();
		source.inject(3);
		m.h.runUntil(120);
		assertSame(tie, m.conf.getTieHandler());
		assertEquals(3, crossings.size());
		for (double y : crossings) {
			assertEquals(2.5, y, 0.4);
		}
	}

	/**
	 * A line becomes a segment in meters, through the offsets of its groups; a pixel a point; the
	 * tie is kept per shape and follows it when updated; other shapes are refused.
	 */
	@Test
	void tieOfEachShape() {
		WalkModel m = new WalkModel();
		m.start();
		PedTie handler = m.conf.getTieHandler();
		ShapeLine line = line(10, 20, 30, 40);
		ShapeGroup group = m.group(line);
		group.setPos(100, 50);
		Tie tie = handler.getTie(line);
		assertEquals(List.of(11.0, 7.0, 14.0, 11.0, 5.0, Tie.SPACE),
				List.of(tie.getX0(), tie.getY0(), tie.getX1(), tie.getY1(), tie.getLength(), tie.getType()));
		assertSame(tie, handler.getTie(line));
		line.setDx(0);
		assertEquals(false, handler.updateTieCoordinates(line));
		assertEquals(11.0, tie.getX1());
		assertEquals(4.0, tie.getLength());

		ShapePixel pixel = new ShapePixel();
		pixel.setPos(35, 45);
		Tie point = handler.getTie(pixel);
		assertEquals(List.of(3.5, 4.5, 3.5, 4.5, 0.0),
				List.of(point.getX0(), point.getY0(), point.getX1(), point.getY1(), point.getLength()));

		assertThrows(IllegalArgumentException.class, () -> handler.getTie(null));
		RuntimeException e = assertThrows(RuntimeException.class, () -> handler.getTie(rect(0, 0, 10, 10)));
		assertTrue(e.getMessage().startsWith("Unsupported shape type"), e.getMessage());
	}

	/**
	 * The default crossing of a 2 m tie by a ped 0.5 m wide: with no next shape a draw in
	 * [0.25, 1.75] around the middle; towards a next shape, where the line from the ped to that
	 * shape's centre crosses the tie, moved a tenth of the tie inwards if it is within the ped's
	 * radius of an end; if the line misses the tie, a draw in [0.25, 1.75] again.
	 */
	@Test
	void defaultCrossingOffset() {
		WalkModel m = new WalkModel();
		m.start();
		PedTie handler = m.conf.getTieHandler();
		Tie tie = handler.getTie(line(100, -10, 0, 20));
		Ped ped = new Ped();
		ped.diameter = 0.5;
		double sum = 0;
		for (int i = 0; i < 400; i++) {
			double offset = handler.tieCrossingOffset(ped, tie, null);
			assertTrue(offset >= 0.25 && offset <= 1.75, "offset " + offset);
			sum += offset;
		}
		assertEquals(1, sum / 400, 0.05);
		assertEquals(1.1, handler.tieCrossingOffset(ped, tie, pixel(200, 2)), 1e-6);
		assertEquals(0.45, handler.tieCrossingOffset(ped, tie, pixel(200, -19)), 1e-6);
		assertEquals(1.55, handler.tieCrossingOffset(ped, tie, pixel(200, 19)), 1e-6);
		double missed = handler.tieCrossingOffset(ped, tie, pixel(200, 50));
		assertTrue(missed >= 0.25 && missed <= 1.75, "offset " + missed);
	}
}
