package com.xj.anylogic.libraries.pedestrian6;

/**
 * Static switches of the routing code.
 */
final class PedSettings {

    private PedSettings() {
        throw new UnsupportedOperationException();
    }

    /**
     * When set, the crowd-avoiding routing graph is built by the navigation graph builder from
     * obstacles and ties; by default it is the tie graph built from the tie edges.
     */
    static boolean useVisibilityGraph = false;
}
