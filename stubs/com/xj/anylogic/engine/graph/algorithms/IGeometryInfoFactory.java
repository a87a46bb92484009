// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Vertex;

import java.util.Map;

/**
 * Creates the geometry info that {@link GeometryUtils#addGeometryInfo} attaches to vertices and edges.
 */
public interface IGeometryInfoFactory {

    <T extends IVertexGeometryInfo> T createVertexInfo(Vertex vertex, Map<String, Object> params);

    /**
     * Edge geometry, derived from the geometry of the edge's end vertices.
     */
    <T extends IEdgeGeometryInfo> T createEdgeInfo(Edge edge, Map<String, Object> params);
}
