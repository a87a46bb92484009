// Stand-in for the host engine: alignments of text shapes (presentation only).
package com.xj.anylogic.engine.presentation;

public enum TextAlignment {
	ALIGNMENT_LEFT,
	ALIGNMENT_CENTER,
	ALIGNMENT_RIGHT
}
