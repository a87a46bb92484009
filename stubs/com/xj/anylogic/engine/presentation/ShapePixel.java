// Stand-in for the host engine: a single point at the shape's position. Drawing does nothing.
package com.xj.anylogic.engine.presentation;

public class ShapePixel extends Shape {
	private static final long serialVersionUID = 1L;

	public ShapePixel() {
	}
}
