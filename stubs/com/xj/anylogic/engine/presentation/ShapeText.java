// Stand-in for the host engine: a text label. Its text is kept; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Font;

public class ShapeText extends Shape {
	private static final long serialVersionUID = 1L;

	private Color color = Color.black;
	private String text = "";
	private Font font;
	private TextAlignment alignment = TextAlignment.ALIGNMENT_LEFT;

	public ShapeText() {
	}

	public ShapeText(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation,
			Color color, String text, Font font, TextAlignment alignment) {
		super(drawMode, visible, x, y, z, rotation);
		this.color = color;
		this.text = text;
		this.font = font;
		this.alignment = alignment;
	}

	/**
	 * Shows the value's string form.
	 */
	public void setText(Object text) {
		this.text = String.valueOf(text);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setAlignment(TextAlignment alignment) {
		this.alignment = alignment;
	}

	/**
	 * Re-evaluates the shape's dynamic properties before it is drawn. The stand-in has none of its own.
	 */
	public void updateDynamicProperties(boolean recursivelyUpdate) {
	}
}
