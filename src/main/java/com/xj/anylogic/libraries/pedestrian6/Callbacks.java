package com.xj.anylogic.libraries.pedestrian6;

/**
 * Package-private interface for internal callbacks
 */
interface Callbacks {
    /**
     * No arguments and no results; any state must live in the implementing object.
     */
    void transparencyChanged();

    void criticalDensityChanged();

    void colorSchemeChanged();
}
