// Stand-in for the host engine: something with a position in the plane.
package com.xj.anylogic.engine;

public interface Locatable2D {

    double getX();

    double getY();
}
