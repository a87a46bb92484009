/*
 * Turns entities arriving on the in port into placed pedestrians and, optionally, gathers them
 * into groups, then hands each one on through the out port. When the in port reports an entity
 * ready, it only signals the out port. The work happens when out.getEntity is pulled: it takes the
 * entity from in, runs enterPed on it and counts it. enterPed sets the ped's id, size, speed,
 * color, ground, position, initial motion and animation from overridable methods and registers the
 * ped with the configuration. It then appends the ped to currentGroup, which closes by reaching a
 * drawn size, by timerGroupInterarrival firing, or by timerArrivalGap firing after a quiet gap,
 * depending on groupingMode. Parameters change either through set_ methods, which trigger onChange
 * plus regrouping or formation updates, or by direct field writes in setParameter and the
 * constructors; the remaining overrides describe a fixed nine-shape icon with live counts.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPort;
import com.xj.anylogic.libraries.enterprise.UtilsInternal_xjal;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

/**
 * T is the pedestrian type handed to every overridable per-ped method; out.getEntity casts
 * incoming entities to it unchecked, so only the cast to Ped is enforced at run time.
 */
public class PedEnter<T extends Ped> extends AgentBase {
   public boolean uniqueAnimationShape;
   public boolean enableAnimationRotation;
   /**
    * Compared only against LOCATION_TYPE_SHAPE in enterPed; every other value places peds by x and
    * y.
    */
   public int locationType;
   public double initialDirection;
   public boolean createGroups;
   /**
    * Expected to hold one of the PedGroupAssemble GROUP_BY_ constants; applyGroupingMode reports
    * any other value through error while createGroups is on.
    */
   public int groupingMode;
   /**
    * A null form is replaced by a CustomFormation in applyCustomForm; the default is SWARM.
    */
   public GroupFormation form;
   public ShapePolyLine customForm;
   public boolean waitForStalledPed;
   public boolean solidCancelling;
   public PedServices.GroupBehaviorType groupBehaviorInServices;
   /**
    * Group being filled by arriving peds; null means the next ped opens a new group. It is cleared
    * when a size-based group fills, when either timer fires in its own mode, when createGroups is
    * switched off, and in onDestroy.
    */
   private Group currentGroup;
   /**
    * Target size drawn from groupSize() when a group opens; it is checked only in GROUP_BY_SIZE
    * mode.
    */
   private int currentGroupSize;
   /**
    * Number of groups opened so far; it is reset in create and shown in toString and in text shape
    * 9.
    */
   int groupCount;
   public static final int LOCATION_TYPE_SHAPE = 0;
   public static final int LOCATION_TYPE_COORDINATES = 1;
   /**
    * User-mode timer whose timeout comes from groupInterarrivalTime(); in GROUP_BY_TIMEOUT it
    * closes the current group and restarts itself.
    */
   public EventTimeout timerGroupInterarrival = new EventTimeout(this);
   /**
    * User-mode timer whose timeout comes from minimumGapBetweenGroups(); in GROUP_BY_TIME_GAP each
    * arrival restarts it, so it fires only after a quiet gap.
    */
   public EventTimeout timerArrivalGap = new EventTimeout(this);
   @AnyLogicInternalCodegenAPI
   private static short shapeFlags = 0;
   /**
    * Both text fonts point to the one Font instance built in the static block.
    */
   @AnyLogicInternalCodegenAPI
   private static Font DEF_countFont;
   @AnyLogicInternalCodegenAPI
   private static Font DEF_groupFont;
   /**
    * The shape ids are numbered 1 through 9 in the static block in this declaration order, and
    * those numbers are the case labels used by every shape switch below.
    */
   private static int shapeIdPolyline2;
   private static int shapeIdLine;
   private static int shapeIdLine1;
   private static int shapeIdPolyline1;
   private static int shapeIdOval1;
   private static int shapeIdOval;
   private static int shapeIdPolyline3;
   private static int shapeIdText;
   private static int shapeIdText4;
   /**
    * Takes the next id, 10, after the nine listed shapes; it is not in topGroupContent.
    */
   @AnyLogicInternalCodegenAPI
   private static int shapeIdExtra;
   /**
    * Content of shape group 0, which has no members.
    */
   @AnyLogicInternalCodegenAPI
   private static int[] emptyGroupContent;
   private static int shapeIdZero;
   /**
    * Content of the root group -1, listing shape ids 1 through 9.
    */
   @AnyLogicInternalCodegenAPI
   private static int[] topGroupContent;
   private static int shapeIdRoot;
   /**
    * Relative vertex offsets for shape 1 and, below, shapes 4 and 7, filled once in the static
    * block and returned by getShapePointsDx and getShapePointsDy.
    */
   @AnyLogicInternalCodegenAPI
   private static double[] polyline2Dx;
   @AnyLogicInternalCodegenAPI
   private static double[] polyline2Dy;
   @AnyLogicInternalCodegenAPI
   private static double[] polyline1Dx;
   @AnyLogicInternalCodegenAPI
   private static double[] polyline1Dy;
   @AnyLogicInternalCodegenAPI
   private static double[] polyline3Dx;
   @AnyLogicInternalCodegenAPI
   private static double[] polyline3Dy;
   /**
    * Pull side of the block: when downstream asks for an entity, it is prepared by enterPed before
    * being passed on.
    */
   public OutPort out = new OutPort(this) {
      @SuppressWarnings("unchecked")
      protected final Entity getEntity() {
         Entity entity;
         if ((entity = PedEnter.this.in.getEntity()) != null) {
            // enterPed runs before the count goes up, so if enterPed fails through error the ped
            // is not counted.
            PedEnter.this.enterPed((T) entity);
            this.count++;
            // ready tracks whether the in port still has an entity waiting, so the out port can
            // offer the next one without another readiness signal.
            this.ready = PedEnter.this.in.isEntityReady();
            return entity;
         } else {
            this.ready = false;
            return null;
         }
      }
   };
   /**
    * Readiness on the input is forwarded unchanged to the output; no entity is taken here.
    */
   public InPort in = new InPort(this) {
      protected final void entityIsReady() {
         PedEnter.this.out.entityIsReady();
      }
   };
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = -8457186602507880837L;

