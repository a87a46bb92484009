package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;

/**
 * An {@link Enter} embedded in {@link PedSource}.
 * Has the same functionality as a default {@link Enter}.
 */
final class EnterDelegate extends Enter<Entity> {

@AnyLogicInternalCodegenAPI
private static final long serialVersionUID = -6871882536676110873L;

private PedSource source;

/**
 * Passes a null population to Enter. PedSource feeds it through take() and counts its out port as
 * the pedestrian total.
 */
EnterDelegate(PedSource source, Engine _engine, Agent _owner, AgentList _myOwnPopulation)
{
	super(_engine, _owner, null);
}

}
