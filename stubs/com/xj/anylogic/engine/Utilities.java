// Stand-in for the host engine: static plane geometry helpers.
package com.xj.anylogic.engine;

public class Utilities {

    public static double getLength(double dx, double dy) {
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        return getLength(x2 - x1, y2 - y1);
    }

    /**
     * Writes into out (a new Point when null) the point of segment (x1,y1)-(x2,y2) nearest to
     * (px,py) and returns it.
     */
    public static Point getNearestPointOnSegment(Point out, double px, double py,
                                                 double x1, double y1, double x2, double y2) {
        if (out == null) {
            out = new Point();
        }
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / len2;
        if (t < 0) {
            t = 0;
        } else if (t > 1) {
            t = 1;
        }
        out.x = x1 + t * dx;
        out.y = y1 + t * dy;
        return out;
    }
}
