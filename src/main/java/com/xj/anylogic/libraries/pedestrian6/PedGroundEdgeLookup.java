/*
 * Adapts the tie pairs of a PedGround to the edge interface of GraphPathLookup. Each override
 * casts the edge object to PedGround.TiePair and asks the owning ground for its length or end
 * node, passing this lookup along. The ground reference set by the constructor is the only state
 * held.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

/**
 * Path lookup over the tie pairs of a PedGround.<p>
 * Edge lengths and end nodes are resolved by the owning PedGround.
 */
 final class PedGroundEdgeLookup extends GraphPathLookup{

	private PedGround ground;

	private double lengthOf(PedGround.TiePair pair){
		return ground.edgeLengthOf(this, pair);
	}

	private Tie node1Of(PedGround.TiePair pair){
		return ground.edgeNode1Of(this, pair);
	}

	private Tie node2Of(PedGround.TiePair pair){
		return ground.edgeNode2Of(this, pair);
	}

	@Override public final double edgeLength(Object obj){
		// A non-TiePair edge object makes this cast throw ClassCastException.
		PedGround.TiePair pair = (PedGround.TiePair)obj;
		return ground.edgeLengthOf(this, pair);
	}
	 
	@Override public final Object edgeNode2(Object obj){
		PedGround.TiePair pair = (PedGround.TiePair)obj;
		return ground.edgeNode2Of(this, pair);
	}
	
	@Override public final Object edgeNode1(Object obj){
		PedGround.TiePair pair = (PedGround.TiePair)obj;
		return ground.edgeNode1Of(this, pair);
	}

	PedGroundEdgeLookup(PedGround ground, Engine engine, Agent owner, AgentList population){
		// The population argument is ignored and null is passed to the superclass instead.
		super(engine, owner, null);
		this.ground = ground;
	}
	/**
	 * Serial version id
	 */
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 3029237113278816954L;
}
