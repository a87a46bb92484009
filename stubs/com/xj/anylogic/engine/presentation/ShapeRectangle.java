// Stand-in for the host engine: a rectangle from its position (a corner) to (width, height) along its own axes.
// Its geometry is kept and read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

public class ShapeRectangle extends Shape {
	private static final long serialVersionUID = 1L;

	private double width;
	private double height;
	private Color lineColor = Color.black;
	private Color fillColor;
	private double lineWidth = 1;
	private double zHeight;
	private LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;

	public ShapeRectangle() {
	}

	public ShapeRectangle(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color lineColor, Color fillColor, double width, double height, double zHeight, double lineWidth,
			LineStyle lineStyle) {
		super(drawMode, visible, x, y, z, rotation);
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.width = width;
		this.height = height;
		this.zHeight = zHeight;
		this.lineWidth = lineWidth;
		this.lineStyle = lineStyle;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * (x, y) is in the frame of the shape's group; the boundary belongs to the rectangle.
	 */
	@Override
	public boolean contains(double x, double y) {
		double[] local = toLocal(x, y);
		return local[0] >= Math.min(0, width) && local[0] <= Math.max(0, width)
				&& local[1] >= Math.min(0, height) && local[1] <= Math.max(0, height);
	}

	public void setZHeight(double zHeight) {
		this.zHeight = zHeight;
	}
}
