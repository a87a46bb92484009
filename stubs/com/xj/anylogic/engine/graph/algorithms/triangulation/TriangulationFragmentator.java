// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Splits triangles of a triangulation at an inner vertex.
 */
public class TriangulationFragmentator {

    private final IGeometryInfoFactory geometryInfoFactory;

    public TriangulationFragmentator(IGeometryInfoFactory geometryInfoFactory) {
        this.geometryInfoFactory = geometryInfoFactory;
    }

    public IGeometryInfoFactory getGeometryInfoFactory() {
        return geometryInfoFactory;
    }

    /**
     * For each given triangle of the triangulation, asks {@link #addCentroidVertex} for a vertex at its centroid; a
     * triangle given none stays as it is. The vertex is joined to the three corners and the triangle is replaced by
     * the three it is cut into.
     *
     * @return for each split triangle, the triangles it was cut into
     */
    public Map<Triangle, Set<Triangle>> fragmentation(Triangulation triangulation, Set<Triangle> triangles) {
        Map<Triangle, Set<Triangle>> result = new LinkedHashMap<>();
        for (Triangle triangle : triangles) {
            if (!triangulation.getTriangles().contains(triangle)) {
                continue;
            }
            Iterator<Vertex> corners = triangle.getVertices().iterator();
            Vertex a = corners.next();
            Vertex b = corners.next();
            Vertex c = corners.next();
            double[] centroid = triangle.centroid();
            Vertex centre = addCentroidVertex(triangulation, triangle, centroid[0], centroid[1]);
            if (centre == null) {
                continue;
            }
            for (Vertex corner : triangle.getVertices()) {
                Edge edge = triangulation.addEdge(centre, corner);
                GeometryUtils.addGeometryInfo(edge, geometryInfoFactory, Collections.emptyMap());
            }
            Set<Triangle> parts = new LinkedHashSet<>();
            parts.add(new Triangle(centre, a, b));
            parts.add(new Triangle(centre, b, c));
            parts.add(new Triangle(centre, c, a));
            triangulation.remove(triangle);
            for (Triangle part : parts) {
                triangulation.add(part);
            }
            result.put(triangle, parts);
        }
        return result;
    }

    /**
     * Adds the vertex that splits the triangle, placed at the centroid (x, y); null leaves the triangle whole.
     */
    protected Vertex addCentroidVertex(Triangulation triangulation, Triangle triangle, double x, double y) {
        return Triangle.placeAt(triangulation.addVertex(), geometryInfoFactory, x, y);
    }
}
