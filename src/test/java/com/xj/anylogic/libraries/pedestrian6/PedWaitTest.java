package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class PedWaitTest {

    /**
     * Delay mode in an area: a ped walks about 18 m to a 1 x 1 m area at 1 m/s, waits delay(ped) = 5 s
     * there and leaves through out into the sink.
     */
    @Test
    void waitsForTheDelayInsideTheArea() {
        WalkModel m = WalkModel.waitRoom();
        PedArea<Ped> area = m.area(WalkModel.rect(200, 45, 10, 10));
        PedWait<Ped> wait = m.waitBlock(area, null, 5, w -> {});
        m.h.runUntil(15);
        assertEquals(1, wait.size());
        m.h.runUntil(60);
        assertEquals(0, wait.size());
        assertEquals(2, m.log.size(), m.log.toString());
        String[] exit = m.entry("exit");
        assertEquals(18.5 + 5, Double.parseDouble(exit[1]), 1.5);
        assertEquals(20.5, Double.parseDouble(exit[2]), 0.6);
        assertEquals(5, Double.parseDouble(exit[3]), 0.6);
        assertTrue(m.log.contains("sink 0"));
    }

    /**
     * When the ped leaves, by type and delayStartsWhen: 5 s after entering, 5 s after the manual
     * activate(ped) at 40 s, or on free(ped) at 60 s; never before.
     */
    @Test
    void exitTimeFollowsTypeAndDelayStart() {
        int[][] cases = {{PedWait.G_AUTO, PedWait.SINCE_ENTER_BLOCK, 5}, {PedWait.G_AUTO, PedWait.SINCE_MANUAL_CALL, 45},
                {PedWait.G_MANUAL, PedWait.SINCE_BEGIN_WAIT, 60}};
        for (int[] c : cases) {
            WalkModel m = WalkModel.waitRoom();
            PedArea<Ped> area = m.area(WalkModel.rect(200, 45, 10, 10));
            PedWait<Ped> wait = m.waitBlock(area, null, 5, w -> {
                w.type = c[0];
                w.delayStartsWhen = c[1];
            });
            m.h.runUntil(40);
            if (c[1] == PedWait.SINCE_MANUAL_CALL) {
                wait.activate(m.conf.getPeds().iterator().next());
            }
            m.h.runUntil(60);
            if (c[0] == PedWait.G_MANUAL) {
                assertEquals(1, wait.size());
                wait.free(m.conf.getPeds().iterator().next());
            }
            m.h.runUntil(100);
            assertEquals(c[2], Double.parseDouble(m.entry("exit")[1]), 0.01, m.log.toString());
            assertTrue(m.log.contains("sink 0"));
        }
    }

    /** With waitingLocationMode 1 and no attractor, the ped waits at position(ped). */
    @Test
    void waitsAtThePositionShape() {
        WalkModel m = WalkModel.waitRoom();
        m.waitBlock(null, WalkModel.pixel(250, 30), 5, w -> w.waitingLocationMode = 1);
        m.h.runUntil(100);
        String[] exit = m.entry("exit");
        assertEquals(25, Double.parseDouble(exit[2]), 0.15);
        assertEquals(3, Double.parseDouble(exit[3]), 0.15);
    }

    /**
     * cancel(ped) takes a walking and a waiting ped out through ccl with onCancel, not onExit;
     * cancelAll() takes them all.
     */
    @Test
    void cancelSendsThePedOutThroughCcl() {
        WalkModel m = WalkModel.waitRoom();
        PedArea<Ped> area = m.area(WalkModel.rect(200, 45, 10, 10));
        PedWait<Ped> wait = m.waitBlock(area, null, 5, w -> w.type = PedWait.G_MANUAL);
        m.h.runUntil(5);
        wait.cancel(m.conf.getPeds().iterator().next());
        m.source.inject(1);
        m.h.runUntil(40);
        assertEquals(1, wait.size());
        wait.cancel(m.conf.getPeds().iterator().next());
        m.h.runUntil(41);
        assertEquals(0, wait.size());
        m.log.sort(null);
        assertEquals(List.of("cancel 40.0", "cancel 5.0", "sink 0", "sink 1"), m.log);
        // cancelAll: two waiting and one walking
        m.log.clear();
        m.source.inject(2);
        m.h.runUntil(70);
        m.source.inject(1);
        m.h.runUntil(72);
        assertEquals(3, wait.size());
        wait.cancelAll();
        m.h.runUntil(73);
        assertEquals(0, wait.size());
        m.log.sort(null);
        assertEquals(List.of("cancel 72.0", "cancel 72.0", "cancel 72.0", "sink 2", "sink 3", "sink 4"), m.log);
    }

    /** Mode 0 needs an area; activate(ped) is only for the manual delay start. */
    @Test
    void misuseIsReported() {
        WalkModel m = WalkModel.waitRoom();
        RuntimeException e = assertThrows(RuntimeException.class, () -> m.waitBlock(null, null, 5, w -> {}));
        assertEquals("Area is not specified!", e.getMessage());
        WalkModel m2 = WalkModel.waitRoom();
        PedWait<Ped> wait = m2.waitBlock(m2.area(WalkModel.rect(200, 45, 10, 10)), null, 5, w -> {});
        m2.h.runUntil(1);
        Ped ped = m2.conf.getPeds().iterator().next();
        assertThrows(RuntimeException.class, () -> wait.activate(ped));
    }
}
