// Stand-in for the host engine: line styles of shapes (presentation only).
package com.xj.anylogic.engine.presentation;

public enum LineStyle {
	LINE_STYLE_SOLID,
	LINE_STYLE_DOTTED,
	LINE_STYLE_DASHED
}
