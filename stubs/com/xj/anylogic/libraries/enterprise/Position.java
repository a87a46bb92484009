// Stand-in for the host engine's process-flow library: a point in space with a heading, plain data.
package com.xj.anylogic.libraries.enterprise;

import java.io.Serializable;

public class Position implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public double z;
	/** Heading, in radians. */
	public double angle;

	public Position() {
	}
}
