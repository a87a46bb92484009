/*
 * Holds a tie, either a segment or a single point in model coordinates, taken from a presentation
 * line or pixel, with its length and centre cached. `setCoordinates` and `setFromShape` fill those
 * fields and register the tie with the configuration's tie handler. `getPedPosition` picks where a
 * pedestrian stands on the tie, asking the handler for the crossing offset on lines. `checkReach`
 * tests whether a movement segment reaches the tie.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Point;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;

import java.io.Serializable;

public class Tie implements Serializable {
	private static final long serialVersionUID = 1L;
	PedConfiguration configuration = null;

	public static final int SPACE = 0;
	public static final int CORNER = 1;
	public static final int INTERNODE = 2;

	/**
	 * Only SPACE line ties fall back to the proximity test in `checkReach`.
	 */
	int type = SPACE;

	double x0;

	public int getType() {
		return type;
	}

	public double getX0() {
		return x0;
	}

	public double getY0() {
		return y0;
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getLength() {
		return length;
	}

	public Shape getShape() {
		return shape;
	}

	double y0;
	double x1;
	double y1;

	double centerX;

	double centerY;

	private double length;
	Shape shape;

	final void setCoordinates(double x0, double y0, double x1, double y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		// Length and centre are recomputed with the endpoints so they always match.
		this.length = Utilities.getLength(x1 - x0, y1 - y0);
		this.centerX = (x0 + x1) / 2;
		this.centerY = (y0 + y1) / 2;

		ShapeLine shape = new ShapeLine();
		// Builds the screen line from model coordinates: the start goes through `fillScreenPoint`
		// and the deltas through `toScreenLength`. The scratch point is released right after use.
		PedPosition a = configuration.fillScreenPoint(configuration.acquirePoint(), x0, y0);
		shape.setPos(a.x, a.y);
		configuration.releasePoint(a);

		shape.setDx(configuration.toScreenLength(x1 - x0));
		shape.setDy(configuration.toScreenLength(y1 - y0));

		this.shape = shape;
		// Registration comes after `shape` is set, because `registerTie` skips ties whose shape is
		// null.
		configuration.getTieHandler().registerTie(this);
	}

	final void setFromShape(Shape shape) {
		if ((shape instanceof ShapeLine)) {
			ShapeLine line = (ShapeLine) shape;
		    // Screen position plus group offset, converted to model length; each end is the start
		    // plus the line's converted delta.
		    x0 = configuration.toModelLength(configuration.addGroupX(line.getX(), line));
		    y0 = configuration.toModelLength(configuration.addGroupY(line.getY(), line));
		    x1 = x0 + configuration.toModelLength(line.getDx());
		    y1 = y0 + configuration.toModelLength(line.getDy());
		    this.shape = shape;
		    length = Utilities.getLength(x1 - x0, y1 - y0);
		    centerX = (x0 + x1) / 2;
		    centerY = (y0 + y1) / 2;
		} else if ((shape instanceof ShapePixel)) {
			ShapePixel pixel = (ShapePixel) shape;
		    x0 = configuration.toModelLength(configuration.addGroupX(pixel.getX(), pixel));
		    y0 = configuration.toModelLength(configuration.addGroupY(pixel.getY(), pixel));
		    // A pixel gives a zero-length tie with both ends and the centre at one point.
		    x1 = x0;
		    y1 = y0;
		    centerX = x0;
		    centerY = y0;
		    this.shape = shape;
		    length = 0.0D;
		} else {
		    configuration.error("Unsupported shape type for creating tie: " + (shape != null ? shape.getClass().getName() : "<null>"));
		}
		configuration.getTieHandler().registerTie(this);
	}

	/**
	 * Same conversion as the line branch of `setFromShape`, but without registering.
	 */
	private void setFromLine(ShapeLine line) {
		    x0 = configuration.toModelLength(configuration.addGroupX(line.getX(), line));
		    y0 = configuration.toModelLength(configuration.addGroupY(line.getY(), line));
		    x1 = (x0 + configuration.toModelLength(line.getDx()));
		    y1 = (y0 + configuration.toModelLength(line.getDy()));
		    shape = line;
		    length = Utilities.getLength(x1 - x0, y1 - y0);
		    centerX = ((x0 + x1) / 2);
		    centerY = ((y0 + y1) / 2);
	}

	private void setFromPixel(ShapePixel pixel) {
		    x0 = configuration.toModelLength(configuration.addGroupX(pixel.getX(), pixel));
		    y0 = configuration.toModelLength(configuration.addGroupY(pixel.getY(), pixel));
		    x1 = x0;
		    y1 = y0;
		    centerX = x0;
		    centerY = y0;
		    shape = pixel;
		    length = 0.0D;
	}

	Tie(PedConfiguration configuration) {
		// Rejects a null configuration, since every conversion and registration goes through it.
		if (configuration == null) {
		    throw new IllegalArgumentException();
		}
		this.configuration = configuration;
	}

	final PedPosition getPedPosition(PedPosition cachedPos, Ped ped,
			Shape lastShape) {
		if ((shape instanceof ShapePixel)) {
			cachedPos.x = x0;
			cachedPos.y = y0;
		} else if ((shape instanceof ShapeLine)) {
			// On a line, the handler's offset is measured from (x0, y0); `pointAlongShape` turns
			// it into a point, and that point replaces `cachedPos` as the return value.
			double ra = configuration.getTieHandler().tieCrossingOffset(ped,
					this, lastShape);
			cachedPos = PedShapes.pointAlongShape(cachedPos, shape, ra,
					configuration);
		} else {
			configuration.error("Tie.getPedPosition(ped): unsupported shape: "
					+ (shape != null ? shape.getClass().getName() : "<null>"));
		}
		return cachedPos;
	}

	/**
	 * The parameters x0..y1 describe the movement segment, while `this.x0..y1` are the tie itself.
	 */
	final PedPosition checkReach(PedPosition resultInRootCoords, double x0,
			double y0, double x1, double y1, double ped_r) {
		if ((shape instanceof ShapePixel)) {
			PedPosition intersection = GeometryMath.closestPointOnSegment(
					resultInRootCoords, x0, y0, x1, y1, this.x0, this.y0);
			// Squared distances avoid a square root. For example, ped_r 0.5 and a closest point
			// 0.3 away give 0.09 ≤ 0.25, which counts as a reach.
			if (GeometryMath.squaredDistance(intersection.x, intersection.y,
					this.x0, this.y0) <= ped_r * ped_r) {
				return intersection;
			}
			return null;
		}if ((shape instanceof ShapeLine)) {
			PedPosition intersection = GeometryMath.segmentIntersection(
					resultInRootCoords, this.x0, this.y0, this.x1, this.y1, x0,
					y0, x1, y1);
			// When the movement does not cross a SPACE tie, the nearest tie point to the movement
			// start still counts if it lies within ped_r. CORNER and INTERNODE ties need a real
			// crossing.
			if ((intersection == null) && (type == SPACE)) {
				Point res = new Point();
				Point nearest = Utilities.getNearestPointOnSegment(res,
						this.x0, this.y0, this.x1, this.y1, x0, y0);
				if (GeometryMath.squaredDistance(nearest.x, nearest.y, x0, y0) <= ped_r
						* ped_r) {
					// Returns a new object rather than filling `resultInRootCoords`.
					return new PedPosition(nearest.x, nearest.y);
				}
				return null;
			}
			return intersection;
		}
		configuration
				.error("Tie.checkReach(...): unsupported shape: "
						+ shape.getClass().getName());
		return null;
	}

	@Override
	public String toString()
	{
		// Shows the class name and both endpoints in model coordinates.
		return "tie " + getClass().getName() + " ("
				+ x0 + ", " + y0 + ")->("
				+ x1 + ", " + y1 + ")";
	}
}
