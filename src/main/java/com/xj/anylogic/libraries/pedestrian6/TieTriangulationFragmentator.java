/*
 * Refines a triangulation so that no triangle stays large compared with ground.maximumTieLength.
 * fragmentation repeatedly selects triangles whose three sides and three heights are all at least
 * twice that length, hands them to the base class to split, and then re-checks only the triangles
 * produced. Through the addCentroidVertex override, each split may create a corner ShapeTie inside
 * the triangle, recorded in insertion order in ties, along with a triangulation vertex that
 * carries that tie.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangle;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangulation;
import com.xj.anylogic.engine.graph.algorithms.triangulation.TriangulationFragmentator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Specialized version to add Tie Shapes and Ties to fragmentation
 */
final class TieTriangulationFragmentator extends TriangulationFragmentator {
    private PedGround ground;
    private Set<Tie> ties;

    public TieTriangulationFragmentator(PedGround ground, IGeometryInfoFactory factory) {
        super(factory);
        this.ground = ground;
        this.ties = new LinkedHashSet<>();
    }

    public final Set<Tie> getTies() {
        return ties;
    }

    public final void fragmentation(Triangulation triangulation) {
        // triangles whose sides and heights are all at least ground.maximumTieLength * 2 are selected
        Set<Triangle> selected = selectLongTriangles(triangulation.getTriangles());

        while (!selected.isEmpty()) {
            // Only the values of the returned map, the sets of triangles produced by the split,
            // are examined for another round.
            Map<Triangle, Set<Triangle>> selectedTemp = super.fragmentation(triangulation, selected);

            // triangles produced by the split are checked again
            selected.clear();
            for (Set<Triangle> value : selectedTemp.values()) {
                Set<Triangle> longTriangles = selectLongTriangles(value);
                selected.addAll(longTriangles);
            }
        }
    }

    /**
     * Example with maximumTieLength 1: an equilateral triangle with side 2 passes the side test
     * but its height is about 1.73, so it is skipped; with side 3 the height is about 2.6, so it
     * is kept. A degenerate triangle has area 0, so its heights are 0 and it is skipped.
     */
    private Set<Triangle> selectLongTriangles(Collection<Triangle> triangles) {
        Set<Triangle> longTriangles = new LinkedHashSet<>();
        for (Triangle triangle : triangles) {
            Iterator<Vertex> iterator = triangle.getVertices().iterator();
            // Expects each triangle to report exactly three vertices.
            Vertex vertex1 = iterator.next();
            Vertex vertex2 = iterator.next();
            Vertex vertex3 = iterator.next();
            IVertexGeometryInfo geometry1 = GeometryUtils.getGeometryInfo(vertex1);
            IVertexGeometryInfo geometry2 = GeometryUtils.getGeometryInfo(vertex2);
            IVertexGeometryInfo geometry3 = GeometryUtils.getGeometryInfo(vertex3);
            double x1 = geometry1.getX();
            double y1 = geometry1.getY();
            double x2 = geometry2.getX();
            double y2 = geometry2.getY();
            double x3 = geometry3.getX();
            double y3 = geometry3.getY();

            double a = GeometryUtils.getDistance(x1, y1, x2, y2);
            double b = GeometryUtils.getDistance(x2, y2, x3, y3);
            double c = GeometryUtils.getDistance(x3, y3, x1, y1);
            if (a < ground.maximumTieLength * 2 || b < ground.maximumTieLength * 2 || c < ground.maximumTieLength * 2)
                continue;

            // area by Heron's formula; 2 * area / side is the height on that side
            double area = Math.sqrt((a + b + c) * (b + c - a) * (a + c - b) * (a + b - c)) / 4.0;
            if (2 * area / a < ground.maximumTieLength * 2 ||
                    2 * area / b < ground.maximumTieLength * 2 ||
                    2 * area / c < ground.maximumTieLength * 2)
                continue;

            longTriangles.add(triangle);
        }

        return longTriangles;
    }

