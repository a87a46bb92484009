// Stand-in for the host engine: named colours (the common web colour values).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

/**
 * Fixed named colours built from RGB values; each upper-case name refers to the same object as its
 * lower-case one.
 */
public class UtilitiesColor {
	public static final Color black = new Color(0, 0, 0);
	public static final Color blue = new Color(0, 0, 255);
	public static final Color cyan = new Color(0, 255, 255);
	public static final Color darkOliveGreen = new Color(85, 107, 47);
	public static final Color darkOrange = new Color(255, 140, 0);
	public static final Color magenta = new Color(255, 0, 255);
	public static final Color orange = new Color(255, 165, 0);
	public static final Color red = new Color(255, 0, 0);
	public static final Color royalBlue = new Color(65, 105, 225);
	public static final Color silver = new Color(192, 192, 192);
	public static final Color transparent = new Color(0, 0, 0, 0);
	public static final Color white = new Color(255, 255, 255);
	public static final Color yellow = new Color(255, 255, 0);
	public static final Color yellowGreen = new Color(154, 205, 50);

	public static final Color DARK_OLIVE_GREEN = darkOliveGreen;
	public static final Color RED = red;
	public static final Color YELLOW_GREEN = yellowGreen;
}
