package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class PedWaitTest {

    /** A 40 x 10 m room; peds enter on a line at x = 2 m and wait, then go to a sink. */
    static final class Model {
        final Host h = new Host();
        final PedConfiguration conf = new PedConfiguration(h.engine, h.root, null);
        final PedGround ground = new PedGround(h.engine, h.root, null);
        final ShapeLine entry = line(20, 20, 0, 60);
        PedSource<Ped> source;
        PedSink<Ped> sink;
        final List<String> log = new ArrayList<>();
        double speed = 1;
        /** Where a wait block's out leads: the sink unless set. */
        Port<?, ?> next;

        Model() {
            conf.setParametersToDefaultValues();
            h.create(conf);
            ground.setParametersToDefaultValues();
            ground.walls = new ShapeGroup(h.root, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, rect(0, 0, 400, 100));
            h.create(ground);
            source = new PedSource<>(h.engine, h.root, null) {
                @Override public Shape location(Ped p) { return entry; }
                @Override public PedGround ground(Ped p) { return ground; }
                @Override public double speed(Ped p) { return speed; }
            };
            source.setParametersToDefaultValues();
            source.arrivalType = PedSource.MANUAL;
            h.create(source);
            sink = new PedSink<>(h.engine, h.root, null) {
                @Override public void onEnter(Ped p) { log.add("sink " + p.getId()); }
            };
            sink.setParametersToDefaultValues();
            h.create(sink);
        }

        static ShapeLine line(double x, double y, double dx, double dy) {
            ShapeLine l = new ShapeLine();
            l.setPos(x, y);
            l.setDx(dx);
            l.setDy(dy);
            return l;
        }

        static ShapeRectangle rect(double x, double y, double w, double hgt) {
            return new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, x, y, 0, 0, Color.black, null, w, hgt, 0, 1,
                    LineStyle.LINE_STYLE_SOLID);
        }

        PedGoTo<Ped> goTo(Shape target) {
            PedGoTo<Ped> g = new PedGoTo<>(h.engine, h.root, null) {
                @Override public Shape target(Ped p) { return target; }
            };
            g.setParametersToDefaultValues();
            h.create(g);
            return g;
        }

        PedArea<Ped> area(Shape r) {
            return area(r, a -> {}, (p, in) -> {});
        }

        /** An area on the ground; each entry and exit of a ped is handed to cb with in = true / false. */
        PedArea<Ped> area(Shape r, Consumer<PedArea<Ped>> params, BiConsumer<PedArea<Ped>, Boolean> cb) {
            PedArea<Ped> a = new PedArea<>(h.engine, h.root, null) {
                @Override public PedGround ground() { return ground; }
                @Override public void onEnter(Ped p) { cb.accept(this, true); }
                @Override public void onExit(Ped p) { cb.accept(this, false); }
            };
            a.setParametersToDefaultValues();
            a.areaShape = r;
            params.accept(a);
            h.create(a);
            return a;
        }
    }

    /** A wait block on the model's source and sink; its exits and cancels go to the log. */
    static PedWait<Ped> waitBlock(Model m, PedArea<Ped> area, Shape position, double delay, Consumer<PedWait<Ped>> params) {
        return waitBlock(m, area, position, null, delay, params);
    }

    static PedWait<Ped> waitBlock(Model m, PedArea<Ped> area, Shape position, PedAttractor<Ped> attractor, double delay,
            Consumer<PedWait<Ped>> params) {
        PedWait<Ped> wait = new PedWait<>(m.h.engine, m.h.root, null) {
            @Override public PedArea area(Ped p) { return area; }
            @Override public PedAttractor attractor(Ped p) { return attractor; }
            @Override public Shape position(Ped p) { return position; }
            @Override public double delay(Ped p) { return delay; }
            @Override public void onExit(Ped p) { m.log.add("exit " + time() + " " + p.getX() + " " + p.getY()); }
            @Override public void onCancel(Ped p) { m.log.add("cancel " + time()); }
        };
        wait.setParametersToDefaultValues();
        params.accept(wait);
        m.h.create(wait);
        m.source.out.connect(wait.in);
        wait.out.connect(m.next != null ? m.next : m.sink.in);
        wait.ccl.connect(m.sink.in);
        m.h.start();
        m.source.inject(1);
        return wait;
    }

    /** The fields of the first log line that begins with the word. */
    static String[] entry(Model m, String word) {
        return m.log.stream().filter(l -> l.startsWith(word + " ")).findFirst().orElseThrow().split(" ");
    }

    /**
     * Delay mode in an area: a ped walks about 18 m to a 1 x 1 m area at 1 m/s, waits delay(ped) = 5 s
     * there and leaves through out into the sink.
     */
    @Test
    void waitsForTheDelayInsideTheArea() {
        Model m = new Model();
        PedArea<Ped> area = m.area(Model.rect(200, 45, 10, 10));
        PedWait<Ped> wait = waitBlock(m, area, null, 5, w -> {});
        m.h.runUntil(15);
        assertEquals(1, wait.size());
        m.h.runUntil(60);
        assertEquals(0, wait.size());
        assertEquals(2, m.log.size(), m.log.toString());
        String[] exit = entry(m, "exit");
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
            Model m = new Model();
            PedArea<Ped> area = m.area(Model.rect(200, 45, 10, 10));
            PedWait<Ped> wait = waitBlock(m, area, null, 5, w -> {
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
            assertEquals(c[2], Double.parseDouble(entry(m, "exit")[1]), 0.01, m.log.toString());
            assertTrue(m.log.contains("sink 0"));
        }
    }

    /** With waitingLocationMode 1 and no attractor, the ped waits at position(ped). */
    @Test
    void waitsAtThePositionShape() {
        Model m = new Model();
        ShapePixel spot = new ShapePixel();
        spot.setPos(250, 30);
        PedWait<Ped> wait = waitBlock(m, null, spot, 5, w -> w.waitingLocationMode = 1);
        m.h.runUntil(100);
        String[] exit = entry(m, "exit");
        assertEquals(25, Double.parseDouble(exit[2]), 0.15);
        assertEquals(3, Double.parseDouble(exit[3]), 0.15);
    }

    /**
     * cancel(ped) takes a walking and a waiting ped out through ccl with onCancel, not onExit;
     * cancelAll() takes them all.
     */
    @Test
    void cancelSendsThePedOutThroughCcl() {
        Model m = new Model();
        PedArea<Ped> area = m.area(Model.rect(200, 45, 10, 10));
        PedWait<Ped> wait = waitBlock(m, area, null, 5, w -> w.type = PedWait.G_MANUAL);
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
        Model m = new Model();
        RuntimeException e = assertThrows(RuntimeException.class, () -> waitBlock(m, null, null, 5, w -> {}));
        assertEquals("Area is not specified!", e.getMessage());
        Model m2 = new Model();
        PedWait<Ped> wait = waitBlock(m2, m2.area(Model.rect(200, 45, 10, 10)), null, 5, w -> {});
        m2.h.runUntil(1);
        Ped ped = m2.conf.getPeds().iterator().next();
        assertThrows(RuntimeException.class, () -> wait.activate(ped));
    }
}
