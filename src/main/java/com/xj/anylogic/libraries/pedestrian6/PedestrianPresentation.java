package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Locatable3D;
import com.xj.anylogic.engine.Presentable;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.UtilitiesDrawing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.Collection;

/**
 * Presentable part of the Pedestrian library implementations of pedestrian objects.
 */
final class PedestrianPresentation implements Serializable {
    /**
     * Only one of shape and shapeGroup is ever non-null; which one is fixed by the grouped flag in
     * the constructor.
     */
    private static final long serialVersionUID = 1L;

    /** The associated configuration. The field is transient. */
    transient PedConfiguration configuration;

    /**
     * One point is handed to every PedShapeAdapter created in addPed, so all adapters write into
     * the same instance.
     */
    private PedPosition buffer = new PedPosition();

    private final ShapeGroup shapeGroup;

    private final Shape shape;

    /**
     * Gets the graphical representation of the pedestrians.
     *
     * @return the graphical representation.
     */
    final Shape getShape2() {
        // Falls back to the group because the constructor leaves exactly one of the two fields
        // set.
        return shape != null ? shape : shapeGroup;
    }

    /**
     * Check out whether the internal graphical representation object is a grouping shape.
     *
     * @return whether the graphical representation is a grouping shape.
     */
    final boolean hasShapeGroup() {
        return shapeGroup != null;
    }
    
    /**
     * Creates a new instance.
     *
     * @param configuration the associated configuration.
     * @param grouped whether the decoration should be represented by a shape group.
     */
    public PedestrianPresentation(PedConfiguration configuration, boolean grouped) {
        // Every drawing and picking method reads configuration without a null check, so it must be
        // set here.
        if (configuration == null) {
            throw new IllegalArgumentException();
        }
        this.configuration = configuration;
        if (grouped) {
            this.shapeGroup = new PedestrianShapeGroup(this, configuration.getOwner());
            this.shape = null;
        } else {
            // The ungrouped shape holds no children; it draws every ped in configuration.peds on
            // each draw call.
            this.shape = new Shape() {

                @Override
                public final void draw(Panel panel, Graphics2D graphics, AffineTransform pivot, boolean forAnimation) {
                    drawPeds(panel, graphics, pivot, forAnimation);
                }

                public final boolean onClickAt(double x, double y, boolean forAnimation) {
                    return selectPedAt(x, y);
                }

                // Always reports no hit; picking is done by distance in onClickAt through
                // selectPedAt.
                @Override
                public final boolean contains(double x, double y) {
                    return false;
                }

            };
            this.shapeGroup = null;
        }
    }

    /**
     * Adds a new pedestrian behavior to the internal graphical representation.
     *
     * @param pedestrian the pedestrian to add.
     */
    final void addPed(Ped pedestrian) {
        // The adapter is created once, on first add, and kept on the ped. In ungrouped mode this
        // is a no-op because drawPeds walks configuration.peds directly.
        if (this.shapeGroup != null) {
            if (pedestrian.behavior == null) {
                pedestrian.behavior = new PedShapeAdapter(pedestrian, buffer);
            }
            shapeGroup.add(pedestrian.behavior);
        }
    }

    /**
     * Removes the pedestrian behavior from the internal graphical representation.
     *
     * @param pedestrian the pedestrian to remove.
     */
    final void removePed(Ped pedestrian) {
        // A ped that was never added in grouped mode has no behavior, so there is nothing to
        // remove.
        if (this.shapeGroup != null && pedestrian.behavior != null) {
            shapeGroup.remove(pedestrian.behavior);
        }
    }

    /**
     * Clears the internal graphical representation for pedestrians.
     */
    final void clear() {
        if (this.shapeGroup != null) {
            shapeGroup.clear();
        }
    }
    
