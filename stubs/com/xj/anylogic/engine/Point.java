// Stand-in for the host engine: a point in the plane.
package com.xj.anylogic.engine;

import java.io.Serializable;

public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    public double x;

    public double y;

    public Point() {
    }
}