    /**
     * Picks the vertex with the longest median and places the tie from halfway between that vertex
     * and (x, y) to halfway between the opposite side's midpoint and (x, y). By the midline rule,
     * this segment is always half that median, whatever (x, y) is. No tie is made, and null is
     * returned, when the median is shorter than maximumTieLength. While the segment is longer than
     * twice that length, both ends move halfway toward (x, y). With length 1 and a median of 10,
     * the segment goes 5, 2.5, 1.25.
     */
    protected final Vertex addCentroidVertex(Triangulation triangulation, Triangle target, double x, double y) {
        Iterator<Vertex> iterator = target.getVertices().iterator();
        Vertex vertex1 = iterator.next();
        Vertex vertex2 = iterator.next();
        Vertex vertex3 = iterator.next();
        IVertexGeometryInfo geometry1 = GeometryUtils.getGeometryInfo(vertex1);
        IVertexGeometryInfo geometry2 = GeometryUtils.getGeometryInfo(vertex2);
        IVertexGeometryInfo geometry3 = GeometryUtils.getGeometryInfo(vertex3);
        double x1 = geometry1.getX();
        double y1 = geometry1.getY();
        double x2 = geometry2.getX();
        double y2 = geometry2.getY();
        double x3 = geometry3.getX();
        double y3 = geometry3.getY();

        double nearestX = 0;
        double nearestY = 0;
        double startX = 0;
        double startY = 0;

        double midX1 = (x1 + x2) * 0.5;
        double midY1 = (y1 + y2) * 0.5;
        double midX2 = (x2 + x3) * 0.5;
        double midY2 = (y2 + y3) * 0.5;
        double midX3 = (x3 + x1) * 0.5;
        double midY3 = (y3 + y1) * 0.5;
        double d1 = GeometryUtils.getDistance(x1, y1, midX2, midY2);
        double d2 = GeometryUtils.getDistance(x2, y2, midX3, midY3);
        double d3 = GeometryUtils.getDistance(x3, y3, midX1, midY1);
        // Ties between equal medians go to vertex 1 first, then vertex 2.
        if (d1 >= d2 && d1 >= d3) {
            startX = (x1 + x) * 0.5;
            startY = (y1 + y) * 0.5;
            nearestX = (midX2 + x) * 0.5;
            nearestY = (midY2 + y) * 0.5;
        } else if (d2 >= d1 && d2 >= d3) {
            startX = (x2 + x) * 0.5;
            startY = (y2 + y) * 0.5;
            nearestX = (midX3 + x) * 0.5;
            nearestY = (midY3 + y) * 0.5;
        } else {
            startX = (x3 + x) * 0.5;
            startY = (y3 + y) * 0.5;
            nearestX = (midX1 + x) * 0.5;
            nearestY = (midY1 + y) * 0.5;
        }

        //avoid create near tie!
        if (GeometryUtils.getDistance(startX, startY, nearestX, nearestY) < ground.maximumTieLength * .5)
            return null;
        while (GeometryUtils.getDistance(startX, startY, nearestX, nearestY) > ground.maximumTieLength * 2) {
            startX = (startX + x) * 0.5;
            startY = (startY + y) * 0.5;
            nearestX = (nearestX + x) * 0.5;
            nearestY = (nearestY + y) * 0.5;
        }

        // The tie joins ties before its vertex is created, and it is typed CORNER.
        PedGround.ShapeTie tieShape = new PedGround.ShapeTie(ground.configuration);
        tieShape.setCoordinates(startX, startY, nearestX, nearestY);
        tieShape.type = Tie.CORNER;
        ties.add(tieShape);

        return createVertexForTie(triangulation, getGeometryInfoFactory(), tieShape);
    }

    /**
     * Stores the tie under the same "Tie" key that TieGraphBuilder uses, so vertices from either
     * source carry the same kind of geometry info.
     */
    private static Vertex createVertexForTie(Triangulation triangulation, IGeometryInfoFactory factory, Tie geometry) {
        Vertex vertex = triangulation.addVertex();
        HashMap<String, Object> geometries = new HashMap<>();
        geometries.put("Tie", geometry);
        GeometryUtils.addGeometryInfo(vertex, factory, geometries);
        return vertex;
    }
}
