// Stand-in for the host engine's process-flow library: internal shape helper.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;

public class UtilsInternal_xjal {
	/** Detaches the shape from the group it is in, if any. */
	public static void removeFromGroup_xjal(Shape shape) {
		ShapeGroup group = shape.getGroup();
		if (group != null) {
			group.remove(shape);
		}
	}
}
