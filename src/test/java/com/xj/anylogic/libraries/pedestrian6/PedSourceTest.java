package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Schedule;
import com.xj.anylogic.engine.TableFunction;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PedSourceTest {

	/** A source on a 5 m line of the default ground that records when each ped leaves it. */
	static class Src extends PedSource<Ped> {
		private static final long serialVersionUID = 1L;
		final ShapeLine line = WalkModel.line(100, 100, 0, 50);
		final List<Double> times = new ArrayList<>();
		final List<Group> groupsBegun = new ArrayList<>(), groupsEnded = new ArrayList<>();
		final List<Ped> peds = new ArrayList<>();
		boolean noLocation;

		Src(Host h) {
			super(h.engine, h.root, null);
		}

		@Override
		public Shape location(Ped ped) { return noLocation ? null : line; }

		@Override
		public double interarrivalTime() { return 2; }

		@Override
		public double groupInterarrivalTime() { return 5; }

		@Override
		public int groupSize() { return 3; }

		@Override
		public double pedInGroupInterarrivalTime() { return 0.5; }

		@Override
		public void onExit(Ped ped) { times.add(time()); peds.add(ped); }

		@Override
		public void onExitGroupBegin(Group group, Ped ped) { groupsBegun.add(group); }

		@Override
		public void onExitGroupEnd(Group group, Ped ped) { groupsEnded.add(group); }
	}

	/** Builds the source (set up by setup) and a PedSink behind it on the model, and starts them. */
	static Src model(WalkModel m, Consumer<Src> setup) {
		return model(m, setup, false);
	}

	/** With walk, the peds first walk to a line 30 m away (to keep groups together for a while). */
	static Src model(WalkModel m, Consumer<Src> setup, boolean walk) {
		Src source = new Src(m.h);
		source.setParametersToDefaultValues();
		setup.accept(source);
		m.h.create(source);
		PedSink<Ped> sink = m.sink();
		if (walk) {
			PedGoTo<Ped> goTo = m.goTo(WalkModel.line(400, 0, 0, 300));
			source.out.connect(goTo.in);
			goTo.out.connect(sink.in);
		} else {
			source.out.connect(sink.in);
		}
		m.start();
		return source;
	}

	/** A source at rate 2/s puts about 200 peds in 100 s on the line, all reaching the PedSink. */
	@Test
	void rateArrivalsReachTheSink() {
		WalkModel m = WalkModel.onDefaultGround();
		Src source = model(m, s -> s.rate = 2);
		m.h.runUntil(100);
		assertTrue(source.getArrivalCount() > 140 && source.getArrivalCount() < 260, "" + source.getArrivalCount());
		assertEquals(source.getArrivalCount(), source.getPedCount());
		assertEquals(source.getPedCount(), source.times.size());
		assertEquals(source.getPedCount(), m.sink.sink.in.count());
		Ped ped = source.peds.get(0);
		assertTrue(Math.abs(ped.getX() - 10) < 1e-9 && ped.getY() >= 10 && ped.getY() <= 15, ped.getX() + "," + ped.getY());
		assertTrue(ped.getDesiredSpeed() >= 0.5 && ped.getDesiredSpeed() <= 1);
	}

	/**
	 * Modes with exact arrival times: interarrival time 2; a table / schedule {0: 2, 3: 1, 7: 4}
	 * (counts per arrival, the entry at time 0 arriving at once); manual (one inject(3) at 4).
	 */
	@ParameterizedTest
	@CsvSource({
		"1, 4, '2,4,6,8'",
		"3, 3, '0,0,3,7,7,7,7'",
		"6, 3, '0,0,3,7,7,7,7'",
		"4, 0, '4,4,4'" })
	void exactArrivalModes(int type, int arrivals, String expected) {
		WalkModel m = WalkModel.onDefaultGround();
		Src source = model(m, s -> {
			s.arrivalType = type;
			s.arrivalTable = new TableFunction(new double[] { 0, 3, 7 }, new double[] { 2, 1, 4 });
			s.arrivalSchedule = new Schedule<>(m.h.root, new double[] { 0, 3, 7 }, new Integer[] { 2, 1, 4 });
		});
		if (type == PedSource.MANUAL) {
			m.h.runUntil(4);
			source.inject(3);
		}
		m.h.runUntil(9.5);
		assertEquals(expected, source.times.stream().map(t -> String.valueOf(t.intValue()))
				.reduce((a, b) -> a + "," + b).orElse(""));
		assertEquals(arrivals, source.getArrivalCount());
	}

	/**
	 * Rate table / schedule {0: 0, 50: 600 per minute}: nothing arrives while the rate is 0, then
	 * about 10 per second (the change at 50 redraws through the reschedule event).
	 */
	@ParameterizedTest
	@CsvSource({ "2", "5" })
	void rateTableAndScheduleModes(int type) {
		WalkModel m = WalkModel.onDefaultGround();
		Src source = model(m, s -> {
			s.arrivalType = type;
			s.rateTable = new TableFunction(new double[] { 0, 50 }, new double[] { 0, 600 });
			s.rateSchedule = new Schedule<>(m.h.root, new double[] { 0, 50 }, new Double[] { 0.0, 600.0 });
		});
		m.h.runUntil(60);
		assertTrue(source.times.get(0) >= 50);
		assertTrue(source.getPedCount() > 60 && source.getPedCount() < 140, "" + source.getPedCount());
	}

	/**
	 * Groups of 3 every 5 s (members 0.5 s apart), and a manual inject(2) of two groups: each group
	 * begins and ends once and its members share it.
	 */
	@ParameterizedTest
	@CsvSource({ "1, '5.0,5.5,6.0,10.0,10.5,11.0'", "4, '1.0,1.5,2.0,2.5,3.0,3.5'" })
	void groups(int groupArrivalType, String expected) {
		WalkModel m = WalkModel.onDefaultGround();
		Src source = model(m, s -> {
			s.createGroups = true;
			s.groupArrivalType = groupArrivalType;
		}, true);
		if (groupArrivalType == PedSource.MANUAL) {
			m.h.runUntil(1);
			source.inject(2);
		}
		m.h.runUntil(12);
		assertEquals(expected, source.times.stream().map(String::valueOf).reduce((a, b) -> a + "," + b).orElse(""));
		assertEquals(2, source.pedEnter.getGroupCount());
		assertEquals(source.groupsBegun, source.groupsEnded);
		assertEquals(2, source.groupsBegun.size());
		for (int i = 0; i < 6; i++) {
			assertSame(source.groupsBegun.get(i / 3), source.peds.get(i).getGroup());
		}
	}

	/** limitArrivals stops after maxArrivals arrival events; 0 suppresses even the first. */
	@ParameterizedTest
	@CsvSource({ "3", "0" })
	void limitArrivals(int max) {
		WalkModel m = WalkModel.onDefaultGround();
		Src source = model(m, s -> {
			s.arrivalType = PedSource.INTERARRIVAL_TIME;
			s.limitArrivals = true;
			s.maxArrivals = max;
		});
		m.h.runUntil(20);
		assertEquals(max, source.getArrivalCount());
		assertEquals(max, source.getPedCount());
	}

	/** A source without a location line reports the error. */
	@Test
	void missingLocationIsAnError() {
		WalkModel m = WalkModel.onDefaultGround();
		Src source = model(m, s -> s.noLocation = true);
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.h.runUntil(100));
		assertTrue(String.valueOf(e.getMessage()).contains("Arrival location is not specified"), e.toString());
	}
}
