// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph;

/**
 * Tells a graph algorithm which vertices and edges it may use.
 */
public interface IGraphNodeFilter {

    boolean accept(Vertex vertex);

    boolean accept(Edge edge);
}
