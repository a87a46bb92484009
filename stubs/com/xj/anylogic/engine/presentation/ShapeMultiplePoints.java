// Stand-in for the host engine: a shape through a list of points, each given relative to the shape's position.
// Its geometry is kept and read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.util.Arrays;

public abstract class ShapeMultiplePoints extends Shape {
	private static final long serialVersionUID = 1L;

	private double[] dx;
	private double[] dy;
	private double[] dz;
	private boolean closed;
	private Color lineColor;
	private Color fillColor;
	private double lineWidth;
	private double zHeight;
	private LineStyle lineStyle;

	/**
	 * The first nPoints entries of the arrays are copied (dz may be null: the points lie flat).
	 */
	ShapeMultiplePoints(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color lineColor, Color fillColor, int nPoints, double[] dx, double[] dy, double[] dz, boolean closed,
			double lineWidth, double zHeight, LineStyle lineStyle) {
		super(drawMode, visible, x, y, z, rotation);
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.dx = Arrays.copyOf(dx, nPoints);
		this.dy = Arrays.copyOf(dy, nPoints);
		this.dz = dz != null ? Arrays.copyOf(dz, nPoints) : new double[nPoints];
		this.closed = closed;
		this.lineWidth = lineWidth;
		this.zHeight = zHeight;
		this.lineStyle = lineStyle;
	}

	public int getNPoints() {
		return dx.length;
	}

	public double getPointDx(int i) {
		return dx[i];
	}

	public double getPointDy(int i) {
		return dy[i];
	}

	/**
	 * Whether the last point joins back to the first.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * The length in the plane through the points in order, with the closing segment when the shape is closed.
	 */
	public double length() {
		double result = 0;
		int n = dx.length;
		for (int i = 1; i < n; i++) {
			result += Math.hypot(dx[i] - dx[i - 1], dy[i] - dy[i - 1]);
		}
		if (closed && n > 1) {
			result += Math.hypot(dx[0] - dx[n - 1], dy[0] - dy[n - 1]);
		}
		return result;
	}

	/**
	 * A closed shape contains the points inside the polygon of its points (even-odd rule); an open one contains
	 * none. (x, y) is in the frame of the shape's group.
	 */
	@Override
	public boolean contains(double x, double y) {
		if (!closed) {
			return false;
		}
		double[] local = toLocal(x, y);
		double px = local[0];
		double py = local[1];
		boolean inside = false;
		int n = dx.length;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			if ((dy[i] > py) != (dy[j] > py)
					&& px < (dx[j] - dx[i]) * (py - dy[i]) / (dy[j] - dy[i]) + dx[i]) {
				inside = !inside;
			}
		}
		return inside;
	}

	public Color getLineColor() {
		return lineColor;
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

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	public ShapeMultiplePoints clone() {
		ShapeMultiplePoints copy = (ShapeMultiplePoints) super.clone();
		copy.dx = dx.clone();
		copy.dy = dy.clone();
		copy.dz = dz.clone();
		return copy;
	}
}
