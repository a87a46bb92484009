// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recovers the triangulation still present in a graph: every 3-cycle of edges whose corners are placed, not on
 * one line, and that holds no other vertex inside or on its sides, is a triangle.
 */
public class TriangulationBuilder {

    private final Graph graph;

    public TriangulationBuilder(Graph graph) {
        this.graph = graph;
    }

    public Triangulation build() {
        Triangulation triangulation = new Triangulation(graph);
        List<Vertex> order = new ArrayList<>(graph.getVertices());
        Map<Vertex, Integer> index = new HashMap<>();
        Map<Vertex, Coordinate> positions = new HashMap<>();
        for (Vertex vertex : order) {
            index.put(vertex, index.size());
            IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(vertex);
            if (info != null) {
                positions.put(vertex, new Coordinate(info.getX(), info.getY()));
            }
        }
        for (Vertex u : order) {
            // later neighbours only, so that each triangle is found once, from its first corner
            Set<Vertex> later = new LinkedHashSet<>();
            for (Edge edge : u.getIncidents()) {
                Vertex other = edge.getOpposite(u);
                if (index.get(other) > index.get(u)) {
                    later.add(other);
                }
            }
            List<Vertex> neighbours = new ArrayList<>(later);
            neighbours.sort((a, b) -> index.get(a) - index.get(b));
            for (int i = 0; i < neighbours.size(); i++) {
                for (int j = i + 1; j < neighbours.size(); j++) {
                    Vertex v = neighbours.get(i);
                    Vertex w = neighbours.get(j);
                    if (v.findEdge(w, false) != null && isFace(u, v, w, positions)) {
                        triangulation.add(new Triangle(u, v, w));
                    }
                }
            }
        }
        return triangulation;
    }

    private static boolean isFace(Vertex u, Vertex v, Vertex w, Map<Vertex, Coordinate> positions) {
        Coordinate a = positions.get(u);
        Coordinate b = positions.get(v);
        Coordinate c = positions.get(w);
        if (a == null || b == null || c == null) {
            return false;
        }
        int orientation = Orientation.index(a, b, c);
        if (orientation == Orientation.COLLINEAR) {
            return false;
        }
        Envelope envelope = new Envelope(a, b);
        envelope.expandToInclude(c);
        for (Coordinate p : positions.values()) {
            if (envelope.contains(p) && !p.equals2D(a) && !p.equals2D(b) && !p.equals2D(c)
                    && Orientation.index(a, b, p) != -orientation && Orientation.index(b, c, p) != -orientation
                    && Orientation.index(c, a, p) != -orientation) {
                return false;
            }
        }
        return true;
    }
}
