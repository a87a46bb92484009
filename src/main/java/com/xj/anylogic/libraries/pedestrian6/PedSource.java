/*
 * Generates pedestrians over simulated time and hands them to an embedded pedestrian entry block.
 * The arrival event fires according to the chosen mode: rate, interarrival time, rate or arrival
 * table, rate or arrival schedule, or manual. Each firing builds peds with newPed and passes them
 * to enter, whose out port create connects to pedEnter.in, while the source's out port is mapped
 * onto pedEnter.out. The reschedule event redraws the next arrival when a rate table or schedule
 * changes, and pedInGroupArrival releases group members one at a time. Setters copy settings into
 * pedEnter, and the remaining overrides draw the block's icon.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.Schedule;
import com.xj.anylogic.engine.TableFunction;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * The type parameter only types the arguments of the per-pedestrian hooks; newPed builds a plain
 * Ped whatever T is.
 */
public class PedSource<T extends Ped> extends AgentBase {

    /**
     * Fires at the next breakpoint of a rate table or the next value change of a rate schedule.
     * Its action only calls scheduleNextArrival, so the pending arrival is redrawn with the new
     * rate and nothing is injected.
     */
    public EventTimeout reschedule = new EventTimeout(this);
    /**
     * Main arrival event: each firing injects one batch (one ped, one group, or a table or
     * schedule amount), counts the firing and then plans the next one, unless the arrival limit
     * stops it.
     */
    public EventTimeout arrival = new EventTimeout(this);
    /**
     * Releases the members of queued groups one by one, each after its own
     * pedInGroupInterarrivalTime() delay, while pendingGroupPeds stays above zero.
     */
    public EventTimeout pedInGroupArrival = new EventTimeout(this);

    /**
     * Switches scheduleNextArrival, injectScheduledArrivals and inject between the individual
     * settings (arrivalType, rate, rateTable and so on) and their group counterparts
     * (groupArrivalType, groupRate, groupRateTable and so on).
     */
    public boolean createGroups;
    /**
     * Holds one of the int codes RATE through ARRIVAL_SCHEDULE; scheduleNextArrival reports an
     * error for any other value and leaves the arrival event at an infinite timeout.
     */
    public int arrivalType;
    /**
     * Arrivals per model time unit, used as the exponential rate only when arrivalType is RATE; a
     * value of zero or below leaves the arrival event at an infinite timeout.
     */
    public double rate;
    public Schedule<? extends Number> rateSchedule;
    public Schedule<Integer> arrivalSchedule;
    public TableFunction rateTable;
    public TableFunction arrivalTable;
    public boolean modifyRate;
    public int groupArrivalType;
    public double groupRate;
    public Schedule<? extends Number> groupRateSchedule;
    public Schedule<Integer> groupArrivalSchedule;
    public TableFunction groupRateTable;
    public TableFunction groupArrivalTable;
    public boolean modifyGroupRate;
    public boolean limitArrivals;
    /**
     * Compared with arrivalCount, which counts arrival firings rather than pedestrians. A firing
     * that injects a table value of 5, or a group of 3, still raises the count by one.
     */
    public int maxArrivals;
    public PedServices.GroupBehaviorType groupBehaviorInServices;
    public boolean uniqueAnimationShape;
    public boolean enableAnimationRotation;
    public GroupFormation form;
    public ShapePolyLine customForm;
    public boolean waitForStalledPed;
    public boolean solidCancelling;
    public double initialDirection;
    /**
     * The group size drawn by the latest group-mode inject call. PedEnterDelegate.groupSize()
     * reads it, so it is set before the first ped of that group is entered.
     */
    int currentGroupSize;

    /**
     * Number of arrival firings that injected something. initPlainVariables resets it to 0. It
     * serves both the maxArrivals limit and the first-call checks of the arrival table and
     * schedule modes.
     */
    private int arrivalCount;
    /**
     * Group members still waiting for pedInGroupArrival. It can cover several groups when inject
     * is called again while an earlier release chain is running.
     */
    private int pendingGroupPeds;
    @AnyLogicInternalCodegenAPI
    public boolean _createGroups_DefaultValue_xjal() {
        return false;
    }

    /**
     * Every set_ method follows this pattern: an unchanged value does nothing. Otherwise the field
     * is stored, its update hook runs (here copying the value into pedEnter), and then onChange is
     * called.
     */
    public void set_createGroups(boolean value) {
        if (value != this.createGroups) {
            this.createGroups = value;
            this.updateCreateGroups();
            this.onChange();
        }
    }

    private void updateCreateGroups() {
        this.propagateCreateGroups();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateCreateGroups() {
        // Dereferences pedEnter, so this setter and the other propagating ones work only after
        // instantiateBaseStructure_xjal has created the embedded block.
        this.pedEnter.set_createGroups(this.createGroups);
    }

    /**
     * Mode codes shared by arrivalType and groupArrivalType; the switches in scheduleNextArrival,
     * injectScheduledArrivals and toString select on these values.
     */
    public static final int RATE = 0;
    public static final int INTERARRIVAL_TIME = 1;
    public static final int RATE_TABLE = 2;
    public static final int ARRIVAL_TABLE = 3;
    public static final int MANUAL = 4;
    public static final int RATE_SCHEDULE = 5;
    public static final int ARRIVAL_SCHEDULE = 6;

    @AnyLogicInternalCodegenAPI
    public int _arrivalType_DefaultValue_xjal() {
        return RATE;
    }

    public void set_arrivalType(int value) {
        if (value != this.arrivalType) {
            this.arrivalType = value;
            this.updateArrivalType();
            this.onChange();
        }
    }

    private void updateArrivalType() {
        this.restartArrivalIfNeeded();
    }

    @AnyLogicInternalCodegenAPI
    private void restartArrivalIfNeeded() {
        // Starts a new cycle only when no arrival is pending, so switching between two non-manual
        // modes keeps the firing already planned. Switching to MANUAL does not cancel a pending
        // firing either.
        if (arrivalType != MANUAL && !arrival.isActive()) {
            this.scheduleNextArrival();
        }
    }
    @AnyLogicInternalCodegenAPI
    public double _rate_DefaultValue_xjal() {
        // 1000 divided by the length of an hour in model time units, that is 1000 arrivals per
        // hour whatever the time unit; with minutes as the unit, 1000/60 ≈ 16.7 per minute.
        return 1000/hour();
    }

    public void set_rate(double value) {
        if (value != this.rate) {
            this.rate = value;
            this.updateRate();
            this.onChange();
        }
    }

    private void updateRate() {
        this.rescheduleForRate();
    }

    @AnyLogicInternalCodegenAPI
    private void rescheduleForRate() {
        // Only the RATE mode redraws the pending arrival, because the other modes never read rate.
        // The test looks at arrivalType even when createGroups is set, and scheduleNextArrival
        // then redraws with the group settings.
        if (arrivalType == RATE) {
            this.scheduleNextArrival();
        }
    }
    /**
     * Consulted only in INTERARRIVAL_TIME mode and drawn anew for each gap; the default has a mean
     * of one thousandth of an hour, which is 3.6 seconds.
     */
    public double interarrivalTime() {
    return exponential(1000/hour());
}
    @AnyLogicInternalCodegenAPI
    public Schedule<? extends Number> _rateSchedule_DefaultValue_xjal() {
        return null;
    }

    public void set_rateSchedule(Schedule<? extends Number> value) {
        if (value != this.rateSchedule) {
            this.rateSchedule = value;
            this.updateRateSchedule();
            this.onChange();
        }
    }

    /**
     * Has no side effect: the new schedule is only read the next time scheduleNextArrival runs,
     * for example at the next arrival or reschedule firing.
     */
    private void updateRateSchedule() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initRateSchedule() {
    }
    @AnyLogicInternalCodegenAPI
    public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
        return null;
    }

