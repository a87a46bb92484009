// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Mutable undirected graph. Vertices and edges are kept in insertion order.
 */
public class Graph implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Set<Vertex> vertices = new LinkedHashSet<>();
    private final Set<Edge> edges = new LinkedHashSet<>();
    private final Set<Vertex> verticesView = Collections.unmodifiableSet(vertices);
    private final Set<Edge> edgesView = Collections.unmodifiableSet(edges);

    public Graph() {
    }

    public Vertex addVertex() {
        Vertex vertex = new Vertex();
        vertices.add(vertex);
        return vertex;
    }

    /**
     * Adds a new edge from source to target; both must be vertices of this graph.
     */
    public Edge addEdge(Vertex source, Vertex target) {
        if (!vertices.contains(source) || !vertices.contains(target)) {
            throw new IllegalArgumentException("Edge end is not a vertex of this graph");
        }
        Edge edge = new Edge(source, target);
        edges.add(edge);
        source.incidents.add(edge);
        target.incidents.add(edge);
        return edge;
    }

    public void removeEdge(Edge edge) {
        if (edges.remove(edge)) {
            edge.getSource().incidents.remove(edge);
            edge.getTarget().incidents.remove(edge);
        }
    }

    /**
     * Removes the vertex together with its incident edges.
     */
    public void removeVertex(Vertex vertex) {
        if (vertices.remove(vertex)) {
            for (Edge edge : new ArrayList<>(vertex.incidents)) {
                removeEdge(edge);
            }
        }
    }

    /**
     * Live read-only set of the vertices, in insertion order.
     */
    public Set<Vertex> getVertices() {
        return verticesView;
    }

    /**
     * Live read-only set of the edges, in insertion order.
     */
    public Set<Edge> getEdges() {
        return edgesView;
    }
}
