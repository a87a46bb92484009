package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The model of the wait, attractor and area tests: a 40 x 10 m room whose peds enter on a line at
 * x = 2 m from a manual source, and end in a sink; blocks in between are added by the tests.
 */
final class WaitModel {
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

    WaitModel() {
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
        return area(r, a -> {}, (a, in) -> {});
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

    static PedWait<Ped> waitBlock(WaitModel m, PedArea<Ped> area, Shape position, double delay, Consumer<PedWait<Ped>> params) {
        return waitBlock(m, area, position, null, delay, params);
    }

    /**
     * A wait block between the source and the sink (or next), started with one ped injected; its
     * exits and cancels go to the log.
     */
    static PedWait<Ped> waitBlock(WaitModel m, PedArea<Ped> area, Shape position, PedAttractor<Ped> attractor, double delay,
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
    static String[] entry(WaitModel m, String word) {
        return m.log.stream().filter(l -> l.startsWith(word + " ")).findFirst().orElseThrow().split(" ");
    }
}
