package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PedGroupDisassembleTest {

    /**
     * Groups of 3 from the source walk to a line at x = 30 m, pass the disassemble block and walk on
     * to the far line one by one.
     */
    @Test
    void groupsComeApart() {
        WalkModel m = new WalkModel(s -> s.createGroups = true);
        List<String> log = new ArrayList<>();
        PedGoTo<Ped> first = m.goTo(WalkModel.line(300, 0, 0, 100));
        PedGroupDisassemble<Ped> dis = new PedGroupDisassemble<>(m.h.engine, m.h.root, null) {
            @Override public void onEnter(Ped p) {
                log.add(p.getGroup() == null ? "alone" : p.getGroup().getLeader() == p ? "leader" : "follower");
            }
            @Override public void onBeforeDisassemble(Group g) { log.add("before " + g.size()); }
            @Override public void onExit(Ped p) { log.add("exit " + p.getGroup()); }
        };
        dis.setParametersToDefaultValues();
        m.h.create(dis);
        m.source.out.connect(first.in);
        first.out.connect(dis.in);
        dis.out.connect(m.goTo.in);
        m.h.start();
        m.h.runUntil(0.5);
        m.source.inject(2);
        m.h.runUntil(200);
        // Each leader comes first and breaks its group up; the followers come after it ungrouped.
        assertEquals(List.of("leader", "before 3", "exit null", "alone", "exit null", "leader", "before 3", "exit null",
                "alone", "exit null", "alone", "exit null", "alone", "exit null"), log);
        assertEquals(2, dis.getGroupCount());
        assertEquals(6, dis.getPedCount());
        assertEquals(6, m.sink.sink.in.count());
    }
}
