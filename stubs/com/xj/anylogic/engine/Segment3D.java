// Stand-in for the host engine: a segment in space, from its position by (dx, dy, dz).
package com.xj.anylogic.engine;

public interface Segment3D extends Locatable3D {

    double getDx();

    double getDy();

    double getDz();
}
