/*
 * Text shape that shows how many first-level keys its owning cache holds, refreshing the text on
 * each dynamic update.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.TextAlignment;

import java.awt.Color;
import java.awt.Font;

final class SizeLabel extends ShapeText {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2308237446330140880L;
	private Cache2L owner;
	
	SizeLabel(Cache2L owner, ShapeDrawMode drawMode, boolean isSimpleShape, double x, double y, double z, double cachedAngle, Color color, String text, Font font, TextAlignment textAlignment) {
		super(drawMode, isSimpleShape, x, y, z, cachedAngle, color, text, font, textAlignment);
		this.owner = owner;
	}
	
	@Override
	public final void updateDynamicProperties(boolean recursivelyUpdate) {
		// Runs first so the new text is set before the base update.
		owner.updateLabel(this);
		super.updateDynamicProperties(recursivelyUpdate);
	}
}
