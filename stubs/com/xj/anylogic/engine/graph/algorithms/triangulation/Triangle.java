// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Vertex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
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
}
