/*
 * Two-method contract for components that are started and stopped.
 */
package com.xj.anylogic.libraries.pedestrian6;

interface Lifecycle {
    public void start();

    public void stop();
}
