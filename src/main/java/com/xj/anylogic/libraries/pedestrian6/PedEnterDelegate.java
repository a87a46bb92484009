/*
 * Adapts the pedestrian entry block to a PedSource by answering every per-pedestrian query and
 * every entry callback through the owning source. This lets the source's overridable methods
 * decide each generated pedestrian's diameter, speed, color, shape, ground, location, tie offset
 * and initial speed. The group size is read from the source's currentGroupSize field, which the
 * source sets before injecting a group. The block's group-begin, enter and group-end callbacks
 * reach the source as its exit callbacks.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

import java.awt.Color;

/**
 * A {@link PedEnter} implementation which forwards all calls to the owning {@link PedSource}.
 */
final class PedEnterDelegate extends PedEnter
{
@AnyLogicInternalCodegenAPI
private static final long serialVersionUID = -6871882536676124190L;

private PedSource source;

PedEnterDelegate(PedSource source, Engine _engine, Agent _owner, AgentList _myOwnPopulation)
{
	super(_engine, _owner, null);
	// Every override below forwards to this source, so it must be non-null before the block
	// receives any pedestrian.
	this.source = source;
}

@Override
public final double diameter(Ped pedestrian)
{
	return source.diameter(pedestrian);
}

@Override
public final double speed(Ped pedestrian)
{
	return source.speed(pedestrian);
}

@Override
public final Color color(Ped pedestrian)
{
	return source.color(pedestrian);
}

@Override
public final Shape animationShape(Ped pedestrian)
{
	return source.animationShape(pedestrian);
}

@Override
public final PedGround ground(Ped pedestrian)
{
	return source.ground(pedestrian);
}

@Override
public final Shape location(Ped pedestrian)
{
	return source.location(pedestrian);
}

@Override
public final double tieOffset(Ped pedestrian, double offsetRangeY, Shape shape)
{
	return source.tieOffset(pedestrian, offsetRangeY, shape);
}

@Override
public final double initialSpeed(Ped pedestrian)
{
	return source.initialSpeed(pedestrian);
}

@Override
public final int groupSize()
{
	// Reads the field rather than drawing a new size, so the value is the one inject last obtained
	// from groupSize().
	return source.currentGroupSize;
}

@Override
public final void onEnterGroupBegin(Group group, Ped pedestrian)
{
	source.onExitGroupBegin(group, pedestrian);
}

@Override
public final void onEnter(Ped pedestrian)
{
	source.onExit(pedestrian);
}

@Override
public final void onEnterGroupEnd(Group group, Ped pedestrian)
{
	source.onExitGroupEnd(group, pedestrian);
}
}
