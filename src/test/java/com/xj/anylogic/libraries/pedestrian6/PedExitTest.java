package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		WalkModel m = WalkModel.onDefaultGround();
		Host h = m.h;
		PedConfiguration conf = m.conf;
		PedSource<Ped> source = m.source(WalkModel.line(100, 100, 0, 50), s -> s.createGroups = true);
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
