/*
 * Draws a density map as rectangles, one for each grid cell whose stored value is non-zero,
 * colored by the color map and scaled to screen units by the ground's toScreenLength. The
 * anonymous Shape built in the constructor sends draw to drawDensities and checks contains against
 * the matrix bounds, so both need the ground, matrix and color map to be set. After
 * deserialization these transient references are null until the protected setters restore them.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.UtilitiesDrawing;
import com.xj.anylogic.libraries.pedestrian6.PedCell.CellDensity.DensityMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * Разрисовывает карту плотности.
 *
 * @see PedDensityMap
 */
final class DensityMapShape implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, like the next two fields, so after deserialization setGround, setColorMap and
     * setDensities must run before the shape is drawn or hit-tested.
     */
    private transient PedGround ground;
    private transient PedDensityMap colorMap;
    private transient DensityMatrix densities;
    private Shape shape;
    private boolean visible;
    

    protected DensityMapShape(final PedDensityMap colorMap, DensityMatrix densities, PedGround ground){
        this.colorMap = colorMap;
        this.densities = densities;
        this.ground = ground;
        this.visible = true;
        this.shape = new Shape() {
            @Override
            public final void draw(Panel panel, Graphics2D g2d, AffineTransform af, boolean bln) {
                drawDensities(panel, g2d, af);
            }

            @Override
            public final boolean contains(double x, double y) {
                // A hidden map reports no hit, just as drawDensities draws nothing for it.
                if (!DensityMapShape.this.isVisible()) {
                    return false;
                }
                Rectangle r = getDensities().getBounds();
                // Each bound of the matrix is converted by toScreenLength before comparing, and
                // points lying on an edge count as inside.
                return !(x < toDensityMapPixel(r.getMinX()) || x > toDensityMapPixel(r.getMaxX())
                        || y < toDensityMapPixel(r.getMinY()) || y > toDensityMapPixel(r.getMaxY()));
            }
        };
    }



    public final DensityMatrix getDensities() {
        return densities;
    }

    public final com.xj.anylogic.engine.presentation.Shape getShape() {
        return shape;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible){
        this.visible = visible;
    }


    private void drawDensities(Panel panel, Graphics2D g2d, AffineTransform affineTransform){
        if (!visible) {
            return;
        }

        final int ncols = densities.getRows();
        final int nrows = densities.getCols();
        if (ncols == 0 || nrows == 0) {
            return;
        }
        for (int i = 0; i < ncols; i++) {
            for (int j = 0; j < nrows; j++) {
                double v = densities.getValue(i, j);
                // Cells whose value is exactly 0 are skipped; stored values are rounded to three
                // decimals, and densities at or below 0.001 become 0.
                if (v != 0) {
                    final Rectangle cell = densities.getCell(i, j);
                    Color color = colorFor(v);
                    // Fill and line share one color, and the cell's minimum corner, width and
                    // height each go through toDensityMapPixel.
                    UtilitiesDrawing.drawRectangle(panel,
                            g2d,
                            affineTransform,
                            toDensityMapPixel(cell.getMinX()),
                            toDensityMapPixel(cell.getMinY()),
                            0.0,
                            1.0,
                            1.0,
                            color,
                            color,
                            toDensityMapPixel(cell.getWidth()),
                            toDensityMapPixel(cell.getHeight()),
                            0.0,
                            Presentable.LINE_STYLE_SOLID
                    );
                }
            }
        }
    }

    private Color colorFor(double densityValue){
        return colorMap.getDensityColor(densityValue);
    }

    private double toDensityMapPixel(double value) {
        return ground.toScreenLength(value);
    }

    /**
     * After this, getShape and getDensities return null.
     */
    public final void dispose() {
        ground = null;
        densities = null;
        shape = null;
    }

    protected final void setGround(PedGround ground) {
        this.ground = ground;
    }

    protected final void setDensities(DensityMatrix densities) {
        this.densities = densities;
    }

    protected final void setColorMap(PedDensityMap colorMap) {
        this.colorMap = colorMap;
    }
}