   /**
    * Default ped diameter, a random value between 0.4 and 0.5, written to ped.diameter in
    * enterPed; subclasses override it per ped.
    */
   public double diameter(T ped) {
      return this.uniform(0.4D, 0.5D);
   }

   /**
    * Default desired speed, between 0.5 and 1.0; it is set before initialSpeed is called, so the
    * default initialSpeed reads this value back.
    */
   public double speed(T ped) {
      return this.uniform(0.5D, 1.0D);
   }

   /**
    * Returning null leaves the ped's own color; with groups on, such followers then take the
    * leader's color.
    */
   public Color color(T ped) {
      return null;
   }

   /**
    * Returning null keeps the ped's existing animation shape.
    */
   public Shape animationShape(T ped) {
      return null;
   }

   @AnyLogicInternalCodegenAPI
   public boolean _uniqueAnimationShape_DefaultValue_xjal() {
      return false;
   }

   /**
    * Every parameter setter follows this pattern: an equal value is a no-op, otherwise the field
    * is written and onChange is called, so listeners only hear about real changes.
    */
   public void set_uniqueAnimationShape(boolean uniqueAnimationShapeNew) {
      if (uniqueAnimationShapeNew == this.uniqueAnimationShape) {
         return;
      }

      this.uniqueAnimationShape = uniqueAnimationShapeNew;
      this.onChange();
   }

   private void updateAnimationShape() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetAnimationStatics() {
   }

   @AnyLogicInternalCodegenAPI
   public boolean _enableAnimationRotation_DefaultValue_xjal() {
      return true;
   }

   public void set_enableAnimationRotation(boolean enableAnimationRotationNew) {
      if (enableAnimationRotationNew == this.enableAnimationRotation) {
         return;
      }

      this.enableAnimationRotation = enableAnimationRotationNew;
      this.onChange();
   }

   private void updateAnimationRotation() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetLocationStatics() {
   }

   /**
    * Returning null makes enterPed use configuration.defaultGround.
    */
   public PedGround ground(T ped) {
      return null;
   }

   @AnyLogicInternalCodegenAPI
   public int _locationType_DefaultValue_xjal() {
      return 0;
   }

   public void set_locationType(int locationTypeNew) {
      if (locationTypeNew == this.locationType) {
         return;
      }

      this.locationType = locationTypeNew;
      this.onChange();
   }

   private void updateLocationType() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetLocationTypeStatics() {
   }

   /**
    * Used only when locationType is LOCATION_TYPE_SHAPE; a null result is reported through error
    * in enterPed.
    */
   public Shape location(T ped) {
      return null;
   }

   /**
    * Default offset along the arrival shape, random in 0 to length; enterPed clamps it through
    * PedShapes.clampOffset before use.
    */
   public double tieOffset(T ped, double length, Shape shape) {
      return this.uniform(0.0D, length);
   }

   /**
    * The default x and y are drawn in 0 to 100 and then converted by toModelLength in enterPed.
    */
   public double x(T ped) {
      return this.uniform(0.0D, 100.0D);
   }

   public double y(T ped) {
      return this.uniform(0.0D, 100.0D);
   }

   /**
    * Called after desiredSpeed has been set in enterPed, so by default the ped starts at its
    * desired speed.
    */
   public double initialSpeed(T ped) {
      return ped.getDesiredSpeed();
   }

   @AnyLogicInternalCodegenAPI
   public double _initialDirection_DefaultValue_xjal() {
      return 0.0D;
   }

   /**
    * The direction is used as a radian angle through Math.cos and Math.sin in enterPed, so 0
    * points along positive x.
    */
   public void set_initialDirection(double initialDirectionNew) {
      if (initialDirectionNew == this.initialDirection) {
         return;
      }

      this.initialDirection = initialDirectionNew;
      this.onChange();
   }

   private void updateInitialDirection() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetDirectionStatics() {
   }

   @AnyLogicInternalCodegenAPI
   public boolean _createGroups_DefaultValue_xjal() {
      return false;
   }

   /**
    * refreshGroups runs before onChange: switching off drops currentGroup without calling
    * onEnterGroupEnd, and switching on rearms the timers for groupingMode.
    */
   public void set_createGroups(boolean createGroupsNew) {
      if (createGroupsNew == this.createGroups) {
         return;
      }

      this.createGroups = createGroupsNew;
      this.refreshGroups();
      this.onChange();
   }

   private void refreshGroupsOnChange() {
      this.refreshGroups();
   }

   @AnyLogicInternalCodegenAPI
   private void refreshGroups() {
      // Only the off case clears currentGroup; switching on keeps any group object still
      // referenced.
      if (!this.createGroups) {
         this.currentGroup = null;
      } else {
         this.applyGroupingMode();
      }

   }

   @AnyLogicInternalCodegenAPI
   public int _groupingMode_DefaultValue_xjal() {
      return 0;
   }

   /**
    * The timers are rearmed for the new mode, but an open currentGroup carries over into it.
    */
   public void set_groupingMode(int groupingModeNew) {
      if (groupingModeNew == this.groupingMode) {
         return;
      }

      this.groupingMode = groupingModeNew;
      this.applyGroupingMode();
      this.onChange();
   }

   private void refreshGroupingMode() {
      this.applyGroupingMode();
   }

   @AnyLogicInternalCodegenAPI
   private void applyGroupingMode() {
      // Only the timer belonging to the mode stays active: reset cancels a timer and restart
      // schedules it anew. GROUP_BY_SIZE needs neither timer because enterPed closes groups
      // itself. Nothing happens while createGroups is false.
      if (this.createGroups) {
         switch(this.groupingMode) {
         case PedGroupAssemble.GROUP_BY_SIZE:
            this.timerGroupInterarrival.reset();
            this.timerArrivalGap.reset();
            break;
         case PedGroupAssemble.GROUP_BY_TIMEOUT:
            this.timerArrivalGap.reset();
            this.timerGroupInterarrival.restart();
            break;
         case PedGroupAssemble.GROUP_BY_TIME_GAP:
            this.timerGroupInterarrival.reset();
            this.timerArrivalGap.restart();
            break;
         default:
            this.error("Invalid grouping mode. Supported values: GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP");
         }

      }
   }

