// Stand-in for the host engine's process-flow library: an agent that flows through the blocks,
// with the animation attributes the library reads.
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.presentation.Shape;

import java.awt.Color;

public class Entity extends Agent {
	private static final long serialVersionUID = 1L;

	/** Cached direction of the animation; NaN until the animation computes it. */
	public double directionAngle = Double.NaN;

	private Color color;
	private Shape shape;
	private boolean rotationEnabled = true;

	public Entity() {
		super();
	}

	/** Called by a block that disposes of this entity (a Sink); nothing to check here. */
	public void checkDisposal(Agent agent) {
	}

	public void enableRotation(boolean enable) {
		rotationEnabled = enable;
	}

	public boolean isRotationEnabled() {
		return rotationEnabled;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	/** The animation is drawn at the entity's own position: no offsets. */
	public double getOffsetX() {
		return 0;
	}

	public double getOffsetY() {
		return 0;
	}

	public double getOffsetZ() {
		return 0;
	}

	public double getOffsetAngle() {
		return 0;
	}
}
