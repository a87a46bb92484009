// Stand-in for the host engine: the root group of an agent's presentation. Drawing does nothing.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

public class ShapeTopLevelPresentationGroup extends ShapeGroup {
	private static final long serialVersionUID = 1L;

	public ShapeTopLevelPresentationGroup(Presentable owner, boolean visible, double x, double y, double z,
			double rotation, Object... shapes) {
		super(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, visible, x, y, z, rotation, shapes);
	}
}
