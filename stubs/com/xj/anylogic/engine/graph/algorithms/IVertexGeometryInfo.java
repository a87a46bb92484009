// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms;

import com.xj.anylogic.engine.graph.IGraphNodeInfo;

/**
 * Position of a vertex in the plane.
 */
public interface IVertexGeometryInfo extends IGraphNodeInfo {

    double getX();

    double getY();
}
