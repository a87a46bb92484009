// Stand-in for the host engine: the presentation constants that agents use unqualified.
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;

public interface Presentable {

    ShapeType SHAPE_GROUP = ShapeType.SHAPE_GROUP;
    ShapeType SHAPE_LINE = ShapeType.SHAPE_LINE;
    ShapeType SHAPE_POLYLINE = ShapeType.SHAPE_POLYLINE;
    ShapeType SHAPE_CURVE = ShapeType.SHAPE_CURVE;
    ShapeType SHAPE_OVAL = ShapeType.SHAPE_OVAL;
    ShapeType SHAPE_ROUNDED_RECTANGLE = ShapeType.SHAPE_ROUNDED_RECTANGLE;
    ShapeType SHAPE_TEXT = ShapeType.SHAPE_TEXT;

    LineStyle LINE_STYLE_SOLID = LineStyle.LINE_STYLE_SOLID;
    LineStyle LINE_STYLE_DOTTED = LineStyle.LINE_STYLE_DOTTED;
    LineStyle LINE_STYLE_DASHED = LineStyle.LINE_STYLE_DASHED;

    TextAlignment ALIGNMENT_LEFT = TextAlignment.ALIGNMENT_LEFT;
    TextAlignment ALIGNMENT_CENTER = TextAlignment.ALIGNMENT_CENTER;
    TextAlignment ALIGNMENT_RIGHT = TextAlignment.ALIGNMENT_RIGHT;

    ShapeDrawMode SHAPE_DRAW_2D = ShapeDrawMode.SHAPE_DRAW_2D;
}
