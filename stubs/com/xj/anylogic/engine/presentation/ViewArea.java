// Stand-in for the host engine: a named view of an agent's presentation. There is no window, so it does nothing.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Agent;

import java.io.Serializable;

public class ViewArea implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Alignment of the view's point: its top-left corner. */
	public static final int TOP_LEFT = 0;
	/** Zoom mode of the view: the zoom given in the constructor. */
	public static final int SPECIFIED_ZOOM = 0;

	public ViewArea(Agent owner, String name, double x, double y, int alignment, int zoomMode, double zoom,
			double width, double height) {
	}
}
