package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import java.awt.Color;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/**
 * A closed shape is turned into its boundary segments, and an area on it yields random points
 * inside it.
 */
class PedShapesTest {

    @Test
    void closedShapeGivesItsBoundaryAndRandomPointsInside() {
        WalkModel m = WalkModel.onDefaultGround(); // 10 px per meter
        PedConfiguration configuration = m.conf;

        // An L-shaped polygon at (100, 50), in pixels: 10 pixels per meter.
        ShapePolyLine shape = new ShapePolyLine(true, 100, 50, Color.black, null, 6,
            new double[] {0, 60, 60, 20, 20, 0}, new double[] {0, 0, 20, 20, 40, 40}, true, 1, LineStyle.LINE_STYLE_SOLID);

        Set<String> segments = new TreeSet<>();
        for (double[] s : PedShapes.boundarySegments(shape, configuration)) {
            segments.add(String.format("%.1f,%.1f-%.1f,%.1f", s[0], s[1], s[2], s[3]));
        }
        assertEquals(new TreeSet<>(Set.of(
            "100.0,50.0-160.0,50.0", "160.0,50.0-160.0,70.0", "160.0,70.0-120.0,70.0",
            "120.0,70.0-120.0,90.0", "120.0,90.0-100.0,90.0", "100.0,50.0-100.0,90.0")), segments);
        // 6 m by 2 m plus 2 m by 2 m
        assertEquals(16, PedShapes.shapeArea(shape, configuration), 1e-9);

        PedArea<Ped> area = new PedArea<>(m.h.engine, m.h.root, null);
        area.configuration = configuration;
        area.areaShape = shape;
        for (int i = 0; i < 200; i++) {
            PedPosition p = area.randomInternalPoint(null);
            // the point is in meters; the shape holds it in pixels
            assertTrue(shape.contains(p.x * 10, p.y * 10), p.toString());
            assertTrue(PedShapes.containsPoint(shape, p.x, p.y, false, area), p.toString());
        }
    }
}
