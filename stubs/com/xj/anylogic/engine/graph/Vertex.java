// Stand-in for the host engine: only the members that the library calls, extends or overrides.
package com.xj.anylogic.engine.graph;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Graph vertex: its incident edges (in the order they were added) and the info objects attached to it.
 * Created by {@link Graph#addVertex()}.
 */
public class Vertex implements Serializable {
    private static final long serialVersionUID = 1L;

    final Set<Edge> incidents = new LinkedHashSet<>();
    private final Set<Edge> incidentsView = Collections.unmodifiableSet(incidents);
    private final Map<String, IGraphNodeInfo> infos = new LinkedHashMap<>();

    Vertex() {
    }

    /**
     * Incident edges, a live read-only set.
     */
    public Collection<Edge> getIncidents() {
        return incidentsView;
    }

    /**
     * An edge joining this vertex to other, or null. When directed, only an edge from this vertex to other counts.
     */
    public Edge findEdge(Vertex other, boolean directed) {
        for (Edge edge : incidents) {
            if (edge.getSource() == this && edge.getTarget() == other) {
                return edge;
            }
            if (!directed && edge.getTarget() == this && edge.getSource() == other) {
                return edge;
            }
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
}
