package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangle;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangulation;
import com.xj.anylogic.engine.graph.algorithms.triangulation.TriangulationBuilder;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangulator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Отвечает за конструирование навигационного графа из коллекции тей.
 *
 * @see TieNetworkBuilder
 */
final class PedNavGraphBuilder extends TieGeometryHelper {

    /**
     * Пространство для размещения пешеходных элементов
     *
     * @see PedGround
     */
    private PedGround ground;

    /**
     * Коллекция ограничивающих участков.
     *
     * @see GroundSegment
     */
    private Collection<GroundSegment> obstacles;

    /**
     * Коллекция тей
     *
     * @see Tie
     */
    private Collection<Tie> ties;


    protected PedNavGraphBuilder(PedGround ground, Collection<GroundSegment> obstacles, Collection<Tie> ties) {
        this.ground = ground;
        this.obstacles = obstacles;
        this.ties = ties;
    }

    /**
     * Строит навигационный граф из коллекции тей.
     * Теи, созданные при фрагментации и построении дуального графа, добавляются в коллекцию тей.
     *
     * @return навигационный граф
     */
    public final Graph buildGraph() {
        Graph navGraph = new Graph();

        // Without ties nothing is built and obstacles are not consulted.
        if (ties.isEmpty()) {
            return navGraph;
        }

        // сначала строится чистый транспортный граф, который полностью отражает информацию из слоев
        TieNetworkBuilder networkBuilder = new TieNetworkBuilder();
        networkBuilder.rebuildGraph(navGraph, ties, obstacles);

        // триангулируем полученный граф
        Set<Edge> edges = new LinkedHashSet<Edge>(navGraph.getEdges());
        Triangulator triangulator = new Triangulator(navGraph, PedestrianGeometryInfoFactory.INSTANCE);
        Triangulation triangulation = triangulator.triangulate(navGraph.getVertices(), edges);

        // удаляем все грани, которые пересекаются с ограничивающими участками
        triangulation.dispose();
        removeIntersectingEdges(navGraph, new LinkedHashSet<Edge>(navGraph.getEdges()), obstacles);

        // восстанавливаем триангуляцию
        TriangulationBuilder triangulationBuilder = new TriangulationBuilder(navGraph);
        triangulation = triangulationBuilder.build();

        // делим длинные треугольники на фрагменты тей, присоединяем фрагменты к графу
        TieTriangulationFragmentator fragmenter = new TieTriangulationFragmentator(ground, PedestrianGeometryInfoFactory.INSTANCE);
        fragmenter.fragmentation(triangulation);
        // The caller's ties collection grows here and again with the dual-graph ties.
        ties.addAll(fragmenter.getTies());

        // строим дуальный граф тей
        TieDualGraphBuilder dualGraphBuilder = new TieDualGraphBuilder(ground, triangulation,
                PedestrianGeometryInfoFactory.INSTANCE);
        Graph dualGraph = dualGraphBuilder.build();
        ties.addAll(dualGraphBuilder.getTies());

        // Must run before dispose, since new vertices and edges are added through the
        // triangulation.
        connectVertices(triangulation, dualGraph, dualGraphBuilder.getVertexDictionary());
        // Close vertices are joined afterwards without an obstacle check, so intersections are
        // removed once more before returning.
        triangulation.dispose();

        // нужно связать близко расположенные вершины графа
        connectCloseVertices(navGraph);

        // удаляем получившиеся пересечения
        removeIntersectingEdges(navGraph, new LinkedHashSet<Edge>(navGraph.getEdges()), obstacles);

        return navGraph;
    }

    private void connectVertices(Triangulation triangulation, Graph dualGraph,
                                 Map<Triangle, Vertex> dualGraphVertexDict) {
        // создаем новые вершины на узлах графа со вершинами, соответствующими тям
        Map<Vertex, Vertex> vertexTieDict = new HashMap<Vertex, Vertex>();
        for (Vertex vertex : (Set<Vertex>) (Set) dualGraph.getVertices()) {
            Tie tie = ((TieGeometryInfo) GeometryUtils.getGeometryInfo(vertex)).getTie();
            // Each dual-graph vertex gets its own new vertex at its tie.
            Vertex tieVertex = addTieVertex(triangulation, tie);
            vertexTieDict.put(vertex, tieVertex);
        }

        // соединяем полученные вершины с вершинами треугольника, их породившим
        for (Triangle triangle : dualGraphVertexDict.keySet()) {
            Vertex dualGraphVertex = dualGraphVertexDict.get(triangle);
            Vertex tieVertex = vertexTieDict.get(dualGraphVertex);
            // Triangle links are added without an obstacle check; only links between adjacent dual
            // vertices are checked below.
            for (Vertex otherVertex : (Set<Vertex>) (Set) triangle.getVertices()) {
                addEdge(triangulation, tieVertex, otherVertex);
            }
        }

        // точно так же мы соединяем вершины, соответствующие смежным узлам дуального графа
        Set<Edge> vertexEdges = new LinkedHashSet<Edge>();
        for (Edge e : (Set<Edge>) (Set) dualGraph.getEdges()) {
            Vertex v1 = vertexTieDict.get(e.getSource());
            Vertex v2 = vertexTieDict.get(e.getTarget());
            if (!crossesAnyObstacle(obstacles, v1, v2)) {
                vertexEdges.add(addEdge(triangulation, v1, v2));
            }
        }
    }

    /**
     * Links every pair of vertices closer than 1.0 for which findEdge returns null. meetSelf skips
     * the vertex itself and all vertices before it, so each unordered pair is examined once.
     */
    private void connectCloseVertices(Graph navGraph) {
        for (Vertex vertex : (Set<Vertex>) (Set) navGraph.getVertices()) {
            boolean meetSelf = false;
            for (Vertex other : (Set<Vertex>) (Set) navGraph.getVertices()) {
                if (!meetSelf) {
                    if (vertex == other) {
                        meetSelf = true;
                    }
                    continue;
                }

                double distance = GeometryUtils.getDistance(vertex, other);
                if (distance < 1.0) {
                    if (vertex.findEdge(other, false) == null) {
                        addEdge(navGraph, vertex, other);
                    }
                }
            }
        }
    }

}
