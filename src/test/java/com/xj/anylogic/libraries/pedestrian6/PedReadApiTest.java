/*
 * The first test reads a pedestrian and its group from inside the PedGoTo callbacks, then checks
 * the group after the run. The second test checks what a lone ped reports after it leaves the
 * space. Each callback check that fails is noted in failures with the ped's id, and the run goes
 * on. The test then asserts that the list is empty, so every mismatch shows up at once.
 */
package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

/**
 * What model code reads of a pedestrian and its group inside the blocks' callbacks: a group of
 * three from a PedSource walks by PedGoTo from x = 5 to the line x = 35 on a ground at z = 2, in
 * a 40 x 20 m room (10 px per meter), into a PedSink.
 */
class PedReadApiTest {

	final List<String> failures = new ArrayList<>();
	final List<Ped> entered = new ArrayList<>(), exited = new ArrayList<>();
	final Set<Integer> ids = new HashSet<>();
	final List<Group> groups = new ArrayList<>();

	/**
	 * Records the named check and the ped's id only when the check fails; nothing is thrown here.
	 */
	void check(boolean ok, String what, Ped ped) {
		if (!ok) {
			failures.add(what + " of " + ped.getId());
		}
	}

	@Test
	void pedAndGroupAsCallbacksReadThem() {
		WalkModel m = new WalkModel(rect(0, 0, 400, 200));
		m.ground.z = 2;
		m.speed = 1.2;
		m.diameter = 0.45;
		m.groupSize = 3;
		PedSource<Ped> source = m.source(line(50, 80, 0, 40), s -> s.createGroups = true);
		m.walkTo(m.goTo(new WalkModel.GoTo(m.h, line(350, 10, 0, 180)) {
			@Override
			public void onEnter(Ped ped) {
				entered.add(ped);
				groups.add(ped.getGroup());
				// Set.add returns false for an id already seen, so this fails if two peds share an
				// id.
				check(ids.add(ped.getId()), "id", ped);
				check(ped.getX() == 5 && ped.getY() >= 8 && ped.getY() <= 12, "entry position", ped);
				// The ground sits at z = 2 m, so the animation z is 2 × 10 px per meter = 20.
				check(ped.getGround() == m.ground && ped.getZ() == 2 && ped.getZAnim() == 20, "ground", ped);
				check(ped.getDesiredSpeed() == 1.2 && ped.getDiameter() == 0.45, "speed and size", ped);
			}

			@Override
			public void onExit(Ped ped) {
				exited.add(ped);
				// The ped must stop within 0.25 m of the target line at x = 35.
				check(Math.abs(ped.getX() - 35) <= 0.25, "exit position", ped);
				check(ped.getXAnim() == ped.getX() * 10 && ped.getYAnim() == ped.getY() * 10, "anim position", ped);
				check(ped.getVelocity() > 0.5 && ped.getVelocity() <= 1.2 + 1e-9, "velocity", ped);
				Group group = ped.getGroup();
				List<Ped> members = new ArrayList<>();
				group.forEach(members::add);
				// The exiting ped is still in the group during onExit and leaves it afterwards. So
				// the first exit sees size 3, the second 2 and the third 1 (3 - n + 1).
				check(group == groups.get(0) && members.contains(ped) && group.size() == 3 - exited.size() + 1, "members", ped);
				check(group.getLeader() == group.get(0), "leader", ped);
			}
		}));
		m.start();
		source.inject(1);
		m.h.runUntil(120);
		assertEquals(List.of(), failures);
		assertEquals(3, exited.size());
		assertEquals(3, m.sink.sink.in.count());
		// All three peds entered with one and the same group, which is empty after the run, and
		// each ped's own group is then null.
		assertEquals(1, new HashSet<>(groups).size());
		assertNotNull(groups.get(0));
		for (Ped ped : entered) {
			assertNull(ped.getGroup());
		}
		assertEquals(0, groups.get(0).size());
	}

	/** Outside pedestrian space a ped has no ground and no animation position. */
	@Test
	void pedOutsidePedestrianSpace() {
		WalkModel m = new WalkModel(rect(0, 0, 400, 200));
		Ped ped = m.walkOne(line(50, 80, 0, 40), line(350, 10, 0, 180));
		// While the ped is in the space, its animation x is its x at 10 px per meter.
		assertEquals(ped.getX() * 10, ped.getXAnim());
		m.h.runUntil(120);
		assertNull(ped.getGround());
		// Once the ped is out of the space it has no ground, and asking for its animation position
		// throws.
		assertThrows(RuntimeException.class, ped::getXAnim);
	}
}
