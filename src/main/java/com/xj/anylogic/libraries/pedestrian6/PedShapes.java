/*
 * Turns the pedestrian library's drawing shapes into the geometry that movement and layout need:
 * points at a given distance along lines, polylines and curves, shape lengths, point containment,
 * boundary wall segments and enclosed areas. Distances are converted with the owner's or
 * configuration's length conversions, then worked in the shape's local frame, where points are
 * rotated about the shape's origin and shifted by its position. Boundary segments come back as
 * four-element arrays holding x0, y0, x1, y1. The only shared state is the pair of static final
 * exponents used by the oval perimeter estimate.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeCurve;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeRoundedRectangle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Geometry helpers for the shapes used by pedestrians: points along lines, lengths, boundary segments and areas.
 */
final class PedShapes {

    /**
     * Throws so that not even a reflective call can create an instance of this static-only class.
     */
    private PedShapes() {
        throw new UnsupportedOperationException();
    }

    //////////////////////
    // Point helpers for movement
    //////////////////////

    static double clampOffset(Agent owner, Ped pedestrian, double offset, double length) {
        // Out-of-range offsets are clamped to the nearer end and reported on System.err rather
        // than thrown. For length 10, offset -2 gives 0 and offset 12 gives 10, while offsets of
        // exactly 0 or 10 pass through unchanged.
        if (offset < 0 || offset > length) {
            double res = (offset < 0) ? 0 : length;
            System.err.println(Messages.format("ERROR_INVALID_SHAPE_OFFSET_METERS", owner, pedestrian.simpleName(), offset, length, res));
            return res;
        }
        return offset;
    }

    /**
     * Only lines, polylines and curves are accepted. Any other type, or null, ends in a
     * RuntimeException naming the class or "<null>".
     */
    static PedPosition pointAlongShape(PedPosition result, Shape shape, double offset, AgentBase owner) {
        if (shape instanceof ShapeLine) {
            return pointOnLine(result, (ShapeLine) shape, offset, owner);
        }
        if (shape instanceof ShapePolyLine) {
            return pointOnPolyLine(result, (ShapePolyLine) shape, offset, owner);
        }
        if (shape instanceof ShapeCurve) {
            return pointOnCurve(result, (ShapeCurve) shape, offset, owner);
        }
        throw new RuntimeException(Messages.format("ERROR_INVALID_SHAPE_TYPE", shape != null ? shape.getClass().getName() : "<null>"));
    }

    /**
     * Normalises the line's direction, scales it by the offset and rotates it about the line's
     * start. For dx=3, dy=4 (length 5) and offset 10, the local point is (6,8). Offsets are not
     * clamped, so larger ones land beyond the end along the same direction.
     */
    private static PedPosition pointOnLine(PedPosition result, ShapeLine shape, double offset, AgentBase owner) {
        offset = owner.toScreenLength(offset);
        double dx = shape.getDx();
        double dy = shape.getDy();
        double length = Utilities.getLength(dx, dy);
        dx /= length;
        dy /= length;
        double rotCos = 1, rotSin = 0;
        // The trigonometry is skipped for an unrotated line, leaving the identity values.
        if (shape.getRotation() != 0) {
            rotCos = Math.cos(shape.getRotation());
            rotSin = Math.sin(shape.getRotation());
        }
        dx *= offset;
        dy *= offset;
        return owner.fillAbsolutePoint(result, shape.getX() + dx * rotCos - dy * rotSin, shape.getY() + dx * rotSin + dy * rotCos, shape);
    }

