// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph;

/**
 * Marker for the info objects attached to vertices and edges (see {@link Vertex#addInfo}, {@link Edge#addInfo}).
 */
public interface IGraphNodeInfo {
}
