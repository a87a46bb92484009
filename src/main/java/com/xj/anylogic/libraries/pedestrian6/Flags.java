package com.xj.anylogic.libraries.pedestrian6;

/**
 * Static switches of the tie network construction.
 */
final class Flags {

    private Flags() {
        throw new UnsupportedOperationException();
    }

    /**
     * When set, every sector between a node's obstacle directions gives the node an angle; by
     * default only sectors of at least π do.
     */
    static boolean keepAllSectors = false;
}
