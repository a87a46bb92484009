// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph.algorithms.triangulation;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.tri.Tri;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Constrained triangulation of graph vertices. JTS makes the Delaunay triangulation of the vertex positions; each
 * constraint edge missing from it is then brought in by flipping the diagonals it crosses, so no point is added and
 * every triangle has graph vertices as corners. A constraint that crosses an earlier one, or passes through another
 * vertex, stays out. Triangle sides that are not yet graph edges are added to the graph, with geometry info from
 * the factory. Of vertices sharing one position only the first is used.
 */
public class Triangulator {

    private final Graph graph;
    private final IGeometryInfoFactory factory;

    public Triangulator(Graph graph, IGeometryInfoFactory factory) {
        this.graph = graph;
        this.factory = factory;
    }

    public Triangulation triangulate(Collection<Vertex> vertices, Collection<Edge> constraints) {
        Triangulation triangulation = new Triangulation(graph);
        Map<Coordinate, Vertex> sites = new LinkedHashMap<>();
        for (Vertex vertex : vertices) {
            IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(vertex);
            if (info != null) {
                sites.putIfAbsent(new Coordinate(info.getX(), info.getY()), vertex);
            }
        }
        if (sites.size() < 3) {
            return triangulation;
        }
        DelaunayTriangulationBuilder delaunay = new DelaunayTriangulationBuilder();
        delaunay.setSites(sites.keySet());
        List<Tri> tris = new ArrayList<>();
        for (Object ring : delaunay.getSubdivision().getTriangleCoordinates(false)) {
            Coordinate[] c = (Coordinate[]) ring;
            int orientation = Orientation.index(c[0], c[1], c[2]);
            if (orientation == Orientation.CLOCKWISE) {
                tris.add(Tri.create(c[0], c[1], c[2]));
            } else if (orientation == Orientation.COUNTERCLOCKWISE) {
                tris.add(Tri.create(c[0], c[2], c[1]));
            }
        }
        org.locationtech.jts.triangulate.tri.TriangulationBuilder.build(tris);

        Set<List<Coordinate>> fixed = new HashSet<>();
        for (Edge edge : constraints) {
            Coordinate a = position(edge.getSource());
            Coordinate b = position(edge.getTarget());
            if (a != null && b != null && sites.containsKey(a) && sites.containsKey(b)) {
                enforce(tris, sites.keySet(), fixed, a, b);
            }
        }

        for (Tri tri : tris) {
            Vertex a = sites.get(tri.getCoordinate(0));
            Vertex b = sites.get(tri.getCoordinate(1));
            Vertex c = sites.get(tri.getCoordinate(2));
            connect(a, b);
            connect(b, c);
            connect(c, a);
            triangulation.add(new Triangle(a, b, c));
        }
        return triangulation;
    }

    private void connect(Vertex a, Vertex b) {
        if (a.findEdge(b, false) == null) {
            Edge edge = graph.addEdge(a, b);
            GeometryUtils.addGeometryInfo(edge, factory, Collections.emptyMap());
        }
    }

    private static Coordinate position(Vertex vertex) {
        IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(vertex);
        return info == null ? null : new Coordinate(info.getX(), info.getY());
    }

    /**
     * Brings the side a-b into the triangulation by flipping the sides crossing it (Sloan's method).
     */
    private static void enforce(List<Tri> tris, Set<Coordinate> sites, Set<List<Coordinate>> fixed,
                                Coordinate a, Coordinate b) {
        if (a.equals2D(b)) {
            return;
        }
        if (find(tris, a, b) != null) {
            fixed.add(key(a, b));
            return;
        }
        Envelope envelope = new Envelope(a, b);
        for (Coordinate site : sites) {
            if (!site.equals2D(a) && !site.equals2D(b) && envelope.contains(site)
                    && Orientation.index(a, b, site) == Orientation.COLLINEAR) {
                return;
            }
        }
        Deque<Coordinate[]> crossing = new ArrayDeque<>();
        Set<List<Coordinate>> seen = new HashSet<>();
        for (Tri tri : tris) {
            for (int i = 0; i < 3; i++) {
                Coordinate p = tri.getCoordinate(i);
                Coordinate q = tri.getCoordinate(Tri.next(i));
                if (crosses(p, q, a, b)) {
                    if (fixed.contains(key(p, q))) {
                        return;
                    }
                    if (seen.add(key(p, q))) {
                        crossing.add(new Coordinate[] {p, q});
                    }
                }
            }
        }
        int budget = 4 * crossing.size() * crossing.size() + 16;
        while (!crossing.isEmpty()) {
            if (budget-- == 0) {
                return;
            }
            Coordinate[] side = crossing.poll();
            Tri tri = find(tris, side[0], side[1]);
            int index = tri.getIndex(side[0]);
            if (!tri.getCoordinate(Tri.next(index)).equals2D(side[1])) {
                index = tri.getIndex(side[1]);
            }
            Tri other = tri.getAdjacent(index);
            Coordinate r = tri.getCoordinate(Tri.oppVertex(index));
            Coordinate s = other.getCoordinate(Tri.oppVertex(other.getIndex(tri)));
            if (crosses(side[0], side[1], r, s)) {
                // the two triangles form a convex quadrilateral: its other diagonal replaces the side
                tri.flip(index);
                if (crosses(r, s, a, b)) {
                    crossing.add(new Coordinate[] {r, s});
                }
            } else {
                crossing.add(side);
            }
        }
        fixed.add(key(a, b));
    }

    /**
     * A triangle having p-q as a side, or null.
     */
    private static Tri find(List<Tri> tris, Coordinate p, Coordinate q) {
        for (Tri tri : tris) {
            int i = tri.getIndex(p);
            if (i >= 0 && tri.getIndex(q) >= 0) {
                return tri;
            }
        }
        return null;
    }

    /**
     * Whether the interiors of segments p-q and a-b cross.
     */
    private static boolean crosses(Coordinate p, Coordinate q, Coordinate a, Coordinate b) {
        return Orientation.index(p, q, a) * Orientation.index(p, q, b) < 0
                && Orientation.index(a, b, p) * Orientation.index(a, b, q) < 0;
    }

    private static List<Coordinate> key(Coordinate p, Coordinate q) {
        return p.compareTo(q) < 0 ? List.of(p, q) : List.of(q, p);
    }
}
