/*
 * Serializable holder for a mutable int count that starts at zero.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.Serializable;

final class Counter implements Serializable {

	private static final long serialVersionUID = 1L;
	
	int count = 0;
	
}
