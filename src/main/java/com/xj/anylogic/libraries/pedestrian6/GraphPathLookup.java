package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Shortest-path lookup over a graph held as a flat nodeCount x nodeCount distance matrix in
 * row-major order. Cell (i, j) sits at i * nodeCount + j and is POSITIVE_INFINITY when no edge
 * joins i and j. For 3 nodes, cell (2, 1) is index 7.
 */
public class GraphPathLookup<E, N> extends Agent {
    // Parameters

    /**
     * List of edges of the graph
     */
    public Iterable<E> edgesI;

    /**
     * List of nodes of the graph
     */
    public Iterable<N> nodesI;

    // Variables

    /**
     * Internal adjacency matrix representation of graph - represents distances between each node
     */
    private double[] adjacencyMatrix;
    /**
     * Number of nodes in the graph
     */
    private int nodeCount;
    private ArrayList<E> edges = new ArrayList<>();
    private ArrayList<N> nodes = new ArrayList<>();
    private Map<N, Integer> nodeIndex;

    @AnyLogicInternalCodegenAPI
    private static short flags = 0;

    /**
     * Internal cache used for speedup of path finding
     */
    public Cache2L<N, N, List<N>> cache2L;

    /**
     * Get distance (or edge length) between 2 specific nodes
     */
    final double getDistance(N n1, N n2) {
        // Unboxing throws NullPointerException if either node is absent from nodeIndex. A pair
        // with no edge returns POSITIVE_INFINITY.
        return adjacencyMatrix[nodeIndex.get(n1) * nodeCount + nodeIndex.get(n2)];
    }

    /**
     * Create array of nodes which compose shortest path between 2 nodes.
     * This method uses cache to improve performance.
     * <b>Do not modify result of this method call, create a copy instead.</b>
     */
    final List<N> findPath(N n1, N n2) {
        // If path is cached already
        List<N> res = cache2L.getCached(n1, n2);
        // Only reachable pairs with distinct nodes get cached. Same-node results and unreachable
        // pairs are recomputed on every call.
        if (res == null) {
            res = new ArrayList<>();

            // if target node is this node, return result immediately
            if (n1.equals(n2)) {
                // A node's path to itself is the one-element list. It is not put into the cache.
                res.add(n1);
                return res;
            }

            int start = nodeIndex.get(n1);
            int finish = nodeIndex.get(n2);
            // this is internal algorithm implementation (Dijkstra's algorithm)
            // current shortest distance from node to every node of graph,
            double[] dist =  new double[nodeCount];
            // previous nodes of array of shortest distances
            int[] previous = new int[nodeCount];
            // flag array which indicates whether node was visited already
            boolean[] notVisited = new boolean[nodeCount];

            // Every node except start begins unreached; start gets distance 0 below.
            Arrays.fill(dist, Double.POSITIVE_INFINITY);
            // fill "not visited" arrays with flag that they were not yet visited
            Arrays.fill(notVisited, true);

            int curr = start;
            // previous[start] is never read, because path rebuilding stops when it reaches start.
            previous[curr] = 0;
            dist[curr] = 0;
            notVisited[curr] = false;
            do{
                // update all distances from current node (===node we are currently visiting, because it has shortest distance)
                for (int next = 0; next < nodeCount; next++){
                    // Row curr of the matrix holds the edge lengths from curr to every node.
                    double len = adjacencyMatrix[curr * nodeCount + next];
                    // update if edge exists (i.e len is finite) and was not visited before (notVisited[next])
                    // and it gives shorter path than the previous distance (dist[next] > dist[curr] + len)
                    if (notVisited[next] && len < Double.POSITIVE_INFINITY && dist[next] > dist[curr] + len){
                        dist[next] = dist[curr] + len;
                        previous[next] = curr;
                    }
                }
                // find node with shortest distance to visit next
                curr = -1;
                // A linear scan for the closest unvisited node makes the whole search
                // O(nodeCount^2). That matches the dense matrix.
                double minDist = Double.POSITIVE_INFINITY;
                for (int i = 0; i < nodeCount; i++){
                    if (notVisited[i] && dist[i] < minDist){
                        curr = i;
                        minDist = dist[i];
                    }
                }
                // if node was not found, then no more nodes are left which has path to it
                if (curr < 0) {
                    // No unvisited node has a finite distance, so finish is unreachable. Callers
                    // must handle null.
                    return null;
                }
                // prepare to visit found node
                notVisited[curr] = false;
            } while (curr != finish);

            // assemble result by restoring full path from start to finish nodes from previous array of paths
            res.add(0, n2);
            // Walks previous back from finish, prepending each node. Example: start=0, finish=3,
            // previous[3]=1, previous[1]=0 gives [n0, n1, n3].
            int nd = finish;
            do {
                nd = previous[nd];
                res.add(0, nodes.get(nd));
            } while(nd != start);

            // put result to cache
            cache2L.putCached(n1, n2, res);

            return res;
        } else {
            return res;
        }
    }

