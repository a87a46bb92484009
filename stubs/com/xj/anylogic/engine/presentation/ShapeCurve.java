// Stand-in for the host engine: a curve through points given relative to its position. The stand-in keeps the
// points (the library reads it like a polyline); drawing does nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

public class ShapeCurve extends ShapeMultiplePoints {
	private static final long serialVersionUID = 1L;

	/**
	 * @param drawOption a drawing option of the curve, not kept by the stand-in
	 */
	public ShapeCurve(boolean visible, double x, double y, Color lineColor, Color fillColor, int nPoints,
			boolean drawOption, double[] dx, double[] dy, boolean closed, double lineWidth, LineStyle lineStyle) {
		super(ShapeDrawMode.SHAPE_DRAW_2D, visible, x, y, 0, 0, lineColor, fillColor, nPoints, dx, dy, null, closed,
				lineWidth, 0, lineStyle);
	}
}
