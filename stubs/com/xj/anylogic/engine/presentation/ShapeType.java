// Stand-in for the host engine: kinds of persistent shapes, as agents report them by shape id.
package com.xj.anylogic.engine.presentation;

public enum ShapeType {
	SHAPE_GROUP,
	SHAPE_LINE,
	SHAPE_POLYLINE,
	SHAPE_CURVE,
	SHAPE_OVAL,
	SHAPE_ROUNDED_RECTANGLE,
	SHAPE_TEXT
}
