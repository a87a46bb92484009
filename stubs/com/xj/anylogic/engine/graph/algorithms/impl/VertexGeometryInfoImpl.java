// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.impl;

import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import java.io.Serializable;

/**
 * Position of a vertex.
 */
public class VertexGeometryInfoImpl implements IVertexGeometryInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;

    public VertexGeometryInfoImpl(Vertex vertex, double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }
}
