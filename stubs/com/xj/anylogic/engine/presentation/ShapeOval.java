// Stand-in for the host engine: an oval (ellipse) centred on its position, with radii along its own axes. Its
// geometry is kept and read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

public class ShapeOval extends Shape {
	private static final long serialVersionUID = 1L;

	private double radiusX;
	private double radiusY;
	private Color lineColor = Color.black;
	private Color fillColor;
	private double lineWidth = 1;
	private double zHeight;
	private LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;

	public ShapeOval() {
	}

	public ShapeOval(boolean visible, double x, double y, double rotation, Color lineColor, Color fillColor,
			double radiusX, double radiusY, double lineWidth, LineStyle lineStyle) {
		this(ShapeDrawMode.SHAPE_DRAW_2D, visible, x, y, 0, rotation, lineColor, fillColor, radiusX, radiusY, 0,
				lineWidth, lineStyle);
	}

	public ShapeOval(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color lineColor, Color fillColor, double radiusX, double radiusY, double zHeight, double lineWidth,
			LineStyle lineStyle) {
		super(drawMode, visible, x, y, z, rotation);
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.zHeight = zHeight;
		this.lineWidth = lineWidth;
		this.lineStyle = lineStyle;
	}

	public double getRadiusX() {
		return radiusX;
	}

	public double getRadiusY() {
		return radiusY;
	}

	/**
	 * Makes the oval a circle of the given radius.
	 */
	public void setRadius(double radius) {
		this.radiusX = radius;
		this.radiusY = radius;
	}

	/**
	 * (x, y) is in the frame of the shape's group; the boundary belongs to the oval.
	 */
	@Override
	public boolean contains(double x, double y) {
		double[] local = toLocal(x, y);
		double u = local[0] / radiusX;
		double v = local[1] / radiusY;
		return u * u + v * v <= 1;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void setZHeight(double zHeight) {
		this.zHeight = zHeight;
	}
}
