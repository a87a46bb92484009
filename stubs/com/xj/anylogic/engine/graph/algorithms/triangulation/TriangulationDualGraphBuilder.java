// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the dual graph of a triangulation: a vertex per triangle, an edge between the vertices of triangles
 * sharing a side.
 */
public class TriangulationDualGraphBuilder {

    private final Triangulation triangulation;
    private final IGeometryInfoFactory geometryInfoFactory;
    private final Map<Triangle, Vertex> vertexDictionary = new LinkedHashMap<>();

    public TriangulationDualGraphBuilder(Triangulation triangulation, IGeometryInfoFactory geometryInfoFactory) {
        this.triangulation = triangulation;
        this.geometryInfoFactory = geometryInfoFactory;
    }

    public IGeometryInfoFactory getGeometryInfoFactory() {
        return geometryInfoFactory;
    }

    /**
     * The dual vertex of each triangle that got one in the last {@link #build()}.
     */
    public Map<Triangle, Vertex> getVertexDictionary() {
        return vertexDictionary;
    }

    /**
     * Asks {@link #addCentroidVertex} for each triangle's vertex (a triangle given none has no place in the dual
     * graph) and joins the vertices of triangles that share a side, with geometry info from the factory.
     */
    public Graph build() {
        Graph dual = new Graph();
        vertexDictionary.clear();
        Map<Set<Vertex>, List<Vertex>> sides = new LinkedHashMap<>();
        for (Triangle triangle : triangulation.getTriangles()) {
            List<Vertex> corners = new ArrayList<>(triangle.getVertices());
            double[] centroid = triangle.centroid();
            Vertex vertex = addCentroidVertex(dual, triangle, centroid[0], centroid[1]);
            if (vertex == null) {
                continue;
            }
            vertexDictionary.put(triangle, vertex);
            for (int i = 0; i < 3; i++) {
                Set<Vertex> side = Set.of(corners.get(i), corners.get((i + 1) % 3));
                sides.computeIfAbsent(side, s -> new ArrayList<>()).add(vertex);
            }
        }
        for (List<Vertex> neighbours : sides.values()) {
            for (int i = 0; i < neighbours.size(); i++) {
                for (int j = i + 1; j < neighbours.size(); j++) {
                    if (neighbours.get(i).findEdge(neighbours.get(j), false) == null) {
                        Edge edge = dual.addEdge(neighbours.get(i), neighbours.get(j));
                        GeometryUtils.addGeometryInfo(edge, geometryInfoFactory, Collections.emptyMap());
                    }
                }
            }
        }
        return dual;
    }

    /**
     * Adds to the dual graph the vertex of the triangle, placed at its centroid (x, y); null gives it none.
     */
    protected Vertex addCentroidVertex(Graph graph, Triangle triangle, double x, double y) {
        return Triangle.placeAt(graph.addVertex(), geometryInfoFactory, x, y);
    }
}
