// Stand-in for the host engine: a port of an agent. connect() links two ports (both ways;
// several ports may be linked to one); map() makes this (boundary) port of a composite agent
// stand for a port of an embedded agent. getFlatLinks() gives the real peers with every map
// resolved. The process-flow ports (InPort, OutPort, OutPortPush) extend it.
package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Port<I, O> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Agent owner;

    /** Ports linked with connect(), in both directions. */
    private final List<Port<?, ?>> links = new ArrayList<>();

    /** Inner ports this boundary port stands for (this.map(inner)). */
    private final List<Port<?, ?>> mappedTo = new ArrayList<>();

    /** Boundary ports that stand for this port (boundary.map(this)). */
    private final List<Port<?, ?>> mappedFrom = new ArrayList<>();

    public Port(Agent owner) {
        this.owner = owner;
    }

    /**
     * Links this port and the other one; the link works both ways.
     */
    public void connect(Port<?, ?> other) {
        if (!links.contains(other)) {
            links.add(other);
        }
        if (!other.links.contains(this)) {
            other.links.add(this);
        }
    }

    /**
     * Makes this port stand for the given port of an embedded agent: whatever is linked to
     * this port is linked to that one.
     */
    public void map(Port<?, ?> inner) {
        if (!mappedTo.contains(inner)) {
            mappedTo.add(inner);
        }
        if (!inner.mappedFrom.contains(this)) {
            inner.mappedFrom.add(this);
        }
    }

    /**
     * The agent this port belongs to.
     */
    public Agent getActiveObject() {
        return owner;
    }

    /**
     * The real ports this one is linked to: links of this port and of every boundary port that
     * stands for it (upwards), each resolved down through its maps to the inner ports it
     * stands for. In link order, without repeats.
     */
    public List<? extends Port<?, ?>> getFlatLinks() {
        Set<Port<?, ?>> result = new LinkedHashSet<>();
        Set<Port<?, ?>> up = new LinkedHashSet<>();
        collectUp(this, up);
        for (Port<?, ?> p : up) {
            for (Port<?, ?> link : p.links) {
                collectDown(link, result, new LinkedHashSet<>());
            }
        }
        result.remove(this);
        return new ArrayList<>(result);
    }

    private static void collectUp(Port<?, ?> port, Set<Port<?, ?>> up) {
        if (up.add(port)) {
            for (Port<?, ?> boundary : port.mappedFrom) {
                collectUp(boundary, up);
            }
        }
    }

    private static void collectDown(Port<?, ?> port, Set<Port<?, ?>> result, Set<Port<?, ?>> seen) {
        if (!seen.add(port)) {
            return;
        }
        if (port.mappedTo.isEmpty()) {
            result.add(port);
        } else {
            for (Port<?, ?> inner : port.mappedTo) {
                collectDown(inner, result, seen);
            }
        }
    }

    /**
     * Detaches this port from every link and map.
     */
    public void onDestroy() {
        for (Port<?, ?> p : links) {
            p.links.remove(this);
        }
        links.clear();
        for (Port<?, ?> p : mappedTo) {
            p.mappedFrom.remove(this);
        }
        mappedTo.clear();
        for (Port<?, ?> p : mappedFrom) {
            p.mappedTo.remove(this);
        }
        mappedFrom.clear();
    }
}
