package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PedGroupAssembleTest {

    /** Source -> assemble (waiting area at x 20..30 m) -> goTo -> sink; logs the group callbacks. */
    static final class Model extends WalkModel {
        /** The group callbacks (the sink's own entries stay in the model's log). */
        final List<String> log = new ArrayList<>();
        final List<Ped> entered = new ArrayList<>();
        final List<GroupFormation> formations = new ArrayList<>();
        final PedGroupAssemble<Ped> assemble;
        final PedArea<Ped> area;
        int size = 3;

        Model(int mode) {
            this(mode, false, true);
        }

        /** groups: the source makes groups of 3; withArea: the waiting area is set. */
        Model(int mode, boolean groups, boolean withArea) {
            super(s -> s.createGroups = groups);
            area = area(rect(200, 20, 100, 60));
            assemble = new PedGroupAssemble<>(h.engine, h.root, null) {
                @Override public int groupSize() { return size; }
                @Override public double groupInterarrivalTime() { return 50; }
                @Override public double minimumGapBetweenGroups() { return 5; }
                @Override public void onEnter(Ped p) { entered.add(p); }
                @Override public void onCancel(Ped p) { log.add("cancel " + time() + " " + entered.indexOf(p)); }
                @Override public void onGroupExitBegin(Group g, Ped p) {
                    log.add("begin " + time() + " " + (g.getLeader() == p));
                }
                @Override public void onGroupExitEnd(Group g, Ped p) {
                    log.add("end " + time() + " " + g.size() + " " + (p.getGroup() == g));
                    formations.add(g.formation);
                }
            };
            assemble.setParametersToDefaultValues();
            assemble.groupingMode = mode;
            assemble.form = GroupFormation.FRONT;
            assemble.waitingArea = withArea ? area : null;
            h.create(assemble);
            source.out.connect(assemble.in);
            assemble.out.connect(goTo.in);
            h.start();
        }

        /** Injects n peds at time t. */
        void inject(double t, int n) {
            h.runUntil(t);
            source.inject(n);
        }
    }

    /** By size 3: seven peds give two groups of three (in the block's formation) at once and one ped left waiting. */
    @Test
    void groupsBySize() {
        Model m = new Model(PedGroupAssemble.GROUP_BY_SIZE);
        m.inject(0.5, 7);
        m.h.runUntil(40);
        assertEquals(2, m.assemble.getGroupCount());
        assertEquals(1, m.assemble.size());
        assertEquals(List.of("begin 0.5 true", "end 0.5 3 true", "begin 0.5 true", "end 0.5 3 true"), m.log);
        m.inject(40, 2);
        m.h.runUntil(200);
        assertEquals(3, m.assemble.getGroupCount());
        assertEquals(0, m.assemble.size());
        assertEquals(9, m.sink.sink.in.count());
        assertEquals(List.of(GroupFormation.FRONT, GroupFormation.FRONT, GroupFormation.FRONT), m.formations);
    }

    /** By timeout 50: everybody waiting at t = 50 and t = 100 forms one group. */
    @Test
    void groupsByTimeout() {
        Model m = new Model(PedGroupAssemble.GROUP_BY_TIMEOUT);
        m.inject(0.5, 3);
        m.h.runUntil(45);
        assertEquals(3, m.area.size(), "the peds wait inside the waiting area");
        m.inject(60, 2);
        m.h.runUntil(160);
        assertEquals(List.of("begin 50.0 true", "end 50.0 3 true", "begin 100.0 true", "end 100.0 2 true"), m.log);
        assertEquals(2, m.assemble.getGroupCount());
    }

    /** By time gap 5: arrivals 3 s apart join one group, released 5 s after the last arrival. */
    @Test
    void groupsByTimeGap() {
        Model m = new Model(PedGroupAssemble.GROUP_BY_TIME_GAP);
        m.inject(0.5, 2);
        m.inject(3.5, 3);
        m.inject(20, 2);
        m.h.runUntil(200);
        assertEquals(List.of("begin 8.5 true", "end 8.5 5 true", "begin 25.0 true", "end 25.0 2 true"), m.log);
        assertEquals(2, m.assemble.getGroupCount());
        assertEquals(7, m.sink.sink.in.count());
    }

    /** A cancelled ped leaves by ccl and is not in the next group; cancelAll empties the block. */
    @Test
    void cancelledPedsLeaveByCcl() {
        Model m = new Model(PedGroupAssemble.GROUP_BY_TIMEOUT);
        m.assemble.ccl.connect(m.sink.in);
        m.inject(0.5, 3);
        m.h.runUntil(10);
        m.assemble.cancel(m.entered.get(1));
        assertEquals(1, m.sink.sink.in.count());
        m.inject(60, 2);
        m.h.runUntil(70);
        m.assemble.cancelAll();
        m.h.runUntil(110);
        assertEquals(List.of("cancel 10.0 1", "begin 50.0 true", "end 50.0 2 true", "cancel 70.0 3", "cancel 70.0 4"), m.log);
        assertEquals(0, m.assemble.size());
        assertEquals(1, m.assemble.getGroupCount());
    }

    /** Peds that come already grouped (from a source making groups) pass straight through. */
    @Test
    void groupedPedsPassThrough() {
        Model m = new Model(PedGroupAssemble.GROUP_BY_SIZE, true, true);
        m.inject(0.5, 1);
        m.h.runUntil(2);
        assertEquals(0, m.assemble.size());
        assertEquals(0, m.assemble.getGroupCount());
        assertTrue(m.log.isEmpty());
        m.h.runUntil(200);
        assertEquals(3, m.sink.sink.in.count());
    }

    /** A missing waiting area is reported at startup, a group size below 1 when a group starts. */
    @Test
    void reportsMissingAreaAndBadSize() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new Model(PedGroupAssemble.GROUP_BY_SIZE, false, false));
        assertTrue(e.getMessage().contains("Waiting area is not specified"), e.getMessage());
        Model badSize = new Model(PedGroupAssemble.GROUP_BY_SIZE);
        badSize.size = 0;
        e = assertThrows(RuntimeException.class, () -> badSize.inject(0.5, 1));
        assertTrue(e.getMessage().contains("Invalid group size value: 0"), e.getMessage());
    }
}
