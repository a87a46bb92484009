// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.impl;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IEdgeGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * Default geometry: a vertex is placed at the "X", "Y" numbers of its parameters; an edge runs between the
 * positions of its end vertices.
 */
public class GeometryInfoFactoryImpl implements IGeometryInfoFactory {

    public GeometryInfoFactoryImpl() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IVertexGeometryInfo> T createVertexInfo(Vertex vertex, Map<String, Object> params) {
        double x = ((Number) params.get("X")).doubleValue();
        double y = ((Number) params.get("Y")).doubleValue();
        return (T) new VertexGeometryInfoImpl(vertex, x, y);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IEdgeGeometryInfo> T createEdgeInfo(Edge edge, Map<String, Object> params) {
        return (T) new EdgeGeometryInfo(edge);
    }

    /**
     * Reads the current positions of the edge's end vertices.
     */
    private static final class EdgeGeometryInfo implements IEdgeGeometryInfo, Serializable {
        private static final long serialVersionUID = 1L;

        private final Edge edge;

        EdgeGeometryInfo(Edge edge) {
            this.edge = edge;
        }

        private IVertexGeometryInfo source() {
            return GeometryUtils.getGeometryInfo(edge.getSource());
        }

        private IVertexGeometryInfo target() {
            return GeometryUtils.getGeometryInfo(edge.getTarget());
        }

        @Override
        public double getSourceX() {
            return source().getX();
        }

        @Override
        public double getSourceY() {
            return source().getY();
        }

        @Override
        public double getTargetX() {
            return target().getX();
        }

        @Override
        public double getTargetY() {
            return target().getY();
        }

        @Override
        public double getLength() {
            return GeometryUtils.getDistance(edge.getSource(), edge.getTarget());
        }
    }
}
