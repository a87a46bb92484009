package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * One pedestrian walks on the lower ground to a line at x = 20 m, changes to the upper ground (z = 3)
 * there, and walks on it to a line at x = 35 m into a sink. Shapes in pixels, 10 per meter.
 */
class PedChangeGroundTest {

	WalkModel m;
	Host h;
	final List<String> log = new ArrayList<>();
	PedGround lower, upper;
	Ped walker;
	/** Put on the upper ground where the walker arrives at the change, when set. */
	Ped blocker;

	PedChangeGround<Ped> build() {
		m = new WalkModel(rect(0, 0, 400, 100));
		h = m.h;
		lower = m.ground;
		upper = m.ground(g -> g.z = 3, rect(100, 0, 300, 100));
		m.speed = 1;
		PedSource<Ped> source = m.source(line(10, 45, 0, 10));
		PedGoTo<Ped> goTo1 = m.goTo(new WalkModel.GoTo(h, line(200, 45, 0, 10)) {
			@Override public void onExit(Ped p) {
				walker = p;
				if (blocker != null) {
					blocker.ground = upper;
					upper.addPed(blocker);
					blocker.setPosition(p.posX, p.posY);
				}
			}
		});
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
		PedGoTo<Ped> goTo2 = m.goTo(line(350, 0, 0, 100));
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
