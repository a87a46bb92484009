package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Segment3D;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Position;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Pedestrian area agent
 * <p/>
 * Tracks the pedestrians located inside the area shape and modifies their motion according to
 * the area settings: speed limit, speed factor, moving ground, direction keeping, access control,
 * throughput and altitude (ground level, custom level or slope).
 * <p/>
 * The area shape can be a rectangle, a polyline or an oval.
 */
public class PedArea<T extends Ped> extends AgentBase {

  //<editor-fold desc="Parameters">
  public Shape areaShape;

  /**
   * If true, speed of pedestrians in the area is limited by maximumSpeed
   */
  public boolean speedIsLimited;

  /**
   * Max speed of pedestrians in the area
   */
  public double maximumSpeed;

  /**
   * If true, an entering pedestrian's speed is modified by speedFactor value
   */
  public boolean speedIsMultiplied;

  /**
   * Values above 1 will cause pedestrian to slow down, below 1 - to speed up
   */
  public double speedFactor;

  /**
   * If true, any pedestrian in an area is moving with a ground in the area
   */
  public boolean groundIsMoving;

  /**
   * Speed of the moving ground in the area
   */
  public double groundSpeed;

  /**
   * Direction constitutes an angle of ground movement direction from the X axis of the coordinate
   * system, in rad
   */
  public double groundDirection;

  /**
   * If true, pedestrians outside the area cannot enter it while the area is closed
   */
  public boolean enableAccessControl;

  /**
   * Allowed throughput of the area. Excessive pedestrians have to wait.
   */
  public double throughput;

  /**
   * If true, the target direction of pedestrians moving inside the area is rotated by
   * keepDirectionAngle
   */
  public boolean keepDirection;

  /**
   * Rotation angle of the target direction, in rad.
   * Only taken into account if keepDirection is set to true.
   */
  public double keepDirectionAngle;

  /**
   * Orientation of pedestrians in an area according to a ground height or to some specified level
   * or tilted plane.
   */
  public PedOrientation3D orientation3D;

  /**
   * Level of the area used with the custom level orientation
   */
  public double zLevel;

  /**
   * Line from which gradient slope is calculated.
   */
  public Segment3D zLine;

  /**
   * Slope angle; pedestrian velocity in the area is reduced by sin(|slopeAngle|).
   */
  public double slopeAngle;
  //</editor-fold>

  /**
   * Orientation 3D level for this area
   */
  public enum PedOrientation3D {
    GroundLevel, CustomLevel, Slope
  }

  /**
   * Pedestrians currently inside the area
   */
  public ArrayList<T> peds = new ArrayList<T>();

  /**
   * Height of tilted plane area is approximated to according to the zLine
   */
  public double z0;

  /**
   * Gradient of tilted plane, X component
   */
  public double zx;

  /**
   * Gradient of tilted plane, Y component
   */
  public double zy;

  /**
   * Slope factor. Each movement component of a pedestrian is reduced by it:
   * dx -= dx * eSlope. It is evaluated as eSlope = sin(|slopeAngle|).
   */
  public double eSlope;

  /**
   * Cached size of area in square units
   */
  private double areaSize;

  /**
   * Ground movement related factors, corresponding drift components to add to the moving
   * pedestrian movement speed
   */
  private double groundVelX, groundVelY;

  private boolean open;

  private double keepSin, keepCos;
  protected ThroughputController<Ped> throughputController;