    /**
     * Picks the ped nearest to (x, y) within one model unit converted to pixels. Returns true only
     * if one was found.
     */
    boolean selectPedAt(double x, double y) {
        PedConfiguration configuration = this.configuration;
        if (!configuration.allowPedestrianSelectionByClick) {
            return false;
        }
        // Look for nearest pedestrian.
        double pointRadius;
        // Squared distances are compared so no square root is needed. If toScreenLength(1) is 5, peds
        // must be closer than 5 pixels, which is a squared distance under 25.
        double minDistoid = (pointRadius = configuration.toScreenLength(1)) * pointRadius; // A bit more optimized.
        Ped closestPedestrian = null;
        PedPosition buffer = configuration.acquirePoint();
        for (Ped pedestrian : configuration.peds) {
            PedPosition loc;
            if ((loc = locatePed(buffer, pedestrian)) != null) {
                double dx = loc.x - x;
                double dy = loc.y - y;
                double distoid = dx * dx + dy * dy; // A bit more optimized.
                // The comparison is strict, so a ped exactly on the pick radius is not chosen, and
                // on a tie the first ped found wins.
                if (distoid < minDistoid) {
                    minDistoid = distoid;
                    closestPedestrian = pedestrian;
                }
            }
        }
        // The point taken by acquirePoint must be handed back once the scan is done.
        configuration.releasePoint(buffer);
        // Toggle selection.
        configuration.select(configuration.selectedPed != closestPedestrian ? closestPedestrian : null);
        // Clicking the selected ped again deselects it, and clicking where no ped is in reach
        // clears the selection.
        return closestPedestrian != null;
    }

