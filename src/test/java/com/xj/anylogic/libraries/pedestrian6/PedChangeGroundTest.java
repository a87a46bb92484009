package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * One pedestrian walks on the lower ground to a line at x = 20 m, changes to the upper ground (z = 3)
 * there, and walks on it to a line at x = 35 m into a sink. Shapes in pixels, 10 per meter.
 */
class PedChangeGroundTest {

	static ShapeLine line(double x, double y, double dx, double dy) {
		ShapeLine l = new ShapeLine();
		l.setPos(x, y);
		l.setDx(dx);
		l.setDy(dy);
		return l;
	}

	/** A ground, not yet created, walled by a rectangle from x to x + width, 100 high (pixels). */
	static PedGround ground(Host h, double x, double width, double z) {
		PedGround g = new PedGround(h.engine, h.root, null);
		g.setParametersToDefaultValues();
		g.walls = new ShapeGroup(h.root, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0,
				new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, x, 0, 0, 0, Color.black, null, width, 100, 0, 1,
						LineStyle.LINE_STYLE_SOLID));
		g.z = z;
		return g;
	}

	final Host h = new Host();
	final List<String> log = new ArrayList<>();
	PedGround lower, upper;
	Ped walker;
	/** Put on the upper ground where the walker arrives at the change, when set. */
	Ped blocker;

	PedChangeGround<Ped> build() {
		PedConfiguration conf = new PedConfiguration(h.engine, h.root, null);
		conf.setParametersToDefaultValues();
		h.create(conf);
		lower = h.create(ground(h, 0, 400, 0));
		upper = h.create(ground(h, 100, 300, 3));
		PedSource<Ped> source = new PedSource<>(h.engine, h.root, null) {
			@Override public Shape location(Ped p) { return line(10, 45, 0, 10); }
			@Override public PedGround ground(Ped p) { return lower; }
			@Override public double speed(Ped p) { return 1; }
		};
		source.setParametersToDefaultValues();
		source.arrivalType = PedSource.MANUAL;
		h.create(source);
		PedGoTo<Ped> goTo1 = new PedGoTo<>(h.engine, h.root, null) {
			@Override public Shape target(Ped p) { return line(200, 45, 0, 10); }
			@Override public void onExit(Ped p) {
				walker = p;
				if (blocker != null) {
					blocker.ground = upper;
					upper.addPed(blocker);
					blocker.setPosition(p.posX, p.posY);
				}
			}
		};
		goTo1.setParametersToDefaultValues();
		h.create(goTo1);
		PedChangeGround<Ped> change = new PedChangeGround<>(h.engine, h.root, null) {
			@Override public PedGround destinationGround(Ped p) { return upper; }
			@Override public void onExitGround(Ped p, PedGround g) {
				log.add("exit " + (g == lower) + " " + p.getGround().getPeds().contains(p) + " " + time());
			}
			@Override public void onEnterGround(Ped p, PedGround g) {
				log.add("enter " + (g == upper) + " " + upper.getPeds().contains(p) + " " + lower.getPeds().contains(p) + " " + time());
			}
		};
		change.setParametersToDefaultValues();
		h.create(change);
		PedGoTo<Ped> goTo2 = new PedGoTo<>(h.engine, h.root, null) {
			@Override public Shape target(Ped p) { return line(350, 0, 0, 100); }
		};
		goTo2.setParametersToDefaultValues();
		h.create(goTo2);
		PedSink<Ped> sink = new PedSink<>(h.engine, h.root, null) {
			@Override public void onEnter(Ped p) { log.add("sink at " + Math.round(p.getX())); }
		};
		sink.setParametersToDefaultValues();
		h.create(sink);
		source.out.connect(goTo1.in);
		goTo1.out.connect(change.in);
		change.out.connect(goTo2.in);
		goTo2.out.connect(sink.in);
		h.start();
		source.inject(1);
		return change;
	}

	@Test
	void walkerChangesToTheUpperGroundAndGoesOn() {
		build();
		h.runUntil(30);
		assertSame(upper, walker.getGround());
		assertEquals(3, walker.getZ());
		assertTrue(upper.getPeds().contains(walker) && !lower.getPeds().contains(walker));
		assertEquals(2, log.size(), log.toString());
		assertTrue(log.get(0).startsWith("exit true true "), log.toString());
		assertTrue(log.get(1).startsWith("enter true true false "), log.toString());
		h.runUntil(60);
		assertEquals(3, log.size(), log.toString());
		assertEquals("sink at 35", log.get(2));
	}

	/** The change waits while someone stands on the destination at the spot, and is made once the spot is free. */
	@Test
	void occupiedSpotOnTheDestinationDelaysTheChange() {
		blocker = new Ped();
		blocker.diameter = 0.5;
		build();
		h.runUntil(40);
		assertTrue(log.isEmpty(), log.toString());
		assertSame(lower, walker.getGround());
		upper.removePed(blocker);
		h.runUntil(41);
		assertEquals(2, log.size(), log.toString());
		assertSame(upper, walker.getGround());
	}
}
