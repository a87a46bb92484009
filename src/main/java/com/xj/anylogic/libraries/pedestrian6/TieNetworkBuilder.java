/*
 * Builds a walkable graph from ties and obstacle segments, changing the passed Graph in place.
 * rebuildGraph drops some ties and adds a vertex for each remaining tie. It then joins the
 * vertices found at the two ends of each obstacle with chains of edges that hop through the ties
 * crossed along the way. Last, it prunes those edges against the obstacles and merges away
 * INTERNODE vertices whose tie crosses another tie. Vertex positions and ties are read back
 * through GeometryUtils.getGeometryInfo cast to TieGeometryInfo, so every vertex these methods
 * touch must carry that kind of geometry info.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class TieNetworkBuilder extends TieGeometryHelper {
    /**
     * Shared tolerance with two uses: the radius of the obstacle test around a tie's (x1,y1), and
     * the threshold that GeometryMath.squaredDistance results are compared against in
     * collectVerticesAt.
     */
    private static double clearance = 0.1D;
    /**
     * Minimum distance from the end position that nextIntermediate accepts for a crossing point,
     * so a crossing lying on the end position itself is never chosen.
     */
    private static double epsilon = 1.0E-5D;
    private Set<Edge> edges;

    protected TieNetworkBuilder() {
    }

    private Set<Edge> pendingEdges() {
        return null;
    }

    /**
     * The order of steps matters: vertices must exist before obstacle ends can be linked, and
     * removeCrossingVertices runs last so that it reattaches neighbours using the edges that
     * survived removeIntersectingEdges. Only the edges returned by connectObstacleVertices are
     * handed to removeIntersectingEdges.
     */
    public final void rebuildGraph(Graph graph, Collection<Tie> ties, Collection<GroundSegment> obstacles) {
        Set<Vertex> vertices = new LinkedHashSet<>();
        Collection<Tie> ties2 = ties;

        // ties of type 2 whose first leg crosses another tie get no vertex
        Set<Tie> ties3 = new LinkedHashSet<>();
        nextTie:
        for (Tie tie : ties2) {
            Tie tie2 = tie;
            if (tie2.type == Tie.INTERNODE) {
                Iterator others = ties2.iterator();

                while (true) {
                    Tie tie3;
                    do {
                        if (!others.hasNext()) {
                            continue nextTie;
                        }

                        tie3 = (Tie) others.next();
                    } while (tie3.type == Tie.INTERNODE);

                    // Only the leg from the INTERNODE tie's (x0,y0) to its center is tested,
                    // against the whole segment of each non-INTERNODE tie.
                    if (tie3 != tie2 && GeometryUtils.isIntersectedLine(tie2.x0, tie2.y0, tie2.centerX, tie2.centerY, tie3.x0, tie3.y0, tie3.x1, tie3.y1, false)) {
                        ties3.add(tie2);
                        // One crossing is enough to exclude the tie, so the scan of the others
                        // stops here and the outer loop moves to the next tie.
                        break;
                    }
                }
            }
        }

        Iterator tieIterator = ties2.iterator();

        while (tieIterator.hasNext()) {
            Tie tie = (Tie) tieIterator.next();
            // A tie also gets no vertex when the obstacle test around its (x1,y1) with radius
            // clearance hits any obstacle.
            if (!ties3.contains(tie) && !this.intersectsAnyObstacle(obstacles, tie)) {
                vertices.add(addTieVertex(graph, tie));
            }
        }

        // Vertices whose tie starts near an obstacle endpoint are linked. The returned set holds
        // every edge placed on those paths, both new and reused.
        Set<Edge> edges = connectObstacleVertices(graph, vertices, obstacles);
        Collection<Edge> edges2 = edges;
        Collection obstacles2 = obstacles;
        removeIntersectingEdges(graph, edges2, obstacles2);
        removeCrossingVertices(graph, vertices);
    }

    /**
     * Runs the same tie filtering and vertex creation as the first half of rebuildGraph and
     * returns the vertices added to the graph, in tie order.
     */
    private Set<Vertex> collectFreeVertices(Graph graph, Collection<Tie> ties, Collection<GroundSegment> obstacles) {
        Set<Vertex> vertices = new LinkedHashSet<>();
        Set<Tie> ties3 = new LinkedHashSet<>();
        nextTie:
        for (Tie tie : ties) {
            Tie tie2 = tie;
            if (tie2.type == Tie.INTERNODE) {
                Iterator others = ties.iterator();

                while (true) {
                    Tie tie3;
                    do {
                        if (!others.hasNext()) {
                            continue nextTie;
                        }

                        tie3 = (Tie) others.next();
                    } while (tie3.type == Tie.INTERNODE);

                    if (tie3 != tie2 && GeometryUtils.isIntersectedLine(tie2.x0, tie2.y0, tie2.centerX, tie2.centerY, tie3.x0, tie3.y0, tie3.x1, tie3.y1, false)) {
                        ties3.add(tie2);
                        break;
                    }
                }
            }
        }

        Iterator tieIterator = ties.iterator();

        while (tieIterator.hasNext()) {
            Tie tie = (Tie) tieIterator.next();
            if (!ties3.contains(tie) && !this.intersectsAnyObstacle(obstacles, tie)) {
                vertices.add(addTieVertex(graph, tie));
            }
        }
        return vertices;
    }

    /**
     * For each obstacle, every vertex near its (x1,y1) end is paired with every vertex near its
     * (x2,y2) end, and a path is built for each pair. An empty vertex collection or an obstacle
     * with no vertex at one end yields no paths for that obstacle.
     */
    private Set<Edge> connectObstacleVertices(Graph graph, Collection<Vertex> vertices, Collection<GroundSegment> obstacles) {
        Set<Edge> edges = new LinkedHashSet<>();
        Collection<GroundSegment> obstacleList = obstacles;
        Iterator obstacleIterator = obstacleList.iterator();

        while (obstacleIterator.hasNext()) {
            GroundSegment obstacle = (GroundSegment) obstacleIterator.next();
            Set<Vertex> verticesAtStart = collectVerticesAt(vertices, obstacle.x1, obstacle.y1);
            Set<Vertex> verticesAtEnd = collectVerticesAt(vertices, obstacle.x2, obstacle.y2);
            Iterator startIterator = verticesAtStart.iterator();

            while (startIterator.hasNext()) {
                Vertex startVertex = (Vertex) startIterator.next();
                Iterator endIterator = verticesAtEnd.iterator();

                while (endIterator.hasNext()) {
                    Vertex endVertex = (Vertex) endIterator.next();
                    // One vertex can sit near both ends of a short obstacle, so the same-vertex
                    // pair is skipped. Pairs that already share an edge are skipped as well.
                    if (startVertex != endVertex && startVertex.findEdge(endVertex, false) == null) {
                        edges.addAll(buildPath(graph, vertices, startVertex, endVertex));
                    }
                }
            }
        }

        return edges;
    }

    /**
     * Works backwards from end toward start. Each step picks a vertex whose tie crosses the
     * straight line between start and the current point, then narrows the search to the line from
     * start to that vertex. Example: the line S–E crosses A's tie near E and B's tie near S. A is
     * picked first (edge A–E), then the line S–A crosses B (edge B–A), then S–B crosses nothing,
     * so the final edge is S–B, giving {A–E, B–A, S–B}.
     */
    private Set<Edge> buildPath(Graph graph, Collection<Vertex> vertices, Vertex start, Vertex end) {
        Set<Edge> edges = new LinkedHashSet<>();
        Set<Vertex> visited = new HashSet<>();
        Vertex intermediate = nextIntermediate(vertices, start, end, visited);
        // The visited set stops a vertex from being picked twice, so the loop ends after at most
        // one step per vertex. When nothing is found, null is added, which a HashSet accepts.
        visited.add(intermediate);
        Vertex next = end;

        while (true) {
            while (intermediate != null) {
                // An edge that already exists between the two vertices is reused rather than
                // duplicated.
                Edge edge = intermediate.findEdge(next, false);
                if (edge == null) {
                    edge = addEdge(graph, intermediate, next);
                }

                edges.add(edge);
                next = intermediate;
                intermediate = nextIntermediate(vertices, start, intermediate, visited);
                visited.add(intermediate);
            }

            // Closes the chain from start to the last vertex reached, or straight to end when no
            // intermediate was found.
            Edge edge = start.findEdge(next, false);
            if (edge == null) {
                edge = addEdge(graph, start, next);
            }

            edges.add(edge);
            return edges;
        }
    }

    // Picks the crossed vertex nearest to the end vertex whose tie does not cross the end vertex's tie.
    private Vertex nextIntermediate(Collection<Vertex> vertices, Vertex start, Vertex end, Set<Vertex> visited) {
        Vertex intermediate = null;
        Collection candidates = vertices;
        Map<Vertex, GeometryUtils.Point> intersections = findIntersectingVertices(candidates, start, end);
        if (intersections.isEmpty()) {
            return null;
        } else {
            // Distances are measured from each crossing point to the end vertex's own position.
            TieGeometryInfo pedGeometryInfo = (TieGeometryInfo) GeometryUtils.getGeometryInfo(end);
            Tie endTie = pedGeometryInfo.getTie();
            double distance2 = Double.POSITIVE_INFINITY;

            for (Iterator keyIterator = intersections.keySet().iterator(); keyIterator.hasNext(); ) {
                Vertex intersectionVertex = (Vertex) keyIterator.next();
                if (!visited.contains(intersectionVertex)) {
                    GeometryUtils.Point intersection = intersections.get(intersectionVertex);
                    double length = GeometryUtils.getDistance(intersection.getX(), intersection.getY(),
                            pedGeometryInfo.getX(), pedGeometryInfo.getY());
                    if (!(length < epsilon) && length < distance2) {
                        TieGeometryInfo vertexGeometryInfo = (TieGeometryInfo) GeometryUtils.getGeometryInfo(intersectionVertex);
                        Tie intersectionTie = vertexGeometryInfo.getTie();
                        // A candidate is rejected when its full tie segment crosses the end
                        // vertex's full tie segment.
                        if (!GeometryUtils.isIntersectedLine(intersectionTie.x0, intersectionTie.y0, intersectionTie.x1, intersectionTie.y1,
                                endTie.x0, endTie.y0, endTie.x1, endTie.y1, false)) {
                            distance2 = length;
                            intermediate = intersectionVertex;
                        }
                    }
                }
            }

            return intermediate;
        }
    }

    /**
     * Maps each vertex other than map and ties to the point where its tie segment (x0,y0)-(x1,y1)
     * meets the segment between the positions of map and ties. Entries keep the iteration order of
     * vertices, and vertices whose tie does not meet that segment are left out.
     */
    private static Map<Vertex, GeometryUtils.Point> findIntersectingVertices(Collection<Vertex> vertices, Vertex map, Vertex ties) {
        Map<Vertex, GeometryUtils.Point> intersections = new LinkedHashMap<>();
        IVertexGeometryInfo startInfo = GeometryUtils.getGeometryInfo(map);
        IVertexGeometryInfo endInfo = GeometryUtils.getGeometryInfo(ties);
        GeometryUtils.Point point = new GeometryUtils.Point();
        Iterator vertexIterator = vertices.iterator();

        while (vertexIterator.hasNext()) {
            Vertex vertex = (Vertex) vertexIterator.next();
            if (vertex != map && vertex != ties) {
                TieGeometryInfo geometryInfo = (TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex);
                Tie tie = geometryInfo.getTie();
                point = GeometryUtils.intersectionSegments(new GeometryUtils.Point(), tie.x0, tie.y0, tie.x1, tie.y1, startInfo.getX(), startInfo.getY(), endInfo.getX(), endInfo.getY(), false);
                if (point != null) {
                    intersections.put(vertex, point);
                }
            }
        }

        return intersections;
    }

    /**
     * First prunes edges against the obstacles, then does the same merge pass as
     * removeCrossingVertices without returning the removed set.
     */
    private void cleanCrossingVertices(Graph graph, Collection<Vertex> vertices, Collection<Edge> edges, Collection<GroundSegment> obstacles) {
        Collection<Edge> edgeList = edges;
        Collection obstacleList = obstacles;
        removeIntersectingEdges(graph, edgeList, obstacleList);
        Collection candidates = vertices;
        Graph targetGraph = graph;
        Graph graphRef = targetGraph;
        TieNetworkBuilder builder = this;

        Set<Vertex> vertices2 = new LinkedHashSet<>();
        Iterator vertexIterator = candidates.iterator();

        while (true) {
            Vertex vertex;
            do {
                if (!vertexIterator.hasNext()) {
                    return;
                }

                vertex = (Vertex) vertexIterator.next();
            } while (vertices2.contains(vertex));

            TieGeometryInfo geometryInfo = (TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex);
            Tie tie = geometryInfo.getTie();
            // The graph's vertices are copied into an array because removeVertex is called inside
            // the loop.
            Vertex[] graphVertices = graphRef.getVertices().toArray(new Vertex[graphRef.getVertices().size()]);
            int vertexCount = graphVertices.length;

            for (int index = 0; index < vertexCount; ++index) {
                Vertex vertex2 = graphVertices[index];
                if (vertex2 != vertex) {
                    Vertex vertex3 = vertex2;
                    TieGeometryInfo geometryInfo3 = (TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex2);
                    Tie tieInVertex = geometryInfo3.getTie();
                    if (tieInVertex.type == Tie.INTERNODE) {
                        Tie tieToRemove = tieInVertex;
                        Tie tieToClear = tie;
                        // The leg tested here runs from the INTERNODE tie's (x1,y1) to its center,
                        // which differs from the (x0,y0) leg used when filtering ties.
                        boolean intersect = GeometryUtils.isIntersectedLine(tieToRemove.x1, tieToRemove.y1, tieToRemove.centerX, tieToRemove.centerY, tieToClear.x0, tieToClear.y0, tieToClear.x1, tieToClear.y1, false);
                        if (intersect) {
                            // reattach the neighbours of the removed vertex to the current one
                            Edge[] incidents = vertex3.getIncidents().toArray(new Edge[vertex3.getIncidents().size()]);
                            int edgeCount = incidents.length;

                            for (int edgeIndex = 0; edgeIndex < edgeCount; ++edgeIndex) {
                                Edge edgeInVertex = incidents[edgeIndex];
                                Vertex oppositeVertex = edgeInVertex.getOpposite(vertex3);
                                if (oppositeVertex != vertex && vertex.findEdge(oppositeVertex, false) == null) {
                                    builder.addEdge(graphRef, oppositeVertex, vertex);
                                }
                            }

                            graphRef.removeVertex(vertex3);
                            // Records the removal so that a candidate removed by an earlier pass
                            // is skipped when the outer loop reaches it.
                            vertices2.add(vertex3);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each candidate in turn, any other graph vertex with an INTERNODE tie whose
     * (x1,y1)-to-center leg crosses the candidate's tie is removed from the graph. Its neighbours
     * are first connected to the candidate, so paths that ran through the removed vertex still
     * pass through the candidate. Returns the removed vertices in removal order.
     */
    private Set<Vertex> removeCrossingVertices(Graph graph, Collection<Vertex> candidates) {
        Set<Vertex> vertices2 = new LinkedHashSet<>();
        Collection<Vertex> vertices = candidates;
        Iterator vertexIterator = vertices.iterator();

        while (true) {
            Vertex vertex;
            do {
                if (!vertexIterator.hasNext()) {
                    return vertices2;
                }

                vertex = (Vertex) vertexIterator.next();
            } while (vertices2.contains(vertex));

            TieGeometryInfo geometryInfo = (TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex);
            Tie tie = geometryInfo.getTie();
            // A fresh copy is taken for each candidate, so vertices removed while handling earlier
            // candidates are not visited again.
            Vertex[] graphVertices = graph.getVertices().toArray(new Vertex[graph.getVertices().size()]);
            int vertexCount = graphVertices.length;

            for (int index = 0; index < vertexCount; ++index) {
                Vertex vertex2 = graphVertices[index];
                if (vertex2 != vertex) {
                    Vertex vertex3 = vertex2;
                    TieGeometryInfo geometryInfo3 = (TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex2);
                    Tie tieInVertex = geometryInfo3.getTie();
                    if (tieInVertex.type == Tie.INTERNODE) {
                        Tie tieToRemove = tieInVertex;
                        Tie tieToClear = tie;
                        boolean intersect = GeometryUtils.isIntersectedLine(tieToRemove.x1, tieToRemove.y1, tieToRemove.centerX, tieToRemove.centerY, tieToClear.x0, tieToClear.y0, tieToClear.x1, tieToClear.y1, false);
                        if (intersect) {
                            // reattach the neighbours of the removed vertex to the current one
                            Edge[] incidents = vertex3.getIncidents().toArray(new Edge[vertex3.getIncidents().size()]);
                            int edgeCount = incidents.length;

                            for (int edgeIndex = 0; edgeIndex < edgeCount; ++edgeIndex) {
                                Edge edgeInVertex = incidents[edgeIndex];
                                Vertex oppositeVertex = edgeInVertex.getOpposite(vertex3);
                                // The opposite != vertex check prevents self-loops, since the
                                // removed vertex may have been joined to the candidate itself. The
                                // findEdge check prevents a second edge to a neighbour the
                                // candidate already has.
                                if (oppositeVertex != vertex && vertex.findEdge(oppositeVertex, false) == null) {
                                    addEdge(graph, oppositeVertex, vertex);
                                }
                            }

                            graph.removeVertex(vertex3);
                            vertices2.add(vertex3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the vertices whose tie's (x0,y0) gives a GeometryMath.squaredDistance value to (x,
     * y) below clearance. clearance is used as is and is not squared. Iteration order of vertices
     * is kept.
     */
    private static Set<Vertex> collectVerticesAt(Collection<Vertex> vertices, double x, double y) {
        Set<Vertex> result = new LinkedHashSet<>();
        Iterator vertexIterator = vertices.iterator();

        while (vertexIterator.hasNext()) {
            Vertex vertex = (Vertex) vertexIterator.next();
            TieGeometryInfo geometryInfo = (TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex);
            Tie tie = geometryInfo.getTie();
            double distance2 = GeometryMath.squaredDistance(tie.x0, tie.y0, x, y);
            if (distance2 < clearance) {
                result.add(vertex);
            }
        }

        return result;
    }

    /**
     * Returns true at the first obstacle whose segment passes the GeometryUtils circle-line test
     * around the tie's (x1,y1) with radius clearance. It returns false when obstacles is empty.
     */
    private boolean intersectsAnyObstacle(Collection<GroundSegment> obstacles, Tie ties) {
        Iterator obstacleIterator = obstacles.iterator();
        GroundSegment obstacle;
        do {
            if (!obstacleIterator.hasNext()) {
                return false;
            }

            obstacle = (GroundSegment) obstacleIterator.next();
        } while (!GeometryUtils.isCircleLineIntersect(obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2,
                ties.x1, ties.y1, clearance));

        return true;
    }

    /**
     * Runs the same circle-line test as intersectsAnyObstacle, but against a single segment.
     */
    private static boolean intersectsObstacle(GroundSegment s, Tie ties) {
        return GeometryUtils.isCircleLineIntersect(s.x1, s.y1, s.x2, s.y2, ties.x1, ties.y1, clearance);
    }
}