    /**
     * Recalculate all routes between nodes.
     * Note that this function should be called when structure of graph has changed (nodes / edges were added or removed)
     */
    final void rebuildMatrix() {
        // Both inputs are copied into lists before use, so the matrix reflects them as they were
        // at this call. The cache is cleared at the end because cached paths describe the old
        // matrix.
        edges.clear();
        for (E edge: edgesI) {
            edges.add(edge);
        }

        // 1. Create map of nodes to array index
        nodes.clear();
        // nodeIndex is created in create() or setupPlainVariables_xjal(), so this method must not
        // run before one of them.
        nodeIndex.clear();
        int index = 0;
        for (N node: nodesI) {
            nodes.add(node);
            // A node listed twice keeps only its last index, but nodes and nodeCount still count
            // both entries.
            nodeIndex.put(node, index);
            index++;
        }
        nodeCount = nodes.size();

        // 2. Initialise adjacency matrix with infinity values
        adjacencyMatrix = new double[nodeCount * nodeCount];
        Arrays.fill(adjacencyMatrix, Double.POSITIVE_INFINITY);

        // 3. Fill adjacency matrix with edge lengths (distances) (=weights of graph)
        for (E edge: edges) {
            try {
                // Each edge is written in both directions, so the graph is undirected. When
                // several edges join the same pair, the last one iterated wins, not the shortest.
                // The diagonal stays infinite unless an edge links a node to itself.
                adjacencyMatrix[nodeIndex.get(edgeNode1(edge)) * nodeCount + nodeIndex.get(edgeNode2(edge))] = edgeLength(edge);
                adjacencyMatrix[nodeIndex.get(edgeNode2(edge)) * nodeCount + nodeIndex.get(edgeNode1(edge))] = edgeLength(edge);
            } catch (ArrayIndexOutOfBoundsException | NullPointerException ex) {
                traceln(" INCONSISTENCY ");
                traceln(edge);
                traceln(edgeNode1(edge));
                traceln(edgeNode2(edge));
            }
        }

        // 4. Clear cache
        cache2L.clearCache();
    }

    /**
     * Overridable function that returns length of specified edge of graph.
     * This function is used in {@link #rebuildMatrix rebuildMatrix} function.
     */
    public double edgeLength(E edge) {
        // With this default every edge has length 0. Subclasses override it to give real weights.
        return 0;
    }

    /**
     * Overridable function that returns first node of specified edge of graph.
     * This function is used in {@link #rebuildMatrix rebuildMatrix} function.
     */
    public N edgeNode1(E edge) {
        // Both edge-end functions must be overridden for rebuildMatrix to map edges onto nodes.
        return null;
    }

    /**
     * Overridable function that returns second node of specified edge of graph.
     * This function is used in {@link #rebuildMatrix rebuildMatrix} function.
     */
    public N edgeNode2(E edge) {
        return null;
    }

    @AnyLogicInternalCodegenAPI
    public Iterable<E> _edgesI_DefaultValue_xjal() {
        return null;
    }

    public void set_edgesI(Iterable<E> arg) {
        // Compared by reference: passing the same instance, even after changing its contents, does
        // not call onChange.
        if (arg == edgesI) {
            return;
        }
        edgesI = arg;
        onChange();
    }

    private void resetEdgeHook() {

    }

    @AnyLogicInternalCodegenAPI
    private static void resetStaticFlagsHook() {

    }

    @AnyLogicInternalCodegenAPI
    public Iterable<N> _nodesI_DefaultValue_xjal() {
        return null;
    }

    public void set_nodesI(Iterable<N> arg) {
        if (arg == nodesI) {
            return;
        }
        nodesI = arg;
        onChange();
    }

    private void resetNodeHook() {

    }

    @AnyLogicInternalCodegenAPI
    private static void resetStaticNodeHook() {

    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        edgesI = _edgesI_DefaultValue_xjal();
        nodesI = _nodesI_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean onStartup) {
        if ("edgesI".equals(name)) {
            // On startup the value goes through the setter, so onChange may run. Otherwise the
            // field is assigned without onChange.
            if (onStartup) {
                set_edgesI((Iterable<E>) value);
            } else {
                edgesI = (Iterable<E>) value;
            }
            return true;
        }
        if ("nodesI".equals(name)) {
            if (onStartup) {
                set_nodesI((Iterable<N>) value);
            } else {
                nodesI = (Iterable<N>) value;
            }
            return true;
        }
        return super.setParameter(name, value, onStartup);
    }

