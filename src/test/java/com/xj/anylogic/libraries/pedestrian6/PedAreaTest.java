package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

class PedAreaTest {

    /**
     * A ped at 1.5 m/s crosses a 10 m wide area across the room on its way to x = 38 m. Returns the
     * times of its entry and exit, the area's size() at 12 s, the number of onEnter/onExit calls and
     * the ped's x and z at 12 s.
     */
    static double[] crossingTimes(Consumer<PedArea<Ped>> params) {
        return crossingTimes(params, a -> {});
    }

    /** As above, with whileRunning applied to the area once the model has started. */
    static double[] crossingTimes(Consumer<PedArea<Ped>> params, Consumer<PedArea<Ped>> whileRunning) {
        WalkModel m = WalkModel.waitRoom();
        m.speed = 1.5;
        double[] t = {Double.NaN, Double.NaN, 0, 0, 0, 0};
        PedArea<Ped> area = m.area(WalkModel.rect(150, 0, 100, 100), params, (a, in) -> {
            t[in ? 0 : 1] = a.time();
            t[3]++;
        });
        PedGoTo<Ped> goTo = m.goTo(WalkModel.line(380, 0, 0, 100));
        m.source.out.connect(goTo.in);
        goTo.out.connect(m.sink.in);
        m.h.start();
        whileRunning.accept(area);
        m.source.inject(1);
        m.h.runUntil(12);
        t[2] = area.size();
        Ped ped = m.conf.getPeds().iterator().next();
        t[4] = ped.getX();
        t[5] = ped.getZ();
        m.h.runUntil(100);
        assertEquals(0, area.size());
        assertEquals(1, m.log.size());
        assertEquals(2, t[3], "one entry and one exit");
        return t;
    }

    /**
     * Inside an area that keeps direction, the ped's target is turned by keepDirectionAngle: walking
     * east (+x) to a line, it drifts to +y while it crosses the area.
     */
    @Test
    void keepDirectionTurnsTheTargetByTheAngle() {
        WalkModel m = WalkModel.waitRoom();
        m.area(WalkModel.rect(100, 0, 200, 100), a -> {
            a.keepDirection = true;
            a.keepDirectionAngle = 0.3;
        }, (a, in) -> {});
        PedGoTo<Ped> goTo = m.goTo(WalkModel.line(380, 0, 0, 100));
        m.source.out.connect(goTo.in);
        goTo.out.connect(m.sink.in);
        m.h.start();
        m.source.inject(1);
        Ped ped = m.conf.getPeds().iterator().next();
        double y0 = ped.getY();
        while (ped.getX() < 16) {
            m.h.runUntil(m.h.engine.time() + 0.3);
        }
        assertTrue(ped.getY() - y0 > 0.5, "drift " + (ped.getY() - y0));
    }

    /**
     * Free, the ped crosses at 1.5 m/s; with the speed limit at 0.5 m/s; with the speed factor 2 at
     * half its desired speed. It enters and exits once, and is counted while inside.
     */
    @Test
    void speedRulesSlowThePedInsideTheArea() {
        double[] free = crossingTimes(a -> {});
        assertEquals(1, free[2]);
        assertEquals(10 / 1.5, free[1] - free[0], 0.7);
        double[] limited = crossingTimes(a -> {
            a.speedIsLimited = true;
            a.maximumSpeed = 0.5;
        });
        assertEquals(10 / 0.5, limited[1] - limited[0], 1.5);
        double[] factor = crossingTimes(a -> {
            a.speedIsMultiplied = true;
            a.speedFactor = 2;
        });
        assertEquals(10 / 0.75, factor[1] - factor[0], 1.2);
    }

    /**
     * The 1.5 m/s ped crosses a walkway moving east at 1 m/s in 4 s; on a custom level it is at z = 2
     * m inside; on a slope of pi/6 rising 1 m over the area (zLine) it crosses at 0.75 m/s on the plane.
     */
    @ParameterizedTest
    @MethodSource("walkwayLevelSlope")
    void walkwayLevelAndSlopeApplyInside(Consumer<PedArea<Ped>> params, double crossing, double z, double zPerM) {
        double[] t = crossingTimes(params);
        assertEquals(crossing, t[1] - t[0], 0.7);
        assertEquals(z + zPerM * (t[4] - 15), t[5], 1e-9);
    }

    /** A walkway turned on while the model runs carries the ped as one set up before the start. */
    @Test
    void walkwayTurnedOnWhileRunning() {
        double[] t = crossingTimes(a -> {}, a -> a.set_groundIsMoving(true));
        assertEquals(10 / 2.5, t[1] - t[0], 0.7);
    }

    static Stream<Arguments> walkwayLevelSlope() {
        Consumer<PedArea<Ped>> walkway = a -> a.groundIsMoving = true;
        Consumer<PedArea<Ped>> level = a -> {
            a.orientation3D = PedArea.ORIENTATION_3D_CUSTOM_LEVEL;
            a.zLevel = 2;
        };
        Consumer<PedArea<Ped>> slope = a -> {
            a.orientation3D = PedArea.ORIENTATION_3D_SLOPE;
            a.zLine = new ShapeLine(ShapeDrawMode.SHAPE_DRAW_2D, true, 150, 0, 0, Color.black, 100, 0, 10, 1, 0,
                    LineStyle.LINE_STYLE_SOLID);
            a.slopeAngle = Math.PI / 6;
        };
        return Stream.of(Arguments.of(walkway, 10 / 2.5, 0, 0), Arguments.of(level, 10 / 1.5, 2, 0),
                Arguments.of(slope, 10 / 0.75, 0, 0.1));
    }

