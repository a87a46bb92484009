// Stand-in for the host engine: a straight line from (x, y, z) to (x + dx, y + dy, z + dz). Its geometry is kept
// and read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Segment3D;

import java.awt.Color;

public class ShapeLine extends Shape implements Segment3D {
	private static final long serialVersionUID = 1L;

	private double dx;
	private double dy;
	private double dz;
	private Color color = Color.black;
	private double lineWidth = 1;
	private double zHeight;
	private LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;

	public ShapeLine() {
	}

	public ShapeLine(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, Color color, double dx,
			double dy, double dz, double lineWidth, double zHeight, LineStyle lineStyle) {
		super(drawMode, visible, x, y, z, 0);
		this.color = color;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.lineWidth = lineWidth;
		this.zHeight = zHeight;
		this.lineStyle = lineStyle;
	}

	@Override
	public double getDx() {
		return dx;
	}

	@Override
	public double getDy() {
		return dy;
	}

	@Override
	public double getDz() {
		return dz;
	}

	public void setDx(double dx) {
		this.dx = dx;
	}

	public void setDy(double dy) {
		this.dy = dy;
	}

	public void setDz(double dz) {
		this.dz = dz;
	}

	/**
	 * The end point's x in the group's frame, before rotation: x + dx.
	 */
	public double getEndX() {
		return getX() + dx;
	}

	/**
	 * The end point's y in the group's frame, before rotation: y + dy.
	 */
	public double getEndY() {
		return getY() + dy;
	}

	/**
	 * Moves the end point; the start stays.
	 */
	public void setEndX(double endX) {
		this.dx = endX - getX();
	}

	/**
	 * Moves the end point; the start stays.
	 */
	public void setEndY(double endY) {
		this.dy = endY - getY();
	}

	/**
	 * The length of the line in the plane.
	 */
	public double getLength() {
		return Math.sqrt(dx * dx + dy * dy);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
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
