// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.shortestpath.impl;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.shortestpath.IAStarAlgorithmCosts;

import java.io.Serializable;

/**
 * Geometric costs: an edge costs its length in either direction; the estimate is the straight-line distance.
 */
public class AStarAlgorithmGeometryCostsImpl implements IAStarAlgorithmCosts, Serializable {
    private static final long serialVersionUID = 1L;

    public AStarAlgorithmGeometryCostsImpl() {
    }

    @Override
    public double getEdgeGCost(Edge edge, boolean direction) {
        return GeometryUtils.getDistance(edge.getSource(), edge.getTarget());
    }

    @Override
    public double getVertexHCost(Vertex vertexFrom, Vertex vertexTo) {
        return GeometryUtils.getDistance(vertexFrom, vertexTo);
    }
}
