// Stand-in for the host engine: whether a shape is drawn in 2D only or in 2D and 3D.
package com.xj.anylogic.engine.presentation;

public enum ShapeDrawMode {
	SHAPE_DRAW_2D(false),
	SHAPE_DRAW_2D3D(true);

	private final boolean has3D;

	ShapeDrawMode(boolean has3D) {
		this.has3D = has3D;
	}

	public boolean has3D() {
		return has3D;
	}
}