    public void set_arrivalSchedule(Schedule<Integer> value) {
        if (value != this.arrivalSchedule) {
            this.arrivalSchedule = value;
            this.updateArrivalSchedule();
            this.onChange();
        }
    }

    private void updateArrivalSchedule() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initArrivalSchedule() {
    }
    @AnyLogicInternalCodegenAPI
    public TableFunction _rateTable_DefaultValue_xjal() {
        return null;
    }

    public void set_rateTable(TableFunction value) {
        if (value != this.rateTable) {
            this.rateTable = value;
            this.updateRateTable();
            this.onChange();
        }
    }

    /**
     * As with the schedules, a new table takes effect only when scheduleNextArrival next runs; the
     * pending arrival is left as it is.
     */
    private void updateRateTable() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initRateTable() {
    }
    @AnyLogicInternalCodegenAPI
    public TableFunction _arrivalTable_DefaultValue_xjal() {
        return null;
    }

    public void set_arrivalTable(TableFunction value) {
        if (value != this.arrivalTable) {
            this.arrivalTable = value;
            this.updateArrivalTable();
            this.onChange();
        }
    }

    private void updateArrivalTable() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initArrivalTable() {
    }
    @AnyLogicInternalCodegenAPI
    public boolean _modifyRate_DefaultValue_xjal() {
        return false;
    }

    public void set_modifyRate(boolean value) {
        if (value != this.modifyRate) {
            this.modifyRate = value;
            this.updateModifyRate();
            this.onChange();
        }
    }

    /**
     * Toggling the modifier reschedules nothing; it is consulted when the next rate is read from a
     * table or schedule.
     */
    private void updateModifyRate() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initModifyRate() {
    }
    /**
     * Applied to the value read from rateTable or rateSchedule only when modifyRate is set; the
     * default returns the rate unchanged, so a table value of 30 stays 30.
     */
    public double rateExpression(double rate) {
    return rate;
}
    @AnyLogicInternalCodegenAPI
    public int _groupArrivalType_DefaultValue_xjal() {
        return RATE;
    }

    public void set_groupArrivalType(int value) {
        if (value != this.groupArrivalType) {
            this.groupArrivalType = value;
            this.updateGroupArrivalType();
            this.onChange();
        }
    }

    private void updateGroupArrivalType() {
        this.restartGroupArrivalIfNeeded();
    }

    @AnyLogicInternalCodegenAPI
    private void restartGroupArrivalIfNeeded() {
        // Group mode shares the single arrival event with the individual mode, so it uses the same
        // arrival.isActive() guard before planning a new firing.
        if (groupArrivalType != MANUAL && !arrival.isActive()) {
            this.scheduleNextArrival();
        }
    }
    @AnyLogicInternalCodegenAPI
    public double _groupRate_DefaultValue_xjal() {
        // 300 groups per hour in model time units; with seconds as the unit, 300/3600 ≈ 0.083 per
        // second, a mean gap of 12 seconds.
        return 300/hour();
    }

    public void set_groupRate(double value) {
        if (value != this.groupRate) {
            this.groupRate = value;
            this.updateGroupRate();
            this.onChange();
        }
    }

    private void updateGroupRate() {
        this.rescheduleForGroupRate();
    }

    @AnyLogicInternalCodegenAPI
    private void rescheduleForGroupRate() {
        // Only RATE mode reads groupRate, so only that mode redraws the pending arrival when the
        // group rate changes.
        if (groupArrivalType == RATE) {
            this.scheduleNextArrival();
        }
    }
    /**
     * Used in group INTERARRIVAL_TIME mode; the default mean gap is one hour divided by 300, which
     * is 12 seconds.
     */
    public double groupInterarrivalTime() {
    return exponential(300/hour());
}
    @AnyLogicInternalCodegenAPI
    public Schedule<? extends Number> _groupRateSchedule_DefaultValue_xjal() {
        return null;
    }

    public void set_groupRateSchedule(Schedule<? extends Number> value) {
        if (value != this.groupRateSchedule) {
            this.groupRateSchedule = value;
            this.updateGroupRateSchedule();
            this.onChange();
        }
    }

    private void updateGroupRateSchedule() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initGroupRateSchedule() {
    }
    @AnyLogicInternalCodegenAPI
    public Schedule<Integer> _groupArrivalSchedule_DefaultValue_xjal() {
        return null;
    }

    public void set_groupArrivalSchedule(Schedule<Integer> value) {
        if (value != this.groupArrivalSchedule) {
            this.groupArrivalSchedule = value;
            this.updateGroupArrivalSchedule();
            this.onChange();
        }
    }

    private void updateGroupArrivalSchedule() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initGroupArrivalSchedule() {
    }
    @AnyLogicInternalCodegenAPI
    public TableFunction _groupRateTable_DefaultValue_xjal() {
        return null;
    }

    public void set_groupRateTable(TableFunction value) {
        if (value != this.groupRateTable) {
            this.groupRateTable = value;
            this.updateGroupRateTable();
            this.onChange();
        }
    }

    private void updateGroupRateTable() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initGroupRateTable() {
    }
    @AnyLogicInternalCodegenAPI
    public TableFunction _groupArrivalTable_DefaultValue_xjal() {
        return null;
    }

    public void set_groupArrivalTable(TableFunction value) {
        if (value != this.groupArrivalTable) {
            this.groupArrivalTable = value;
            this.updateGroupArrivalTable();
            this.onChange();
        }
    }

    private void updateGroupArrivalTable() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initGroupArrivalTable() {
    }
    @AnyLogicInternalCodegenAPI
    public boolean _modifyGroupRate_DefaultValue_xjal() {
        return false;
    }

    public void set_modifyGroupRate(boolean value) {
        if (value != this.modifyGroupRate) {
            this.modifyGroupRate = value;
            this.updateModifyGroupRate();
            this.onChange();
        }
    }

    private void updateModifyGroupRate() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initModifyGroupRate() {
    }
    public double groupRateExpression(double rate) {
    return rate;
}
    @AnyLogicInternalCodegenAPI
    public boolean _limitArrivals_DefaultValue_xjal() {
        return false;
    }

    public void set_limitArrivals(boolean value) {
        if (value != this.limitArrivals) {
            this.limitArrivals = value;
            this.updateLimitArrivals();
            this.onChange();
        }
    }

    private void updateLimitArrivals() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initLimitArrivals() {
    }
    /**
     * Integer.MAX_VALUE keeps the limit practically open even if limitArrivals is switched on
     * without setting a maximum.
     */
    @AnyLogicInternalCodegenAPI
    public int _maxArrivals_DefaultValue_xjal() {
        return Integer.MAX_VALUE;
    }

    public void set_maxArrivals(int value) {
        if (value != this.maxArrivals) {
            this.maxArrivals = value;
            this.updateMaxArrivals();
            this.onChange();
        }
    }

    private void updateMaxArrivals() {
    }

