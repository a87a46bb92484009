/*
 * Turns a set of ties and the links between them into a Graph. build first adds one vertex per
 * tie, carrying the tie as "Tie" geometry info. It then adds one edge per link between the
 * vertices of the link's two ties, each with empty geometry info plus ground info built from the
 * context. Vertices must exist before edges, because each edge finds its endpoints through the
 * tie-to-vertex map. That map and the link-to-edge map are kept as by-products of build.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a graph of {@link Tie} objects
 */
final class TieGraphBuilder {

    private PedLinkContext context;

    // input
    private Collection<Tie> ties;
    private Collection<PedGround.TiePair> links;

    // output
    private Map<Tie, Vertex> tieVertices;
    private Map<PedGround.TiePair, Edge> linkEdges;

    protected TieGraphBuilder(PedLinkContext context, Collection<Tie> ties, Collection<PedGround.TiePair> links) {
        this.context = context;
        this.ties = ties;
        this.links = links;
    }


    private PedLinkContext getContext() {
        return context;
    }

    private Collection<Tie> getTies() {
        return ties;
    }

    private Map<Tie, Vertex> getTieVertices() {
        return tieVertices;
    }

    private Map<PedGround.TiePair, Edge> getLinkEdges() {
        return linkEdges;
    }

    private Collection<PedGround.TiePair> getLinks() {
        return links;
    }

    /**
     * Each call makes a new Graph and replaces both maps, so only the latest build's vertices and
     * edges are recorded.
     */
    public final Graph build() {
        Graph graph = new Graph();
        addTieVertices(graph);
        addLinkEdges(graph);

        return graph;
    }

    private void addTieVertices(Graph graph) {
        tieVertices = new HashMap<>();
        for (Tie geometry : ties) {
            Vertex vertex = graph.addVertex();
            HashMap<String, Object> geometries = new HashMap<>();
            geometries.put("Tie", geometry);
            GeometryUtils.addGeometryInfo(vertex, PedestrianGeometryInfoFactory.INSTANCE, geometries);
            // If ties contains the same tie twice, the later vertex replaces the earlier one here,
            // so links attach to the later vertex.
            tieVertices.put(geometry, vertex);
        }
    }

    private void addLinkEdges(Graph graph) {
        linkEdges = new HashMap<>();
        for (PedGround.TiePair link : links) {
            Vertex one = tieVertices.get(link.first);
            Vertex two = tieVertices.get(link.second);
            Edge edge = graph.addEdge(one, two);
            GeometryUtils.addGeometryInfo(edge, PedestrianGeometryInfoFactory.INSTANCE, Collections.<String, Object>emptyMap());
            // Adds ground information for the edge using the shared PedLinkContext, after the edge
            // has its geometry info.
            GroundInfoHelper.create(edge, context);

            linkEdges.put(link, edge);
        }
    }

}
