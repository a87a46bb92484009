package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Sink;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import testmodel.TestRoot;

/**
 * Pedestrians that enter a PedSelectOutput by chance leave, in the same model time, through the
 * outputs in proportion to the chances; outputs with chance 0 get nobody.
 */
class SelectOutputChancesTest {

    @Test
    void pedestriansLeaveByChanceAtTheTimeTheyEnter() {
        Engine engine = new Engine();
        TestRoot root = new TestRoot(engine);
        PedConfiguration configuration = new PedConfiguration(engine, root, null);
        configuration.setParametersToDefaultValues();
        List<Double> exitTimes = new ArrayList<>();
        PedSelectOutput<Ped> select = new PedSelectOutput<Ped>(engine, root, null) {
            @Override
            public void onExit1(Ped ped) {
                exitTimes.add(time());
            }

            @Override
            public void onExit2(Ped ped) {
                exitTimes.add(time());
            }
        };
        select.setParametersToDefaultValues();
        select.chance1 = 1;
        select.chance2 = 3;

        // create() ends in the edition check's refusal, thrown by onCreate. The configuration's
        // first refusal comes from an embedded block, so its own onCreate is called after it.
        assertThrows(RuntimeException.class, configuration::create);
        assertThrows(RuntimeException.class, configuration::onCreate);
        assertThrows(RuntimeException.class, select::create);

        Enter<Ped> enter = new Enter<>(engine, root, null);
        Sink<Ped> sink1 = new Sink<>(engine, root, null);
        Sink<Ped> sink2 = new Sink<>(engine, root, null);
        Sink<Ped> others = new Sink<>(engine, root, null);
        enter.out.connect(select.in);
        select.out1.connect(sink1.in);
        select.out2.connect(sink2.in);
        select.out3.connect(others.in);
        select.out4.connect(others.in);
        select.out5.connect(others.in);

        // The block's startup finds the configuration under the root; the configuration's startup
        // then starts the block's ports and outputs.
        select.start();
        configuration.onStartup();

        engine.runUntil(10);
        for (int i = 0; i < 400; i++) {
            enter.take(new Ped());
        }
        engine.runUntil(10);

        assertEquals(400, select.in.count());
        assertEquals(400, sink1.in.count() + sink2.in.count());
        assertEquals(0, others.in.count());
        // chance 1 of 4 for out1: 100 expected
        assertTrue(sink1.in.count() > 70 && sink1.in.count() < 130, "out1: " + sink1.in.count());
        assertEquals(400, exitTimes.size());
        assertTrue(exitTimes.stream().allMatch(t -> t == 10.0));
    }
}