    @AnyLogicInternalCodegenAPI
    private static void initMaxArrivals() {
    }
    /**
     * Drawn once per group-mode inject call and shared by every group of that call; the default
     * yields 2 or 3.
     */
    public int groupSize() {
    return uniform_discr(2, 3);
}
    /**
     * Delay between consecutive members of a group; the default draws at a rate of 3 per second, a
     * mean gap of one third of a second.
     */
    public double pedInGroupInterarrivalTime() {
    return exponential(3/second());
}
    @AnyLogicInternalCodegenAPI
    public PedServices.GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
        return PedServices.GROUP_BEHAVIOR_INDIVIDUAL;
    }

    public void set_groupBehaviorInServices(PedServices.GroupBehaviorType value) {
        if (value != this.groupBehaviorInServices) {
            this.groupBehaviorInServices = value;
            this.updateGroupBehaviorInServices();
            this.onChange();
        }
    }

    private void updateGroupBehaviorInServices() {
        this.propagateGroupBehaviorInServices();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateGroupBehaviorInServices() {
        this.pedEnter.set_groupBehaviorInServices(this.groupBehaviorInServices);
    }
    /**
     * Called once for each pedestrian by injectSinglePed, and the result goes straight into
     * enter.take.
     */
    public Ped newPed() {
    return new Ped();
}
    /**
     * Queried by pedEnter through PedEnterDelegate for each entering ped; the default draws
     * uniformly between 0.4 and 0.5, so each ped gets its own value.
     */
    public double diameter(T pedestrian) {
    return uniform(0.4, 0.5);
}
    /**
     * Default draws a value uniformly between 0.5 and 1.0 for each ped, forwarded to pedEnter
     * through PedEnterDelegate.speed.
     */
    public double speed(T pedestrian) {
    return uniform(0.5, 1.0);
}
    /**
     * Default returns null, so the source supplies no shape of its own.
     */
    public Shape animationShape(T pedestrian) {
    return null;
}
    @AnyLogicInternalCodegenAPI
    public boolean _uniqueAnimationShape_DefaultValue_xjal() {
        return false;
    }

    public void set_uniqueAnimationShape(boolean value) {
        if (value != this.uniqueAnimationShape) {
            this.uniqueAnimationShape = value;
            this.updateUniqueAnimationShape();
            this.onChange();
        }
    }

    private void updateUniqueAnimationShape() {
        this.propagateUniqueAnimationShape();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateUniqueAnimationShape() {
        this.pedEnter.set_uniqueAnimationShape(this.uniqueAnimationShape);
    }
    @AnyLogicInternalCodegenAPI
    public boolean _enableAnimationRotation_DefaultValue_xjal() {
        return true;
    }

    public void set_enableAnimationRotation(boolean value) {
        if (value != this.enableAnimationRotation) {
            this.enableAnimationRotation = value;
            this.updateEnableAnimationRotation();
            this.onChange();
        }
    }

    private void updateEnableAnimationRotation() {
        this.propagateEnableAnimationRotation();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateEnableAnimationRotation() {
        this.pedEnter.set_enableAnimationRotation(this.enableAnimationRotation);
    }
    /**
     * Default returns null, so the source supplies no color for the ped.
     */
    public Color color(T pedestrian) {
    return null;
}
    @AnyLogicInternalCodegenAPI
    public GroupFormation _form_DefaultValue_xjal() {
        return GroupFormation.SWARM;
    }

    public void set_form(GroupFormation value) {
        if (value != this.form) {
            this.form = value;
            this.updateForm();
            this.onChange();
        }
    }

    private void updateForm() {
        this.propagateForm();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateForm() {
        this.pedEnter.set_form(this.form);
    }
    @AnyLogicInternalCodegenAPI
    public ShapePolyLine _customForm_DefaultValue_xjal() {
        return null;
    }

    public void set_customForm(ShapePolyLine value) {
        if (value != this.customForm) {
            this.customForm = value;
            this.updateCustomForm();
            this.onChange();
        }
    }

    private void updateCustomForm() {
        this.propagateCustomForm();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateCustomForm() {
        this.pedEnter.set_customForm(this.customForm);
    }
    @AnyLogicInternalCodegenAPI
    public boolean _waitForStalledPed_DefaultValue_xjal() {
        return false;
    }

    public void set_waitForStalledPed(boolean value) {
        if (value != this.waitForStalledPed) {
            this.waitForStalledPed = value;
            this.updateWaitForStalledPed();
            this.onChange();
        }
    }

    private void updateWaitForStalledPed() {
        this.propagateWaitForStalledPed();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateWaitForStalledPed() {
        this.pedEnter.set_waitForStalledPed(this.waitForStalledPed);
    }
    @AnyLogicInternalCodegenAPI
    public boolean _solidCancelling_DefaultValue_xjal() {
        return true;
    }

    public void set_solidCancelling(boolean value) {
        if (value != this.solidCancelling) {
            this.solidCancelling = value;
            this.updateSolidCancelling();
            this.onChange();
        }
    }

    private void updateSolidCancelling() {
        this.propagateSolidCancelling();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateSolidCancelling() {
        this.pedEnter.set_solidCancelling(this.solidCancelling);
    }
    /**
     * Default returns null, so the source names no ground for the ped.
     */
    public PedGround ground(T pedestrian) {
    return null;
}
    /**
     * Default starts each ped at the ped's own desired speed.
     */
    public double initialSpeed(T pedestrian) {
    return pedestrian.getDesiredSpeed();
}
    /**
     * Default returns null, so the source names no location shape for the ped.
     */
    public Shape location(T pedestrian) {
    return null;
}
    /**
     * Default picks an offset uniformly in the range from 0 to maxOffset; with maxOffset 2 any
     * value from 0 to 2 can result.
     */
    public double tieOffset(T pedestrian, double maxOffset, Shape attractor) {
    return uniform(0.0, maxOffset);
}
    @AnyLogicInternalCodegenAPI
    public double _initialDirection_DefaultValue_xjal() {
        return 0;
    }

    public void set_initialDirection(double value) {
        if (value != this.initialDirection) {
            this.initialDirection = value;
            this.updateInitialDirection();
            this.onChange();
        }
    }

    private void updateInitialDirection() {
        this.propagateInitialDirection();
    }

    @AnyLogicInternalCodegenAPI
    private void propagateInitialDirection() {
        this.pedEnter.set_initialDirection(this.initialDirection);
    }
    /**
     * These three hooks are called by PedEnterDelegate when peds and groups enter the embedded
     * pedEnter block; the defaults do nothing.
     */
    public void onExitGroupBegin(Group group, T pedestrian) {
}
    public void onExit(T pedestrian) {
}
    public void onExitGroupEnd(Group group, T pedestrian) {
}
    /**
     * The source's output; create maps it onto pedEnter.out, so the generated peds leave through
     * the embedded block.
     */
    public Port<Object, Object> out = new Port<Object, Object>(this);

    /**
     * Writes the fields directly instead of through the set_ methods, so no propagation into
     * pedEnter, no rescheduling and no onChange happen here; create copies the values into
     * pedEnter later.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.createGroups = this._createGroups_DefaultValue_xjal();
        this.arrivalType = this._arrivalType_DefaultValue_xjal();
        this.rate = this._rate_DefaultValue_xjal();
        this.rateSchedule = this._rateSchedule_DefaultValue_xjal();
        this.arrivalSchedule = this._arrivalSchedule_DefaultValue_xjal();
        this.rateTable = this._rateTable_DefaultValue_xjal();
        this.arrivalTable = this._arrivalTable_DefaultValue_xjal();
        this.modifyRate = this._modifyRate_DefaultValue_xjal();
        this.groupArrivalType = this._groupArrivalType_DefaultValue_xjal();
        this.groupRate = this._groupRate_DefaultValue_xjal();
        this.groupRateSchedule = this._groupRateSchedule_DefaultValue_xjal();
        this.groupArrivalSchedule = this._groupArrivalSchedule_DefaultValue_xjal();
        this.groupRateTable = this._groupRateTable_DefaultValue_xjal();
        this.groupArrivalTable = this._groupArrivalTable_DefaultValue_xjal();
        this.modifyGroupRate = this._modifyGroupRate_DefaultValue_xjal();
        this.limitArrivals = this._limitArrivals_DefaultValue_xjal();
        this.maxArrivals = this._maxArrivals_DefaultValue_xjal();
        this.groupBehaviorInServices = this._groupBehaviorInServices_DefaultValue_xjal();
        this.uniqueAnimationShape = this._uniqueAnimationShape_DefaultValue_xjal();
        this.enableAnimationRotation = this._enableAnimationRotation_DefaultValue_xjal();
        this.form = this._form_DefaultValue_xjal();
        this.customForm = this._customForm_DefaultValue_xjal();
        this.waitForStalledPed = this._waitForStalledPed_DefaultValue_xjal();
        this.solidCancelling = this._solidCancelling_DefaultValue_xjal();
        this.initialDirection = this._initialDirection_DefaultValue_xjal();
    }

    /**
     * When markValueIsSet is true the value goes through the set_ method, with propagation,
     * rescheduling and onChange; otherwise only the field is written. Numeric values are converted
     * through Number, so a Double of 7.9 for maxArrivals becomes 7. A value of the wrong type
     * throws ClassCastException. Unknown names are passed to the superclass.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean setParameter(String parameterName, Object parameterValue, boolean markValueIsSet) {
        if ("createGroups".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_createGroups((Boolean) parameterValue);
            } else {
                this.createGroups = (Boolean) parameterValue;
            }
            return true;
        } else if ("arrivalType".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_arrivalType(((Number)parameterValue).intValue());
            } else {
                this.arrivalType = ((Number)parameterValue).intValue();
            }
            return true;
        } else if ("rate".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_rate(((Number)parameterValue).doubleValue());
            } else {
                this.rate = ((Number)parameterValue).doubleValue();
            }
            return true;
        } else if ("rateSchedule".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_rateSchedule((Schedule<? extends Number >)parameterValue);
            } else {
                this.rateSchedule = (Schedule<? extends Number >)parameterValue;
            }
            return true;
        } else if ("arrivalSchedule".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_arrivalSchedule((Schedule<Integer>)parameterValue);
            } else {
                this.arrivalSchedule = (Schedule<Integer>)parameterValue;
            }
            return true;
        } else if ("rateTable".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_rateTable((TableFunction) parameterValue);
            } else {
                this.rateTable = (TableFunction) parameterValue;
            }
            return true;
        } else if ("arrivalTable".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_arrivalTable((TableFunction) parameterValue);
            } else {
                this.arrivalTable = (TableFunction) parameterValue;
            }
            return true;
        } else if ("modifyRate".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_modifyRate((Boolean) parameterValue);
            } else {
                this.modifyRate = (Boolean) parameterValue;
            }
            return true;
        } else if ("groupArrivalType".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupArrivalType(((Number)parameterValue).intValue());
            } else {
                this.groupArrivalType = ((Number)parameterValue).intValue();
            }
            return true;
        } else if ("groupRate".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupRate(((Number)parameterValue).doubleValue());
            } else {
                this.groupRate = ((Number)parameterValue).doubleValue();
            }
            return true;
        } else if ("groupRateSchedule".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupRateSchedule((Schedule<? extends Number >)parameterValue);
            } else {
                this.groupRateSchedule = (Schedule<? extends Number >)parameterValue;
            }
            return true;
        } else if ("groupArrivalSchedule".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupArrivalSchedule((Schedule<Integer>)parameterValue);
            } else {
                this.groupArrivalSchedule = (Schedule<Integer>)parameterValue;
            }
            return true;
        } else if ("groupRateTable".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupRateTable((TableFunction) parameterValue);
            } else {
                this.groupRateTable = (TableFunction) parameterValue;
            }
            return true;
        } else if ("groupArrivalTable".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupArrivalTable((TableFunction) parameterValue);
            } else {
                this.groupArrivalTable = (TableFunction) parameterValue;
            }
            return true;
        } else if ("modifyGroupRate".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_modifyGroupRate((Boolean) parameterValue);
            } else {
                this.modifyGroupRate = (Boolean) parameterValue;
            }
            return true;
        } else if ("limitArrivals".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_limitArrivals((Boolean) parameterValue);
            } else {
                this.limitArrivals = (Boolean) parameterValue;
            }
            return true;
        } else if ("maxArrivals".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_maxArrivals(((Number)parameterValue).intValue());
            } else {
                this.maxArrivals = ((Number)parameterValue).intValue();
            }
            return true;
        } else if ("groupBehaviorInServices".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_groupBehaviorInServices((PedServices.GroupBehaviorType)parameterValue);
            } else {
                this.groupBehaviorInServices = (PedServices.GroupBehaviorType)parameterValue;
            }
            return true;
        } else if ("uniqueAnimationShape".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_uniqueAnimationShape((Boolean) parameterValue);
            } else {
                this.uniqueAnimationShape = (Boolean) parameterValue;
            }
            return true;
        } else if ("enableAnimationRotation".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_enableAnimationRotation((Boolean) parameterValue);
            } else {
                this.enableAnimationRotation = (Boolean) parameterValue;
            }
            return true;
        } else if ("form".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_form((GroupFormation)parameterValue);
            } else {
                this.form = (GroupFormation)parameterValue;
            }
            return true;
        } else if ("customForm".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_customForm((ShapePolyLine) parameterValue);
            } else {
                this.customForm = (ShapePolyLine) parameterValue;
            }
            return true;
        } else if ("waitForStalledPed".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_waitForStalledPed((Boolean) parameterValue);
            } else {
                this.waitForStalledPed = (Boolean) parameterValue;
            }
            return true;
        } else if ("solidCancelling".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_solidCancelling((Boolean) parameterValue);
            } else {
                this.solidCancelling = (Boolean) parameterValue;
            }
            return true;
        } else if ("initialDirection".equals(parameterName)) {
            if (markValueIsSet) {
                this.set_initialDirection(((Number)parameterValue).doubleValue());
            } else {
                this.initialDirection = ((Number)parameterValue).doubleValue();
            }
            return true;
        } else {
            return super.setParameter(parameterName, parameterValue, markValueIsSet);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOf(EventTimeout event) {
        if (event == reschedule) {
            return "reschedule";
        } else if (event == arrival) {
            return "arrival";
        } else if (event == pedInGroupArrival) {
            return "pedInGroupArrival";
        } else {
            return super.getNameOf(event);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout event) {
        if (event == reschedule) {
            return EVENT_TIMEOUT_MODE_USER;
        } else if (event == arrival) {
            return EVENT_TIMEOUT_MODE_USER;
        } else if (event == pedInGroupArrival) {
            return EVENT_TIMEOUT_MODE_USER;
        } else {
            return super.getModeOf(event);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout event) {
        if (event == reschedule) {
            return this.time();
        } else if (event == arrival) {
            return this.time();
        } else if (event == pedInGroupArrival) {
            return 0.0;
        } else {
            return super.getFirstOccurrenceTime(event);
        }
    }

    /**
     * The fixed 1 for reschedule and arrival does not matter here, because scheduleNextArrival
     * passes explicit times to both; pedInGroupArrival draws a fresh member gap.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout event) {
        if (event == reschedule) {
            return 1;
        } else if (event == arrival) {
            return 1;
        } else if (event == pedInGroupArrival) {
            return this.pedInGroupInterarrivalTime();
        } else {
            return super.evaluateTimeoutOf(event);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void executeActionOf(EventTimeout event) {
        // A rate breakpoint only re-plans the next arrival with the rate now in force; nothing is
        // injected.
        if (event == reschedule) {
            this.scheduleNextArrival();
        } else if (event == arrival) {
            // Injects only while under the limit. With maxArrivals 3, the third firing injects,
            // raises arrivalCount to 3, and the check below then stops the events.
            if (!limitArrivals || arrivalCount < maxArrivals) {
                this.injectScheduledArrivals();
                ++arrivalCount;
            }
            // Resetting reschedule as well keeps a pending rate breakpoint from arming the arrival
            // event again after the limit is reached.
            if (limitArrivals && arrivalCount >= maxArrivals) {
                arrival.reset();
                reschedule.reset();
                return;
            }
            this.scheduleNextArrival();
        } else if (event == pedInGroupArrival) {
            // Each firing releases one member. With pendingGroupPeds 2, the first firing injects
            // and the count drops to 1, so the event restarts; the next firing injects, the count
            // drops to 0, and the event stops.
            this.injectSinglePed();
            if (--pendingGroupPeds > 0) {
                pedInGroupArrival.restart();
            }
        } else {
            super.executeActionOf(event);
        }
    }

    @Override
    public String getNameOf(Agent agent) {
        // Names the embedded blocks for the engine; any other agent is named by the superclass.
        if (agent == enter) {
            return "enter";
        }
        if (agent == pedEnter) {
            return "pedEnter";
        }
        return super.getNameOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> list) {
        return super.getNameOf(list);
    }
    public Enter<Entity> enter;
    /**
     * Builds the embedded Enter block with this source as owner and no population.
     */
    private Enter<Entity> newEnterAgent() {
        return new EnterDelegate(this, this.getEngine(), this, null);
    }
    public PedEnter<T> pedEnter;
    @SuppressWarnings("unchecked")
    private PedEnter<T> newPedEnterAgent() {
        // The cast is unchecked because PedEnterDelegate extends the raw PedEnter type; the
        // block's per-ped queries end up in this source's hooks.
        return (PedEnter<T>)new PedEnterDelegate(this, this.getEngine(), this, null);
    }
    private static void createEnter(Enter<Entity> agent) {
        agent.create();
    }
    /**
     * Performs the same assignments as the block inside create: source settings are copied, while
     * locationType and groupingMode take pedEnter's own defaults.
     */
    private void copyPedEnterSettings(PedEnter<T> agent) {
        agent.uniqueAnimationShape = this.uniqueAnimationShape;
        agent.enableAnimationRotation = this.enableAnimationRotation;
        agent.locationType = agent._locationType_DefaultValue_xjal();
        agent.initialDirection = this.initialDirection;
        agent.createGroups = this.createGroups;
        agent.groupingMode = agent._groupingMode_DefaultValue_xjal();
        agent.form = this.form;
        agent.customForm = this.customForm;
        agent.waitForStalledPed = this.waitForStalledPed;
        agent.solidCancelling = this.solidCancelling;
        agent.groupBehaviorInServices = this.groupBehaviorInServices;
    }
    private static void createPedEnter(PedEnter agent) {
        agent.create();
    }
    private double delegateDiameter(T pedestrian) {
        return this.diameter(pedestrian);
    }

    private double delegateSpeed(T pedestrian) {
        return this.speed(pedestrian);
    }

    private Color delegateColor(T pedestrian) {
        return this.color(pedestrian);
    }

    private Shape delegateAnimationShape(T pedestrian) {
        return this.animationShape(pedestrian);
    }

    private PedGround delegateGround(T pedestrian) {
        return this.ground(pedestrian);
    }

    private Shape delegateLocation(T pedestrian) {
        return this.location(pedestrian);
    }

    private double delegateTieOffset(T pedestrian, double offsetRangeY, Shape shape) {
        return this.tieOffset(pedestrian, offsetRangeY, shape);
    }

    private double delegateInitialSpeed(T pedestrian) {
        return this.initialSpeed(pedestrian);
    }

    private int getCurrentGroupSize() {
        return currentGroupSize;
    }

    private void delegateExitGroupBegin(Group group, T pedestrian) {
        this.onExitGroupBegin(group, pedestrian);
    }

    private void delegateExit(T pedestrian) {
        this.onExit(pedestrian);
    }

    private void delegateExitGroupEnd(Group group, T pedestrian) {
        this.onExitGroupEnd(group, pedestrian);
    }

    /**
     * Plans the next arrival firing for the active mode. The rate and interarrival modes compute a
     * delay and reach arrival.restart(timeout) at the end. ARRIVAL_TABLE and ARRIVAL_SCHEDULE
     * compute an absolute time and return after restartTo. A rate of zero or below, MANUAL, or an
     * unknown code leaves the timeout infinite.
     */
    private void scheduleNextArrival() {
        // Infinity is the fallback when no arrival can be computed; restart(+∞) keeps the event
        // pending without ever firing.
        double timeout = Double.POSITIVE_INFINITY;
        // One switch serves both modes: createGroups selects groupArrivalType and, inside each
        // branch, the group counterparts of rate, table, schedule and modifier.
        switch (createGroups ? groupArrivalType : arrivalType) {
            case RATE:
                if ((createGroups ? groupRate : rate) > 0) {
                    // exponential(rate) has a mean of 1/rate; a rate of 2 per time unit gives a
                    // mean delay of 0.5.
                    timeout = exponential(createGroups ? groupRate : rate);
                }
                break;
            case INTERARRIVAL_TIME:
                timeout = createGroups ? groupInterarrivalTime() : interarrivalTime();
                break;
            case RATE_TABLE: {
                TableFunction rateTableInUse = createGroups ? groupRateTable : rateTable;
                // The table in use must be set before this mode is chosen; a null table makes this
                // call throw NullPointerException.
                double r = rateTableInUse.get(time());
                if (createGroups ? modifyGroupRate : modifyRate) {
                    r = createGroups ? groupRateExpression(r) : rateExpression(r);
                }
                if (r > 0) {
                    // The table value counts arrivals per minute. With seconds as the unit, 30
                    // becomes 30/60 = 0.5 per second, a mean gap of 2 seconds.
                    timeout = exponential(r / minute());
                }
                // If the table's next breakpoint comes before the drawn arrival, reschedule is
                // armed for it. For example, now 10, delay 8 and next argument 15 arm reschedule
                // at 15, and the arrival planned for 18 is redrawn then.
                double nextArgument = rateTableInUse.getNextArgument(time());
                if (nextArgument < time() + timeout) {
                    reschedule.restartTo(nextArgument);
                }
                break;
            }
            case ARRIVAL_TABLE: {
                TableFunction arrivalTableInUse = createGroups ? groupArrivalTable : arrivalTable;
                // Only before the first counted firing, an argument equal to the current time
                // means a batch is due now, so the event is aimed at time() to fire at once. Later
                // calls skip this, so the batch just injected at that argument is not repeated.
                if (arrivalCount == 0) {
                    double[] arguments = arrivalTableInUse.getArguments();
                    for (int i = 0; i < arguments.length; i++) {
                        if (arguments[i] == time()) {
                            timeout = time();
                            break;
                        }
                    }
                }
                // Unless a batch is due now, the table's next argument from
                // getNextArgument(time()) becomes the absolute firing time.
                if (!(timeout == time())) {
                    timeout = arrivalTableInUse.getNextArgument(time());
                }
                // restartTo takes an absolute model time, unlike the restart call at the end of
                // the method, which takes a delay from now.
                arrival.restartTo(timeout);
                return;
            }
            case RATE_SCHEDULE: {
                Schedule rateScheduleInUse = createGroups ? groupRateSchedule : rateSchedule;
                // The schedule's current value is read as arrivals per minute and converted as in
                // RATE_TABLE; a null schedule makes this line throw NullPointerException.
                double r = ((Number) rateScheduleInUse.getValue()).doubleValue();
                if (createGroups ? modifyGroupRate : modifyRate) {
                    r = createGroups ? groupRateExpression(r) : rateExpression(r);
                }
                if (r > 0) {
                    timeout = exponential(r / minute());
                }
                // When the schedule changes value before the drawn arrival, reschedule fires at
                // that moment and redraws with the new value.
                double timeOfNextValue = rateScheduleInUse.getTimeOfNextValue();
                if (timeOfNextValue < time() + timeout) {
                    reschedule.restartTo(timeOfNextValue);
                }
                break;
            }
            case ARRIVAL_SCHEDULE: {
                Schedule arrivalScheduleInUse = createGroups ? groupArrivalSchedule : arrivalSchedule;
                // The first call fires at once if the schedule's current value took effect exactly
                // now; otherwise the arrival waits for the schedule's next value change.
                if (arrivalCount == 0 && arrivalScheduleInUse.getTimeOfValue() == time()) {
                    timeout = time();
                } else {
                    timeout = arrivalScheduleInUse.getTimeOfNextValue();
                }
                arrival.restartTo(timeout);
                return;
            }
            // Leaves the timeout infinite; in this mode peds appear only through explicit inject
            // calls.
            case MANUAL:
                break;
            default:
                error("Wrong arrival type: " + arrivalType);
                break;
        }
        // A delay relative to now; an infinite delay parks the event.
        arrival.restart(timeout);
    }
    /**
     * Sizes the batch for one arrival firing. Rate and interarrival modes inject 1; the table and
     * schedule modes use the current table value or schedule value. In group mode the size counts
     * groups, because inject multiplies it by the group size.
     */
    private void injectScheduledArrivals() {
        int size = 1;
        switch(createGroups ? groupArrivalType : arrivalType) {
            case ARRIVAL_TABLE:
                // The cast truncates toward zero, so a table value of 3.7 gives 3. A zero or
                // negative size makes inject enter nothing.
                size = (int)(createGroups ? groupArrivalTable : arrivalTable).get(time());
                break;
            case ARRIVAL_SCHEDULE:
                size = ((Number)(createGroups ? groupArrivalSchedule : arrivalSchedule).getValue()).intValue();
                break;
        }
        inject(size);
    }
    /**
     * Entry point both for MANUAL mode and for injectScheduledArrivals. Without groups it enters
     * amount peds at once; with groups it enters the first one now and queues the rest for
     * pedInGroupArrival. An amount of zero or below enters nothing, although group mode still
     * draws and stores a group size.
     */
    public void inject(int amount) {
        if (!createGroups) {
            for (int i = 0; i < amount; ++i) {
                this.injectSinglePed();
            }
            return;
        }
        // Stored before any ped of the group enters, so PedEnterDelegate.groupSize() reports it
        // for this group.
        currentGroupSize = groupSize();
        // One size serves all amount groups of the call: amount 2 with a size of 3 gives 6 peds in
        // total.
        int n = amount * currentGroupSize;
        if (n > 0) {
            // the first ped appears now, the rest of the group follows via pedInGroupArrival
            if (pendingGroupPeds == 0 || !pedInGroupArrival.isActive()) {
                // A new release chain starts when none is queued or the release event is idle, and
                // pendingGroupPeds is then overwritten with what remains.
                this.injectSinglePed();
                // With n = 6 the remaining 5 members are queued, each released after its own
                // pedInGroupInterarrivalTime() delay.
                if ((pendingGroupPeds = n - 1) > 0) {
                    pedInGroupArrival.restart();
                }
            } else {
                // A release chain is already running, so all n peds of this call, including the
                // first, join the queue and enter after the peds already waiting.
                pendingGroupPeds += n;
            }
        }
    }
    /**
     * Builds a multi-line description from localized Messages entries: the mode with its rate
     * where applicable, the optional limit, and the counts. The group part also shows the average
     * group size.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.get("SOURCE_TOSTRING", this.getFullName()));
        if (createGroups) {
            sb.append(Messages.get("SOURCE_TOSTRING_GROUP_MODE"));
            switch(groupArrivalType) {
                case RATE:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_RATE")).append(format(groupRate)).append("\n");
                    break;
                case INTERARRIVAL_TIME:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_INTERARRIVAL_TIME"));
                    break;
                case RATE_TABLE:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_RATE_TABLE"));
                    break;
                case ARRIVAL_TABLE:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_ARRIVAL_TABLE"));
                    break;
                case MANUAL:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_MANUAL"));
                    break;
                case RATE_SCHEDULE:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_RATE_SCHEDULE"));
                    break;
                case ARRIVAL_SCHEDULE:
                    sb.append(Messages.get("SOURCE_TOSTRING_GROUP_ARRIVAL_SCHEDULE"));
                    break;
            }
        } else {
            sb.append(Messages.get("SOURCE_TOSTRING_ARRIVAL_TYPE"));
            switch(arrivalType) {
                case RATE:
                    sb.append(Messages.get("SOURCE_TOSTRING_RATE")).append(format(rate)).append("\n");
                    break;
                case INTERARRIVAL_TIME:
                    sb.append(Messages.get("SOURCE_TOSTRING_INTERARRIVAL_TIME"));
                    break;
                case RATE_TABLE:
                    sb.append(Messages.get("SOURCE_TOSTRING_RATE_TABLE"));
                    break;
                case ARRIVAL_TABLE:
                    sb.append(Messages.get("SOURCE_TOSTRING_ARRIVAL_TABLE"));
                    break;
                case MANUAL:
                    sb.append(Messages.get("SOURCE_TOSTRING_MANUAL"));
                    break;
                case RATE_SCHEDULE:
                    sb.append(Messages.get("SOURCE_TOSTRING_RATE_SCHEDULE"));
                    break;
                case ARRIVAL_SCHEDULE:
                    sb.append(Messages.get("SOURCE_TOSTRING_ARRIVAL_SCHEDULE"));
                    break;
            }
        }
        if (limitArrivals) {
            sb.append(Messages.get("SOURCE_TOSTRING_MAX_ARRIVALS")).append(format(maxArrivals)).append("\n");
        }
        // The ped count is the number of peds that have passed enter's out port.
        sb.append(Messages.get("SOURCE_TOSTRING_PED_COUNT")).append(enter.out.count());
        if (createGroups) {
            sb.append(Messages.get("SOURCE_TOSTRING_GROUP_COUNT")).append(pedEnter.groupCount);
            // Peds per group, set to 0 when no group exists yet. For example, 10 peds in 4 groups
            // give 2.5, and Math.round turns that into 3 for the integer placeholder.
            double averageGroupSize = this.pedEnter.groupCount != 0 ? this.enter.out.count() / (double) this.pedEnter.groupCount : 0.00;
            sb.append(Messages.get("SOURCE_TOSTRING_AVG_GROUP_SIZE", (int) Math.round(averageGroupSize), averageGroupSize));
        }
        return sb.toString();
    }
    
    /**
     * Plans the first arrival at startup unless the limit is already reached; with limitArrivals
     * on and maxArrivals 0, the arrival event is never started.
     */
    @Override
    void onFactStartup() {
        if (!limitArrivals || arrivalCount < maxArrivals) {
            this.scheduleNextArrival();
        }
    }
    
    @Override
    public int size() {
        return 0;
    }
    public int getArrivalCount() {
        return this.arrivalCount;
    }
    /**
     * Every generated ped passes through here: newPed() goes to enter, whose out port create
     * connects to pedEnter.in.
     */
    private void injectSinglePed() {
        enter.take(this.newPed());
    }
    /**
     * Counts the peds that have passed enter's out port; the icon's text shape 4 shows this
     * number.
     */
    public int getPedCount() {
        return this.enter.out.count();
    }
    private int getPedEnterGroupSize() {
        return pedEnter.groupCount;
    }
    @AnyLogicInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }
    private static int INTERARRIVAL_TYPE = INTERARRIVAL_TIME;
    private static int RATE_TABLE_TYPE = RATE_TABLE;
    private static int ARRIVAL_TABLE_TYPE = ARRIVAL_TABLE;
    private static int MANUAL_TYPE = MANUAL;
    private static int RATE_SCHEDULE_TYPE = RATE_SCHEDULE;
    private static int ARRIVAL_SCHEDULE_TYPE = ARRIVAL_SCHEDULE;
    @AnyLogicInternalCodegenAPI
    private static int spareType = 7;
    @AnyLogicInternalCodegenAPI
    private static int[] emptyGroupContent = new int[0];
    /**
     * Ids of the shapes in the icon's root group -1, matching the cases handled by the shape
     * getters below.
     */
    @AnyLogicInternalCodegenAPI
    private static int[] shapeGroupMembers = {1, 2, 3, 4, 5, 6};
    private static int rootShapeGroup = -1;
    /**
     * The offsets give polyline shape 3 the points (0,0), (0,10) and (6,5), drawn as a closed
     * triangle.
     */
    @AnyLogicInternalCodegenAPI
    private static double[] polylineDx = {0.0, 0.0, 6.0};
    @AnyLogicInternalCodegenAPI
    private static double[] polylineDy = {0.0, 10.0, 5.0};
    private static int outPort = 0;
    @AnyLogicInternalCodegenAPI
    private static Font countFont = new Font("SansSerif", 0, 8);
    @AnyLogicInternalCodegenAPI
    private static Font groupCountFont = countFont;
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = -6871882537818289993L;
    @AnyLogicInternalCodegenAPI
    private static short reservedShort = 0;
    @AnyLogicInternalCodegenAPI
    private static double[] newPolylineDx() {
        return new double[]{0.0, 0.0, 6.0};
    }
    @AnyLogicInternalCodegenAPI
    private static double[] newPolylineDy() {
        return new double[]{0.0, 10.0, 5.0};
    }
    @AnyLogicInternalCodegenAPI
    private static void clearStaticState() {
    }
    /**
     * Opens an inspection of the out port when the click lies on the port drawn at (150, 250); it
     * does nothing when runtime and active are both set.
     */
    @AnyLogicInternalCodegenAPI
    private boolean inspectOutPort(Panel panel, double x, double y, boolean runtime, boolean active) {
        if (active && runtime) {
            return false;
        }
        if (modelElementContains(x, y, 150, 250)) {
            panel.addInspect(150, 250, this, "out");
            return true;
        }
        return false;
    }
    /**
     * Builds enter and pedEnter here only when isTopLevelClass_xjal reports PedSource as the
     * top-level class of this instance.
     */
    public PedSource(Engine engine, Agent owner, AgentList<? extends PedSource> myOwnPopulation) {super(engine, owner, myOwnPopulation);
    if (isTopLevelClass_xjal(PedSource.class)) instantiateBaseStructure_xjal();
}
    @Override
    @AnyLogicInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }
    /**
     * Creates both embedded blocks; create, start and the propagating setters all depend on this
     * having run.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        this.enter = this.newEnterAgent();
        this.pedEnter = this.newPedEnterAgent();
    }
    private static void initStatics() {
    }
    public PedSource() {
    }

    /**
     * Destroys the three events, the out port and both embedded blocks, then hands over to the
     * superclass.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void onDestroy() {
        reschedule.onDestroy();
        arrival.onDestroy();
        pedInGroupArrival.onDestroy();
        this.out.onDestroy();
        this.enter.onDestroy();
        this.pedEnter.onDestroy();
        super.onDestroy();
    }
    /**
     * Writes every parameter directly after markParametersAreSet, so no set_ side effects run;
     * pedEnter is still null at this point, which rules out the propagating setters here.
     */
    public PedSource(boolean _createGroups, int _arrivalType, double _rate, Schedule<? extends Number> _rateSchedule, Schedule<Integer> _arrivalSchedule, TableFunction _rateTable, TableFunction _arrivalTable, boolean _modifyRate, int _groupArrivalType, double _groupRate, Schedule<? extends Number> _groupRateSchedule, Schedule<Integer> _groupArrivalSchedule, TableFunction _groupRateTable, TableFunction _groupArrivalTable, boolean _modifyGroupRate, boolean _limitArrivals, int _maxArrivals, PedServices.GroupBehaviorType _groupBehaviorInServices, boolean _uniqueAnimationShape, boolean _enableAnimationRotation, GroupFormation _form, ShapePolyLine _customForm, boolean _waitForStalledPed, boolean _solidCancelling, double _initialDirection) {
        {
            markParametersAreSet();
            this.createGroups = _createGroups;
            this.arrivalType = _arrivalType;
            this.rate = _rate;
            this.rateSchedule = _rateSchedule;
            this.arrivalSchedule = _arrivalSchedule;
            this.rateTable = _rateTable;
            this.arrivalTable = _arrivalTable;
            this.modifyRate = _modifyRate;
            this.groupArrivalType = _groupArrivalType;
            this.groupRate = _groupRate;
            this.groupRateSchedule = _groupRateSchedule;
            this.groupArrivalSchedule = _groupArrivalSchedule;
            this.groupRateTable = _groupRateTable;
            this.groupArrivalTable = _groupArrivalTable;
            this.modifyGroupRate = _modifyGroupRate;
            this.limitArrivals = _limitArrivals;
            this.maxArrivals = _maxArrivals;
            this.groupBehaviorInServices = _groupBehaviorInServices;
            this.uniqueAnimationShape = _uniqueAnimationShape;
            this.enableAnimationRotation = _enableAnimationRotation;
            this.form = _form;
            this.customForm = _customForm;
            this.waitForStalledPed = _waitForStalledPed;
            this.solidCancelling = _solidCancelling;
            this.initialDirection = _initialDirection;
        }
    }

    /**
     * The order matters: enter is created first, and pedEnter receives the source's settings
     * before its own create. Then enter.out is wired to pedEnter.in and out is mapped onto
     * pedEnter.out. onCreate runs last and only for the top-level class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void create() {
        super.create();
        // Resets arrivalCount and pendingGroupPeds to 0 before any event can fire.
        initPlainVariables();
        this.enter.create();
        {
            PedEnter<T> agent = this.pedEnter;
            agent.uniqueAnimationShape = this.uniqueAnimationShape;
            agent.enableAnimationRotation = this.enableAnimationRotation;
            // locationType and groupingMode come from pedEnter's own defaults, not from source
            // parameters.
            agent.locationType = agent._locationType_DefaultValue_xjal();
            agent.initialDirection = this.initialDirection;
            agent.createGroups = this.createGroups;
            agent.groupingMode = agent._groupingMode_DefaultValue_xjal();
            agent.form = this.form;
            agent.customForm = this.customForm;
            agent.waitForStalledPed = this.waitForStalledPed;
            agent.solidCancelling = this.solidCancelling;
            agent.groupBehaviorInServices = this.groupBehaviorInServices;
        }
        this.pedEnter.create();
        this.enter.out.connect((Port) this.pedEnter.in);
        this.out.map((Port) this.pedEnter.out);
        this.setupInitialConditions_xjal(PedSource.class);
        if(isTopLevelClass_xjal(PedSource.class)) onCreate();
    }

    /**
     * Starts the three events before the embedded blocks; onStartup runs only when PedSource is
     * the top-level class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void start() {
        super.start();
        this.reschedule.start();
        this.arrival.start();
        this.pedInGroupArrival.start();
        this.enter.start();
        this.pedEnter.start();
        if(isTopLevelClass_xjal(PedSource.class)) onStartup();
    }

    @Override
    final void initContext(AgentBase.CallContext callContext) {
    }

    @AnyLogicInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        initPlainVariables();
    }
    @AnyLogicInternalCodegenAPI
    private void initPlainVariables() {
        this.arrivalCount = 0;
        this.pendingGroupPeds = 0;
    }

    /**
     * Appends enter and pedEnter to the superclass list, or to a new list when the superclass
     * returns null.
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> res = super.getEmbeddedObjects();
        if(res == null) {
            res = new LinkedList<>();
        }
        res.add(this.enter);
        res.add(this.pedEnter);
        return res;
    }

    @Override
    public AgentList<? extends PedSource> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends PedSource> agentsInRange(double range) {
        return super.agentsInRange(range);
    }
    /**
     * A click on shape 5 is consumed by returning true; any other shape id goes to the superclass.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onShapeClick(int id, int ref, double xClickOnShape, double yClickOnShape) {
        switch(id) {
            case 5:
                // clickSensitiveArea
                return true;
            default:
                return super.onShapeClick(id , ref, xClickOnShape, yClickOnShape);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public int[] getShapeGroupContent(int id) {
        switch(id) {
            case -1:
                return shapeGroupMembers;
            case 0:
                return emptyGroupContent;
            default:
                return super.getShapeGroupContent(id);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape(int id) {
        switch(id) {
            case 1:
                return "line";
            case 2:
                return "oval";
            case 3:
                return "polyline";
            case 4:
                return "text";
            case 5:
                return "clickSensitiveArea";
            case 6:
                return "text4";
            default:
                return super.getNameOfShape(id);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public ShapeType getShapeType(int id) {
        switch(id) {
            case -1:
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
            case 1:
                return SHAPE_LINE;
            case 2:
                return SHAPE_OVAL;
            case 3:
                return SHAPE_POLYLINE;
            case 4:
                return SHAPE_TEXT;
            case 5:
                return SHAPE_ROUNDED_RECTANGLE;
            case 6:
                return SHAPE_TEXT;
            default:
                return super.getShapeType(id);
        }
    }
    /**
     * The group counter text is shown only while createGroups is on.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean isShapeVisible(int id) {
        switch(id) {
            case 6:
                // text4
                return (createGroups);
            default:
                return super.isShapeVisible(id);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeX(int id, int ref) {
        switch(id) {
            case 1:
                return (135);
            case 2:
                return (125);
            case 3:
                return (123);
            case 4:
                return (150);
            case 5:
                return (115);
            case 6:
                return 150;
            default:
                return super.getShapeX(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeY(int id, int ref) {
        switch(id) {
            case 1:
                return (250);
            case 2:
                return (250);
            case 3:
                return (245);
            case 4:
                return (255);
            case 5:
                return (240);
            case 6:
                return 262;
            default:
                return super.getShapeY(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeLineColor(int id, int ref) {
        switch(id) {
            case 1:
                return UtilitiesColor.black;
            case 2:
                return getColor();
            case 3:
                return null;
            case 5:
                return null;
            default:
                return super.getShapeLineColor(id , ref);
        }
    }
    /**
     * The oval is filled yellow-green while an arrival or a group-member release is pending, and
     * is unfilled otherwise.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeFillColor(int id, int ref) {
        switch(id) {
            case 2:
                return ((arrival.isActive() || pedInGroupArrival.isActive()) ? UtilitiesColor.yellowGreen : null);
            case 3:
                return UtilitiesColor.black;
            case 4:
                return UtilitiesColor.royalBlue;
            case 6: // text4
                return UtilitiesColor.royalBlue;
            default:
                return super.getShapeFillColor(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public LineStyle getShapeLineStyle(int id, int ref) {
        switch(id) {
            case 1:
                return LINE_STYLE_SOLID;
            case 2:
                return LINE_STYLE_SOLID;
            case 3:
                return LINE_STYLE_SOLID;
            case 5:
                return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineWidth(int id, int ref) {
        switch(id) {
            case 2:
                return (getLevel());
            default:
                return super.getShapeLineWidth(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineDx(int id, int ref) {
        switch(id) {
            case 1:
                return (15);
            default:
                return super.getShapeLineDx(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineDy(int id, int ref) {
        switch(id) {
            case 1:
                return 0;
            default:
                return super.getShapeLineDy(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeWidth(int id, int ref) {
        switch(id) {
            case 2:
                return 20;
            case 5:
                return 29;
            default:
                return super.getShapeWidth(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeHeight(int id, int ref) {
        switch(id) {
            case 2:
                return 20;
            case 5:
                return 20;
            default:
                return super.getShapeHeight(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusX(int id, int ref) {
        switch(id) {
            case 2:
                return (10);
            case 5:
                return (5);
            default:
                return super.getShapeRadiusX(id , ref);
        }
    }
    /**
     * Radius Y mirrors radius X, giving a circle of radius 10 that fits the oval's 20 by 20 size.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusY(int id, int ref) {
        switch(id) {
            case 2:
                return (getShapeRadiusX(id , ref));
            case 5:
                return 5;
            default:
                return super.getShapeRadiusY(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public int getShapeNPoints(int id, int ref) {
        switch(id) {
            case 3:
                return 3;
            default:
                return super.getShapeNPoints(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean isShapeClosed(int id, int ref) {
        switch(id) {
            case 3:
                return true;
            default:
                return super.isShapeClosed(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDx(int id, int ref) {
        switch(id) {
            case 3:
                return polylineDx;
            default:
                return super.getShapePointsDx(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDy(int id, int ref) {
        switch(id) {
            case 3:
                return polylineDy;
            default:
                return super.getShapePointsDy(id , ref);
        }
    }
    /**
     * Shape 4 shows the ped count; shape 6 shows pedEnter's group count in angle brackets, for
     * example <4>.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Object getShapeText(int id, int ref) {
        switch(id) {
            case 4:
                return (format(getPedCount()));
            case 6:
                return ("<" + format(pedEnter.groupCount) + ">");
            default:
                return super.getShapeText(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public Font getShapeFont(int id, int ref) {
        switch(id) {
            case 4:
                return countFont;
            case 6:
                return groupCountFont;
            default:
                return super.getShapeFont(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int id, int ref) {
        switch(id) {
            case 4:
                return ALIGNMENT_CENTER;
            case 6:
                // text4
                return ALIGNMENT_CENTER;
            default:
                return super.getShapeTextAlignment(id , ref);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public Object getPersistentShape(int id) {
        switch(id) {
            case 0:
                return null;
            default:
                return super.getPersistentShape(id);
        }
    }
    /**
     * Draws the out port at (150, 250), the same spot inspectOutPort tests, and skips it when
     * runtime and active are both set.
     */
    @AnyLogicInternalCodegenAPI
    private void drawOutPort(Panel panel, Graphics2D g, boolean runtime, boolean active) {
        if (active && runtime) {
            return;
        }
        drawPort(panel,g, 150, 250, 10, outPort, null, this.out);
    }
    /**
     * The superclass draws with active forced to true; the port itself is skipped when runtime and
     * active are both set.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean runtime, boolean active) {
        super.drawModelElements(panel, g, runtime, true);
        boolean active0 = active;
        boolean runtime0 = runtime;
        Graphics2D g0 = g;
        Panel panel0 = panel;
        if (active0 && runtime0) {
            return;
        }
        drawPort(panel0,g0, 150, 250, 10, outPort, null, this.out);
    }
    /**
     * Gives the out port first claim on the click, then passes the click to the superclass with
     * active forced to true.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean runtime, boolean active) {
        if (inspectOutPort(panel, x, y, runtime, active)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, modifiers, runtime, true);
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == this.out) {
            return "out";
        }
        return super.getNameOf(port);
    }
}