    private static PedPosition pointOnPolyLine(PedPosition result, ShapePolyLine shape, double offset, AgentBase owner) {
        // The offset is compared with this total after conversion, so the point falls either
        // inside the polyline or on the extension of its last segment.
        double totalLength = shape.length();
        offset = owner.toScreenLength(offset); // convert from real length to model units
        int idx = 0;
        if (offset < totalLength) {
            double[] len = new double[shape.getNPoints() - 1];
            for (int i = 0; i < shape.getNPoints() - 1; i++) {
                len[i] = Utilities.getLength(shape.getPointDx(i + 1) - shape.getPointDx(i),
                        shape.getPointDy(i + 1) - shape.getPointDy(i));
            }
            // Walks the segments, subtracting each full segment length until the remainder fits.
            // With lengths 3 and 4 and offset 5, 5>3 leaves 2, and 2<=4 picks segment 1 at 2 units
            // in. A remainder exactly equal to a segment's length stays on that segment, at its
            // end.
            for (int i = 0; i < len.length; i++) {
                if (offset > len[i]) {
                    offset -= len[i];
                    continue;
                }
                idx = i;
                break;
            }
        } else { // We are past the end -- continue along the last segment
            // With total 7, last segment 4 and offset 9, the offset becomes 9-7+4=6 along the last
            // segment, which is 2 units past its end.
            idx = shape.getNPoints() - 2;
            offset = offset - totalLength + Utilities.getLength(shape.getPointDx(idx + 1) - shape.getPointDx(idx),
                    shape.getPointDy(idx + 1) - shape.getPointDy(idx));
        }
        double dx = shape.getPointDx(idx + 1) - shape.getPointDx(idx);
        double dy = shape.getPointDy(idx + 1) - shape.getPointDy(idx);
        double length = Utilities.getLength(dx, dy);
        dx /= length;
        dy /= length;
        double rotCos = 1, rotSin = 0;
        if (shape.getRotation() != 0) {
            rotCos = Math.cos(shape.getRotation());
            rotSin = Math.sin(shape.getRotation());
        }
        dx *= offset;
        dy *= offset;
        // Adding the segment's start point turns the distance along the segment into a point in
        // the polyline's local frame, before it is rotated about the shape origin.
        dx += shape.getPointDx(idx);
        dy += shape.getPointDy(idx);
        return owner.fillAbsolutePoint(result, shape.getX() + dx * rotCos - dy * rotSin, shape.getY() + dx * rotSin + dy * rotCos, shape);
    }

    // Same as pointOnPolyLine(), but for ShapeCurve and without applying rotation

    private static PedPosition pointOnCurve(PedPosition result, ShapeCurve shape, double offset, AgentBase owner) {
        // The walk and the past-the-end rule match pointOnPolyLine.
        double totalLength = shape.length();
        offset = owner.toScreenLength(offset); // convert from real length to model units
        int idx = 0;
        if (offset < totalLength) {
            double[] len = new double[shape.getNPoints() - 1];
            for (int i = 0; i < shape.getNPoints() - 1; i++) {
                len[i] = Utilities.getLength(shape.getPointDx(i + 1) - shape.getPointDx(i),
                        shape.getPointDy(i + 1) - shape.getPointDy(i));
            }
            for (int i = 0; i < len.length; i++) {
                if (offset > len[i]) {
                    offset -= len[i];
                    continue;
                }
                idx = i;
                break;
            }
        } else { // We are past the end -- continue along the last segment
            idx = shape.getNPoints() - 2;
            offset = offset - totalLength + Utilities.getLength(shape.getPointDx(idx + 1) - shape.getPointDx(idx),
                    shape.getPointDy(idx + 1) - shape.getPointDy(idx));
        }
        double dx = shape.getPointDx(idx + 1) - shape.getPointDx(idx);
        double dy = shape.getPointDy(idx + 1) - shape.getPointDy(idx);
        double length = Utilities.getLength(dx, dy);
        dx /= length;
        dy /= length;
        dx *= offset;
        dy *= offset;
        // The local point is shifted by the shape position only, with no rotation term.
        return owner.fillAbsolutePoint(result, shape.getX() + shape.getPointDx(idx) + dx, shape.getY() + shape.getPointDy(idx) + dy, shape);
    }