    /**
     * Three peds queued together in an area of throughput 0.5/s leave it one every 2 s, with time
     * steps that do or do not add up to 2 s.
     */
    @ParameterizedTest
    @ValueSource(doubles = {0.3, 0.5})
    void throughputLetsOnePedThroughEveryTwoSeconds(double timeStep) {
        WalkModel m = WalkModel.waitRoom();
        m.conf.timeStep = timeStep;
        m.speed = 1.5;
        List<Double> exits = new ArrayList<>();
        m.area(WalkModel.rect(0, 0, 100, 100), a -> a.throughput = 0.5, (a, in) -> {
            if (!in) exits.add(a.time());
        });
        PedGoTo<Ped> goTo = m.goTo(WalkModel.line(380, 0, 0, 100));
        m.source.out.connect(goTo.in);
        goTo.out.connect(m.sink.in);
        m.h.start();
        m.source.inject(3);
        m.h.runUntil(100);
        assertEquals(3, exits.size());
        assertEquals(2, exits.get(1) - exits.get(0), 0.4);
        assertEquals(2, exits.get(2) - exits.get(1), 0.4);
    }

    /** A closed area with access control keeps an outsider out; opened, it lets the ped through. */
    @Test
    void closedAreaKeepsOutsidersOut() {
        WalkModel m = WalkModel.waitRoom();
        PedArea<Ped> area = m.area(WalkModel.rect(150, 0, 100, 100), a -> a.enableAccessControl = true,
                (a, in) -> {});
        PedGoTo<Ped> goTo = m.goTo(WalkModel.line(380, 0, 0, 100));
        m.source.out.connect(goTo.in);
        goTo.out.connect(m.sink.in);
        m.h.start();
        area.setOpen(false);
        m.source.inject(1);
        m.h.runUntil(60);
        Ped ped = m.conf.getPeds().iterator().next();
        assertEquals(0, area.size());
        assertTrue(ped.getX() < 15, "stopped at the closed border, x = " + ped.getX());
        area.setOpen(true);
        m.h.runUntil(120);
        assertEquals(List.of("sink 0"), m.log);
    }

    /**
     * Three peds wait (manual type) in a 10 x 6 m area: it counts them and gives its area and density.
     * Closed, it still lets its insiders out when they are freed; each exit is reported once.
     */
    @Test
    void countsItsPedsAndLetsInsidersOutWhenClosed() {
        WalkModel m = WalkModel.waitRoom();
        int[] calls = new int[2];
        PedArea<Ped> area = m.area(WalkModel.rect(150, 20, 100, 60), a -> a.enableAccessControl = true,
                (a, in) -> calls[in ? 0 : 1]++);
        PedGoTo<Ped> goTo = m.goTo(WalkModel.line(380, 0, 0, 100));
        goTo.out.connect(m.sink.in);
        m.next = goTo.in;
        PedWait<Ped> wait = m.waitBlock(area, null, 5, w -> w.type = PedWait.G_MANUAL);
        m.source.inject(2);
        m.h.runUntil(60);
        assertEquals(3, wait.size());
        assertEquals(3, area.size());
        assertEquals(60, area.area(), 1e-9);
        assertEquals(3 / 60.0, area.density(), 1e-9);
        area.setOpen(false);
        wait.freeAll();
        m.h.runUntil(120);
        assertEquals(0, area.size());
        assertEquals(0, goTo.size());
        assertEquals(3, m.log.stream().filter(l -> l.startsWith("sink")).count());
        assertArrayEquals(new int[] {3, 3}, calls);
    }

    /** A closed polygon and an oval: their area in m², and a ped waiting at a random point inside. */
    @Test
    void polygonAndOvalAreasHoldTheirWaitingPed() {
        Shape[] shapes = {new ShapePolyLine(true, 200, 20, Color.black, null, 3, new double[] {0, 100, 0},
                new double[] {0, 0, 60}, true, 1, LineStyle.LINE_STYLE_SOLID),
                new ShapeOval(true, 250, 50, 0, Color.black, null, 40, 20, 1, LineStyle.LINE_STYLE_SOLID)};
        double[] areas = {30, Math.PI * 4 * 2};
        for (int i = 0; i < 2; i++) {
            WalkModel m = WalkModel.waitRoom();
            PedArea<Ped> area = m.area(shapes[i]);
            PedWait<Ped> wait = m.waitBlock(area, null, 5, w -> w.type = PedWait.G_MANUAL);
            m.h.runUntil(60);
            assertEquals(areas[i], area.area(), 1e-9);
            assertEquals(1, area.size());
            assertTrue(area.isInside(m.conf.getPeds().iterator().next()));
            assertEquals(1, wait.size());
        }
    }
}
