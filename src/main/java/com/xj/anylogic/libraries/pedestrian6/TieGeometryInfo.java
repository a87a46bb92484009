/*
 * Vertex geometry info that optionally carries a Tie, placing the vertex at the tie's center when
 * built from one, or at the given coordinates otherwise.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicCustomSerialization;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.impl.VertexGeometryInfoImpl;

import java.io.Serializable;

final class TieGeometryInfo extends VertexGeometryInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static String tieName = "Tie";
	
	@AnyLogicCustomSerialization
	private transient Tie tie;
	
	public TieGeometryInfo(Vertex vertex, Tie tie) {
		super(vertex, tie.centerX, tie.centerY);
		this.tie = tie;
	}
	
	/**
	 * Leaves tie null, so getTie returns null for vertices built this way.
	 */
	public TieGeometryInfo(Vertex vertex, double x, double y) {
		super(vertex, x, y);
	}
	
	public final Tie getTie() {
		return tie;
	}
	
}
