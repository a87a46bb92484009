/*
 * Finds the nearest owner of a given type above an agent.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;

final class OwnerLookup {

	protected static Agent findOwnerOfType(Agent agent, Class<?> type) {
		Agent owner = agent.getOwner();
		// A missing owner ends the search with null.
		if (owner == null) return null;
		if (type.isInstance(owner)) return owner;
		return findOwnerOfType(owner, type);
	}
	
}
