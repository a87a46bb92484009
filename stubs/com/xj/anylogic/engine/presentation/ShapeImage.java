// Stand-in for the host engine: an image shape. There is no screen, so no image is loaded or drawn.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

public class ShapeImage extends Shape {
	private static final long serialVersionUID = 1L;

	public ShapeImage(Presentable owner, ShapeDrawMode drawMode, boolean visible, double x, double y, double z,
			double rotation, double width, double height, String path, String[] imageNames) {
		super(drawMode, visible, x, y, z, rotation);
	}
}
