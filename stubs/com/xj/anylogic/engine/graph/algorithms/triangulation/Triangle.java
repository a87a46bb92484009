// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A triangle of a {@link Triangulation}: three graph vertices, pairwise joined by graph edges.
 */
public class Triangle {

    private final Set<Vertex> vertices = new LinkedHashSet<>();

    Triangle(Vertex a, Vertex b, Vertex c) {
        vertices.add(a);
        vertices.add(b);
        vertices.add(c);
    }

    /**
     * The three corners, a read-only set in a fixed order.
     */
    public Collection<Vertex> getVertices() {
        return Collections.unmodifiableSet(vertices);
    }

    boolean hasCorners(Vertex a, Vertex b) {
        return vertices.contains(a) && vertices.contains(b);
    }

    /**
     * The centroid (x, y) of the three corners.
     */
    double[] centroid() {
        double[] c = new double[2];
        for (Vertex corner : vertices) {
            IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(corner);
            c[0] += info.getX();
            c[1] += info.getY();
        }
        c[0] /= 3;
        c[1] /= 3;
        return c;
    }

    /**
     * Gives a new vertex its position (x, y) through the factory; returns the vertex.
     */
    static Vertex placeAt(Vertex vertex, IGeometryInfoFactory factory, double x, double y) {
        Map<String, Object> params = new HashMap<>();
        params.put("X", x);
        params.put("Y", y);
        GeometryUtils.addGeometryInfo(vertex, factory, params);
        return vertex;
    }
}
