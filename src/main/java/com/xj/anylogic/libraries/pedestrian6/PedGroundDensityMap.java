package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;

import java.awt.Color;

/**
 * A pedestrian density map whose custom colors are supplied by the owning PedGround.
 */
final class PedGroundDensityMap extends PedDensityMap{

	private PedGround ground;
	/**
	 * Colors come from the owning ground.
	 */
	@Override public final Color getCustomColor(double radius){
		return ground.densityColorAt(radius);
	}
	PedGroundDensityMap(PedGround ground, Engine engine, Agent owner, AgentList population){
		// The population argument is not passed on; the base class always receives null.
		super(engine, owner, null);
		this.ground = ground;
	}
	/**
	 * Serial version id
	 */
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 3029237112202131135L;
}
