// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Undirected graph edge between a source and a target vertex, with the info objects attached to it.
 * Created by {@link Graph#addEdge(Vertex, Vertex)}.
 */
public class Edge implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Vertex source;
    private final Vertex target;
    private final Map<String, IGraphNodeInfo> infos = new LinkedHashMap<>();

    Edge(Vertex source, Vertex target) {
        this.source = source;
        this.target = target;
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getTarget() {
        return target;
    }

    /**
     * The other end of this edge seen from vertex, or null when vertex is not an end of it.
     */
    public Vertex getOpposite(Vertex vertex) {
        if (vertex == source) {
            return target;
        }
        if (vertex == target) {
            return source;
        }
        return null;
    }

    /**
     * Attaches info under key, replacing an earlier one.
     */
    public void addInfo(String key, IGraphNodeInfo info) {
        infos.put(key, info);
    }

    /**
     * The info attached under key, or null.
     */
    public IGraphNodeInfo getInfo(String key) {
        return infos.get(key);
    }

    public boolean isSupportedInfo(String key) {
        return infos.containsKey(key);
    }
}
