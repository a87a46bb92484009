/*
 * Position that can link to a following position so positions form a chain; built empty or from x
 * and y, printed as (x, y).
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.libraries.enterprise.Position;

final class PedPosition extends Position {
  
    /**
     * Ссылка на следующую позицию.
     */
    PedPosition next;

	private static final long serialVersionUID = 1L;

    PedPosition() {
    }
    
    PedPosition(double xm, double ym) {
    	this.x = xm;
    	this.y = ym;
    }
    
    
    @Override
    public final String toString() {
      return new StringBuilder("(" + x).append(", ").append(String.valueOf(y)).append(')').toString();
    }

}
