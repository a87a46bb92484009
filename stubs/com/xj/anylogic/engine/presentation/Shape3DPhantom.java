// Stand-in for the host engine: a placeholder that shows another shape at its own position, scale and turn. It keeps
// what it is given; drawing does nothing.
package com.xj.anylogic.engine.presentation;

public class Shape3DPhantom extends Shape {
	private static final long serialVersionUID = 1L;

	private Shape shape;
	private double scaleZ = 1;
	private double rotationZ;

	public Shape3DPhantom() {
	}

	/**
	 * The shape shown in place of this one.
	 */
	public void setShape(Shape shape) {
		this.shape = shape;
	}

	/**
	 * The same scale along x and y.
	 */
	public void setScale(double scale) {
		setScale(scale, scale);
	}

	public void setScaleZ(double scaleZ) {
		this.scaleZ = scaleZ;
	}

	public void setRotationZ(double rotationZ) {
		this.rotationZ = rotationZ;
	}
}