    private void drawPeds(Panel panel, Graphics2D graphics, AffineTransform pivot, boolean forAnimation) {
        // Render pedestrian bodies.
        Collection<Ped> peds = configuration.peds;
        PedPosition buffer = this.configuration.acquirePoint();
        for (Ped ped : peds) {
            Shape persistentShape = ped.getShape();
            PedPosition loc;
            if ((loc = locatePed(buffer, ped)) != null) {
                if (persistentShape == null) {
                    // 0 draws a circle, 1 a heading line, 2 a "+" marker. Any other value draws no
                    // body, though the target line is still drawn.
                    final int renderPedAs = configuration.renderPedAs;
                    switch (renderPedAs) {
                        case 0: {
                            double pedRadiusInPixels = configuration.toScreenLength(ped.diameter / 2);
                            // Paint the body as a circle.
                            UtilitiesDrawing.drawOval(panel, graphics, pivot, loc.x, loc.y, 0.0, 1.0,
                                    1.0, null, ped.getColor(), pedRadiusInPixels, pedRadiusInPixels, 1.0, Presentable.LINE_STYLE_SOLID);
                            break;
                        }
                        case 1: {
                            double headingLength = configuration.toScreenLength(ped.diameter);
                            // Paint little line showing the pedestrian heading.
                            UtilitiesDrawing.drawLine(panel, graphics, pivot, loc.x, loc.y, 0.0, 1.0,
                                    1.0, ped.getColor(),
                                    headingLength * Math.cos(loc.angle), headingLength * Math.sin(loc.angle), 1.0, Presentable.LINE_STYLE_SOLID);
                            break;
                        }
                        case 2: {
                            double pedDiameterInPixels = ped.diameter;
                            // Paint "+" pattern.
                            // Horizontal line.
                            UtilitiesDrawing.drawLine(panel, graphics, pivot,
                                    /* X        */loc.x - configuration.toScreenLength(0.5 * pedDiameterInPixels),
                                    /* Y        */loc.y,
                                    0.0, 1.0,
                                    1.0, ped.getColor(),
                                    /* dX       */configuration.toScreenLength(pedDiameterInPixels), /* dY        */0.0, 1.0, Presentable.LINE_STYLE_SOLID);
                            // Vertical line.
                            UtilitiesDrawing.drawLine(panel, graphics, pivot,
                                    /* X        */loc.x,
                                    /* Y        */loc.y - configuration.toScreenLength(0.5 * pedDiameterInPixels),
                                    0.0, 1.0,
                                    1.0, ped.getColor(),
                                    /* dX       */0.0, /* dY        */configuration.toScreenLength(pedDiameterInPixels), 1.0, Presentable.LINE_STYLE_SOLID);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else {
                    AffineTransform savedTransform = graphics.getTransform();
                    if (pivot != null) {
                        // The transform is reset to pivot so that translate and rotate apply
                        // relative to the pivot rather than to the previous ped.
                        graphics.setTransform(pivot);
                    }
                    // Draw custom shape.
                    graphics.translate(loc.x, loc.y);
                    graphics.rotate(loc.angle);
                    // A null pivot is passed because graphics has already been moved to the ped's
                    // location and heading.
                    persistentShape.draw(panel, graphics, null, forAnimation);
                    graphics.setTransform(savedTransform);
                }
                if (configuration.renderPedTargets) {
                    drawTargetLine(panel, graphics, pivot, ped, loc, Presentable.LINE_STYLE_DOTTED);
                }
            }
        }
        if (configuration.selectedPed != null) {
            drawGroup(panel, graphics, pivot, configuration.selectedPed, buffer);
        }
        configuration.releasePoint(buffer);
    }

    void drawTargets(Panel panel, Graphics2D graphics, AffineTransform pivot) {
        Collection<Ped> peds = configuration.peds;
        PedPosition buffer = this.configuration.acquirePoint();
        // The buffer is taken even when targets are off, because drawGroup needs it for the
        // selected ped.
        if (configuration.renderPedTargets) {
            // Render target references.
            for (Ped ped : peds) {
                PedPosition loc;
                if ((loc = locatePed(buffer, ped)) != null) {
                    drawTargetLine(panel, graphics, pivot, ped, loc, Presentable.LINE_STYLE_DOTTED);
                }
            }
        }
        // Render group border.
        if (configuration.selectedPed != null) {
            drawGroup(panel, graphics, pivot, configuration.selectedPed, buffer);
        }
        configuration.releasePoint(buffer);
    }

    /**
     * Computes the current presentation location of the pedestrian into the buffer.
     *
     * @return the location, or {@code null} if the pedestrian's model is not an {@code AgentBase}.
     */
    final PedPosition locatePed(PedPosition buffer, Ped ped) {
        PedConfiguration configuration = this.configuration;
        // Extrapolates linearly from the last stored state: dt is the elapsed seconds since prevZ.
        // With posX 2, dirX 1.5 and dt 0.4, x becomes 2.6.
        double dt = configuration.time() / configuration.second() - ped.prevZ;
        double x = ped.posX + ped.dirX * dt;
        double y = ped.posY + ped.dirY * dt;
        double z;
        // Height comes from the area surface if there is one, else from the ground level, else 0.
        if (ped.pedArea != null) {
            z = ped.pedArea.zAt(x, y);
        } else if (ped.ground != null) {
            z = ped.ground.z;
        } else {
            z = 0;
        }
        PedPosition loc = configuration.fillScreenPoint3D(buffer, x, y, z);
        if (ped.model instanceof AgentBase) {
            // Shift the location by the location of the agent which the pedestrian belongs to.
            Agent agent;
            // Climbs past every AgentBase owner and stops at the first owner that is not one, or
            // at null.
            for (agent = ((Agent) ped.model).getOwner(); agent instanceof AgentBase; agent = agent.getOwner()) {
            }
            if (agent != null) {
                Agent owner = agent.getOwner();
                // Adds the presentation offset of each enclosing agent's shape, going upward. The
                // walk ends at the top owner or at the first agent without a registered shape
                // index.
                while (owner != null) {
                    Integer shapeId;
                    if ((shapeId = configuration.findShapeIndex(agent)) == null) {
                        break;
                    }
                    loc.x += owner.getShapeX(shapeId);
                    loc.y += owner.getShapeY(shapeId);
                    Object shape;
                    if ((shape = owner.getPersistentShape(shapeId)) instanceof Locatable3D) {
                        loc.z += ((Locatable3D) shape).getZ();
                    }
                    agent = owner;
                    owner = owner.getOwner();
                }                
            }
            loc.x += ped.getOffsetX();
            loc.y += ped.getOffsetY();
            loc.z += ped.getOffsetZ();
            if (ped.isRotationEnabled()) {
                // Derive the heading from the velocity once.
                if (Double.isNaN(ped.directionAngle)) {
                    ped.directionAngle = Math.atan2(ped.dirY, ped.dirX);
                }
                loc.angle = ped.directionAngle;
            } else {
                loc.angle = 0.0d;
            }
            loc.angle += ped.getOffsetAngle();
        } else {
            // Peds whose model is not an AgentBase get no location, and every caller skips them.
            return null;
        }
        return loc;        
    }

    /**
     * Paints the circle of the pedestrian body.
     *
     * @param graphics    the graphics adapter.
     * @param pivot       the pivot transformation.
     * @param ped         the pedestrian whose body to draw.
     * @param loc         the location / orientation information.
     */
    private void drawPedBody(Panel panel, Graphics2D graphics, AffineTransform pivot, Ped ped, PedPosition loc)
    {
        double pedRadiusInPixels = configuration.toScreenLength(ped.diameter / 2);
        UtilitiesDrawing.drawOval(panel, graphics, pivot, loc.x, loc.y, 0.0, 1.0,
                1.0, null, ped.getColor(), pedRadiusInPixels, pedRadiusInPixels, 1.0, Presentable.LINE_STYLE_SOLID);
    }

    /**
     * Paints a "+" marker at pedestrian's origin.
     *
     * @param graphics    the graphics adapter.
     * @param pivot       the pivot transformation.
     * @param ped         the target pedestrian.
     * @param loc         the location / orientation information.
     */
    private void drawPedMarker(Panel panel, Graphics2D graphics, AffineTransform pivot, Ped ped, PedPosition loc)
    {
        double pedDiameterInPixels = ped.diameter;
        // Paint "+" pattern.
        // Horizontal line.
        UtilitiesDrawing.drawLine(panel, graphics, pivot,
                /* X        */loc.x - configuration.toScreenLength(0.5 * pedDiameterInPixels),
                /* Y        */loc.y,
                0.0, 1.0,
                1.0, ped.getColor(),
                /* dX       */configuration.toScreenLength(pedDiameterInPixels), /* dY        */0.0, 1.0, Presentable.LINE_STYLE_SOLID);
        // Vertical line.
        UtilitiesDrawing.drawLine(panel, graphics, pivot,
                /* X        */loc.x,
                /* Y        */loc.y - configuration.toScreenLength(0.5 * pedDiameterInPixels),
                0.0, 1.0,
                1.0, ped.getColor(),
                /* dX       */0.0, /* dY        */configuration.toScreenLength(pedDiameterInPixels), 1.0, Presentable.LINE_STYLE_SOLID);
    }

    /**
     * Paints pedestrian heading with accent color.
     *
     * @param graphics    the graphics adapter.
     * @param pivot       the pivot transformation.
     * @param ped         the pedestrian whose heading to draw.
     * @param loc         the location / orientation information.
     */
    private static void drawPedHeading(Panel panel, Graphics2D graphics, AffineTransform pivot, Ped ped, PedPosition loc)
    {
        double headingLength = 1.0;
        // Paint little line showing the pedestrian heading.
        UtilitiesDrawing.drawLine(panel, graphics, pivot, loc.x, loc.y, 0.0, 1.0,
                1.0, ped.getColor(),
                headingLength, 0.0, 1.0, Presentable.LINE_STYLE_SOLID);
    }

    /**
     * Paints the line from pedestrian's origin up to its current navigation target.
     *
     * @param graphics    the graphics adapter.
     * @param pivot       the pivot transformation.
     * @param ped         the target pedestrian.
     * @param loc         the location / orientation information.
     * @param lineStyle   the style of the line to render.
     */
    final void drawTargetLine(Panel panel, Graphics2D graphics, AffineTransform pivot, Ped ped, PedPosition loc, LineStyle lineStyle) {
        // Paint line from pedestrian to target location.
        UtilitiesDrawing.drawLine(panel, graphics, pivot, loc.x, loc.y, 0.0, 1.0,
                1.0, ped.getColor(),
                configuration.toScreenLength(ped.targetX) - loc.x, configuration.toScreenLength(ped.targetY) - loc.y, 1.0, lineStyle);
    }

    /**
     * Highlights the selected ped. If it is in a group, it also links each member to the leader
     * and boxes the whole group.
     */
    final void drawGroup(Panel panel, Graphics2D graphics, AffineTransform pivot, Ped leader, PedPosition buffer)
    {
        // Render leader pedestrian's location, target and plate rectangle.
        PedPosition leaderLoc;
        if ((leaderLoc = locatePed(buffer, leader)) == null) {
            return;
        }
        // Paint leader as circle.
        double leaderRadius = configuration.toScreenLength(2 * leader.diameter);
        UtilitiesDrawing.drawOval(panel, graphics, pivot, leaderLoc.x, leaderLoc.y, 0.0, 1.0,
               1.0,
                leader.getColor(), null, leaderRadius, leaderRadius, 1.0, Presentable.LINE_STYLE_SOLID);
        drawTargetLine(panel, graphics, pivot, leader, leaderLoc, Presentable.LINE_STYLE_SOLID);
        if (leader.isInGroup()) {
            Group group = leader.group;
            // Render the entire group,
            // derive its facet color.
            Color groupColor = group.leader.getColor();
            PedPosition offset;
            // leaderLoc is passed as the buffer, so its values are overwritten here and must not
            // be read afterwards.
            if ((offset = locatePed(leaderLoc, group.leader)) == null) {
                return;
            }
            // The buffer is reused for the members, so keep the group origin.
            double originX = offset.x;
            double originY = offset.y;
            double groupMinX = offset.x;
            double groupMaxX = offset.x;
            double groupMinY = offset.y;
            double groupMaxY = offset.y;
            // The margin grows to the largest diameter among the leader and the members that are
            // counted.
            double groupMargin = group.leader.diameter;
            // FOR EACH PED IN THE GROUP.
            for (int i0 = 1, lim0 = group.members.size(); i0 < lim0; ++i0) {
                Ped peer = group.members.get(i0);
                PedPosition peerLoc;
                // Each member is written into the same buffer as offset, which is why originX and
                // originY were copied out first.
                if (!peer.isInGroup() || (peerLoc = locatePed(offset, peer)) == null) {
                    // The peer has already left the group.
                    continue;
                }
                if (peerLoc.x < groupMinX) {
                    groupMinX = peerLoc.x;
                }
                if (peerLoc.x > groupMaxX) {
                    groupMaxX = peerLoc.x;
                }
                if (peerLoc.y < groupMinY) {
                    groupMinY = peerLoc.y;
                }
                if (peerLoc.y > groupMaxY) {
                    groupMaxY = peerLoc.y;
                }
                if (peer.diameter > groupMargin) {
                    groupMargin = peer.diameter;
                }
                // Paint dotted line from leader to the group member.
                UtilitiesDrawing.drawLine(panel, graphics, pivot, peerLoc.x, peerLoc.y, 0.0, 1.0,
                        1.0, groupColor, originX - peerLoc.x, originY - peerLoc.y, 1.0, Presentable.LINE_STYLE_DOTTED);
            }
            // Paint rectangular border around the group.
            groupMargin = configuration.toScreenLength(groupMargin);
            // The margin is added on every side. With x bounds of 10 to 30 and a margin of 2, the
            // box spans 8 to 32, a width of 24.
            groupMinX -= groupMargin;
            groupMaxX += groupMargin;
            groupMinY -= groupMargin;
            groupMaxY += groupMargin;
            UtilitiesDrawing.drawRectangle(panel, graphics, pivot, groupMinX, groupMinY, 0.0, 1.0,
                    1.0, groupColor, null, groupMaxX - groupMinX, groupMaxY - groupMinY, 1.0, Presentable.LINE_STYLE_DASHED);
        }
    }

}
