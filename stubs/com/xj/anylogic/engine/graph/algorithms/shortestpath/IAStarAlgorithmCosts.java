// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.shortestpath;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Vertex;

/**
 * Costs for {@link AStarAlgorithm}.
 */
public interface IAStarAlgorithmCosts {

    /**
     * Cost of walking the edge; direction is true when it is walked from its source to its target.
     */
    double getEdgeGCost(Edge edge, boolean direction);

    /**
     * Estimated remaining cost from vertexFrom to vertexTo; must not exceed the real one.
     */
    double getVertexHCost(Vertex vertexFrom, Vertex vertexTo);
}