    @Override
    public String getNameOf(Agent object) {
        if (object == cache2L) {
            return "cache2L";
        }
        return super.getNameOf(object);
    }

    @Override
    public String getNameOf(AgentList<?> object) {
        return super.getNameOf(object);
    }

    private Cache2L<N, N, List<N>> createCache2L() {
        // The cache is owned by this agent and is also listed by getEmbeddedObjects and named by
        // getNameOf.
        return new Cache2L<N, N, List<N>>(getEngine(), this, null);
    }

    private static void resetStaticCacheHook() {

    }

    private static void createCache(Cache2L cache) {
        cache.create();
    }

    @AnyLogicInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return true;
    }

    @AnyLogicInternalCodegenAPI
    private static double[] blackPolyLineXs() {
        return new double[] {0.0, 15.0, 25.0, 40.0, 35.0, 10.0, 5.0, 0.0, 15.0, 25.0, 35.0 };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] blackPolyLineYs() {
        return new double[] {0.0, -15.0, -10.0, -15.0, 0.0, 5.0, -15.0, -10.0, 0.0, -10.0, 0.0 };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] blackPolyLineZs() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] redPolyLineXs() {
        return new double[] {0.0, 6.0, 15.0, 25.0, 40.0 };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] redPolyLineYs() {
        return new double[] {0.0, -6.0, 0.0, -10.0, -15.0 };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] redPolyLineZs() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0 };
    }

    @AnyLogicInternalCodegenAPI
    private static Font labelFont = new Font("SansSerif", 0, 10);

    @AnyLogicInternalCodegenAPI
    private static int shapeIdRectangle = 1;

    @AnyLogicInternalCodegenAPI
    private static int shapeIdBlackPolyLine = 2;

    @AnyLogicInternalCodegenAPI
    private static int shapeIdRedPolyLine = 3;

    @AnyLogicInternalCodegenAPI
    private static int shapeIdText = 4;

    @AnyLogicInternalCodegenAPI
    private static int shapeIdUnused = 5;

    @AnyLogicInternalCodegenAPI
    private static int[] textShapeGroup = {4};

    private static int defaultShapeId = 0;

    @AnyLogicInternalCodegenAPI
    private static int[] allShapesGroup = {1, 2, 3};

    private static int noShapeId = -1;

    @Override
    @AnyLogicInternalCodegenAPI
    public int[] getShapeGroupContent(int id) {
        // Group -1 holds the rectangle and both polylines. Group 0 holds only the description
        // text.
        switch (id) {
            case -1: return allShapesGroup;
            case 0: return textShapeGroup;
            default: return super.getShapeGroupContent(id);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public ShapeType getShapeType(int id) {
        switch (id) {
            case -1:
            case 0:
                return SHAPE_GROUP;
            default:
                return super.getShapeType(id);
        }
    }

    private ShapeRectangle rectangleShape;
    private ShapePolyLine blackPolyLine;
    private ShapePolyLine redPolyLine;
    private ShapeText descriptionText;

    @AnyLogicInternalCodegenAPI
    private void createShapes() {
        rectangleShape = new ShapeRectangle(
            SHAPE_DRAW_2D,
            true,
            650.0,
            20.0,
            0.0,
            0.0,
            UtilitiesColor.silver,
            null,
            50.0,
            30.0,
            0.0,
            1.0,
            LINE_STYLE_SOLID
        );
        blackPolyLine = new ShapePolyLine(
            SHAPE_DRAW_2D,
            true,
            655.0,
            40.0,
            0.0,
            UtilitiesColor.black,
            null,
            11,   //pointsNumber
            blackPolyLineXs(),
            blackPolyLineYs(),
            blackPolyLineZs(),
            false,
            0.0,
            1.0,
            LINE_STYLE_SOLID   //line style
        );
        redPolyLine = new ShapePolyLine(
            SHAPE_DRAW_2D,
            true,
            655.0,
            40.0,
            0.0,
            UtilitiesColor.red,
            null,
            5,   //pointsNumber
            redPolyLineXs(),
            redPolyLineYs(),
            redPolyLineZs(),
            false,
            0.0,
            2.0,
            LINE_STYLE_SOLID  //line style
        );
        descriptionText = new ShapeText(
            SHAPE_DRAW_2D,
            true,
            10.0,
            10.0,
            0.0,
            0.0,
            UtilitiesColor.black,
            "This class stores incidence matrix and calculates shortest path between 2 nodes. Path is the list of nodes.\r\nThis class caches calculated paths\r\n\r\n@param <E> enge type\r\n@param <N> node type",
                labelFont,
            ALIGNMENT_LEFT
        );
    }

    @AnyLogicInternalCodegenAPI
    private static void resetShapeHook() {

    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Object getPersistentShape(int id) {
        switch (id) {
            // Id 0 is a shape group, so it has no persistent shape of its own.
            case 0: return null;
            case 1: return rectangleShape;
            case 2: return blackPolyLine;
            case 3: return redPolyLine;
            case 4: return descriptionText;
            default: return super.getPersistentShape(id);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {
        if (shape == null) {
            return null;
        }
        try {
            String shapeContentName = checkNameOfShape_xjal(shape, rectangleShape, "rectangle");
            if (shapeContentName != null) return shapeContentName;
            shapeContentName = checkNameOfShape_xjal(shape, blackPolyLine, "polyline");
            if (shapeContentName != null) return shapeContentName;
            shapeContentName = checkNameOfShape_xjal(shape, redPolyLine, "polyline1");
            if (shapeContentName != null) return shapeContentName;
            shapeContentName = checkNameOfShape_xjal(shape, descriptionText, "text");
            if (shapeContentName != null) return shapeContentName;
        } catch (Exception e) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean isRealTimeMode, boolean drawModelHierarchy) {
        // The model hierarchy is always drawn, whatever the caller passes.
        super.drawModelElements(panel, g, isRealTimeMode, true);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double worldX, double worldY, int mouseCount, boolean activeShapesOnly, boolean modelHierarchyOnly) {
        // Clicks are always limited to the model hierarchy, whatever the caller passes.
        return super.onClickModelAt(panel, worldX, worldY, mouseCount, activeShapesOnly, true);
    }

    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2344837954499246041L;

    /**
     * cache2L is created only when this exact class is top level. For a subclass it stays null
     * until instantiateBaseStructure_xjal() runs.
     */
    public GraphPathLookup(Engine engine, Agent owner, AgentList<? extends GraphPathLookup> population) {
        super(engine, owner, (AgentList)population);
        createShapes();
        if (isTopLevelClass_xjal(GraphPathLookup.class)) {
            instantiateBaseStructure_xjal();
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Must precede create() and start(), which call cache2L unconditionally.
        cache2L = createCache2L();
    }

    @AnyLogicInternalCodegenAPI
    private static void resetGroupHook() {

    }

    public GraphPathLookup() {
        createShapes();
    }

    /**
     * Constructor which sets input parameters.
     * Note that input parameters are set directly which means that overridden set_ method are not called
     */
    public GraphPathLookup(Iterable<E> edgesI, Iterable<N> _nodesI_) {
        createShapes();
        markParametersAreSet();
        this.edgesI = edgesI;
        nodesI = _nodesI_;
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void create() {
        super.create();
        // nodeIndex must exist before anything calls rebuildMatrix.
        initNodeIndex();
        cache2L.create();
        setupInitialConditions_xjal(GraphPathLookup.class);
        if (isTopLevelClass_xjal(GraphPathLookup.class)) {
            onCreate();
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void start() {
        super.start();
        cache2L.start();
        if (isTopLevelClass_xjal(GraphPathLookup.class)) {
            onStartup();
        }
    }

    @AnyLogicInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        initNodeIndex();
    }

    @AnyLogicInternalCodegenAPI
    private void initNodeIndex() {
        nodeIndex = new HashMap<N, Integer>();
    }

    public PedGround get_PedGround() {
        Agent owner = getOwner();
        if (owner instanceof PedGround) {
            return (PedGround)owner;
        }
        return null;
    }

    public PedConfiguration get_PedConfiguration() {
        PedGround pedPop = get_PedGround();
        if (pedPop != null) {
            PedConfiguration res = pedPop.get_PedConfiguration();
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> res = super.getEmbeddedObjects();
        if (res == null) {
            res = new LinkedList<Object>();
        }
        // The cache is appended to the embedded objects so it is handled with this agent.
        res.add(cache2L);
        return res;
    }

    @Override
    public AgentList<? extends GraphPathLookup> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends GraphPathLookup> agentsInRange(double range) {
        return super.agentsInRange(range);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void onDestroy() {
        // The cache is destroyed before this agent's own teardown.
        cache2L.onDestroy();
        super.onDestroy();
    }
}
