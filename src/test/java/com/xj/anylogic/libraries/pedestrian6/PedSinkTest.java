/*
 * Runs a source into either a PedSink or a plain enterprise Sink, chosen by the parameter. With
 * the PedSink, it checks that five injected peds are seen by onEnter, counted, and removed from
 * both the configuration and the default ground. With the plain Sink, injecting must fail with the
 * library's usage message.
 */
package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.libraries.enterprise.Sink;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PedSinkTest {

	/**
	 * A PedSink disposes the peds of a source and counts them, onEnter seeing each still on its
	 * ground; a plain enterprise Sink in its place reports the ped disposed while on a ground.
	 */
	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void pedsAreDisposedAndCounted(boolean pedSink) {
		WalkModel m = WalkModel.onDefaultGround();
		Host h = m.h;
		PedConfiguration conf = m.conf;
		PedSource<Ped> source = m.source(WalkModel.line(100, 100, 0, 50));
		List<Ped> entered = new ArrayList<>();
		PedSink<Ped> sink = new PedSink<>(h.engine, h.root, null) {
			@Override
			public void onEnter(Ped ped) {
				// The ped still has its ground when onEnter runs, so it leaves the ground only
				// after this callback.
				assertSame(conf.defaultGround, ped.getGround());
				entered.add(ped);
			}
		};
		sink.setParametersToDefaultValues();
		h.create(sink);
		Sink<Ped> plain = new Sink<>(h.engine, h.root, null);
		plain.create();
		// The cast lets either input port go through the single connect call.
		source.out.connect(pedSink ? sink.in : (Port<?, ?>) plain.in);
		h.start();
		if (!pedSink) {
			// The error comes from inside inject, as the ped reaches the sink during that call.
			RuntimeException e = assertThrows(RuntimeException.class, () -> source.inject(1));
			assertEquals(Messages.get("PED_E_ELSINKUSAGE"), e.getMessage());
			return;
		}
		source.inject(5);
		assertEquals(5, entered.size());
		assertEquals(5, sink.sink.in.count());
		// Disposed peds are gone from both the configuration and its ground.
		assertEquals(0, conf.size());
		assertEquals(0, conf.defaultGround.size());
		assertTrue(sink.toString().contains("5"), sink.toString());
	}
}
