// Stand-in for the host engine: the animation panel. There is no user interface, so inspection does nothing.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Agent;

public class Panel {

	public void addInspect(double x, double y, Agent agent, String name) {
	}

	public void browseAgent_xjal(double x, double y, Agent agent, String name) {
	}
}
