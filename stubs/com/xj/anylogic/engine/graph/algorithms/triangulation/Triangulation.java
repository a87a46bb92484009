// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of triangles over the vertices and edges of a graph. Vertices and edges added or removed through it
 * are added to or removed from the graph.
 */
public class Triangulation {

    private final Graph graph;
    private final Set<Triangle> triangles = new LinkedHashSet<>();

    Triangulation(Graph graph) {
        this.graph = graph;
    }

    public Vertex addVertex() {
        return graph.addVertex();
    }

    public Edge addEdge(Vertex source, Vertex target) {
        return graph.addEdge(source, target);
    }

    /**
     * Removes the edge from the graph; the triangles it was the last side of go with it.
     */
    public void removeEdge(Edge edge) {
        graph.removeEdge(edge);
        Vertex source = edge.getSource();
        Vertex target = edge.getTarget();
        if (source.findEdge(target, false) == null) {
            triangles.removeIf(triangle -> triangle.hasCorners(source, target));
        }
    }

    /**
     * The triangles, a live read-only collection in the order they were made.
     */
    public Collection<Triangle> getTriangles() {
        return Collections.unmodifiableSet(triangles);
    }

    /**
     * Forgets the triangles; the graph keeps its vertices and edges.
     */
    public void dispose() {
        triangles.clear();
    }

    void add(Triangle triangle) {
        triangles.add(triangle);
    }

    boolean remove(Triangle triangle) {
        return triangles.remove(triangle);
    }
}