    /**
     * Lines use their own length. Polylines sum the distances between consecutive points, and for
     * a closed polyline no edge from the last point back to the first is added. Both results go
     * through toModelLength.
     */
    static double shapeLength(Shape shape, AgentBase owner) {
        if (shape instanceof ShapeLine) {
            return owner.toModelLength(((ShapeLine) shape).getLength());
        }
        if (shape instanceof ShapePolyLine) {
            ShapePolyLine poly = (ShapePolyLine) shape;
            double result = 0;
            for (int i = 1; i < poly.getNPoints(); i++) {
                result += Utilities.getLength(poly.getPointDx(i) - poly.getPointDx(i - 1),
                        poly.getPointDy(i) - poly.getPointDy(i - 1));
            }
            return owner.toModelLength(result);
        }
        // Other types, including null, are passed to owner.error, and -1 is returned as a
        // sentinel.
        owner.error(Messages.format("ERROR_INVALID_SHAPE_TYPE", shape != null ? shape.getClass().getName() : "<null>"));
        return -1;
    }

    static boolean containsPoint(Shape shape, double worldX, double worldY, boolean multiply, AgentBase owner) {
        // World coordinates are converted with toScreenLength, and the group offset from
        // addGroupX/addGroupY is subtracted, so that contains is tested in the shape's parent
        // frame.
        return shape.contains(owner.toScreenLength(worldX) - owner.addGroupX(0, shape), owner.toScreenLength(worldY) - owner.addGroupY(0, shape));
    }

    //////////////////////
    // Map agent segments
    /// ////////////////////

    private static double[] makeSegment(double x0, double y0, double x1, double y1) {
        // A fresh array per segment keeps the later in-place rotation and translation of one
        // segment from touching any other.
        double[] segment = new double[4];
        segment[0] = x0;
        segment[1] = y0;
        segment[2] = x1;
        segment[3] = y1;
        return segment;
    }

