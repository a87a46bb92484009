/*
 * Creates engine shapes in `SHAPE_DRAW_2D3D` mode, so each one draws in both 2D and 3D views. The
 * polyline and oval methods hand every argument to the full shape constructors. The default oval,
 * line and rectangle start from no-argument constructors and set only z, z-height and, for lines,
 * dz. `isShape3DNode` decides whether a shape is a 3D node.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;

public class Utils3DImpl_xjal extends Shape3DFactory {

    @Override
    final ShapePolyLine newPolyLine(boolean _makeVis, double _xs, double _ys, double _rot, Color _lc, Color _fc,
                                    int _ls, double[] _dx, double[] _dy, double[] _dz, boolean _lip, double _lineWidth,
                                    double _zHeight, LineStyle _style) {
        // `_dz` and `_zHeight` give the polyline its vertical extent in 3D.
        return new ShapePolyLine(ShapeDrawMode.SHAPE_DRAW_2D3D, _makeVis, _xs, _ys, _rot, _lc, _fc, _ls, _dx, _dy, _dz, _lip, _lineWidth, _zHeight, _style);
    }

    @Override
    final ShapeOval newOval(boolean _makeVis, double _xs, double _ys, double _rot, double _zValue, Color _lc, Color _fc, double _radiusX, double _radiusY, double _lineWidth, double _zHeight, LineStyle _style) {

        return new ShapeOval(ShapeDrawMode.SHAPE_DRAW_2D3D, _makeVis, _xs, _ys, _rot, _zValue, _lc, _fc, _radiusX, _radiusY, _lineWidth, _zHeight, _style);

    }

    @Override
    final ShapeOval newDefaultOval(double _z, double _zHeight) {
        // Only the draw mode, z and height are set; the caller must supply position, size and
        // colours.
        ShapeOval shape = new ShapeOval();
        shape.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
        shape.setZ(_z);
        shape.setZHeight(_zHeight);
        return shape;
    }

    @Override
    final ShapeLine newLine(double _z, double _dz, double _height) {
        ShapeLine line = new ShapeLine();
        line.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
        line.setZ(_z);
        // Sets the vertical change along the line, separate from its base z and its height.
        line.setDz(_dz);
        line.setZHeight(_height);
        return line;
    }


    @Override
    final ShapeRectangle newRectangle(double _z, double _zHeight) {
        ShapeRectangle rect = new ShapeRectangle();
        rect.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
        rect.setZ(_z);
        rect.setZHeight(_zHeight);
        return rect;
    }

    @Override
    final boolean isShape3DNode(Shape shape) {
        // A shape whose draw mode lacks 3D is never a 3D node. The shape must be non-null, since
        // its draw mode is read directly.
        if (!shape.getDrawMode().has3D())
            return false;
        // Top-level presentation groups are excluded even when their draw mode has 3D.
        if (shape instanceof ShapeTopLevelPresentationGroup) {
            return false;
        }
        return true;
    }
}
