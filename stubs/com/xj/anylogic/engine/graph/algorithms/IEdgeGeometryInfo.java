// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms;

import com.xj.anylogic.engine.graph.IGraphNodeInfo;

/**
 * Ends and length of an edge in the plane.
 */
public interface IEdgeGeometryInfo extends IGraphNodeInfo {

    double getSourceX();

    double getSourceY();

    double getTargetX();

    double getTargetY();

    double getLength();
}
