package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.libraries.enterprise.Sink;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PedExitTest {

	/**
	 * Peds of a group source leave pedestrian space through a PedExit: onExit sees them still in
	 * their group, on their ground and selected; then they are off the group, the ground, the
	 * configuration and the selection, and go on as plain entities into an enterprise Sink.
	 */
	@Test
	void pedsLeavePedestrianSpaceAsPlainEntities() {
		Host h = new Host();
		PedConfiguration conf = new PedConfiguration(h.engine, h.root, null);
		conf.setParametersToDefaultValues();
		h.create(conf);
		ShapeLine line = new ShapeLine();
		line.setPos(100, 100);
		line.setDy(50);
		PedSource<Ped> source = new PedSource<>(h.engine, h.root, null) {
			@Override
			public Shape location(Ped ped) {
				return line;
			}
		};
		source.setParametersToDefaultValues();
		source.createGroups = true;
		source.groupArrivalType = PedSource.MANUAL;
		h.create(source);
		List<Ped> exited = new ArrayList<>();
		PedExit<Ped> exit = new PedExit<>(h.engine, h.root, null) {
			@Override
			public void onExit(Ped ped) {
				assertNotNull(ped.getGroup());
				assertSame(conf.defaultGround, ped.getGround());
				assertTrue(conf.getPeds().contains(ped));
				conf.select(ped);
				exited.add(ped);
			}
		};
		exit.setParametersToDefaultValues();
		h.create(exit);
		Sink<Ped> sink = new Sink<>(h.engine, h.root, null);
		sink.create();
		source.out.connect(exit.in);
		exit.out.connect(sink.in);
		h.start();
		source.inject(2);
		h.runUntil(100);
		assertTrue(exited.size() >= 4);
		assertEquals(exited.size(), exit.out.count());
		assertEquals(exited.size(), sink.in.count());
		for (Ped ped : exited) {
			assertNull(ped.getGroup());
			assertNull(ped.getGround());
		}
		assertEquals(0, conf.size());
		assertEquals(0, conf.defaultGround.size());
		assertNull(conf.getSelectedPed());
	}
}
