/*
 * Movement command inside PedGoTo that reads its answers from the owning block: reach tolerance
 * comes from the block's parameter, and destination and next destination come from block-wide
 * fields set by the most recent route advance, whichever pedestrian is passed in.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Shape;

final class GoToCmd
    extends PedCmdGoTo {

  @AnyLogicInternalCodegenAPI
  private static final long serialVersionUID = -6870054630931593983L;

  private PedGoTo pedGoTo;

  GoToCmd(PedGoTo pedGoTo, Engine e, Agent o, AgentList p) {
    super(e, o, null);
    this.pedGoTo = pedGoTo;
  }

  @Override
  public final Shape destination(Ped ped){
    return this.pedGoTo.getCurrentDestination();
  }

  @Override
  public final double targetReachTolerance(Ped ped){
    return this.pedGoTo.getTargetReachTolerance();
  }

  @Override
  public final Shape nextDestination(Ped ped){
    return this.pedGoTo.getNextDestination();
  }

  /**
   * Each entry, including re-entry after a cancelled leg, advances the route one shape and
   * rewrites those fields.
   */
  @Override
  public final void onEnter(Ped ped){
    this.pedGoTo.advanceRouteIndex(ped);
  }

}
