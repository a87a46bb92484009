// Stand-in for the host engine: something with a position in space.
package com.xj.anylogic.engine;

public interface Locatable3D extends Locatable2D {

    double getZ();

    double getZOffset();
}
