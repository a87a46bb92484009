/*
 * Defines the shape group for the legend's color bar, whose drawing is handed back to the owning
 * legend. The group is built with the legend as both callback target and presentable; onDraw then
 * asks the legend to draw its cached gradient image.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeDrawMode;
import com.xj.anylogic.engine.presentation.ShapeGroup;

import java.awt.Graphics2D;

final class DensityImageGroup extends ShapeGroup
{
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2353169944136966623L;

	private PedDensityMapLegend legend;

  DensityImageGroup(PedDensityMapLegend legend,
		  			Presentable presentable,
		  			ShapeDrawMode drawMode,
		  			boolean isVisible,
		  			double x,
		  			double y,
		  			double orientationDeg,
		  			double scale,
		  			Object... shapes)
  {
    super(presentable, drawMode, true, 0.0D, y, 0.0D, 0.0D, shapes);
	this.legend=legend;
  }

  @AnyLogicInternalCodegenAPI
  public final void onDraw(Panel panel, Graphics2D g)
  {
	    // Shape id 2 selects the legend branch that paints its cached image at this group's
	    // origin, or nothing while the image is null.
	    this.legend.onShapeGroupDraw(2,0,panel,g);
  }
}
