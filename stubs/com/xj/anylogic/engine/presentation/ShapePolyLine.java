// Stand-in for the host engine: a polyline (or polygon when closed) through points given relative to its position.
// Its geometry is kept and read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

public class ShapePolyLine extends ShapeMultiplePoints {
	private static final long serialVersionUID = 1L;

	public ShapePolyLine(boolean visible, double x, double y, Color lineColor, Color fillColor, int nPoints,
			double[] dx, double[] dy, boolean closed, double lineWidth, LineStyle lineStyle) {
		super(ShapeDrawMode.SHAPE_DRAW_2D, visible, x, y, 0, 0, lineColor, fillColor, nPoints, dx, dy, null, closed,
				lineWidth, 0, lineStyle);
	}

	public ShapePolyLine(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, Color lineColor,
			Color fillColor, int nPoints, double[] dx, double[] dy, double[] dz, boolean closed, double lineWidth,
			double zHeight, LineStyle lineStyle) {
		super(drawMode, visible, x, y, z, 0, lineColor, fillColor, nPoints, dx, dy, dz, closed, lineWidth, zHeight,
				lineStyle);
	}
}
