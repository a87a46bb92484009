// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.GraphPath;
import com.xj.anylogic.engine.graph.Vertex;

import org.locationtech.jts.algorithm.Distance;
import org.locationtech.jts.algorithm.LineIntersector;
import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

import java.util.List;
import java.util.Map;

/**
 * Plane geometry for graphs, and the attaching of geometry info to vertices and edges.
 */
public class GeometryUtils {

    /**
     * Key under which geometry info is attached to vertices and edges.
     */
    private static final String GEOMETRY = "Geometry";

    private GeometryUtils() {
    }

    /**
     * A point in the plane.
     */
    public static class Point {
        private double x;
        private double y;

        public Point() {
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }

    @SuppressWarnings("unchecked")
    public static void addGeometryInfo(Vertex vertex, IGeometryInfoFactory factory, Map<String, ?> params) {
        vertex.addInfo(GEOMETRY, factory.createVertexInfo(vertex, (Map<String, Object>) params));
    }

    /**
     * The edge's geometry is derived from its end vertices, which must carry geometry info.
     */
    @SuppressWarnings("unchecked")
    public static void addGeometryInfo(Edge edge, IGeometryInfoFactory factory, Map<?, ?> params) {
        edge.addInfo(GEOMETRY, factory.createEdgeInfo(edge, (Map<String, Object>) params));
    }

    /**
     * The geometry info attached to the vertex, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IVertexGeometryInfo> T getGeometryInfo(Vertex vertex) {
        return (T) vertex.getInfo(GEOMETRY);
    }

    /**
     * The geometry info attached to the edge, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IEdgeGeometryInfo> T getGeometryInfo(Edge edge) {
        return (T) edge.getInfo(GEOMETRY);
    }

    public static double getDistance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Distance between the positions of two vertices.
     */
    public static double getDistance(Vertex vertex1, Vertex vertex2) {
        IVertexGeometryInfo g1 = getGeometryInfo(vertex1);
        IVertexGeometryInfo g2 = getGeometryInfo(vertex2);
        return getDistance(g1.getX(), g1.getY(), g2.getX(), g2.getY());
    }

    /**
     * Sum of the straight lengths between consecutive vertices of the path.
     */
    public static double getPathLength(GraphPath path) {
        List<Vertex> vertices = path.getVertices();
        double length = 0;
        for (int i = 1; i < vertices.size(); i++) {
            length += getDistance(vertices.get(i - 1), vertices.get(i));
        }
        return length;
    }

    /**
     * Whether segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) meet. With onlyCrossing, segments that merely touch
     * (an end lying on the other segment) or overlap along a common line do not count: only a crossing of their
     * interiors does.
     */
    public static boolean isIntersectedLine(double x1, double y1, double x2, double y2,
                                            double x3, double y3, double x4, double y4, boolean onlyCrossing) {
        return intersectionSegments(new Point(), x1, y1, x2, y2, x3, y3, x4, y4, onlyCrossing) != null;
    }

    /**
     * The point where segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) meet, written into out and returned, or null when
     * they do not meet. onlyCrossing as in {@link #isIntersectedLine}; for overlapping segments one end of the
     * overlap is returned.
     */
    public static Point intersectionSegments(Point out, double x1, double y1, double x2, double y2,
                                             double x3, double y3, double x4, double y4, boolean onlyCrossing) {
        LineIntersector intersector = new RobustLineIntersector();
        intersector.computeIntersection(new Coordinate(x1, y1), new Coordinate(x2, y2),
                new Coordinate(x3, y3), new Coordinate(x4, y4));
        if (!intersector.hasIntersection() || (onlyCrossing && !intersector.isProper())) {
            return null;
        }
        Coordinate point = intersector.getIntersection(0);
        out.x = point.x;
        out.y = point.y;
        return out;
    }

    /**
     * Whether the segment (x1,y1)-(x2,y2) comes within radius of the centre (cx,cy).
     */
    public static boolean isCircleLineIntersect(double x1, double y1, double x2, double y2,
                                                double cx, double cy, double radius) {
        return Distance.pointToSegment(new Coordinate(cx, cy), new Coordinate(x1, y1), new Coordinate(x2, y2)) <= radius;
    }
}
