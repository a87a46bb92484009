/*
 * Static plane-geometry helpers for pedestrian movement: angle folding and differences, closest
 * points, squared distances and segment-crossing tests. Result points are written into a
 * caller-supplied PedPosition instead of being allocated, so each call overwrites that object and
 * callers must copy values they want to keep before reusing it. closestPointOnSegment builds on
 * perpendicularFoot and isOnSegment, distanceToSegment on closestPointOnSegment, and
 * segmentsIntersect on segmentIntersection, which also uses isOnSegment. Lines are handled in
 * slope-intercept form, with infinite slopes clamped to ±1e25.
 */
package com.xj.anylogic.libraries.pedestrian6;

final class GeometryMath {
    /**
     * Always throws, so the class has no instances even through reflection.
     */
    private GeometryMath() {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns an atan2 angle in [-π, π] into one measured clockwise from the positive y axis, in [0,
     * 2π): +y maps to 0, +x to π/2, -y to π and -x to 3π/2; e.g. π/4 stays π/4 and -π/2 becomes π.
     */
    private static double foldAngle(final double angle) {
        double alpha = 0;

        if ( angle < 0 ) {
            alpha = Math.PI / 2 + Math.abs( angle );
        }
        else if ( angle > Math.PI / 2 ) {
            alpha = 2.5 * Math.PI - angle;
        }
        else {
            alpha = Math.PI / 2 - angle;
        }

        return alpha;
    }

    /**
     * Arguments are in atan2 order, y first.
     */
    static double foldedAngle( final double y, final double x ) {
        final double angle = Math.atan2( y, x );

        return foldAngle( angle );
    }

    //
    // Closest point on line:
    //

    private static final PedPosition perpendicularFoot( final PedPosition projection, //результат
                                                         final double ax, //первая точка прямой
                                                         final double ay,
                                                         final double bx, //вторая точка прямой
                                                         final double by,
                                                         final double cx, //точка, опускаемая на прямую
                                                         final double cy
    ) {
        // Writes the line through a and b as A·x + B·y + C = 0; A and B are both zero when a
        // equals b, which makes norm infinite, so callers must exclude that case.
        final double A = by - ay;
        final double B = ax - bx;
        final double C = bx * ay - ax * by;
        final double tmp = A * cy - B * cx;
        final double norm = 1.0 / ( A * A + B * B );

        // Foot-of-perpendicular formula; e.g. a = (0,0), b = (2,0), c = (1,3) gives A = 0, B = -2,
        // C = 0, tmp = 2, norm = 0.25 and foot (1, 0).
        final double xx = -( B * tmp + A * C ) * norm;
        final double yy = -( -A * tmp + B * C ) * norm;

        projection.x = xx;
        projection.y = yy;

        return projection;
    }

    // Assuming the PedPosition is on the infinite line determined by the two points
    // returns true if it's between the two points
    private static final boolean isOnSegment( final PedPosition m, double x1, double y1, double x2, double y2 ) {
    	// Only the axis with the larger extent is compared, both ends inclusive, so near-vertical
    	// segments are tested on y where x would give a near-zero range; e.g. (0,0)-(0,5) is
    	// checked by y alone.
    	if ( Math.abs(x2-x1) > Math.abs(y2-y1) )
        	return ( (x2 >= x1) && (x2 >= m.x) && (m.x >= x1) ) || ( (x2 < x1) && (x1 >= m.x) && (m.x >= x2) );            
        else
        	return ( (y2 >= y1) && (y2 >= m.y) && (m.y >= y1) ) || ( (y2 < y1) && (y1 >= m.y) && (m.y >= y2) );
        
    }

    // Returns PedPosition that is on segment and closest to pointStart
    // Note it stores the result in the passed PedPosition, for speed/allocation reasons
    static final PedPosition closestPointOnSegment( PedPosition result, final double x1, final double y1, final double x2,
                                                     final double y2, final double xPointStart,
                                                     final double yPointStart ) {
    	// A zero-length segment returns its single point and keeps perpendicularFoot from dividing
    	// by zero.
    	if ((x1 == x2) && (y1 == y2))
        {
            result.x = x1;
            result.y = y1;
            return(result);
        }
		
		// The foot is written into the passed object, so the caller's PedPosition is overwritten
		// in every case.
		result = perpendicularFoot( result, x1, y1, x2, y2, xPointStart, yPointStart );
    	
        PedPosition px = result;
        
        final boolean onSegment = isOnSegment( px, x1, y1, x2, y2 );
        
        if ( !onSegment )
        {
        	// Closest is the nearer end of the segment
            final double dist1 = squaredDistance( x1, y1, xPointStart, yPointStart );
            final double dist2 = squaredDistance( x2, y2, xPointStart, yPointStart );

            // Distances are compared squared; on a tie the second endpoint is chosen.
            if ( dist1 < dist2 ) {
            	result.x = x1;
                result.y = y1;
                return result;
            }
            else {
            	result.x = x2;
                result.y = y2;
                return result;
            }
        }
        
        result = px;

        return ( result );
    }

    // Gets the squared distance from a point to the segment x1 y1 x2 y2
    static final double distanceToSegment( PedPosition m, final double x1, final double y1, final double x2, final double y2,
                                           final double pedX, final double pedY ) {
    	// m is overwritten with the closest point before the squared distance is taken, so no
    	// square root is computed.
    	m = closestPointOnSegment( m, x1, y1, x2, y2, pedX, pedY );
    	
    	return squaredDistance( m.x, m.y, pedX, pedY );
    }

    // Position of m along the segment (0 at the first point, 1 at the second), measured along the dominant axis
    static final double projectionParam( final PedPosition m, final double x1, final double y1, final double x2, final double y2 ) {
    	// The result is not clamped: points beyond either end give values below 0 or above 1; e.g.
    	// segment (2,0)-(6,1) and m = (4, 0.5) give (4-2)/4 = 0.5.
    	if(Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            return  (m.x - x1) / (x2 - x1);
        }

    	if( y2 != y1 ) {
            return (m.y - y1) / (y2 - y1);	
        }

    	// A zero-length segment yields 0.
    	return 0;    	
    }


    /**
     * Returns the squared distance so comparisons need no square root.
     */
    static final double squaredDistance( final double p1x, final double p1y, final double xPointStart, final double yPointStart ) {
    	final double dx = xPointStart - p1x;
        final double dy = yPointStart - p1y;

        return dx * dx + dy * dy;
    }

    static final double squaredLength( final double dx, final double dy ) {
        return dx * dx + dy * dy;
    }

    /**
     * Intersects the infinite lines through P1-P2 and P3-P4, writing into m, or returns null when
     * the slopes are equal.
     */
    private static final PedPosition lineIntersection( final PedPosition m, final double xP1, final double yP1, final double xP2,
                                                        final double yP2, final double xP3, final double yP3,
                                                        final double xP4, final double yP4 ) {
        PedPosition p = m;

        double A1 = ( yP2 - yP1 ) / ( xP2 - xP1 );
        double A2 = ( yP4 - yP3 ) / ( xP4 - xP3 );

        if ( A1 == Double.POSITIVE_INFINITY ) {
            A1 = 1e+25;
        }

        if ( A1 == Double.NEGATIVE_INFINITY ) {
            A1 = -1e+25;
        }

        if ( A2 == Double.POSITIVE_INFINITY ) {
            A2 = 1e+25;
        }

        if ( A2 == Double.NEGATIVE_INFINITY ) {
            A2 = -1e+25;
        }

        final double b1 = yP1 - A1 * xP1;
        final double b2 = yP3 - A2 * xP3;

        if ( A1 == A2 ) {
            return ( null ); // Параллельные прямые
        }

        p.x = ( b2 - b1 ) / ( A1 - A2 );
        p.y = 0;

        if ( Math.abs( xP2 - xP1 ) > Math.abs( xP4 - xP3 ) ) {
            p.y = A1 * p.x + b1;
        }
        else {
            p.y = A2 * p.x + b2;
        }

        return p;
    }

    static PedPosition segmentIntersection( final PedPosition m,
                                             final double ax,
                                             final double ay,
                                             final double bx,
                                             final double by,
                                             final double cx,
                                             final double cy,
                                             final double dx,
                                             final double dy ) {

    	// Vertical segments divide by zero to ±infinity, which is clamped to ±1e25 so the
    	// intercepts stay finite.
    	double A1 = ( by - ay ) / ( bx - ax );
        double A2 = ( dy - cy ) / ( dx - cx );

        if ( A1 == Double.POSITIVE_INFINITY ) {
            A1 = 1e+25;
        }

        if ( A1 == Double.NEGATIVE_INFINITY ) {
            A1 = -1e+25;
        }

        if ( A2 == Double.POSITIVE_INFINITY ) {
            A2 = 1e+25;
        }

        if ( A2 == Double.NEGATIVE_INFINITY ) {
            A2 = -1e+25;
        }

        final double b1 = ay - A1 * ax;
        final double b2 = cy - A2 * cx;

        PedPosition p = m;
        
        // Equal slopes mean parallel lines, including collinear overlap, and give no point.
        if ( A1 == A2 ) {
            p =  null; // Параллельные прямые
        } else {
            p.x = ( b2 - b1 ) / ( A1 - A2 );
            p.y = 0;

            // y is evaluated on the line with the larger x extent, so when only one line is
            // vertical its clamped slope is not used for y.
            if ( Math.abs( bx - ax ) > Math.abs( dx - cx ) ) {
                p.y = A1 * p.x + b1;
            }
            else {
                p.y = A2 * p.x + b2;
            }
        }

        // The crossing counts only if it lies within both segments; e.g. (0,0)-(2,2) and
        // (0,2)-(2,0) give slopes 1 and -1, intercepts 0 and 2, x = 1, y = 1, inside both, so that
        // point is returned.
        if (p != null) {
            if ( isOnSegment( p, ax, ay, bx, by) ) {
                if ( isOnSegment( p, cx, cy, dx, dy) ) {
                    return p;
                }
                else {
                    return null;
                }    		
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
               
    }

    /**
     * Treats (cx,cy) and (dx,dy) as the low and high corners of an axis-aligned rectangle, so cx ≤
     * dx and cy ≤ dy must hold for the endpoint checks; m is only scratch space for
     * segmentIntersection.
     */
    static boolean segmentsIntersect( PedPosition m, double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
    	
    	if ( ((ax >= cx) && (ax <= dx)) && ((ay >= cy) && (ay <= dy)) )
    		return true;
    	
    	// Отрезок задевает прямоугольник, если его конец внутри или он пересекает одну из диагоналей
    	if ( ((bx >= cx) && (bx <= dx)) && ((by >= cy) && (by <= dy)) )
    		return true;
    	    	
        // Both diagonals are tried: (cx,cy)-(dx,dy) and then (cx,dy)-(dx,cy).
        if ( (segmentIntersection(m, cx, cy, dx, dy, ax, ay, bx, by)) != null )    		
        	return true;
        else if ( (segmentIntersection(m, cx, dy, dx, cy, ax, ay, bx, by)) != null )
        	return true;
                   
        return false;
    }

    /**
     * Shifts by whole turns into [-π, π]; e.g. 3.5π becomes 1.5π and then -0.5π.
     */
    private static final double normalizeAngle( double angle )
    {
        while ( angle < -Math.PI ) {
            angle += 2 * Math.PI;
        }

        while ( angle > Math.PI ) {
            angle -= 2 * Math.PI;
        }

        return angle;
    }

    /**
     * Returns the unsigned smaller angle between the two directions, in [0, π]; e.g. 170° and
     * -170° give a raw difference of -340°, which becomes 20°.
     */
    static final double angleDifference( double alpha1, double alpha2 )
    {
        alpha1 = normalizeAngle( alpha1 );
        alpha2 = normalizeAngle( alpha2 );

        double alpha = alpha2 - alpha1;

        if ( alpha < -Math.PI ) {
            alpha += 2 * Math.PI;
        }
        else if ( alpha < 0 ) {
            alpha = -alpha;
        }
        else if ( alpha < Math.PI ) {
            alpha = alpha;
        }
        else {
            alpha = 2 * Math.PI - alpha;
        }

        return alpha;
    }

}