  @AnyLogicInternalCodegenAPI
  public Shape _areaShape_DefaultValue_xjal() {
    return null;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_areaShape(Shape areaShape) {
    // A same-value call returns before onChange. Each hook stores the new value first so that its
    // refresh helper reads it.
    if (areaShape == this.areaShape) return;
    Shape oldAreaShape = this.areaShape;
    this.areaShape = areaShape;
    if (configuration != null && configuration.areasByShape.get(oldAreaShape) == this) {
      configuration.areasByShape.remove(oldAreaShape);
      configuration.areasByShape.put(areaShape, this);
      rebuildAreaPeds();
    }
    onChange();
  }

  private void resetAreaShapeState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetAreaShapeFlag(){
  }

  /**
   * Returns ground with which this area is associated; null means the default ground
   */
  public PedGround ground() {
    return null;
  }

  //<editor-fold desc="Enter / exit event methods">

  /**
   * Default action for when pedestrian enters the area.
   * Override to add a custom action.
   */
  public void onEnter(T ped) {
  }

  /**
   * Default action for when pedestrian exits the area.
   * Override to add a custom action.
   */
  public void onExit(T ped) {
  }
  //</editor-fold>

  //<editor-fold desc="Set-hooks">

  @AnyLogicInternalCodegenAPI
  public boolean _speedIsLimited_DefaultValue_xjal() {
    return false;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_speedIsLimited(boolean speedIsLimited) {
    if (speedIsLimited == this.speedIsLimited) return;
    this.speedIsLimited = speedIsLimited;
    onChange();
  }

  private void resetSpeedLimitedState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetSpeedLimitedFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public double _maximumSpeed_DefaultValue_xjal() {
    return 1.0;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_maximumSpeed(double maximumSpeed) {
    if (maximumSpeed == this.maximumSpeed) return;
    this.maximumSpeed = maximumSpeed;
    onChange();
  }

  private void resetMaximumSpeedState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetMaximumSpeedFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public boolean _speedIsMultiplied_DefaultValue_xjal() {
    return false;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_speedIsMultiplied(boolean speedIsMultiplied) {
    if (speedIsMultiplied == this.speedIsMultiplied) return;
    this.speedIsMultiplied = speedIsMultiplied;
    onChange();
  }

  private void resetSpeedMultipliedState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetSpeedMultipliedFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public double _speedFactor_DefaultValue_xjal() {
    return 1.0;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_speedFactor(double speedFactor) {
    if (speedFactor == this.speedFactor) return;
    this.speedFactor = speedFactor;
    // Validated before onChange so that a zero factor, which applyAreaMotion divides by, is
    // reported at once.
    refreshSpeedFactor();
    onChange();
  }

  private void refreshSpeedFactor(){
    validateSpeedFactor();
  }

  /**
   * Checks that speed factor is not zero. Reports an error if it is.
   */
  @AnyLogicInternalCodegenAPI
  private void validateSpeedFactor() {
    if (speedFactor == 0) error(Messages.get("PEDAREA_E_SPEEDFACTORISZERO"));
  }

  @AnyLogicInternalCodegenAPI
  public boolean _groundIsMoving_DefaultValue_xjal() {
    return false;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_groundIsMoving(boolean groundIsMoving) {
    if (groundIsMoving == this.groundIsMoving) return;
    this.groundIsMoving = groundIsMoving;
    refreshGroundSpeed();
    onChange();
  }

  private void resetGroundMovingState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetGroundMovingFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public double _groundSpeed_DefaultValue_xjal() {
    return 1.0;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_groundSpeed(double groundSpeed) {
    if (groundSpeed == this.groundSpeed) return;
    this.groundSpeed = groundSpeed;
    refreshGroundSpeed();
    onChange();
  }

  private void refreshGroundSpeed(){
    updateGroundVelocity();
  }

  /**
   * Updates ground movement coefficients according to current speed and direction.
   */
  @AnyLogicInternalCodegenAPI
  private void updateGroundVelocity() {
    // Speed 1.0 with direction π/2 gives (0, 1), a drift along Y only.
    groundVelX = groundSpeed * Math.cos(groundDirection);
    groundVelY = groundSpeed * Math.sin(groundDirection);
  }

  @AnyLogicInternalCodegenAPI
  public double _groundDirection_DefaultValue_xjal() {
    return 0.0;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_groundDirection(double groundDirection) {
    if (groundDirection == this.groundDirection) return;
    this.groundDirection = groundDirection;
    refreshGroundDirection();
    onChange();
  }

  private void refreshGroundDirection(){
    updateGroundDirectionVelocity();
  }

  /**
   * Updates ground movement coefficients according to current speed and direction.
   */
  @AnyLogicInternalCodegenAPI
  private void updateGroundDirectionVelocity() {
    groundVelX = groundSpeed * Math.cos(groundDirection);
    groundVelY = groundSpeed * Math.sin(groundDirection);
  }

  @AnyLogicInternalCodegenAPI
  public boolean _enableAccessControl_DefaultValue_xjal() {
    return false;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_enableAccessControl(boolean enableAccessControl) {
    if (enableAccessControl == this.enableAccessControl) return;
    this.enableAccessControl = enableAccessControl;
    onChange();
  }

  private void resetAccessControlState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetAccessControlFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public double _throughput_DefaultValue_xjal() {
    return Double.POSITIVE_INFINITY;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_throughput(double throughput) {
    if (throughput == this.throughput) return;
    this.throughput = throughput;
    refreshThroughput();
    onChange();
  }

  private void refreshThroughput(){
    applyThroughput();
  }

  /**
   * Passes the throughput value to the throughput controller.
   */
  @AnyLogicInternalCodegenAPI
  private void applyThroughput(){
    // Requires throughputController, which initPlainVariables creates.
    throughputController.setThroughput(throughput);
  }

  @AnyLogicInternalCodegenAPI
  public boolean _keepDirection_DefaultValue_xjal() {
    return false;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_keepDirection(boolean keepDirection) {
    if (keepDirection == this.keepDirection) return;
    this.keepDirection = keepDirection;
    refreshKeepDirectionAngle();
    onChange();
  }

  private void resetKeepDirectionState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetKeepDirectionFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public double _keepDirectionAngle_DefaultValue_xjal() {
    return 0.1;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_keepDirectionAngle(double keepDirectionAngle) {
    if (keepDirectionAngle == this.keepDirectionAngle) return;
    this.keepDirectionAngle = keepDirectionAngle;
    refreshKeepDirectionAngle();
    onChange();
  }

  private void refreshKeepDirectionAngle(){
    updateKeepDirectionFactors();
  }

  /**
   * Updates sine/cosine of rotation angle according to keepDirectionAngle value.
   */
  @AnyLogicInternalCodegenAPI
  private void updateKeepDirectionFactors() {
    // The default angle 0.1 rad gives sin ≈ 0.0998 and cos ≈ 0.995.
    keepSin = Math.sin(keepDirectionAngle);
    keepCos = Math.cos(keepDirectionAngle);
  }

  @AnyLogicInternalCodegenAPI
  public PedOrientation3D _orientation3D_DefaultValue_xjal() {
    return ORIENTATION_3D_GROUND_LEVEL;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_orientation3D(PedOrientation3D orientation3D) {
    if (orientation3D == this.orientation3D) return;
    this.orientation3D = orientation3D;
    refreshZLevelDirect();
    onChange();
  }

  private void resetOrientation3DState(){
  }

  @AnyLogicInternalCodegenAPI
  private static void resetOrientation3DFlag(){
  }

  @AnyLogicInternalCodegenAPI
  public double _zLevel_DefaultValue_xjal() {
    return 0.0;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_zLevel(double zLevel) {
    if (zLevel == this.zLevel) return;
    this.zLevel = zLevel;
    refreshZLevel();
    onChange();
  }

  private void refreshZLevel(){
    refreshZLevelDirect();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshZLevelDirect(){
    updateZGradient();
  }

  @AnyLogicInternalCodegenAPI
  public Segment3D _zLine_DefaultValue_xjal() {
    return null;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_zLine(Segment3D zLine) {
    if (zLine == this.zLine) return;
    this.zLine = zLine;
    refreshZLine();
    onChange();
  }

  private void refreshZLine(){
    refreshZLineDirect();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshZLineDirect(){
    updateZGradient();
  }

  @AnyLogicInternalCodegenAPI
  public double _slopeAngle_DefaultValue_xjal() {
    return 0.0;
  }

  /** Declaration of set-hook so that we refresh data dependencies */
  public void set_slopeAngle(double slopeAngle) {
    if (slopeAngle == this.slopeAngle) return;
    this.slopeAngle = slopeAngle;
    refreshSlopeAngle();
    onChange();
  }

  private void refreshSlopeAngle(){
    refreshSlopeAngleDirect();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshSlopeAngleDirect(){
    updateSlopeFactor();
  }
  //</editor-fold>

  //<editor-fold desc="Init parameters & event constructor">
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    areaShape = _areaShape_DefaultValue_xjal();
    speedIsLimited = _speedIsLimited_DefaultValue_xjal();
    maximumSpeed = _maximumSpeed_DefaultValue_xjal();
    speedIsMultiplied = _speedIsMultiplied_DefaultValue_xjal();
    speedFactor = _speedFactor_DefaultValue_xjal();
    groundIsMoving = _groundIsMoving_DefaultValue_xjal();
    groundSpeed = _groundSpeed_DefaultValue_xjal();
    groundDirection = _groundDirection_DefaultValue_xjal();
    enableAccessControl = _enableAccessControl_DefaultValue_xjal();
    throughput = _throughput_DefaultValue_xjal();
    keepDirection = _keepDirection_DefaultValue_xjal();
    keepDirectionAngle = _keepDirectionAngle_DefaultValue_xjal();
    orientation3D = _orientation3D_DefaultValue_xjal();
    zLevel = _zLevel_DefaultValue_xjal();
    zLine = _zLine_DefaultValue_xjal();
    slopeAngle = _slopeAngle_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String parameter, Object value, boolean isInit) {
    if ("areaShape".equals(parameter)) {
      // During initialization, values go through the set-hooks so that derived fields are
      // refreshed: ground velocity, keep-direction sine and cosine, z plane, slope factor and
      // throughput. Otherwise only the field is assigned and derived values keep their previous
      // state.
      if (isInit) set_areaShape((Shape) value); else areaShape = (Shape) value;
      return true;
    } else
    if ("speedIsLimited".equals(parameter)) {
      if (isInit) set_speedIsLimited((Boolean) value); else speedIsLimited = (Boolean) value;
      return true;
    } else
    if ("maximumSpeed".equals(parameter)) {
      if (isInit) set_maximumSpeed(((Number)value).doubleValue()); else maximumSpeed = ((Number)value).doubleValue();
      return true;
    } else
    if ("speedIsMultiplied".equals(parameter)) {
      if (isInit) set_speedIsMultiplied((Boolean) value); else speedIsMultiplied = (Boolean) value;
      return true;
    } else
    if ("speedFactor".equals(parameter)) {
      if (isInit) set_speedFactor(((Number)value).doubleValue()); else speedFactor = ((Number)value).doubleValue();
      return true;
    } else
    if ("groundIsMoving".equals(parameter)) {
      if (isInit) set_groundIsMoving((Boolean) value); else groundIsMoving = (Boolean) value;
      return true;
    } else
    if ("groundSpeed".equals(parameter)) {
      if (isInit) set_groundSpeed(((Number)value).doubleValue()); else groundSpeed = ((Number)value).doubleValue();
      return true;
    } else
    if ("groundDirection".equals(parameter)) {
      if (isInit) set_groundDirection(((Number)value).doubleValue()); else groundDirection = ((Number)value).doubleValue();
      return true;
    } else
    if ("enableAccessControl".equals(parameter)) {
      if (isInit) set_enableAccessControl((Boolean) value); else enableAccessControl = (Boolean) value;
      return true;
    } else
    if ("throughput".equals(parameter)) {
      if (isInit) set_throughput(((Number)value).doubleValue()); else throughput = ((Number)value).doubleValue();
      return true;
    } else
    if ("keepDirection".equals(parameter)) {
      if (isInit) set_keepDirection((Boolean) value); else keepDirection = (Boolean) value;
      return true;
    } else
    if ("keepDirectionAngle".equals(parameter)) {
      if (isInit) set_keepDirectionAngle(((Number)value).doubleValue()); else keepDirectionAngle = ((Number)value).doubleValue();
      return true;
    } else
    if ("orientation3D".equals(parameter)) {
      if (isInit) set_orientation3D((PedOrientation3D) value); else orientation3D = (PedOrientation3D) value;
      return true;
    } else
    if ("zLevel".equals(parameter)) {
      if (isInit) set_zLevel(((Number)value).doubleValue()); else zLevel = ((Number)value).doubleValue();
      return true;
    } else
    if ("zLine".equals(parameter)) {
      if (isInit) set_zLine((Segment3D) value); else zLine = (Segment3D) value;
      return true;
    } else
    if ("slopeAngle".equals(parameter)) {
      if (isInit) set_slopeAngle(((Number)value).doubleValue()); else slopeAngle = ((Number)value).doubleValue();
      return true;
    }
    return super.setParameter(parameter, value, isInit);
  }

  /**
   * Creates a board event for the given pedestrian occurring after the given time
   */
  public BoardEvent create_BoardEvent(final double time, final Ped ped, final boolean enters) {
    return new BoardEvent<T>(this, time, ped, enters);
  }

  public static class BoardEvent<T extends Ped> extends DynamicEvent {
    public Ped ped;
    public boolean enters;

    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 622061612952539703L;

    public BoardEvent(final PedArea area, final double time, final Ped ped, final boolean enters) {
      super(area, time);
      this.ped = ped;
      this.enters = enters;
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void execute() {
      super.execute();
      ((PedArea) getAgent()).on_BoardEvent_xjal(ped, enters);
    }

  }

  @AnyLogicInternalCodegenAPI
  public void on_BoardEvent_xjal(Ped ped, boolean enters) {
    // Unchecked cast: an entering pedestrian must be a T.
    if (enters)
      tellInside((T) ped);
    else tellOutside(ped);
  }
  //</editor-fold>

  //<editor-fold desc="Crossing and motion management">

  /** Looks up the area registered for the given shape */
  private PedArea findAreaByShape(Shape shape) {
    return configuration.areasByShape.get(shape);
  }

  /**
   * Called with the pedestrian's planned step of length dt. was is current membership and will is
   * whether the end of the step lies inside. A pedestrian on another ground never counts as
   * inside. Only a change of state schedules a BoardEvent, so the peds list is updated by that
   * event and not here.
   */
  final void checkCrossing(Ped ped, double dt) {
    // Any failure in the geometry checks is printed and turned into a model error instead of
    // escaping the step.
    try {
    boolean was = peds.contains(ped);
    boolean will = ped.ground == groundOrDefault() ? PedShapes.containsPoint( areaShape, ped.posX + ped.dirX*dt, ped.posY + ped.dirY*dt, false, this) : false;

    if (was != will) {
      // Bisection of the crossing moment within the time step
      double a = 0;
      double b = dt;
      // Three halvings narrow the crossing moment to dt/8; for dt = 0.8 the bracket [a, b] ends
      // 0.1 wide. a stays on the side that matches the current state and b on the new side.
      for (int i = 0; i < 3; i++) {
        double m = (a+b)/2;
        boolean c = PedShapes.containsPoint( areaShape, ped.posX + ped.dirX*m, ped.posY + ped.dirY*m, false, this);
        if (c == was) {
          a = m;
        } else {
          b = m;
        }
      }
      // The event fires at the bracket midpoint, converted to model time with second(); a = 0.3
      // and b = 0.4 give 0.35 s from now. will tells the event whether to add or remove the
      // pedestrian.
      create_BoardEvent(0.5d*(a + b)*second(), ped, will);
    }
    }catch(Exception e) {e.printStackTrace(); error(e.getMessage());}
  }

  /**
   * Returns the number of pedestrian in the area
   */
  @Override
  public int size() {
    return peds.size();
  }

  /**
   * Applies established motion rules for the pedestrians located inside the area.
   * If ped is null, this method is applied to all pedestrians in the area.
   */
  final void applyAreaMotion(Ped ped) {
    // Rule order matters: the throughput hold exits first, then the speed cap, speed factor,
    // ground drift, target rotation, level and slope. A null ped applies the rules to every listed
    // pedestrian.
    if (ped == null) {
      for (Ped p : peds) {
        applyAreaMotion(p);
      }
      return;
    }

    // Throughput controller
    if (throughputController.contains(ped)) {
      // A pedestrian still queued in the throughput controller is frozen: velocity, direction and
      // acceleration are zeroed and no other rule is applied. tellInside queues every entering
      // pedestrian, so each one waits here until resolve() releases it.
      ped.velocity = 0;
      ped.dirX = 0;
      ped.dirY = 0;
      ped.prevX = 0;
      ped.accelX = 0;
      ped.accelY = 0;
      return;
    }

    double act;

    // Max speed control
    if (speedIsLimited) {
      // Ratio of the limit to the current speed, below 1 only when the pedestrian is faster than
      // the limit. With maximumSpeed 1.0 and velocity 2.0, act is 0.5 and every motion component
      // is halved, keeping the direction. With velocity 0 and a positive limit the ratio is
      // infinite and nothing is scaled.
      act = maximumSpeed / ped.velocity;
      if (act < 1) {
        ped.velocity *= act;
        ped.dirX *= act;
        ped.dirY *= act;
        ped.prevX *= act;
        ped.accelX *= act;
        ped.accelY *= act;
      }
    }

    // Smooth speed control
    if (speedIsMultiplied) {
      // Restores the value divided in applyAreaMotionBackward, which runs before the step's
      // forces are computed, so the two calls must come in pairs for desiredSpeed to return to its
      // value.
      ped.desiredSpeed *= speedFactor;
    }

    // Ground movement
    if (groundIsMoving) {
      // Ground drift is added to the direction vector and velocity is recomputed from the result.
      // groundVelX and groundVelY stay zero until the ground refresh helpers run, which
      // onFactStartup does only when groundIsMoving is set.
      ped.dirX += groundVelX;
      ped.dirY += groundVelY;
      ped.velocity = getLength(ped.dirX, ped.dirY);
    }

    // Keeping direction
    if (keepDirection) {
      // Undoes the turn of applyAreaMotionBackward: the vector to the target is rotated by
      // -keepDirectionAngle using the cached sine and cosine, and the target moves to the rotated
      // end point.
      double dx = ped.targetX - ped.posX;
      double dy = ped.targetY - ped.posY;
      double rdx = dx * keepCos + dy * keepSin;
      double rdy = -dx * keepSin + dy * keepCos;
      ped.setTarget(ped.posX + rdx, ped.posY + rdy);
    }

    // Level control (z)
    if (orientation3D != ORIENTATION_3D_GROUND_LEVEL) {
      // Custom level and slope place the pedestrian on the area plane; ground level leaves posZ as
      // it is.
      ped.posZ = zAt(ped.posX, ped.posY);
    }

    // Slope
    ped.dirX -= ped.dirX*eSlope;
    // Same reduction for Y. slopeAngle π/6 gives eSlope 0.5, so both components and the velocity
    // below are halved.
    ped.dirY -= ped.dirY*eSlope;
    ped.velocity = getLength(ped.dirX, ped.dirY);
  }

  /**
   * The pedestrian is listed and linked to this area before onEnter runs, so handlers already see
   * it in peds and size(). It is also queued in the throughput controller and stays frozen until
   * released.
   */
  public void tellInside(T pedestrian) {
    peds.add(pedestrian);
    pedestrian.pedArea = this;
    throughputController.addElement(pedestrian);
    onEnter(pedestrian);
  }

  /**
   * pedArea is cleared only while it still points here, since the pedestrian may already be linked
   * to another area. Listeners are notified only if the pedestrian was still queued.
   */
  public void tellOutside(Ped pedestrian) {
    peds.remove(pedestrian);
    if (pedestrian.pedArea == this) pedestrian.pedArea = null;
    throughputController.removeElement(pedestrian);
    onExit((T) pedestrian);
  }

  /**
   * Returns true if the given pedestrian stays inside the area.
   */
  public boolean isInside(Ped ped) {
    return PedShapes.containsPoint(areaShape, ped.posX, ped.posY, false, this);
  }

  /**
   * Generates coordinates of a random internal point of this area.
   * If the point passed as a parameter is null, a new point is created and populated.
   * Returns null if the area shape is not supported.
   */
  public Position getRandomInternalPoint(Position point) {

    // Checking the point to populate
    if (point == null) point = new Position();

    double x, y;
    if (areaShape instanceof ShapeRectangle) {
      // Rectangle case
      ShapeRectangle rect = (ShapeRectangle) areaShape;
      x = areaShape.getX() + uniform(0, rect.getWidth());
      y = areaShape.getY() + uniform(0, rect.getHeight());
    }
    else
    if ((areaShape instanceof ShapePolyLine) || (areaShape instanceof ShapeOval)) {
      // Polygon-ish case
      double minDx, minDy, maxDx, maxDy;
      if (areaShape instanceof ShapePolyLine) {
        // Polygon-ish case: calculating boundaries of the containing polygon
        ShapePolyLine poly = (ShapePolyLine) areaShape;
        // Polyline bounds come from point offsets relative to getX/getY; the first point seeds
        // both minimum and maximum.
        minDx = maxDx = poly.getPointDx(0);
        minDy = maxDy = poly.getPointDy(0);
        for (int i = 1; i < poly.getNPoints(); i++) {
          double dx = poly.getPointDx(i);
          double dy = poly.getPointDy(i);
          minDx = dx < minDx ? dx : minDx;
          maxDx = dx > maxDx ? dx : maxDx;
          minDy = dy < minDy ? dy : minDy;
          maxDy = dy > maxDy ? dy : maxDy;
        }
      }
      else {
        // Ellipsis case: calculating boundaries of containing ellipsis
        ShapeOval oval = (ShapeOval) areaShape;
        // Oval bounds are ±radius around the shape position, which is its center.
        maxDx = oval.getRadiusX();
        maxDy = oval.getRadiusY();
        minDx = -maxDx;
        minDy = -maxDy;
      }
      // Generating random point inside the containing rectangle and
      // testing it for containing by the given area shape
      // If test fails, will generate another point until it finds a containing one
      boolean accepted;
      // Rejection sampling from the bounding box, tested in shape-local coordinates. The expected
      // number of tries is box area over shape area, about 4/π ≈ 1.27 for an oval.
      do {
        x = areaShape.getX() + uniform(minDx, maxDx);
        y = areaShape.getY() + uniform(minDy, maxDy);
        accepted = areaShape.contains(x, y);
      } while (!accepted);
    }
    else {
      error("PedArea.getRandomInternalPoint() does not support area shape "+areaShape.getClass().getSimpleName());
      return null;
    }

    // Filling in the resulting point
    point.x = toModelLength(addGroupX(x, areaShape));
    point.y = toModelLength(addGroupY(y, areaShape));

    // Returns the object that was passed in when one was given; randomInternalPoint relies on this
    // to cast the result back to PedPosition.
    return point;
  }
  //</editor-fold>

  //<editor-fold desc="Custom initialization">
  @Override
  void onFactStartup() {
    // Order: the z plane first, since it reads orientation3D, zLevel and zLine. Then shape
    // registration for findAreaByShape, the cached coefficients, border obstacles, area size,
    // throughput and the slope factor.
    if (areaShape == null) {
      error("Area shape is not specified");
    }

    // Processing Z level/gradient related parameters
    refreshZLevelDirect();
    // Lets findAreaByShape map the shape back to this area; onDestroy removes the entry.
    configuration.areasByShape.put(areaShape, this);
    if (areaShape != null) {
      configuration.addEnvShape(areaShape);
    }
    if (zLine instanceof Shape) {
      configuration.addEnvShape((Shape) zLine);
    }

    // Cooking keep direction coefficients
    if (keepDirection) {
      // The sine and cosine are computed here only when keepDirection is already true;
      // set_keepDirection recomputes them when the value changes.
      refreshKeepDirectionAngle();
    }

    // Cooking corresponding ground velocity components
    if (groundIsMoving) {
      refreshGroundSpeed();
      refreshGroundDirection();
    }

    // Creating segments along the area border if access control is enabled.
    // They block pedestrians outside the area while the area is closed.
    if (enableAccessControl) {

      Collection obstacles = new ArrayList<>();
      // null segments mean the shape type gives no border; the area then has no entrance
      // obstacles.
      Set<double[]> segments = PedShapes.boundarySegments( areaShape, configuration);
      if (segments != null) {
        // Creating obstacles
        for (double[] s : segments) {
          // Border segments block only outsiders of a closed area: weight 0 when the area is open
          // or the pedestrian is already listed in peds, and 2 otherwise.
          GroundSegment o = new GroundSegment(s, areaShape, this, false) {
            private static final long serialVersionUID = 1L;

            @Override
            public final double getWeight(Ped ped) {
              if (PedArea.this.isOpen() || PedArea.this.peds.contains(ped))
                return 0;
              else return 2;
            }
          };
          // Segments are disabled by default
          o.enabled = false;
          obstacles.add(o);
        }
        groundOrDefault().addObstacles(obstacles);

      } else {
        error("Shape is not supported: "+areaShape.getName()+" ("+areaShape.getClass().getName()+")"+"\nLimit Entrance feature is disabled for this area.");
      }
    }

    // Calculating area
    areaSize = PedShapes.shapeArea( areaShape, configuration);

    // Throughput controller
    throughputController.setThroughput(throughput);

    // Initializing slope
    refreshSlopeAngleDirect();
  }
  //</editor-fold>

  //<editor-fold desc="Utilities">

  public boolean isOpen() {
    return open;
  }

  public void setOpen(boolean open) {
    this.open = open;
  }

  /**
   * Returns density of the pedestrians in the area
   */
  public double density() {
    // Uses the area cached at startup or by rebuildAreaPeds; 10 pedestrians over 20 square units
    // give 0.5. A zero area gives an infinite result, or NaN when the area is empty.
    return (double) size()/area();
  }

  /**
   * Returns area size in square units, cached at the startup
   */
  public double area() {
    return areaSize;
  }

  /**
   * Recalculates the area size and repopulates the area with the pedestrians of the ground
   * that are inside it.
   */
  private void rebuildAreaPeds() {
    // Pedestrians are re-added without onEnter or onExit and without touching the throughput
    // queue, so queued pedestrians stay queued.
    for (Ped ped : peds) {
      if (ped.pedArea == this) ped.pedArea = null;
    }
    peds.clear();

    areaSize = PedShapes.shapeArea( areaShape, configuration);

    for (Ped ped : groundOrDefault().peds) {
      if (isInside(ped)) {
        peds.add((T) ped);
        ped.pedArea = this;
      }
    }
  }

  /**
   * Applies the area-specific modifications of the target and desired speed before the step's
   * forces are computed; applyAreaMotion reverts them.
   * If ped is null, this method is applied to all pedestrians in the area.
   */
  final void applyAreaMotionBackward(Ped ped) {
    // Handles only the rules that build up across calls: the target rotation and the speed factor,
    // which applyAreaMotion undoes. Speed cap, drift and slope act on the step values and are not
    // reverted. It must see the same parameter values as the forward call.
    if (ped == null) {
      for (Ped p : peds) {
        applyAreaMotionBackward(p);
      }
      return;
    }

    // No backward modifications for the throughput controller
    if (throughputController.contains(ped)) return;

    // Keeping direction modification
    if (keepDirection) {
      // Time since ped.prevZ, in seconds, used to project the position to the end of the current
      // step before rotating back.
      double dt = time()/second() - ped.prevZ;
      double px =  ped.posX + ped.dirX*dt;
      double py =  ped.posY + ped.dirY*dt;
      double dx = ped.targetX - px;
      double dy = ped.targetY - py;
      // Rotation by keepDirectionAngle about the projected position, while the step's forces are
      // computed. With an angle of π/2, a target 1 unit ahead on X becomes 1 unit ahead on Y.
      ped.setTarget(px+(dx*keepCos - dy*keepSin), py+(dx*keepSin + dy*keepCos));
    }

    // Speed modification for pedestrians is specified
    if (speedIsMultiplied) {
      // Divided while the step's forces are computed: a factor of 2 halves it and 0.5 doubles
      // it. applyAreaMotion multiplies it back.
      ped.desiredSpeed /= speedFactor;
    }
  }

  final PedPosition randomInternalPoint(PedPosition point) {
    if (point == null) point = new PedPosition();
    return (PedPosition) getRandomInternalPoint(point);
  }

  /**
   * Returns a text representation of the area with its full name and the number of pedestrians
   */
  @Override
  public String toString() {
    return Messages.format("AREA_TOSTRING",getFullName(), size());
  }

  final double zAt(double x, double y){
    return z0+zx*x+zy*y;
  }

  final PedGround groundOrDefault(){
    PedGround ground = ground();
    // A null ground() means the model's default ground.
    return ground != null ? ground : configuration.defaultGround;
  }

  public void readCustomData(ObjectInputStream ois) {
    // pedArea links are restored from the peds list after deserialization.
    for (Ped ped : peds) {
      ped.pedArea = this;
    }
  }
  //</editor-fold>

  /**
   * Updates slope elevation factor according to current slope angle.
   */
  private void updateSlopeFactor() {
    // abs makes uphill and downhill slow motion equally; slopeAngle 0 leaves motion unchanged.
    eSlope = Math.sin(Math.abs(slopeAngle));
  }

  /**
   * Updates ground gradient in the area
   */
  private void updateZGradient() {
    // orientation3D must not be null, since a switch on a null enum throws NullPointerException.
    // The result defines zAt(x, y) = z0 + zx*x + zy*y.
    switch (orientation3D) {
      case GroundLevel:
        z0 = groundOrDefault().z;
        zx = 0;
        zy = 0;
        break;

      case CustomLevel:
        z0 = zLevel;
        zx = 0;
        zy = 0;
        break;

      case Slope:
        Segment3D zLine = this.zLine;
        if (zLine == null) {
          // Slope without a line falls back to the flat ground level.
          z0 = groundOrDefault().z;
          zx = 0;
          zy = 0;
          break;
        }

        double sdx = zLine.getDx();
        double sdy = zLine.getDy();
        double sdz = zLine.getDz();

        // A vertical or zero-length line has no horizontal direction, so no slope can be derived
        // from it.
        if (sdx == 0 && sdy == 0) {
          throw new RuntimeException(Messages.get("PEDAREA_E_INVALID_GRADIENT"));
        }

        // Normalizing
        double m = Math.sqrt(sdx * sdx + sdy * sdy + sdz * sdz);
        sdx /= m;
        sdy /= m;
        sdz /= m;
        // Flipping the sign if necessary: when going down the slope in one way, you must go up in another
        if (sdz > 0) {
          // After this branch sdz >= 0 and (sdx, sdy) points down the slope, whichever end of the
          // line was higher.
          sdx = -sdx;
          sdy = -sdy;
        } else {
          sdz = -sdz;
        }

        // Calculating projection of the gradient line to the ground surface (X,Y axes)
        double mprojlen = getLength(sdx, sdy);
        double mprojx = sdz * sdx / mprojlen;
        double mprojy = sdz * sdy / mprojlen;

        // Using this projection to calculate the gradient components
        double tan = mprojlen;

        // Example: a line with dx 4, dy 0, dz 3 normalizes to (0.8, 0, 0.6) and flips to (-0.8, 0,
        // 0.6). That gives mprojlen 0.8, mprojx -0.6 and zx 0.75, which is the rise of 3 over a
        // run of 4.
        zx = -mprojx / tan;
        zy = -mprojy / tan;

        // Getting the initial free term of the function by substituting one of the gradient line points
        z0 = zLine.getZ() + zLine.getZOffset() + mprojx / tan * zLine.getX() + mprojy / tan * zLine.getY();

        // z0 is chosen so that zAt at the line start equals the start height plus offset; with zx
        // 0.75 and a start x of 2, z0 is 1.5 below that height.
        if (zLine instanceof Shape) {
          z0 = addGroupZ(z0, (Shape) zLine);
        }
        z0 = toModelLength(z0);
        break;
    }
  }

  @AnyLogicInternalCodegenAPI
  private static double[] defaultPolylineDx() {
    return new double[] { 0, -5, 0, 30, 35, 30 };
  }

  @AnyLogicInternalCodegenAPI
  private static double[] defaultPolylineDy() {
    return new double[] { 0, 10, 20, 20, 10, 0 };
  }

  @AnyLogicInternalCodegenAPI
  private static double[] defaultCurveDx() {
    return new double[] { 0, 1, 17, 22, 22, 8, -5 };
  }

  @AnyLogicInternalCodegenAPI
  private static double[] defaultCurveDy() {
    return new double[] { 0, -6, -7, -4, 4, 7, 3 };
  }

  @AnyLogicInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @AnyLogicInternalCodegenAPI
  private static short presentationFlags = 0;

  /**
   * Fonts caches
   */
  @AnyLogicInternalCodegenAPI
  private static Font labelFont = new Font("SansSerif", Font.PLAIN, 8);

  /**** Presentation ****/
  /**
   * ** Shape tree indices **
   */
  private static int polyline3Id = (1), textId = (2), curveId = (3);
  @AnyLogicInternalCodegenAPI
  private static int nextShapeId = (4);
  /**
   * ** Shape canned arrays **
   */
  @AnyLogicInternalCodegenAPI
  private static int[] emptyGroupContent = new int[0];
  private static int group0Id = (0);
  @AnyLogicInternalCodegenAPI
  private static int[] groupContentIds = new int[]{polyline3Id, textId, curveId};
  private static int rootGroupId = (-1);

  /**
   * Canned arrays for the shape polyline3
   */
  @AnyLogicInternalCodegenAPI
  private static double[] polylinePointsDx = defaultPolylineDx(),
      polylinePointsDy = defaultPolylineDy();

  /**
   * Canned arrays for the shape curve
   */
  @AnyLogicInternalCodegenAPI
  private static double[] curvePointsDx = defaultCurveDx(), curvePointsDy = defaultCurveDy();

  /**
   * Handles clicks on presentation shapes
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public boolean onShapeClick(int shapeId, final int macroId, final double x, final double y) {
    switch (shapeId) {
      case 1:
        return true;
      default:
        return super.onShapeClick(shapeId, macroId, x, y);
    }
  }

  /**
   * ** Returns children of the group shapes **
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeId) {
    switch (shapeId) {
      case 0:
        return emptyGroupContent;
      case -1:
        return groupContentIds;
      default:
        return super.getShapeGroupContent(shapeId);
    }
  }

  /**
   * ** Names of the presentation shapes **
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public String getNameOfShape(int shapeId) {
    switch (shapeId) {
      case 1:
        return "polyline3";
      case 2:
        return "text";
      case 3:
        return "curve";
      default:
        return super.getNameOfShape(shapeId);
    }
  }

  /**
   * ** Types of the presentation shapes **
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case 0:
        return SHAPE_GROUP;
      case -1:
        return SHAPE_GROUP;
      case 1:
        return SHAPE_POLYLINE;
      case 2:
        return SHAPE_TEXT;
      case 3:
        return SHAPE_CURVE;
      default:
        return super.getShapeType(shapeId);
    }
  }

  /**
   * ** Geometric and style properties of the presentation shapes **
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeX(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return 555;
      case 2:
        return 572;
      case 3:
        return 560;
      default:
        return super.getShapeX(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeY(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return 300;
      case 2:
        return 321;
      case 3:
        return 310;
      default:
        return super.getShapeY(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Color getShapeLineColor(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return getColor();
      case 3:
        // Red marks an area that is closed under access control.
        return (enableAccessControl && !isOpen()) ? UtilitiesColor.RED: UtilitiesColor.DARK_OLIVE_GREEN;
      default:
        return super.getShapeLineColor(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Color getShapeFillColor(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        // No fill while the area is empty.
        return size() == 0 ? null : UtilitiesColor.YELLOW_GREEN;
      case 2:
        return UtilitiesColor.black;
      default:
        return super.getShapeFillColor(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return LINE_STYLE_SOLID;
      case 3:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeLineWidth(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return getLevel();
      default:
        return super.getShapeLineWidth(shapeId, index);
    }
  }

  /**
   * ** Points of the poly-shapes **
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public int getShapeNPoints(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return 6;
      case 3:
        return 7;
      default:
        return super.getShapeNPoints(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean isShapeClosed(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return true;
      case 3:
        return true;
      default:
        return super.isShapeClosed(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double[] getShapePointsDx(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return polylinePointsDx;
      case 3:
        return curvePointsDx;
      default:
        return super.getShapePointsDx(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double[] getShapePointsDy(int shapeId, int index) {
    switch (shapeId) {
      case 1:
        return polylinePointsDy;
      case 3:
        return curvePointsDy;
      default:
        return super.getShapePointsDy(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Object getShapeText(int shapeId, int index) {
    switch (shapeId) {
      case 2:
        return format(size());
      default:
        return super.getShapeText(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Font getShapeFont(int shapeId, int index) {
    switch (shapeId) {
      case 2:
        return labelFont;
      default:
        return super.getShapeFont(shapeId, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shapeId, int index) {
    switch (shapeId) {
      case 2:
        return ALIGNMENT_CENTER;
      default:
        return super.getShapeTextAlignment(shapeId, index);
    }
  }


  @Override
  @AnyLogicInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
      case 0:
        return null;
      default:
        return super.getPersistentShape(shapeId);
    }
  }

  /*
   * Draws the icon of the eSlope variable
   */
  @AnyLogicInternalCodegenAPI
  private void drawEslopeModel(final Panel panel, final Graphics2D graphics, boolean glance) {
    if (!glance) drawPlainVariable(panel, graphics, 650, 620, 10, 0, "eSlope", eSlope, false);
  }

  /*
   * Hit test for the icon of the eSlope variable
   */
  @AnyLogicInternalCodegenAPI
  private boolean hitTestEslope(final Panel panel, final double x, final double y, final boolean glance) {
    if (!glance && modelElementContains(x, y, 650, 620)) {
      panel.addInspect(650, 620, this, "eSlope");
      return true;
    }
    return false;
  }

  /*
   * Draws the icon of the calculateGradient function
   */
  @AnyLogicInternalCodegenAPI
  private void drawGradientModel(final Panel panel, final Graphics2D graphics, boolean glance) {
    if (!glance) drawFunction(panel, graphics, 650, 430, 10, 0, "calculateGradient");
  }

  /*
   * Draws the model elements of the area
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public void drawModelElements(final Panel panel, final Graphics2D graphics, boolean glance,
      boolean includePresentation) {
    super.drawModelElements(panel, graphics, glance, true);
    drawEslopeModel(panel, graphics, glance);
    drawGradientModel(panel, graphics, glance);
  }

  /*
   * Handles clicks on the model elements of the area
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public boolean onClickModelAt(final Panel panel, final double x, final double y, int macroId,
      boolean glance, boolean includePresentation) {
    if (hitTestEslope(panel, x, y, glance)) {
      return true;
    }
    return super.onClickModelAt(panel, x, y, macroId, glance, true);
  }
  //</editor-fold>

  /**
   * Procedural constructor
   */
  public PedArea(final Engine engine, final Agent owner, final AgentList<? extends PedArea> collection) {
    super(engine, owner, collection);
    if (isTopLevelClass_xjal(PedArea.class)) {
      instantiateBaseStructure_xjal();
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
  }

  @AnyLogicInternalCodegenAPI
  private static void resetStaticState() {
  }

  /**
   * Default constructor
   */
  public PedArea() {
  }

  /**
   * Initial values constructor
   */
  public PedArea(Shape areaShape, boolean speedIsLimited, double maximumSpeed,
                 boolean speedIsMultiplied, double speedFactor, boolean groundIsMoving,
                 double groundSpeed, double groundDirection, boolean enableAccessControl,
                 double throughput, boolean keepDirection, double keepDirectionAngle,
                 PedOrientation3D orientation3D, double zLevel, Segment3D zLine, double slopeAngle) {
    markParametersAreSet();
    this.areaShape = areaShape;
    this.speedIsLimited = speedIsLimited;
    this.maximumSpeed = maximumSpeed;
    this.speedIsMultiplied = speedIsMultiplied;
    this.speedFactor = speedFactor;
    this.groundIsMoving = groundIsMoving;
    this.groundSpeed = groundSpeed;
    this.groundDirection = groundDirection;
    this.enableAccessControl = enableAccessControl;
    this.throughput = throughput;
    this.keepDirection = keepDirection;
    this.keepDirectionAngle = keepDirectionAngle;
    this.orientation3D = orientation3D;
    this.zLevel = zLevel;
    this.zLine = zLine;
    this.slopeAngle = slopeAngle;
  }

  /**
   * Invoked after the initial sequence of constructors has created this agent.
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public void create() {
    super.create();
    initPlainVariables();
    setupInitialConditions_xjal(PedArea.class);
    if (isTopLevelClass_xjal(PedArea.class)) {
      onCreate();
    }
  }

  /**
   * Starts up this agent.
   */
  @Override
  @AnyLogicInternalCodegenAPI
  public void start() {
    super.start();
    if (isTopLevelClass_xjal(PedArea.class)) {
      onStartup();
    }
  }

  /**
   * Rebuilds plain variable data structures of the agent
   */
  @AnyLogicInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initPlainVariables();
  }

  @AnyLogicInternalCodegenAPI
  private void initPlainVariables() {
    this.groundVelX = 0;
    this.groundVelY = 0;
    this.open = true;
    this.keepSin = 0;
    // An identity rotation, so targets stay unchanged until the factors are computed; the area
    // starts open.
    this.keepCos = 1;
    this.throughputController = new ThroughputController<>();
  }

  /**
   * Returns collection which this agent belongs to
   */
  @Override
  public AgentList<? extends PedArea> getPopulation() {
    return (AgentList<? extends PedArea>) super.getPopulation();
  }

  /**
   * Returns the collection of all other agents of the same type located within the given distance
   * from this agent
   *
   * @param radius
   */
  @Override
  public List<? extends PedArea> agentsInRange(final double radius) {
    return (List<? extends PedArea>) super.agentsInRange(radius);
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void onDestroy() {
    if (configuration != null) {
      // Unregisters the shape and clears only the back-references that still point here.
      configuration.areasByShape.remove(areaShape);
    }
    for (Ped ped : peds) {
      if (ped.pedArea == this) ped.pedArea = null;
    }
    peds.clear();
    super.onDestroy();
  }

  @Override
  final void initContext(AgentBase.CallContext callContext) {
    // Per creation context, nesting deeper than 60 or more than 4 PedArea instances aborts
    // creation.
    if(++callContext.level > 60) throw wrapException(new RuntimeException(Messages.get(Messages.MAX_DEPTH_EXCEEDED)));
    Integer inst = callContext.counts.get(PedArea.class);
    if (inst == null) inst = 0;
    if ((inst = inst+1) > 4) {
      hasError = true;
      throw wrapException(new RuntimeException(Messages.format(Messages.MAX_INSTANCES_EXCEEDED, 4, PedArea.class.getSimpleName())));
    }
    callContext.counts.put(PedArea.class, inst);
  }

  public static final PedOrientation3D ORIENTATION_3D_GROUND_LEVEL = PedOrientation3D.GroundLevel;
  public static final PedOrientation3D ORIENTATION_3D_CUSTOM_LEVEL = PedOrientation3D.CustomLevel;
  public static final PedOrientation3D ORIENTATION_3D_SLOPE = PedOrientation3D.Slope;
  /**
   * Unique Identifier value which allows to serialize and deserialize the current version of the
   * class
   */
  @AnyLogicInternalCodegenAPI
  private static final long serialVersionUID = 622061612695902070L;

  // ThroughputController class
  protected static class ThroughputController<T> implements Serializable {
    /**
     * FIFO queue of held elements. An element is held from addElement until resolve() polls it or
     * removeElement drops it, and listeners hear about each release either way. The default
     * throughput is infinite.
     */
    private static final long serialVersionUID = 1L;
    private double throughput = Double.POSITIVE_INFINITY;
    private double lastTime = 0;
    private Queue<T> queue = new LinkedList<T>();
    private List<IThroughputControllerListener<T>> listeners = new LinkedList<>();

    public ThroughputController() {
    }

    public double getThroughput() {
      return throughput;
    }

    public void setThroughput(double throughput) {
      this.throughput = throughput;
    }

    public void addElement(T element) {
      queue.add(element);
    }

    public void removeElement(T element) {
      if (queue.remove(element)) notifyResolved(element);
    }

    /**
     * Linear scan of the linked queue; applyAreaMotion calls it for every pedestrian on each step.
     */
    public boolean contains(T element) {
      return queue.contains(element);
    }

    public void resolve(double timeVal) {
      if (queue.isEmpty()) {
        return;
      }
      // Capacity builds up from lastTime to now. lastTime moves only when throughput * timeDiff
      // reaches at least 1, so short intervals keep adding up until one slot is available.
      double timeDiff = timeVal - lastTime;
      double maxThroughput = throughput * timeDiff;
      if (maxThroughput < 1) {
        return;
      }
      // Releases up to floor(maxThroughput) elements from the head of the queue. A
      // maxThroughput of 5 releases 5, and 1.5 releases 1. The loop stops early once the queue is
      // empty, so an infinite throughput empties the whole queue in one call.
      for (int i = 0; i <= maxThroughput - 1; i++) {
        notifyResolved(queue.poll());
        if (queue.isEmpty()) {
          break;
        }
      }
      lastTime = timeVal;
    }

    private void notifyResolved(T element) {
      for (IThroughputControllerListener<T> listener : listeners) {
        listener.resolved(element);
      }
    }

    public void addListener(IThroughputControllerListener<T> listener) {
      listeners.add(listener);
    }

    public void removeListener(IThroughputControllerListener<T> listener) {
      listeners.remove(listener);
    }

    public void dispose () {
      listeners.clear();
    }

    protected static interface IThroughputControllerListener<T> {
      public void resolved(T element);
    }
  }
}
