package com.xj.anylogic.libraries.pedestrian6;

import static com.xj.anylogic.libraries.pedestrian6.WalkModel.line;
import static com.xj.anylogic.libraries.pedestrian6.WalkModel.rect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.xj.anylogic.engine.presentation.ShapeLine;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * In a 40 x 10 m room three pedestrians walk east in the upper lane and two walk west in the lower
 * one, all across a 10 m line at x = 20 m. Shapes in pixels, 10 per meter.
 */
class PedFlowStatisticsTest {

	WalkModel m;

	/** With onDefaultGround the model has no ground of its own: all is on the default ground. */
	PedFlowStatistics build(boolean bothDirections, double flowDirection, boolean onDefaultGround) {
		return build(bothDirections, flowDirection, onDefaultGround, line(200, 0, 0, 100));
	}

	PedFlowStatistics build(boolean bothDirections, double flowDirection, boolean onDefaultGround,
			ShapeLine line) {
		m = onDefaultGround ? WalkModel.onDefaultGround() : new WalkModel(rect(0, 0, 400, 100));
		PedFlowStatistics flow = new PedFlowStatistics(m.h.engine, m.h.root, null);
		flow.setParametersToDefaultValues();
		flow.ground = m.ground;
		flow.line = line;
		flow.enableBothDirection = bothDirections;
		flow.flowDirection = flowDirection;
		m.h.create(flow);
		PedSource<Ped> east = m.walk(line(20, 15, 0, 20), line(380, 10, 0, 30));
		PedSource<Ped> west = m.walk(line(380, 65, 0, 20), line(20, 60, 0, 30));
		m.start();
		m.h.runUntil(1);
		east.inject(3);
		west.inject(2);
		return flow;
	}

	/**
	 * Each pedestrian is counted once as it passes the line; traffic is the count of the last 30 closed
	 * 10 s intervals per hour (count * 12), intensity that per meter of line.
	 */
	@ParameterizedTest
	@CsvSource({"true, 0, false, 5", "false, 0, false, 3", "false, 3.141592653589793, false, 2", "true, 0, true, 5"})
	void trafficAndIntensityCountThePedestriansCrossingTheLine(boolean both, double direction, boolean onDefaultGround,
			int counted) {
		PedFlowStatistics flow = build(both, direction, onDefaultGround);
		m.h.runUntil(9.9);
		assertEquals(0, flow.traffic());
		m.h.runUntil(80.5);
		assertEquals(12 * counted, flow.traffic());
		assertEquals(1.2 * counted, flow.intensity(), 1e-9);
		assertEquals(12 * counted, flow.trafficStatistics.max());
		assertEquals(0, flow.trafficStatistics.min());
		assertEquals(1.2 * counted, flow.intensityStatistics.max(), 1e-9);
		flow.reset();
		assertEquals(0, flow.traffic());
		assertEquals(0, flow.trafficStatistics.count());
	}

	/** A direction between 60 and 120 degrees off the line's normal is refused. */
	@ParameterizedTest
	@CsvSource({"1.5707963267948966", "1.2", "4.5"})
	void flowDirectionAlongTheLineIsAnError(double direction) {
		PedFlowStatistics flow = build(true, 0, false);
		assertThrows(RuntimeException.class, () -> flow.set_flowDirection(direction));
	}

	/**
	 * A line slanted at 45 degrees is crossed along its normal, 45 degrees up from east: that flow
	 * direction is allowed, and the three pedestrians walking east are counted, not the two walking
	 * west.
	 */
	@Test
	void slantedLineCountsAlongItsNormal() {
		PedFlowStatistics flow = build(false, 7 * Math.PI / 4, false, line(150, 0, 100, 100));
		m.h.runUntil(80.5);
		assertEquals(12 * 3, flow.traffic());
	}
}
