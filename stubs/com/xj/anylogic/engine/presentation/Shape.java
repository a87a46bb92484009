// Stand-in for the host engine: the base of all shapes. Shapes are model geometry here (walls, areas, lines,
// targets): position, rotation, scale and group membership are kept and read back; drawing does nothing.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Locatable3D;
import com.xj.anylogic.engine.Presentable;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * A shape sits at (x, y, z) in the frame of its group (or of the presentation when it has no group). Its own points
 * are given relative to that position, scaled by (scaleX, scaleY) and then rotated by the rotation (radians,
 * clockwise on screen as y points down) around the position.
 */
public abstract class Shape implements Locatable3D, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** The group holding this shape; kept by ShapeGroup. */
	ShapeGroup group;
	private double x;
	private double y;
	private double z;
	private double rotation;
	private double scaleX = 1;
	private double scaleY = 1;
	private boolean visible = true;
	private ShapeDrawMode drawMode = ShapeDrawMode.SHAPE_DRAW_2D;

	public Shape() {
	}

	Shape(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double rotation) {
		this.drawMode = drawMode;
		this.visible = visible;
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotation;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	/**
	 * There are no levels in the stand-in, so a shape's z is its whole height in its group.
	 */
	@Override
	public double getZOffset() {
		return 0;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ShapeDrawMode getDrawMode() {
		return drawMode;
	}

	public void setDrawMode(ShapeDrawMode drawMode) {
		this.drawMode = drawMode;
	}

	/**
	 * The group that holds this shape, or null.
	 */
	public ShapeGroup getGroup() {
		return group;
	}

	/**
	 * The name of this shape in the agent whose presentation holds it (found through the groups), or null.
	 */
	public String getName() {
		Presentable owner = getPresentable();
		return owner instanceof Agent ? ((Agent) owner).getNameOfShape_xjal(this) : null;
	}

	/**
	 * The agent (or other presentable) whose presentation holds this shape, through its groups.
	 */
	Presentable getPresentable() {
		return group != null ? group.getPresentable() : null;
	}

	/**
	 * Whether the point (x, y), given in the frame of this shape's group (the frame of getX/getY), lies in the
	 * shape. A shape without an area (line, pixel, text) contains no point.
	 */
	public boolean contains(double x, double y) {
		return false;
	}

	/**
	 * Converts a point in the frame of this shape's group to the shape's own frame (undoing position, rotation and
	 * scale).
	 */
	final double[] toLocal(double px, double py) {
		double dx = px - x;
		double dy = py - y;
		if (rotation != 0) {
			double cos = Math.cos(rotation);
			double sin = Math.sin(rotation);
			double rx = dx * cos + dy * sin;
			double ry = -dx * sin + dy * cos;
			dx = rx;
			dy = ry;
		}
		return new double[] { dx / scaleX, dy / scaleY };
	}

	/**
	 * Drawing: there is no screen, so nothing is drawn.
	 */
	public void draw(Panel panel, Graphics2D graphics, AffineTransform transform, boolean mouseSelectionHighlighted) {
	}

	/**
	 * A click on the shape: there is no user interface, so it is never handled.
	 */
	public boolean onClickAt(double x, double y, boolean forAnimation) {
		return false;
	}

	/**
	 * A copy of this shape that belongs to no group.
	 */
	@Override
	public Shape clone() {
		try {
			Shape copy = (Shape) super.clone();
			copy.group = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
