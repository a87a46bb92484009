package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/*
 * Custom shape group for pedestrian graphics.
 * Draws target references and the selected group over its children
 * and selects pedestrians by click.
 */
final class PedestrianShapeGroup extends ShapeGroup
{
	private PedestrianPresentation outer;

	PedestrianShapeGroup(PedestrianPresentation outer, Presentable owner) {
		super(owner);
		this.outer = outer;
	}

	/**
	 * Children are drawn first so that target lines and the group overlay appear on top of them.
	 */
	@Override
	public final void draw(Panel panel, Graphics2D graphics, AffineTransform pivot, boolean forAnimation)
	{
		// Draw group children.
		super.draw(panel, graphics, pivot, forAnimation);
		// Draw target references and the selected group.
		outer.drawTargets(panel, graphics, pivot);
	}

	public final boolean onClickAt(double x, double y, boolean forAnimation) {
		return outer.selectPedAt(x, y);
	}

	/**
	 * Always reports no hit; selection is done by distance in onClickAt.
	 */
	@Override
	public final boolean contains(double x, double y) {
		return false;
	}

}