    /**
     * Returns null for curves and for any unlisted type. Otherwise every point is rotated in the
     * local frame first, then translated, so rotation is about the shape's position.
     */
    static Set<double[]> boundarySegments(Shape shape, PedConfiguration config) {
        // Arrays hash by identity, so segments with equal coordinates stay separate elements, and
        // mutating an array after it is added does not disturb the set.
        Set<double[]> result = new HashSet<>();
        if (shape instanceof ShapeLine) {
            ShapeLine line = (ShapeLine) shape;
            double segment[] = new double[4];
            // Line is a single segment [(0,0) , (dx,dy)]
            segment[0] = 0;
            segment[1] = 0;
            segment[2] = line.getDx();
            segment[3] = line.getDy();
            rotatePoints(line.getRotation(), segment);
            // Index i<<1 is the x of endpoint i and (i<<1)+1 is its y.
            for (int i = 0; i < 2; i++) {
                segment[i << 1] += line.getX();
                segment[(i << 1) + 1] += line.getY();
            }
            result.add(makeSegment(segment[0], segment[1], segment[2], segment[3]));
            return result;
        } else if (shape instanceof ShapeCurve) {
            return null;
        } else if (shape instanceof ShapePolyLine) {
            ShapePolyLine pl = (ShapePolyLine) shape;
            // polyline is [n] segments [(x[i], y[i]) , (x[i + 1], y[i + 1])] for n = pl.getNPoints() - 1
            double segment[] = new double[pl.getNPoints() << 1];

            for (int i = 0; i < pl.getNPoints(); i++) {
                segment[i << 1] = pl.getPointDx(i);
                segment[(i << 1) + 1] = pl.getPointDy(i);
            }
            rotatePoints(pl.getRotation(), segment);

            for (int i = 0; i < segment.length / 2; i++) {
                segment[i << 1] += pl.getX();
                segment[(i << 1) + 1] += pl.getY();
            }

            for (int i = 1; i < pl.getNPoints(); i++) {
                result.add(makeSegment(segment[(i - 1) << 1], segment[((i - 1) << 1) + 1], segment[i << 1], segment[(i << 1) + 1]));
            }
            // A closed polyline gets one more segment joining its first and last points.
            if (pl.isClosed()) {
                int i = pl.getNPoints() - 1;
                result.add(makeSegment(segment[0], segment[1], segment[i << 1], segment[(i << 1) + 1]));
            }
            return result;
        } else if (shape instanceof ShapeRectangle) {
            ShapeRectangle rect = (ShapeRectangle) shape;
            // rect is 4 segments from (0,0) -> (width,0) -> (width,heigth) -> (0,height) -> (0,0)
            double segment[] = new double[8];
            segment[0] = 0;
            segment[1] = 0;
            segment[2] = rect.getWidth();
            segment[3] = 0;

            segment[4] = rect.getWidth();
            segment[5] = rect.getHeight();

            segment[6] = 0;
            segment[7] = rect.getHeight();

            rotatePoints(rect.getRotation(), segment);

            for (int i = 0; i < segment.length / 2; i++) {
                segment[i << 1] += rect.getX();
                segment[(i << 1) + 1] += rect.getY();
            }
            result.add(makeSegment(segment[0], segment[1], segment[2], segment[3]));
            result.add(makeSegment(segment[2], segment[3], segment[4], segment[5]));
            result.add(makeSegment(segment[4], segment[5], segment[6], segment[7]));
            result.add(makeSegment(segment[6], segment[7], segment[0], segment[1]));
            return result;
        } else if (shape instanceof ShapeOval) {
            ShapeOval ov = (ShapeOval) shape;
            // Uses the same perimeter estimate as ovalPerimeter, converted to model length, then
            // takes one segment per 3 units (ceil of /12, then <<2), bounded to 8..32. A perimeter
            // of 60 gives ceil(5)*4=20 segments, and 12 gives 4, which is raised to 8. The count
            // is always a multiple of four, so vertices fall on both axis extremes.
            int nBound =
                    Math.max(8, Math.min(32, (int) Math.ceil(config.toModelLength(4 * Math.pow(Math.pow(ov.getRadiusX(), ovalExponent) + Math.pow(ov.getRadiusY(), ovalExponent), ovalInverseExponent)) / 12.) << 2));
            // Oval is nBound segments of  [(rx * cos(2pi * i / n), ry * sin(2pi * i / n))] for i = 0 ... n -  1
            double rX = ov.getRadiusX();
            double rY = ov.getRadiusY();

            // The ring starts at angle 0, and the last step, i=nBound, returns to (rX,0), so it
            // closes with exactly nBound segments.
            double x0 = rX;
            double y0 = 0;

            for (int i = 1; i <= nBound; i++) {
                double x1 = rX * Math.cos(i * 2 * Math.PI / nBound);
                double y1 = rY * Math.sin(i * 2 * Math.PI / nBound);
                result.add(makeSegment(x0, y0, x1, y1));
                x0 = x1;
                y0 = y1;
            }
            // The segments are built around (0,0) and only then moved by the oval's position, so
            // the code treats that position as the centre and rotates about it.
            rotateSegments(ov.getRotation(), result);

            // Then translate everyone back to location
            for (double[] segment1 : result) {
                for (int i = 0; i < segment1.length / 2; i++) {
                    segment1[i << 1] += ov.getX();
                    segment1[(i << 1) + 1] += ov.getY();
                }
            }
            return result;
        }
        return null;
    }

    // Rotate set of points in a given angle, where angle is in radians
    // Expects consecutive x, y pairs
    private static void rotatePoints(double angle, double[] points) {
        // Applies the standard 2D rotation to each x,y pair in place. A trailing unpaired value is
        // left untouched.
        double rotSin = Math.sin(angle);
        double rotCos = Math.cos(angle);
        for (int i = 0; i < points.length / 2; i++) {
            double k = points[i << 1];
            double l = points[(i << 1) + 1];
            points[i << 1] = k * rotCos - l * rotSin;
            points[(i << 1) + 1] = k * rotSin + l * rotCos;
        }
    }

    // Rotate a set of segments by a given angle, where angle is in radians
    // Each element holds consecutive x, y pairs

