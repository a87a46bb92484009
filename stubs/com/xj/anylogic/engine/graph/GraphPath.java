// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path in a graph, as the sequence of its vertices from source to target.
 */
public class GraphPath implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Graph graph;
    private final List<Vertex> vertices;

    public GraphPath(Graph graph, List<Vertex> vertices) {
        this.graph = graph;
        this.vertices = Collections.unmodifiableList(new ArrayList<>(vertices));
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public Vertex getSourceVertex() {
        return vertices.isEmpty() ? null : vertices.get(0);
    }

    public Vertex getTargetVertex() {
        return vertices.isEmpty() ? null : vertices.get(vertices.size() - 1);
    }

    /**
     * The same path walked from target to source.
     */
    public GraphPath getReversedPath() {
        List<Vertex> reversed = new ArrayList<>(vertices);
        Collections.reverse(reversed);
        return new GraphPath(graph, reversed);
    }
}
