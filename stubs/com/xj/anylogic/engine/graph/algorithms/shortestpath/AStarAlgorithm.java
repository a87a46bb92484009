// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.shortestpath;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.GraphPath;
import com.xj.anylogic.engine.graph.IGraphNodeFilter;
import com.xj.anylogic.engine.graph.Vertex;

import org.jgrapht.alg.shortestpath.AStarShortestPath;
import org.jgrapht.graph.AsWeightedGraph;
import org.jgrapht.graph.DirectedPseudograph;

/**
 * A* shortest path over a {@link Graph}, by JGraphT. Each undirected edge is walked as two arcs, so its cost may
 * depend on the direction; costs are asked only for the arcs the search looks at. Vertices and edges the filter
 * rejects are left out; a null filter accepts everything.
 */
public class AStarAlgorithm {

    private final Graph graph;
    private final IAStarAlgorithmCosts costs;
    private final IGraphNodeFilter filter;

    public AStarAlgorithm(Graph graph, IAStarAlgorithmCosts costs, IGraphNodeFilter filter) {
        this.graph = graph;
        this.costs = costs;
        this.filter = filter;
    }

    /**
     * The cheapest path from source to target, or null when there is none (or either end is rejected).
     */
    public GraphPath compute(Vertex source, Vertex target) {
        DirectedPseudograph<Vertex, Arc> arcs = new DirectedPseudograph<>(null, null, false);
        for (Vertex vertex : graph.getVertices()) {
            if (filter == null || filter.accept(vertex)) {
                arcs.addVertex(vertex);
            }
        }
        if (!arcs.containsVertex(source) || !arcs.containsVertex(target)) {
            return null;
        }
        for (Edge edge : graph.getEdges()) {
            if (arcs.containsVertex(edge.getSource()) && arcs.containsVertex(edge.getTarget())
                    && (filter == null || filter.accept(edge))) {
                arcs.addEdge(edge.getSource(), edge.getTarget(), new Arc(edge, true));
                arcs.addEdge(edge.getTarget(), edge.getSource(), new Arc(edge, false));
            }
        }
        AsWeightedGraph<Vertex, Arc> weighted = new AsWeightedGraph<>(arcs,
                arc -> costs.getEdgeGCost(arc.edge, arc.forward), false, false);
        org.jgrapht.GraphPath<Vertex, Arc> path = new AStarShortestPath<>(weighted, costs::getVertexHCost)
                .getPath(source, target);
        return path == null ? null : new GraphPath(graph, path.getVertexList());
    }

    /**
     * One direction of an edge.
     */
    private static final class Arc {
        final Edge edge;
        final boolean forward;

        Arc(Edge edge, boolean forward) {
            this.edge = edge;
            this.forward = forward;
        }
    }
}
