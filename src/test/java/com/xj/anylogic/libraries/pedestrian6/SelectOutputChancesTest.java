package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.libraries.enterprise.OutPortPush;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

/**
 * Pedestrians injected by a PedSource go through a PedSelectOutput, then walk to a PedSink: by chance in
 * proportion to the chances, by condition to the first output whose condition holds (else out5),
 * and the members of a group all through the same output.
 */
class SelectOutputChancesTest {

    /** The model: configuration, a ground, a source with manual arrivals, the select, a go-to, one sink. */
    static final class Model extends WalkModel {
        /** The output each pedestrian left by (1..5), and the time it left. */
        final Map<Ped, Integer> exit = new HashMap<>();
        final List<Double> exitTimes = new ArrayList<>();
        final List<Ped> entered = new ArrayList<>();
        /** The group each pedestrian was in when it left the select. */
        final Map<Ped, Group> groups = new HashMap<>();
        boolean createGroups;

        Model() {
            super(rect(0, 0, 200, 100));
            groupSize = 3;
        }

        void left(Ped ped, int port) {
            exit.put(ped, port);
            groups.put(ped, ped.getGroup());
            exitTimes.add(h.engine.time());
        }

        void run(PedSelectOutput<Ped> select, int inject, double until) {
            source(line(50, 50, 100, 0), s -> s.createGroups = createGroups);
            h.create(select);
            // between the select and the sink, so that pedestrians stay a while in pedestrian space
            sink(goTo = goTo(line(50, 95, 100, 0)));
            source.out.connect(select.in);
            for (OutPortPush out : new OutPortPush[] {select.out1, select.out2, select.out3, select.out4, select.out5}) {
                out.connect(goTo.in);
            }
            goTo.ccl.connect(sink.in);
            h.start();
            h.runUntil(10);
            source.inject(inject);
            h.runUntil(until);
        }
    }

    /**
     * Records the output each pedestrian takes. Pedestrians are numbered as they enter; condition k
     * holds for the numbers divisible by the k-th of 2, 3, 5, 7.
     */
    static class Select extends PedSelectOutput<Ped> {
        final Model m;

        Select(Model m) {
            super(m.h.engine, m.h.root, null);
            this.m = m;
            setParametersToDefaultValues();
        }

        boolean divisible(Ped ped, int d) {
            return m.entered.indexOf(ped) % d == 0;
        }

        @Override public void onEnter(Ped ped) { m.entered.add(ped); }
        @Override public void onExit1(Ped ped) { m.left(ped, 1); }
        @Override public void onExit2(Ped ped) { m.left(ped, 2); }
        @Override public void onExit3(Ped ped) { m.left(ped, 3); }
        @Override public void onExit4(Ped ped) { m.left(ped, 4); }
        @Override public void onExit5(Ped ped) { m.left(ped, 5); }
        @Override public boolean condition1(Ped ped) { return divisible(ped, 2); }
        @Override public boolean condition2(Ped ped) { return divisible(ped, 3); }
        @Override public boolean condition3(Ped ped) { return divisible(ped, 5); }
        @Override public boolean condition4(Ped ped) { return divisible(ped, 7); }
    }

    @Test
    void pedestriansLeaveByChanceAtTheTimeTheyEnter() {
        Model m = new Model();
        Select select = new Select(m);
        select.chance1 = 1;
        select.chance2 = 3;
        m.run(select, 400, 10);

        assertEquals(400, select.in.count());
        assertEquals(400, select.out1.count() + select.out2.count());
        // chance 1 of 4 for out1: 100 expected
        assertTrue(select.out1.count() > 70 && select.out1.count() < 130, "out1: " + select.out1.count());
        assertEquals(400, m.exitTimes.size());
        assertTrue(m.exitTimes.stream().allMatch(t -> t == 10.0));
    }

    @Test
    void byConditionTheFirstThatHoldsWinsElseOut5() {
        Model m = new Model();
        Select select = new Select(m);
        select.selectionMode = PedSelectOutput.MODE_CONDITION;
        m.run(select, 16, 10);

        assertEquals(16, m.exit.size());
        int[] expected = {1, 5, 1, 2, 1, 3, 1, 4, 1, 2, 1, 5, 1, 5, 1, 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], m.exit.get(m.entered.get(i)), "pedestrian " + i);
        }
    }

    @Test
    void membersOfAGroupTakeTheSameOutput() {
        Model m = new Model();
        m.createGroups = true;
        Select select = new Select(m);
        select.chance1 = 1;
        select.chance2 = 1;
        m.run(select, 12, 200);

        assertEquals(36, m.exit.size());
        Map<Group, Set<Integer>> outputs = new HashMap<>();
        for (Map.Entry<Ped, Integer> e : m.exit.entrySet()) {
            outputs.computeIfAbsent(m.groups.get(e.getKey()), g -> new HashSet<>()).add(e.getValue());
        }
        assertEquals(12, outputs.size());
        assertTrue(!outputs.containsKey(null));
        assertTrue(outputs.values().stream().allMatch(s -> s.size() == 1), outputs.toString());
        assertTrue(select.out1.count() > 0 && select.out2.count() > 0);
    }
}
