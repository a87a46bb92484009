package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.IGraphNodeFilter;
import com.xj.anylogic.engine.graph.Vertex;

import java.util.Set;

/**
 * Wraps another node filter.<p>
 * Additionally accepts the two end vertices and every edge contained in either of the two given sets;
 * everything else is decided by the wrapped filter.
 */
 final class PedGroundNodeFilter implements IGraphNodeFilter{
	
	/**
	 * The two end vertices are accepted even when the wrapped filter rejects them.
	 */
	@Override public final boolean accept(Vertex vertex){
		return from == vertex || to == vertex || filter.accept(vertex);
	}
	@Override public final boolean accept(Edge edge){
		// Edges in either set are accepted without asking the wrapped filter. Both sets must be
		// non-null.
		return blockedEdges.contains(edge) || extraBlockedEdges.contains(edge) || filter.accept(edge);
	}
	/**
	 * The sets are kept by reference, so later changes to them are seen by accept.
	 */
	PedGroundNodeFilter(PedGround ground, Vertex from, Vertex to, IGraphNodeFilter filter, Set blockedEdges, Set extraBlockedEdges){
		super();
		this.from = from;
		this.to = to;
		this.filter = filter;
		this.blockedEdges = blockedEdges;
		this.extraBlockedEdges = extraBlockedEdges;
	}

	private final IGraphNodeFilter filter;
	private final Vertex to;
	private final Vertex from;
	private final Set blockedEdges;
	private final Set extraBlockedEdges;
	private PedGround ground;
}
