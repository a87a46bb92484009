// Stand-in for the host engine: a rectangle with rounded corners. Its sizes are read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

public class ShapeRoundedRectangle extends Shape {
	private static final long serialVersionUID = 1L;

	private double width;
	private double height;
	private double radius;

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * The radius of the corners.
	 */
	public double getRadius() {
		return radius;
	}
}
