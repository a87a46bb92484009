package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.function.Consumer;

/**
 * The model shared by the group block tests: a 100 x 10 m room; a manual PedSource puts peds of
 * diameter 0.5 and speed 1 on a line at x = 2 m; a PedGoTo walks them to a line at x = 98 m; a
 * PedSink takes them. The blocks under test are created by the test between the two.
 */
class GroupModel {
    final Host h = new Host();
    final PedConfiguration conf = new PedConfiguration(h.engine, h.root, null);
    final PedGround ground = new PedGround(h.engine, h.root, null);
    final ShapeLine entry = line(20, 20, 0, 60), far = line(980, 0, 0, 100);
    final PedSource<Ped> source;
    final PedGoTo<Ped> goTo;
    final PedSink<Ped> sink;

    /** setup sets the source's parameters (e.g. createGroups) before its create(). */
    GroupModel(Consumer<PedSource<Ped>> setup) {
        conf.setParametersToDefaultValues();
        h.create(conf);
        ground.setParametersToDefaultValues();
        ground.walls = new ShapeGroup(h.root, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0, rect(0, 0, 1000, 100));
        h.create(ground);
        source = new PedSource<>(h.engine, h.root, null) {
            @Override public Shape location(Ped p) { return entry; }
            @Override public PedGround ground(Ped p) { return ground; }
            @Override public double speed(Ped p) { return 1; }
            @Override public double diameter(Ped p) { return 0.5; }
            @Override public int groupSize() { return 3; }
            @Override public double pedInGroupInterarrivalTime() { return 0.5; }
        };
        source.setParametersToDefaultValues();
        source.arrivalType = PedSource.MANUAL;
        source.groupArrivalType = PedSource.MANUAL;
        setup.accept(source);
        h.create(source);
        goTo = new PedGoTo<>(h.engine, h.root, null) {
            @Override public Shape target(Ped p) { return far; }
        };
        goTo.setParametersToDefaultValues();
        h.create(goTo);
        sink = new PedSink<>(h.engine, h.root, null);
        sink.setParametersToDefaultValues();
        h.create(sink);
        goTo.out.connect(sink.in);
    }

    /** Creates the block after its parameters are set by the caller. */
    <A extends AgentBase> A add(A block) {
        return h.create(block);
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

    /** A PedArea on the ground over the given rectangle (pixels). */
    PedArea<Ped> area(double x, double y, double w, double hgt) {
        PedArea<Ped> a = new PedArea<>(h.engine, h.root, null) {
            @Override public PedGround ground() { return ground; }
        };
        a.setParametersToDefaultValues();
        a.areaShape = rect(x, y, w, hgt);
        return h.create(a);
    }
}