   /**
    * Default target group size, drawn as the integer 2 or 3.
    */
   public int groupSize() {
      return this.uniform_discr(2, 3);
   }

   /**
    * Exponential with rate 300 per hour, so the mean interarrival is hour()/300; with seconds as
    * the model unit that is 3600 / 300 = 12 seconds.
    */
   public double groupInterarrivalTime() {
      return this.exponential(300.0D / this.hour());
   }

   /**
    * Two seconds converted to model time units through second().
    */
   public double minimumGapBetweenGroups() {
      return 2.0D * this.second();
   }

   @AnyLogicInternalCodegenAPI
   public GroupFormation _form_DefaultValue_xjal() {
      return GroupFormation.SWARM;
   }

   /**
    * applyCustomForm runs after the field is set, so a null form is replaced by a CustomFormation
    * before onChange fires.
    */
   public void set_form(GroupFormation formNew) {
      if (formNew == this.form) {
         return;
      }

      this.form = formNew;
      this.applyCustomForm();
      this.onChange();
   }

   private void onFormChanged() {
      this.applyCustomForm();
   }

   @AnyLogicInternalCodegenAPI
   private void onFormDefault() {
      this.applyCustomForm();
   }

   @AnyLogicInternalCodegenAPI
   public ShapePolyLine _customForm_DefaultValue_xjal() {
      return null;
   }

   /**
    * A new polyline reaches the formation only when form is null or already a CustomFormation.
    */
   public void set_customForm(ShapePolyLine customFormNew) {
      if (customFormNew == this.customForm) {
         return;
      }

      this.customForm = customFormNew;
      this.applyCustomForm();
      this.onChange();
   }

   private void onCustomFormChanged() {
      this.applyCustomForm();
   }

   @AnyLogicInternalCodegenAPI
   private void onCustomFormDefault() {
      this.applyCustomForm();
   }

   @AnyLogicInternalCodegenAPI
   public boolean _waitForStalledPed_DefaultValue_xjal() {
      return false;
   }

   /**
    * Passed to each new Group's constructor; already open groups keep the value they were built
    * with.
    */
   public void set_waitForStalledPed(boolean waitForStalledPedNew) {
      if (waitForStalledPedNew == this.waitForStalledPed) {
         return;
      }

      this.waitForStalledPed = waitForStalledPedNew;
      this.onChange();
   }

   private void updateWaitForStalledPed() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetWaitStatics() {
   }

   @AnyLogicInternalCodegenAPI
   public boolean _solidCancelling_DefaultValue_xjal() {
      return true;
   }

   /**
    * Like waitForStalledPed, this is read only when a new Group is constructed.
    */
   public void set_solidCancelling(boolean solidCancellingNew) {
      if (solidCancellingNew == this.solidCancelling) {
         return;
      }

      this.solidCancelling = solidCancellingNew;
      this.onChange();
   }

   private void updateSolidCancelling() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetSolidStatics() {
   }

