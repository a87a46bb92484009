// Stand-in for the host engine: immediate-mode drawing helpers. There is no screen, so they draw nothing.
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Drawing helpers that draw nothing in this stub and ignore every argument, unlike the engine,
 * which renders the shapes.
 */
public class UtilitiesDrawing {

	public static void drawLine(Panel panel, Graphics2D graphics, AffineTransform transform, double x, double y,
			double rotation, double scaleX, double scaleY, Color color, double dx, double dy, double lineWidth,
			LineStyle lineStyle) {
	}

	public static void drawOval(Panel panel, Graphics2D graphics, AffineTransform transform, double x, double y,
			double rotation, double scaleX, double scaleY, Color lineColor, Color fillColor, double radiusX,
			double radiusY, double lineWidth, LineStyle lineStyle) {
	}

	public static void drawRectangle(Panel panel, Graphics2D graphics, AffineTransform transform, double x, double y,
			double rotation, double scaleX, double scaleY, Color lineColor, Color fillColor, double width,
			double height, double lineWidth, LineStyle lineStyle) {
	}
}
