/*
 * Position, size and an x setter for items that are also graph nodes through IGraphNodeInfo.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.IGraphNodeInfo;

interface Positioned
extends IGraphNodeInfo {
    public double getX();

    public double getY();

    public double getWidth();

    public double getHeight();

    public void setX(double x);
}