    private static void rotateSegments(double angle, Collection<double[]> wall) {
        // Same in-place rotation as rotatePoints, applied to every array in the collection.
        double rotAngleSin = Math.sin(angle);
        double rotAngleCos = Math.cos(angle);
        for (double[] segment : wall) {
            for (int i = 0; i < segment.length / 2; i++) {
                double k = segment[i << 1];
                double l = segment[(i << 1) + 1];
                segment[i << 1] = k * rotAngleCos - l * rotAngleSin;
                segment[(i << 1) + 1] = k * rotAngleSin + l * rotAngleCos;
            }
        }
    }

    // Basic shape area calculator

    static double shapeArea(Shape shape, PedConfiguration config) {
        // The rounded-rectangle test comes before the plain rectangle one, so its corner-corrected
        // formula wins whenever both would match. Any other type, or null, yields -1.
        if (shape instanceof ShapePolyLine) {
            return polyLineArea((ShapePolyLine) shape, config);
        }
        if (shape instanceof ShapeRoundedRectangle) {
            return roundedRectArea((ShapeRoundedRectangle) shape, config);
        }
        if (shape instanceof ShapeRectangle) {
            return config.toModelLength(((ShapeRectangle) shape).getWidth()) * config.toModelLength(((ShapeRectangle) shape).getHeight());
        }
        if (shape instanceof ShapeOval) {
            return ovalArea((ShapeOval) shape, config);
        }
        return -1;
    }

    private static double polyLineArea(ShapePolyLine shape, PedConfiguration config) {
        // implements shoelace algorithm for polyline as an area
        int len = shape.isClosed() ? shape.getNPoints() + 1 : shape.getNPoints();
        double[] seqX = new double[len];
        double[] seqY = new double[len];
        for (int i = 0; i < len; i++) {
            // Index n, present only when closed, maps back to point 0.
            seqX[i] = config.toModelLength(shape.getPointDx(i != shape.getNPoints() ? i : 0));
            seqY[i] = config.toModelLength(shape.getPointDy(i != shape.getNPoints() ? i : 0));
        }
        double totalArea = 0;
        for (int i = 0; i < len - 1; i++) {
            totalArea += seqX[i] * seqY[i + 1] - seqX[i + 1] * seqY[i];
        }
        // The absolute value makes the result independent of whether the points run clockwise or
        // counterclockwise.
        return Math.abs(totalArea / 2.0);
    }

    private static double ovalArea(ShapeOval shape, PedConfiguration config) {
        // πab, with both radii converted first.
        return config.toModelLength(shape.getRadiusX()) * Math.PI * config.toModelLength(shape.getRadiusY());
    }

    // Exponents of the oval perimeter approximation
    private static final double ovalExponent = Math.log(2) / Math.log(Math.PI / 2);
    /**
     * With p = ln2/ln(π/2), the estimate 4(a^p+b^p)^(1/p) is exact for circles and for a flattened
     * oval with b=0.
     */
    private static final double ovalInverseExponent = 1.0 / ovalExponent;

    /**
     * The result stays in the shape's own units, with no conversion. For a=b=r it gives 4r·2^(1/p)
     * = 4r·π/2 = 2πr.
     */
    private static double ovalPerimeter(ShapeOval shape) {
        return 4 * Math.pow(Math.pow(shape.getRadiusX(), ovalExponent) + Math.pow(shape.getRadiusY(), ovalExponent), ovalInverseExponent);
    }

    /**
     * Removes each corner's square of side r and adds back its quarter circle, 4r²-πr² in total.
     * For width 4, height 3 and radius 1 this gives 12-(4-π) ≈ 11.14.
     */
    private static double roundedRectArea(ShapeRoundedRectangle shape, PedConfiguration config) {
        double width = config.toModelLength(shape.getWidth());
        double height = config.toModelLength(shape.getHeight());
        double rad = config.toModelLength(shape.getRadius());
        return width * height - ((2 * rad) * (2 * rad) - Math.PI * rad * rad);
    }

}
