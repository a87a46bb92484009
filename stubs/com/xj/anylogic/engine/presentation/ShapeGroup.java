// Stand-in for the host engine: a group of shapes. Its children sit in the group's frame; a child's getGroup()
// returns the group. Drawing does nothing.
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeGroup extends Shape {
	private static final long serialVersionUID = 1L;

	private final Presentable owner;
	/** Shapes, and the Integer indices of embedded objects that generated groups list among them. */
	private List<Object> contents = new ArrayList<>();

	public ShapeGroup(Presentable owner) {
		this.owner = owner;
	}

	public ShapeGroup(Presentable owner, ShapeDrawMode drawMode, boolean visible, double x, double y, double z,
			double rotation, Object... shapes) {
		super(drawMode, visible, x, y, z, rotation);
		this.owner = owner;
		for (Object o : shapes) {
			if (o instanceof Shape) {
				add((Shape) o);
			} else {
				contents.add(o);
			}
		}
	}

	@Override
	Presentable getPresentable() {
		return owner != null ? owner : super.getPresentable();
	}

	/**
	 * Appends the shape. A shape is in at most one group: it leaves the group it was in.
	 */
	public void add(Shape shape) {
		insert(contents.size(), shape);
	}

	/**
	 * Puts the shape at the given index. A shape is in at most one group: it leaves the group it was in (the index
	 * is taken after that).
	 */
	public void insert(int index, Shape shape) {
		if (shape.group != null) {
			shape.group.remove(shape);
		}
		contents.add(Math.min(index, contents.size()), shape);
		shape.group = this;
	}

	public boolean remove(Shape shape) {
		if (!contents.remove(shape)) {
			return false;
		}
		shape.group = null;
		return true;
	}

	public void clear() {
		for (Object o : contents) {
			if (o instanceof Shape) {
				((Shape) o).group = null;
			}
		}
		contents.clear();
	}

	public Shape get(int index) {
		return (Shape) contents.get(index);
	}

	public int indexOf(Shape shape) {
		return contents.indexOf(shape);
	}

	public int size() {
		return contents.size();
	}

	/**
	 * The group's contents in order (a read-only view).
	 */
	@SuppressWarnings("rawtypes")
	public List getShapes() {
		return Collections.unmodifiableList(contents);
	}

	/**
	 * A point (in the frame of this group's own group) is in the group when one of its shapes contains it.
	 */
	@Override
	public boolean contains(double x, double y) {
		double[] local = toLocal(x, y);
		for (Object o : contents) {
			if (o instanceof Shape && ((Shape) o).contains(local[0], local[1])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Custom drawing of the group: there is no screen, so it is never called.
	 */
	public void onDraw(Panel panel, Graphics2D graphics) {
	}

	/**
	 * A copy that belongs to no group and holds copies of this group's shapes.
	 */
	@Override
	public ShapeGroup clone() {
		ShapeGroup copy = (ShapeGroup) super.clone();
		copy.contents = new ArrayList<>();
		for (Object o : contents) {
			if (o instanceof Shape) {
				copy.add(((Shape) o).clone());
			} else {
				copy.contents.add(o);
			}
		}
		return copy;
	}
}
