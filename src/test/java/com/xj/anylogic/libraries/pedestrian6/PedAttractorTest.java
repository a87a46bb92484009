package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.*;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import java.awt.Color;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class PedAttractorTest {

    /**
     * A ped waits 5 s at the attraction point of the attractor given to a PedWait with useAttractors
     * (the area, 10 m away, is not used then); the point lies offset metres along the shape that
     * attractor(ped, shapes) picks. Returns where the ped left the wait.
     */
    static double[] waitPoint(Consumer<PedAttractor<Ped>> params, double offset, int choice) {
        WalkModel m = WalkModel.waitRoom();
        PedAttractor<Ped> attractor = new PedAttractor<>(m.h.engine, m.h.root, null) {
            @Override public double attractionPointOffset(Ped p, double len, Shape s) { return offset; }
            @Override public Shape attractor(Ped p, ShapeGroup shapes) { return shapes.get(choice); }
        };
        attractor.setParametersToDefaultValues();
        params.accept(attractor);
        m.h.create(attractor);
        PedArea<Ped> area = m.area(WalkModel.rect(100, 45, 10, 10));
        m.waitBlock(area, null, attractor, 5, w -> w.useAttractors = true);
        m.h.runUntil(100);
        String[] exit = m.entry("exit");
        return new double[] {Double.parseDouble(exit[2]), Double.parseDouble(exit[3])};
    }

    @Test
    void pedWaitsAtThePointAlongTheAttractorShape() {
        // SINGLE: 3 m along a vertical line from (25, 2) down
        double[] p = waitPoint(a -> a.attractorShape = WalkModel.line(250, 20, 0, 60), 3, 0);
        assertEquals(25, p[0], 0.15);
        assertEquals(5, p[1], 0.15);
        // SINGLE with a polyline: 2 m along (20, 2) -> (20, 3) -> (30, 3) lies on the second segment
        ShapePolyLine poly = new ShapePolyLine(true, 200, 20, Color.black, null, 3, new double[] {0, 0, 100},
                new double[] {0, 10, 10}, false, 1, LineStyle.LINE_STYLE_SOLID);
        p = waitPoint(a -> a.attractorShape = poly, 2, 0);
        assertEquals(21, p[0], 0.15);
        assertEquals(3, p[1], 0.15);
        // MULTIPLE: the second line of the group, 1 m along it
        ShapeGroup lines = new ShapeGroup(null, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 0, 0,
                WalkModel.line(150, 20, 0, 60), WalkModel.line(300, 70, 0, -60));
        p = waitPoint(a -> {
            a.mode = PedAttractor.MULTIPLE;
            a.attractorShapes = lines;
        }, 1, 1);
        assertEquals(30, p[0], 0.15);
        assertEquals(6, p[1], 0.15);
    }
}