   @AnyLogicInternalCodegenAPI
   public PedServices.GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
      return PedServices.GROUP_BEHAVIOR_INDIVIDUAL;
   }

   /**
    * Copied into each new group's behavior.type; open groups keep their own type.
    */
   public void set_groupBehaviorInServices(PedServices.GroupBehaviorType groupBehaviorInServicesNew) {
      if (groupBehaviorInServicesNew == this.groupBehaviorInServices) {
         return;
      }

      this.groupBehaviorInServices = groupBehaviorInServicesNew;
      this.onChange();
   }

   private void updateGroupBehavior() {
   }

   @AnyLogicInternalCodegenAPI
   private static void resetBehaviorStatics() {
   }

   /**
    * Called once per group, right after its first ped is added.
    */
   public void onEnterGroupBegin(Group group, T ped) {
   }

   /**
    * Called for every ped, after positioning, registration and grouping are done.
    */
   public void onEnter(T ped) {
   }

   /**
    * Called only in GROUP_BY_SIZE mode when a group reaches its target size; groups closed by the
    * timers or by switching createGroups off never trigger it.
    */
   public void onEnterGroupEnd(Group group, T ped) {
   }

   @Override
   public void setParametersToDefaultValues() {
      // Fields are written directly here, so no onChange, regrouping, timer rearming or
      // applyCustomForm runs.
      super.setParametersToDefaultValues();
      this.uniqueAnimationShape = this._uniqueAnimationShape_DefaultValue_xjal();
      this.enableAnimationRotation = this._enableAnimationRotation_DefaultValue_xjal();
      this.locationType = this._locationType_DefaultValue_xjal();
      this.initialDirection = this._initialDirection_DefaultValue_xjal();
      this.createGroups = this._createGroups_DefaultValue_xjal();
      this.groupingMode = this._groupingMode_DefaultValue_xjal();
      this.form = this._form_DefaultValue_xjal();
      this.customForm = this._customForm_DefaultValue_xjal();
      this.waitForStalledPed = this._waitForStalledPed_DefaultValue_xjal();
      this.solidCancelling = this._solidCancelling_DefaultValue_xjal();
      this.groupBehaviorInServices = this._groupBehaviorInServices_DefaultValue_xjal();
   }

   @Override
   public boolean setParameter(String parameterName, Object value, boolean adjustingOnly) {
      if ("uniqueAnimationShape".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_uniqueAnimationShape(((Boolean)value).booleanValue());
         } else {
            this.uniqueAnimationShape = ((Boolean)value).booleanValue();
         }

         return true;
      } else if ("enableAnimationRotation".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_enableAnimationRotation(((Boolean)value).booleanValue());
         } else {
            this.enableAnimationRotation = ((Boolean)value).booleanValue();
         }

         return true;
      } else if ("locationType".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_locationType(((Number)value).intValue());
         } else {
            this.locationType = ((Number)value).intValue();
         }

         return true;
      } else if ("initialDirection".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_initialDirection(((Number)value).doubleValue());
         } else {
            this.initialDirection = ((Number)value).doubleValue();
         }

         return true;
      } else if ("createGroups".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_createGroups(((Boolean)value).booleanValue());
         } else {
            this.createGroups = ((Boolean)value).booleanValue();
         }

         return true;
      } else if ("groupingMode".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_groupingMode(((Number)value).intValue());
         } else {
            this.groupingMode = ((Number)value).intValue();
         }

         return true;
      } else if ("form".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_form((GroupFormation)value);
         } else {
            this.form = (GroupFormation)value;
         }

         return true;
      } else if ("customForm".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_customForm((ShapePolyLine)value);
         } else {
            this.customForm = (ShapePolyLine)value;
         }

         return true;
      } else if ("waitForStalledPed".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_waitForStalledPed(((Boolean)value).booleanValue());
         } else {
            this.waitForStalledPed = ((Boolean)value).booleanValue();
         }

         return true;
      } else if ("solidCancelling".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_solidCancelling(((Boolean)value).booleanValue());
         } else {
            this.solidCancelling = ((Boolean)value).booleanValue();
         }

         return true;
      } else if ("groupBehaviorInServices".equals(parameterName)) {
         if (adjustingOnly) {
            this.set_groupBehaviorInServices((PedServices.GroupBehaviorType)value);
         } else {
            this.groupBehaviorInServices = (PedServices.GroupBehaviorType)value;
         }

         return true;
      } else {
         return super.setParameter(parameterName, value, adjustingOnly);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOf(EventTimeout timerNameParam) {
      if (timerNameParam == this.timerGroupInterarrival) {
         return "timerGroupInterarrival";
      } else if (timerNameParam == this.timerArrivalGap) {
         return "timerArrivalGap";
      } else {
         return super.getNameOf(timerNameParam);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public EventTimeout.Mode getModeOf(EventTimeout timerModeParam) {
      if (timerModeParam == this.timerGroupInterarrival) {
         return EVENT_TIMEOUT_MODE_USER;
      } else if (timerModeParam == this.timerArrivalGap) {
         return EVENT_TIMEOUT_MODE_USER;
      } else {
         return super.getModeOf(timerModeParam);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getFirstOccurrenceTime(EventTimeout timerForFirstOccurrenceParam) {
      if (timerForFirstOccurrenceParam == this.timerGroupInterarrival) {
         return 0.0D;
      } else if (timerForFirstOccurrenceParam == this.timerArrivalGap) {
         return 0.0D;
      } else {
         return super.getFirstOccurrenceTime(timerForFirstOccurrenceParam);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double evaluateTimeoutOf(EventTimeout timerTimeoutParam) {
      if (timerTimeoutParam == this.timerGroupInterarrival) {
         return this.groupInterarrivalTime();
      } else if (timerTimeoutParam == this.timerArrivalGap) {
         return this.minimumGapBetweenGroups();
      } else {
         return super.evaluateTimeoutOf(timerTimeoutParam);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void executeActionOf(EventTimeout timerForwardingParam) {
      // In timeout mode the group closes and the timer reschedules itself, so groups open at
      // exponential intervals regardless of arrivals; in other modes a stray firing does nothing.
      if (timerForwardingParam == this.timerGroupInterarrival) {
         if (this.groupingMode == PedGroupAssemble.GROUP_BY_TIMEOUT) {
            this.currentGroup = null;
            this.timerGroupInterarrival.restart();
         }

      } else if (timerForwardingParam == this.timerArrivalGap) {
         // The gap timer does not restart itself; the next arrival in enterPed restarts it.
         if (this.groupingMode == PedGroupAssemble.GROUP_BY_TIME_GAP) {
            this.currentGroup = null;
         }

      } else {
         super.executeActionOf(timerForwardingParam);
      }
   }

   /**
    * Order matters: the id comes first; speed precedes initialSpeed; ground must be set before
    * addPed; and the ped is registered with the configuration before group membership and onEnter.
    * Each overridable method is called once per ped.
    */
   final void enterPed(T ped) {
      this.configuration.assignPedId(ped);
      ped.diameter = this.diameter(ped);
      ped.desiredSpeed = this.speed(ped);
      Color color;
      if ((color = this.color(ped)) != null) {
         ped.setColor(color);
      }

      PedGround ground;
      // A null ground falls back to the configuration's default.
      if ((ground = this.ground(ped)) == null) {
         ground = this.configuration.defaultGround;
      }

      ped.ground = ground;
      // The ped is added to its ground before it has a position.
      ped.ground.addPed(ped);
      // Any locationType other than LOCATION_TYPE_SHAPE places the ped by coordinates, not only
      // LOCATION_TYPE_COORDINATES.
      if (this.locationType == LOCATION_TYPE_SHAPE) {
         Shape location;
         if ((location = this.location(ped)) == null) {
            this.error("Arrival location is not specified");
         }

         // The point comes from acquirePoint and is released right after its coordinates are
         // copied, so it must not be kept beyond this block.
         this.configuration.updateShapeVisibility(location);
         double length = PedShapes.shapeLength(location, this);
         double offset = PedShapes.clampOffset(this, ped, this.tieOffset(ped, length, location), length);
         PedPosition point = PedShapes.pointAlongShape(this.acquirePoint(), location, offset, this);
         ped.setPosition(point.x, point.y);
         this.releasePoint(point);
      } else {
         // User coordinates are passed through toModelLength before being applied.
         ped.setPosition(this.toModelLength(this.x(ped)), this.toModelLength(this.y(ped)));
      }

      // prevX holds the starting speed, and accelX/accelY hold its components along
      // initialDirection. For example, speed 1.0 at direction π/2 gives about (0, 1.0). dirX/dirY
      // copy the same components.
      ped.prevX = this.initialSpeed(ped);
      ped.accelX = ped.prevX * Math.cos(this.initialDirection);
      ped.accelY = ped.prevX * Math.sin(this.initialDirection);
      ped.velocity = ped.prevX;
      ped.dirX = ped.accelX;
      ped.dirY = ped.accelY;
      // NaN marks the cached angle as not yet computed.
      ped.cachedAngle = Double.NaN;
      // Current model time expressed in seconds: with minutes as the unit, second() is 1/60, so
      // time 2 gives 120.
      ped.prevZ = this.time() / this.second();
      Shape shape;
      if ((shape = this.animationShape(ped)) != null) {
         // With uniqueAnimationShape on, the shape is detached from its group and cloned, so each
         // ped owns a copy; otherwise every ped receives the same Shape object.
         if (this.uniqueAnimationShape) {
            UtilsInternal_xjal.removeFromGroup_xjal(shape);
            shape = shape.clone();
         }

         ped.setShape(shape);
      }

      ped.enableRotation(this.enableAnimationRotation);
      // Every ped entering here is driven by the configuration's social force algorithm.
      ped.algorithm = this.configuration.algorithmSocialForceModel;
      this.configuration.addPed(ped);
      if (this.createGroups) {
         // A new group is opened by bumping groupCount, taking a serial number, copying the
         // service behavior, drawing the target size and applying the formation. The ped is added
         // only after that, and onEnterGroupBegin runs last, so the hook sees a group of one.
         if (this.currentGroup != null) {
            this.currentGroup.add(ped);
         } else {
            ++this.groupCount;
            this.currentGroup = new Group(this.configuration.nextSerialNumber(), this.waitForStalledPed, this.solidCancelling);
            this.currentGroup.behavior = new Group.ServiceBehavior();
            this.currentGroup.behavior.type = this.groupBehaviorInServices;
            this.currentGroupSize = this.groupSize();
            this.currentGroup.setFormation(this.form);
            this.configuration.updateMaxGroupIndex(this.currentGroup);
            this.currentGroup.add(ped);
            this.onEnterGroupBegin(this.currentGroup, ped);
         }

         // Only peds without an explicit color that are followers inherit the leader's color.
         if (color == null && ped.isFollower()) {
            ped.setColor(this.currentGroup.leader.getColor());
         }

         switch(this.groupingMode) {
         case PedGroupAssemble.GROUP_BY_SIZE:
            // The check runs after the ped is added: with a target of 3, the third arrival closes
            // the group. A target of 1 or less closes it on the first ped.
            if (this.currentGroup.size() >= this.currentGroupSize) {
               this.onEnterGroupEnd(this.currentGroup, ped);
               this.currentGroup = null;
            }
            break;
         case PedGroupAssemble.GROUP_BY_TIME_GAP:
            // Each arrival pushes the gap timer back. With a 2 s gap and arrivals at 0, 1 and 2.5
            // s, the group stays open until 4.5 s. GROUP_BY_TIMEOUT has no case here because its
            // timer runs independently of arrivals.
            this.timerArrivalGap.restart();
         }
      }

      this.onEnter(ped);
   }

   @Override
   void onFactStartup() {
      this.in.register();
      this.out.register();
   }

   @Override
   public int size() {
      return 0;
   }

   private void applyCustomForm() {
      // A null form becomes a new CustomFormation built from customForm; an existing
      // CustomFormation gets the new shape; any other formation ignores customForm.
      if (this.form == null) {
         GroupFormation.CustomFormation formation;
         (formation = new GroupFormation.CustomFormation()).setShape(this.configuration, this.customForm);
         this.form = formation;
      } else if (this.form instanceof GroupFormation.CustomFormation) {
         ((GroupFormation.CustomFormation)this.form).setShape(this.configuration, this.customForm);
      }

   }

   public int getGroupCount() {
      return this.groupCount;
   }

   @Override
   public String toString() {
      // The average divides all peds that passed out by groupCount, guarding against zero. For
      // example, 10 peds in 4 groups gives 2.5, shown rounded as 3 beside the exact value.
      StringBuilder builder;
      (builder = new StringBuilder()).append(this.getFullName()).append(Messages.get("ENTER_TOSTRING"));
      if (this.createGroups) {
         builder.append(Messages.get("ENTER_TOSTRING_GROUP_MODE"));
         switch(this.groupingMode) {
         case PedGroupAssemble.GROUP_BY_SIZE:
            builder.append(Messages.get("ENTER_TOSTRING_BY_SIZE"));
            break;
         case PedGroupAssemble.GROUP_BY_TIMEOUT:
            builder.append(Messages.get("ENTER_TOSTRING_BY_TIMEOUT"));
            break;
         case PedGroupAssemble.GROUP_BY_TIME_GAP:
            builder.append(Messages.get("ENTER_TOSTRING_BY_TIME_GAP"));
         }

         builder.append("\n");
      }

      builder.append(Messages.get("ENTER_TOSTRING_PED_COUNT")).append(this.out.count());
      if (this.createGroups) {
         builder.append(Messages.get("ENTER_TOSTRING_GROUP_COUNT")).append(this.groupCount);
         double averageGroupSize = this.groupCount != 0 ? (double) this.out.count() / this.groupCount : 0;
         builder.append(Messages.format("ENTER_TOSTRING_AVG_GROUP_SIZE", new Object[]{(int)Math.round(averageGroupSize), averageGroupSize}));
      }

      return builder.toString();
   }

   private Algorithm getSocialForceAlgorithm() {
      return this.configuration.algorithmSocialForceModel;
   }

   @AnyLogicInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   /**
    * Vertex offsets relative to each shape's position: five points for shape 1, and three points
    * each for shapes 4 and 7.
    */
   @AnyLogicInternalCodegenAPI
   private static double[] getPolylineDx() {
      return new double[]{0.0D, 10.0D, 0.0D, 35.0D, 35.0D};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] getPolylineDy() {
      return new double[]{0.0D, 10.0D, 20.0D, 20.0D, 0.0D};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] getPolygon4Dx() {
      return new double[]{0.0D, 0.0D, 6.0D};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] getPolygon4Dy() {
      return new double[]{0.0D, 8.0D, 4.0D};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] getPolygon7Dx() {
      return new double[]{0.0D, 0.0D, 6.0D};
   }

   @AnyLogicInternalCodegenAPI
   private static double[] getPolygon7Dy() {
      return new double[]{0.0D, 8.0D, 4.0D};
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean onShapeClick(int shape, int index, double clickX, double clickY) {
      // A click on shape 1 is reported as handled; other shapes defer to the superclass.
      switch(shape) {
      case 1:
         return true;
      default:
         return super.onShapeClick(shape, index, clickX, clickY);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public int[] getShapeGroupContent(int shape) {
      // Group -1 is the root holding shapes 1 through 9, and group 0 holds nothing.
      switch(shape) {
      case -1:
         return topGroupContent;
      case 0:
         return emptyGroupContent;
      default:
         return super.getShapeGroupContent(shape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOfShape(int shape) {
      switch(shape) {
      case 1:
         return "polyline2";
      case 2:
         return "line";
      case 3:
         return "line1";
      case 4:
         return "polyline1";
      case 5:
         return "oval1";
      case 6:
         return "oval";
      case 7:
         return "polyline3";
      case 8:
         return "text";
      case 9:
         return "text4";
      default:
         return super.getNameOfShape(shape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public ShapeType getShapeType(int shape) {
      switch(shape) {
      case -1:
         return SHAPE_GROUP;
      case 0:
         return SHAPE_GROUP;
      case 1:
         return SHAPE_POLYLINE;
      case 2:
         return SHAPE_LINE;
      case 3:
         return SHAPE_LINE;
      case 4:
         return SHAPE_POLYLINE;
      case 5:
         return SHAPE_OVAL;
      case 6:
         return SHAPE_OVAL;
      case 7:
         return SHAPE_POLYLINE;
      case 8:
         return SHAPE_TEXT;
      case 9:
         return SHAPE_TEXT;
      default:
         return super.getShapeType(shape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean isShapeVisible(int shape) {
      // The group counter text is shown only while createGroups is on.
      switch(shape) {
      case 9:
         return this.createGroups;
      default:
         return super.isShapeVisible(shape);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeX(int shape, int index) {
      // Fixed icon coordinates: the counts (shapes 8 and 9) sit at x 390, beside the out port
      // drawn at (390, 150), and the in port is at (350, 150).
      switch(shape) {
      case 1:
         return 355.0D;
      case 2:
         return 350.0D;
      case 3:
         return 375.0D;
      case 4:
         return 380.0D;
      case 5:
         return 375.0D;
      case 6:
         return 365.0D;
      case 7:
         return 356.0D;
      case 8:
         return 390.0D;
      case 9:
         return 390.0D;
      default:
         return super.getShapeX(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeY(int shape, int index) {
      switch(shape) {
      case 1:
         return 140.0D;
      case 2:
         return 150.0D;
      case 3:
         return 150.0D;
      case 4:
         return 146.0D;
      case 5:
         return 150.0D;
      case 6:
         return 150.0D;
      case 7:
         return 146.0D;
      case 8:
         return 155.0D;
      case 9:
         return 162.0D;
      default:
         return super.getShapeY(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Color getShapeLineColor(int shape, int index) {
      switch(shape) {
      case 1:
         // hasError is set in initContext when the nesting limit is exceeded, turning this outline
         // red.
         if (this.hasError) {
            return UtilitiesColor.red;
         }

         return null;
      case 2:
         return UtilitiesColor.black;
      case 3:
         return UtilitiesColor.black;
      case 4:
         return null;
      case 5:
         return null;
      case 6:
         return null;
      case 7:
         return null;
      default:
         return super.getShapeLineColor(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Color getShapeFillColor(int shape, int index) {
      // Shapes 2 and 3 fall through to the default, so their fill comes from the superclass.
      switch(shape) {
      case 1:
         return UtilitiesColor.yellowGreen;
      case 2:
      case 3:
      default:
         return super.getShapeFillColor(shape, index);
      case 4:
         return UtilitiesColor.black;
      case 5:
         return UtilitiesColor.darkOliveGreen;
      case 6:
         return UtilitiesColor.royalBlue;
      case 7:
         return UtilitiesColor.black;
      case 8:
         return UtilitiesColor.royalBlue;
      case 9:
         return UtilitiesColor.royalBlue;
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public LineStyle getShapeLineStyle(int shape, int index) {
      switch(shape) {
      case 1:
         return LINE_STYLE_SOLID;
      case 2:
         return LINE_STYLE_SOLID;
      case 3:
         return LINE_STYLE_SOLID;
      case 4:
         return LINE_STYLE_SOLID;
      case 5:
         return LINE_STYLE_SOLID;
      case 6:
         return LINE_STYLE_SOLID;
      case 7:
         return LINE_STYLE_SOLID;
      default:
         return super.getShapeLineStyle(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineWidth(int shape, int index) {
      switch(shape) {
      case 1:
         // The outline width of shape 1 follows getLevel().
         return this.getLevel();
      default:
         return super.getShapeLineWidth(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineDx(int shape, int index) {
      switch(shape) {
      case 2:
         return 15.0D;
      case 3:
         return 15.0D;
      default:
         return super.getShapeLineDx(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineDy(int shape, int index) {
      switch(shape) {
      case 2:
         return 0.0D;
      case 3:
         return 0.0D;
      default:
         return super.getShapeLineDy(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeWidth(int shape, int index) {
      switch(shape) {
      case 5:
         return 6.0D;
      case 6:
         return 6.0D;
      default:
         return super.getShapeWidth(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeHeight(int shape, int index) {
      switch(shape) {
      case 5:
         return 6.0D;
      case 6:
         return 6.0D;
      default:
         return super.getShapeHeight(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeRadiusX(int shape, int index) {
      switch(shape) {
      case 5:
         return 3.0D;
      case 6:
         return 3.0D;
      default:
         return super.getShapeRadiusX(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeRadiusY(int shape, int index) {
      switch(shape) {
      case 5:
         // Ovals 5 and 6 reuse radius X, so both are circles of radius 3, matching their 6 by 6
         // size.
         return this.getShapeRadiusX(shape, index);
      case 6:
         return this.getShapeRadiusX(shape, index);
      default:
         return super.getShapeRadiusY(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public int getShapeNPoints(int shape, int index) {
      // These counts match the array lengths set in the static block: 5 for shape 1, and 3 each
      // for shapes 4 and 7.
      switch(shape) {
      case 1:
         return 5;
      case 4:
         return 3;
      case 7:
         return 3;
      default:
         return super.getShapeNPoints(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean isShapeClosed(int shape, int index) {
      switch(shape) {
      case 1:
         return true;
      case 4:
         return true;
      case 7:
         return true;
      default:
         return super.isShapeClosed(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double[] getShapePointsDx(int shape, int index) {
      switch(shape) {
      case 1:
         return polyline2Dx;
      case 4:
         return polyline1Dx;
      case 7:
         return polyline3Dx;
      default:
         return super.getShapePointsDx(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double[] getShapePointsDy(int shape, int index) {
      switch(shape) {
      case 1:
         return polyline2Dy;
      case 4:
         return polyline1Dy;
      case 7:
         return polyline3Dy;
      default:
         return super.getShapePointsDy(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Object getShapeText(int shape, int index) {
      switch(shape) {
      case 8:
         // Shape 8 shows the number of peds that passed out, and shape 9 shows the group count in
         // angle brackets, such as "<4>".
         return this.format(this.out.count());
      case 9:
         return "<" + this.format(this.groupCount) + ">";
      default:
         return super.getShapeText(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Font getShapeFont(int shape, int index) {
      switch(shape) {
      case 8:
         return DEF_countFont;
      case 9:
         return DEF_groupFont;
      default:
         return super.getShapeFont(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int shape, int index) {
      switch(shape) {
      case 8:
         return ALIGNMENT_CENTER;
      case 9:
         return ALIGNMENT_CENTER;
      default:
         return super.getShapeTextAlignment(shape, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Object getPersistentShape(int shape) {
      switch(shape) {
      case 0:
         return null;
      default:
         return super.getPersistentShape(shape);
      }
   }

   @AnyLogicInternalCodegenAPI
   private void drawPorts(Panel panel, Graphics2D graphics, boolean publicOnly, boolean isSuperClass) {
      // Ports are skipped only when drawing as a superclass in public-only mode.
      if (!isSuperClass || !publicOnly) {
         this.drawPort(panel, graphics, 390, 150, 10, 0, null, (Port)this.out);
         this.drawPort(panel, graphics, 350, 150, -10, 20, null, (Port)this.in);
      }

   }

   @AnyLogicInternalCodegenAPI
   private void drawLocationTypes(Panel panel, Graphics2D graphics, boolean publicOnly) {
      if (!publicOnly) {
         this.drawPlainVariable(panel, graphics, 0, 210, 10, 0, "LOCATION_TYPE_SHAPE", 0, true);
      }

      if (!publicOnly) {
         this.drawPlainVariable(panel, graphics, 0, 230, 10, 0, "LOCATION_TYPE_COORDINATES", 1, true);
      }

   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D graphics, boolean publicOnly, boolean isSuperClass) {
      // The superclass draws first with isSuperClass true; ports here are hidden only for a
      // public-only superclass view, and the location-type constants appear only when not
      // public-only.
      super.drawModelElements(panel, graphics, publicOnly, true);
      if (!isSuperClass || !publicOnly) {
         this.drawPort(panel, graphics, 390, 150, 10, 0, null, (Port)this.out);
         this.drawPort(panel, graphics, 350, 150, -10, 20, null, (Port)this.in);
      }

      if (!publicOnly) {
         this.drawPlainVariable(panel, graphics, 0, 210, 10, 0, "LOCATION_TYPE_SHAPE", 0, true);
      }

      if (!publicOnly) {
         this.drawPlainVariable(panel, graphics, 0, 230, 10, 0, "LOCATION_TYPE_COORDINATES", 1, true);
      }

   }

   @AnyLogicInternalCodegenAPI
   private boolean inspectLocationTypes(Panel panel, double x, double y, boolean publicOnly) {
      // The constants are inspectable only outside public-only mode, and the first hit wins.
      if (!publicOnly && this.modelElementContains(x, y, 0.0D, 210.0D)) {
         panel.addInspect(0.0D, 210.0D, this, "LOCATION_TYPE_SHAPE");
         return true;
      } else if (!publicOnly && this.modelElementContains(x, y, 0.0D, 230.0D)) {
         panel.addInspect(0.0D, 230.0D, this, "LOCATION_TYPE_COORDINATES");
         return true;
      } else {
         return false;
      }
   }

   @AnyLogicInternalCodegenAPI
   private boolean inspectPorts(Panel panel, double x, double y, boolean publicOnly, boolean isSuperClass) {
      if (isSuperClass && publicOnly) {
         return false;
      } else if (this.modelElementContains(x, y, 390.0D, 150.0D)) {
         panel.addInspect(390.0D, 150.0D, this, "out");
         return true;
      } else if (this.modelElementContains(x, y, 350.0D, 150.0D)) {
         panel.addInspect(350.0D, 150.0D, this, "in");
         return true;
      } else {
         return false;
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
      boolean locationTypeFound = false;
      if (!publicOnly && this.modelElementContains(x, y, 0.0D, 210.0D)) {
         panel.addInspect(0.0D, 210.0D, this, "LOCATION_TYPE_SHAPE");
         locationTypeFound = true;
      } else if (!publicOnly && this.modelElementContains(x, y, 0.0D, 230.0D)) {
         panel.addInspect(0.0D, 230.0D, this, "LOCATION_TYPE_COORDINATES");
         locationTypeFound = true;
      }

      if (locationTypeFound) {
         return true;
      }

      boolean portFound = false;
      if (!isSuperClass || !publicOnly) {
         if (this.modelElementContains(x, y, 390.0D, 150.0D)) {
            panel.addInspect(390.0D, 150.0D, this, "out");
            portFound = true;
         } else if (this.modelElementContains(x, y, 350.0D, 150.0D)) {
            panel.addInspect(350.0D, 150.0D, this, "in");
            portFound = true;
         }
      }

      if (portFound) {
         return true;
      } else {
         return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOf(Port<?, ?> portNameParam) {
      if (portNameParam == this.out) {
         return "out";
      } else if (portNameParam == this.in) {
         return "in";
      } else {
         return super.getNameOf(portNameParam);
      }
   }

   public PedEnter(Engine engine, Agent owner, AgentList<? extends PedEnter> population) {
      super(engine, owner, population);
      // The base structure is built here only when PedEnter itself is being instantiated.
      if (this.isTopLevelClass_xjal(PedEnter.class)) {
         this.instantiateBaseStructure_xjal();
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

   public PedEnter() {
   }

   public PedEnter(boolean uniqueAnimationShape, boolean enableAnimationRotation, int locationType, double initialDirection, boolean createGroups, int groupingMode, GroupFormation form, ShapePolyLine customForm, boolean waitForStalledPed, boolean solidCancelling, PedServices.GroupBehaviorType groupBehaviorInServices) {
      // Parameters are marked as set before the fields are written directly, bypassing the setters
      // and their side effects.
      this.markParametersAreSet();
      this.uniqueAnimationShape = uniqueAnimationShape;
      this.enableAnimationRotation = enableAnimationRotation;
      this.locationType = locationType;
      this.initialDirection = initialDirection;
      this.createGroups = createGroups;
      this.groupingMode = groupingMode;
      this.form = form;
      this.customForm = customForm;
      this.waitForStalledPed = waitForStalledPed;
      this.solidCancelling = solidCancelling;
      this.groupBehaviorInServices = groupBehaviorInServices;
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void create() {
      super.create();
      // groupCount is cleared before initial conditions are set up; onCreate runs only for an
      // instance of exactly this class.
      this.groupCount = 0;
      this.setupInitialConditions_xjal(PedEnter.class);
      if (this.isTopLevelClass_xjal(PedEnter.class)) {
         this.onCreate();
      }

   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void start() {
      super.start();
      // Starting the timers here does not schedule them, since they are user-mode;
      // applyGroupingMode or enterPed must restart them.
      this.timerGroupInterarrival.start();
      this.timerArrivalGap.start();
      if (this.isTopLevelClass_xjal(PedEnter.class)) {
         this.onStartup();
      }

   }

   @AnyLogicInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      this.groupCount = 0;
   }

   @AnyLogicInternalCodegenAPI
   private void resetGroupCount() {
      this.groupCount = 0;
   }

   public PedSource get_PedSource() {
      Agent owner;
      // Returns the owner when it is a PedSource, otherwise null.
      return (owner = this.getOwner()) instanceof PedSource ? (PedSource)owner : null;
   }

   @Override
   public AgentList<? extends PedEnter> getPopulation() {
      return super.getPopulation();
   }

   @Override
   public List<? extends PedEnter> agentsInRange(double distance) {
      return super.agentsInRange(distance);
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void onDestroy() {
      // Timers and ports are torn down and the open group is dropped before unregistering, and the
      // superclass is destroyed last.
      this.timerGroupInterarrival.onDestroy();
      this.timerArrivalGap.onDestroy();
      this.out.onDestroy();
      this.in.onDestroy();
      this.currentGroup = null;
      this.in.unregister();
      this.out.unregister();
      super.onDestroy();
   }

   @Override
   final void initContext(CallContext context) {
      // The context level rises on every nested initialization; going past 60 fails with a
      // recursion error.
      ++context.level;
      if (context.level > 60) {
         throw wrapException(new RuntimeException(Messages.get(Messages.RECURSION_DEPTH_EXCEEDED)));
      } else {
         Integer count;
         // Per-class counts are kept in context.counts, starting at 0 for a class not yet seen.
         if ((count = context.counts.get(PedEnter.class)) == null) {
            count = 0;
         }

         Integer newCount;
         // A fifth nested PedEnter in one creation context fails. hasError also paints the
         // outline of shape 1 red in getShapeLineColor.
         if ((newCount = count + 1) > 4) {
            this.hasError = true;
            // The message reports the limit of 4 and names PedSource+PedEnter.
            throw wrapException(new RuntimeException(Messages.format(Messages.NESTING_LIMIT_EXCEEDED, new Object[]{4, PedSource.class.getSimpleName() + "+" + PedEnter.class.getSimpleName()})));
         } else {
            context.counts.put(PedEnter.class, newCount);
         }
      }
   }

   static {
      // Plain SansSerif at size 8 is shared by both texts; ids then count up from 1, so the ten
      // listed ids get 1 through 10.
      DEF_groupFont = DEF_countFont = new Font("SansSerif", 0, 8);
      int shapeId = 1;
      shapeIdPolyline2 = shapeId++;
      shapeIdLine = shapeId++;
      shapeIdLine1 = shapeId++;
      shapeIdPolyline1 = shapeId++;
      shapeIdOval1 = shapeId++;
      shapeIdOval = shapeId++;
      shapeIdPolyline3 = shapeId++;
      shapeIdText = shapeId++;
      shapeIdText4 = shapeId++;
      shapeIdExtra = shapeId++;
      emptyGroupContent = new int[0];
      shapeIdZero = 0;
      topGroupContent = new int[]{shapeIdPolyline2, shapeIdLine, shapeIdLine1, shapeIdPolyline1, shapeIdOval1, shapeIdOval, shapeIdPolyline3, shapeIdText, shapeIdText4};
      // -1 is the root group id handled in getShapeGroupContent and getShapeType.
      shapeIdRoot = -1;
      polyline2Dx = getPolylineDx();
      polyline2Dy = getPolylineDy();
      polyline1Dx = getPolygon4Dx();
      polyline1Dy = getPolygon4Dy();
      polyline3Dx = getPolygon7Dx();
      polyline3Dy = getPolygon7Dy();
   }
}
