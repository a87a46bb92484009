package com.xj.anylogic.libraries.pedestrian6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import java.awt.Color;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/**
 * A rotated wall shape inside a moved group: its boundary turns with it, and points are tested
 * against it in the group's frame.
 */
class RotatedShapeInGroupTest {

    @Test
    void rotatedRectangleInGroupGivesTurnedBoundaryAndContainment() {
        WalkModel m = WalkModel.onDefaultGround(); // 10 px per meter
        PedConfiguration configuration = m.conf;

        // 40 by 20 pixels at (20, 10), turned a quarter, in a group at (200, 100).
        ShapeRectangle rect = new ShapeRectangle(ShapeDrawMode.SHAPE_DRAW_2D, true, 20, 10, 0, Math.PI / 2,
            Color.black, null, 40, 20, 0, 1, LineStyle.LINE_STYLE_SOLID);
        new ShapeGroup(m.h.root, ShapeDrawMode.SHAPE_DRAW_2D, true, 200, 100, 0, 0, rect);

        // The boundary is in the group's frame: the width now runs down, the height to the left.
        Set<String> segments = new TreeSet<>();
        for (double[] s : PedShapes.boundarySegments(rect, configuration)) {
            segments.add(String.format("%.1f,%.1f-%.1f,%.1f", s[0], s[1], s[2], s[3]));
        }
        assertEquals(new TreeSet<>(Set.of(
            "20.0,10.0-20.0,50.0", "20.0,50.0-0.0,50.0", "0.0,50.0-0.0,10.0", "0.0,10.0-20.0,10.0")), segments);

        // In meters the rectangle covers x 20..22 and y 11..15.
        assertTrue(PedShapes.containsPoint(rect, 21, 14.5, false, configuration));
        assertFalse(PedShapes.containsPoint(rect, 23, 12, false, configuration));
        assertFalse(PedShapes.containsPoint(rect, 21, 10.5, false, configuration));
    }
}
