/*
 * Draws a pedestrian as a 3D phantom shape. Each draw asks the configuration's pedAnimator where
 * the ped is for its arrival point, and hides the shape when no position comes back. Otherwise it
 * places and rotates the shape, using the ped's own shape at scale 1 or, failing that, an oval in
 * the ped's color sized from its diameter. Ovals come from a static color cache of up to 20
 * entries shared by all adapters, or are held privately by one adapter once that cache is full.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.Shape3DPhantom;
import com.xj.anylogic.engine.presentation.ShapeOval;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A Shape adapter for pedestrian
 * Draws the pedestrian's own shape, if any, otherwise a generic oval in the pedestrian's color
 */
final class PedShapeAdapter extends Shape3DPhantom implements Serializable {
    private final Ped ped;
    private final PedPosition arrivalPoint;
    /**
     * Shared across every adapter; ovals stored here are marked with the DASHED line style.
     */
    private static final Map<Color, ShapeOval> shapeCache = new HashMap<>();
    private ShapeOval cachedShape = null;
    private static final long serialVersionUID = 1L;

    /**
     * The line style records ownership. A DASHED oval sits in the shared cache, so it is swapped
     * out rather than recolored. A SOLID oval belongs to this adapter alone, so it is recolored in
     * place. For example, once 20 colors are cached, a 21st color gets a private solid oval, and a
     * later change to another uncached color just refills that same oval. A null color clears the
     * field and returns null.
     */
    private Shape resolveShape() {
        Color color = ped.getColor();
        if (color == null) {
            cachedShape = null;
        } else {
            if (cachedShape != null) {
                if (color.equals(cachedShape.getFillColor())) {
                    return cachedShape;
                }
                if (cachedShape.getLineStyle() == Presentable.LINE_STYLE_SOLID) {
                    cachedShape.setFillColor(color);
                    return cachedShape;
                }
            }
            cachedShape = shapeCache.get(color);
            if (cachedShape == null) {
                cachedShape = Shape3DFactory.createOval(true, 0, 0, 0, 0, null,
                        color, 0.5, 0.5, 1, 0, Presentable.LINE_STYLE_SOLID);
                // Only the first 20 distinct colors are shared; any later oval stays SOLID and
                // private to this adapter.
                if (shapeCache.size() < 20) {
                    shapeCache.put(color, cachedShape);
                    cachedShape.setLineStyle(Presentable.LINE_STYLE_DASHED);
                }
            }
        }
        return cachedShape;
    }

    PedShapeAdapter(Ped ped, PedPosition arrivalPoint) {
        this.ped = ped;
        this.arrivalPoint = arrivalPoint;
    }

    /**
     * Placement, scale and visibility are all updated before super.draw, so the frame is drawn
     * from the current pedestrian state.
     */
    @Override
    public final void draw(Panel panel, Graphics2D graphics, AffineTransform transform, boolean mouseSelectionHighlighted) {
        PedPosition p = ped.configuration.pedAnimator.locatePed(arrivalPoint, ped);
        if (p != null) {
            Shape shape = ped.getShape();
            if (shape != null) {
                this.setScale(1);
            } else {
                shape = resolveShape();
                // The z scale is 1.6 model units in screen length plus a per-color offset of
                // abs(getRGB() % 101) / 1024, which lies between 0 and 100/1024. For opaque black,
                // getRGB() is -16777216; that % 101 gives -5, so the offset is 5/1024, about
                // 0.0049.
                double zScale = ped.configuration.toScreenLength(1.6);
                if (ped.getColor() != null) {
                    zScale += Math.abs(ped.getColor().getRGB() % 101) / 1024.0;
                }
                setScaleZ(zScale);

                double scale = ped.configuration.toScreenLength(ped.getDiameter());
                this.setScale(scale, scale);
            }

            this.setShape(shape);
            this.setPos(p.x, p.y, p.z);
            this.setRotationZ(p.angle);
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }
        super.draw(panel, graphics, transform, mouseSelectionHighlighted);
    }

    private void updatePlacement() {
        PedPosition p = ped.configuration.pedAnimator.locatePed(arrivalPoint, ped);
        if (p != null) {
            Shape shape = ped.getShape();
            if (shape != null) {
                this.setScale(1);
            } else {
                shape = resolveShape();
                double zScale = ped.configuration.toScreenLength(1.6);
                if (ped.getColor() != null) {
                    zScale += Math.abs(ped.getColor().getRGB() % 101) / 1024.0;
                }
                setScaleZ(zScale);

                double scale = ped.configuration.toScreenLength(ped.getDiameter());
                this.setScale(scale, scale);
            }

            this.setShape(shape);
            this.setPos(p.x, p.y, p.z);
            this.setRotationZ(p.angle);
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }
    }
}
