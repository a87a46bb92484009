/*
 * Gathers independent pedestrians into Group objects and releases each group as a unit, and
 * re-releases pedestrians that arrive already tied to a group. Arrivals at in reach the isInGroup
 * select block; those whose isInGroup() is true leave straight through out, the rest enter the
 * embedded pedWait block, whose enter, exit and cancel hooks call back into this class. Ungrouped
 * arrivals queue in waitingPeds until the timer picked by groupingMode calls formGroup, which
 * builds currentGroup and frees its members so that the exit hook adds them and fires the group
 * callbacks. Cancelled pedestrians leave their group and exit through ccl.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Assembles independent pedestrians into groups.
 *
 * <p> Pedestrians that are not members of a group yet wait in the embedded <em>pedWait</em> block
 *     until a group is formed and released through the <em>out</em> port.
 *     PedGroupAssemble block provides three built-in modes for grouping.
 *
 * <h3>Grouping by Size</h3>
 *
 * <p> In this mode, the pedestrians waiting in the block are grouped according to the
 *     <em>groupSize</em> property.
 *     This property contains an expression that returns an integer number -- the size of
 *     the group that will be formed next.
 *     The expression is evaluated <i>before</i> a new group is started.
 *
 * <h3>Grouping by Timeout</h3>
 *
 * <p> In this mode, the pedestrians waiting in the block are grouped by timer.
 *     The parameter <em>groupInterarrivalTime</em> specifies the time interval between two consequent
 *     output groups.
 *     Groups are formed from all pedestrians waiting in the block, regardless of how many there are.
 *
 * <h3>Grouping by Time Gap</h3>
 *
 * <p> In this mode, every arrival of a pedestrian restarts the gap timer.
 *     When <em>minimumGapBetweenGroups</em> elapses, the block
 *     releases all accumulated pedestrians as one group.
 *
 * <h3>General Data</h3>
 *
 * <p> Once a pedestrian enters the waiting block, the <em>onEnter(ped)</em> method is called.
 *     The <em>onGroupExitBegin(group, ped)</em> method is called when the first member
 *     of the group leaves the block.
 *     The <em>onExit(ped)</em> method is called for all group members.
 *     The <em>onGroupExitEnd(group, ped)</em> method is called when the last member of
 *     the group has left the block.
 */
public class PedGroupAssemble<T extends Ped> extends AgentBase {
    /**
     *  Specifies how the pedestrians will be assembled into groups
     *
     *  <ul>
     *    <li> <b>By size</b>: Pedestrians are accumulated into groups of size defined by
     *                  {@link #groupSize groupSize} property.
     *    <li> <b>By timeout</b>: Generates groups of pedestrians by time schedule defined by
     *                        {@link #groupInterarrivalTime groupInterarrivalTime} property.
     *                        The group is formed with the pedestrians available.
     *    <li> <b>By time gap</b>: Pedestrians, arriving in the PedGroupAssemble block within
     *                         time interval defined by {@link #minimumGapBetweenGroups minimumGapBetweenGroups} property,
     *           are assigned to the same group.
     *  </ul>
     */
    public int groupingMode;

    /**
     *  Waiting area, where the pedestrians wait while the group is assembled.
     */
    public PedArea waitingArea;

    /**
     *  Default shape formation for groups formed in this block,
     *  {@link GroupFormation#SWARM Swarm} by default.
     */
    public GroupFormation form;

    /**
     *  Formation shape, described as a polyline, used by a custom formation.
     */
    public ShapePolyLine customForm;

    /**
     * Passed to each formed group: whether the group waits for its stalled members.
     */
    public boolean waitForStalledPed;

    /**
     * Passed to each formed group: controls how the members of the group are cancelled.
     *
     * @see #cancel(Ped ped) cancel method
     */
    public boolean solidCancelling;

    /**
     * Pedestrians grouping behavior in services, assigned to each formed group.
     */
    public PedServices.GroupBehaviorType groupBehaviorInServices;

    /**
     * Waiting block, where the pedestrians accumulate until their group is released.
     */
    private static final class GroupPedWait extends PedWait {
        @AnyLogicInternalCodegenAPI
        private static final long serialVersionUID = -6916779608659833616L;

        /**
         * Every pedestrian in the waiting block uses the single waitingArea of the outer block;
         * onFactStartup reports an error when that area is null, so this never hands out an area
         * that was left unset at startup.
         */
        @Override
        public final PedArea area(Ped ped) {
            return assemble.pedWaitArea();
        }

        /**
         * Forwards to onPedWaitEnter, which decides whether the pedestrian is queued for a new
         * group or counted toward the re-release of the group it already carries.
         */
        @Override
        public final void onEnter(Ped ped) {
            assemble.onPedWaitEnter(ped);
        }

        /**
         * Forwards to onPedWaitExit, where a pedestrian with no group is added to currentGroup;
         * formGroup must therefore build currentGroup before it frees anyone.
         */
        @Override
        public final void onExit(Ped ped) {
            assemble.onPedWaitExit(ped);
        }

        /**
         * Forwards to onPedWaitCancel, which removes the pedestrian from waitingPeds or lowers its
         * group's count in reassemblyCounts, then calls the user onCancel hook.
         */
        @Override
        public final void onCancel(Ped ped) {
            assemble.onPedWaitCancel(ped);
        }

        /**
         * Outer block whose hooks receive every callback of this waiting block; set once in the
         * constructor and used by all four overrides.
         */
        private PedGroupAssemble assemble;

        /**
         * The parent reference is stored before any callback can run, since each override
         * dereferences assemble without a null check.
         */
        GroupPedWait(PedGroupAssemble parent, Engine owner, Agent agent, AgentList<? extends Agent> population) {
            super(owner, agent, null);
            this.assemble = parent;
        }
    }

    /**
     * Routes pedestrians depending on the condition.
     * <p>
     * The block sends the pedestrians failing the condition through the output "false" to the waiting block,
     * the rest through the output "true" directly to the output of PedGroupAssemble.
     * </p>
     */
    private static final class GroupSelectOutput extends SelectOutput {
        @AnyLogicInternalCodegenAPI
        private static final long serialVersionUID = -6916779611858970463L;
        /**
         * Outer block this select block belongs to; set by the constructor.
         */
        private PedGroupAssemble assemble;

        GroupSelectOutput(PedGroupAssemble parent, Engine owner, Agent agent, AgentList<? extends Agent> population) {
            super(owner, agent, null);
            this.assemble = parent;
        }

        private boolean isPedInGroup(Ped ped) {
            return isInGroupCondition(ped);
        }

        /**
         * The Entity is cast to Ped without a check, so only pedestrians may reach the in port of
         * the outer block. True sends the pedestrian to outT (mapped to out), false to outF, which
         * create() connects to pedWait.in.
         */
        public final boolean condition(Entity entity) {
            Ped ped = (Ped) entity;
            return isInGroupCondition(ped);
        }
    }

    /**
     * Takes the pedestrians removed on cancellation and sends them to the ccl port.
     */
    private static final class GroupEnter extends com.xj.anylogic.libraries.enterprise.Enter {
        @AnyLogicInternalCodegenAPI
        private static final long serialVersionUID = -6916779607848952671L;
        /**
         * Outer block that receives removed pedestrians through onEntityCCLEnter.
         */
        private PedGroupAssemble assemble;

        GroupEnter(PedGroupAssemble parent, Engine owner, Agent agent, AgentList<? extends Agent> population) {
            super(owner, agent, null);
            this.assemble = parent;
        }

        private void enterGroupEntity(Ped ped) {
            assemble.onEntityCCLEnter(ped);
        }

        /**
         * Called as cancel() hands each removed pedestrian to entityCCL.take(); the forward to
         * onEntityCCLEnter updates waitingPeds or reassemblyCounts before the pedestrian continues
         * out of ccl.
         */
        public final void onEnter(Entity entity) {
            Ped ped = (Ped) entity;
            assemble.onEntityCCLEnter(ped);
        }
    }

    /**
     * Releases the members of a group from the waiting block once all of them have arrived.
     */
    public static class GroupReassembler<T extends Ped> extends DynamicEvent {
        /**
         * Group whose members are released.
         */
        public Group group;
        @AnyLogicInternalCodegenAPI
        private static final long serialVersionUID = -6916779611858792971L;

        /**
         * The event is scheduled on the parent block after timeout; enterWaiting and
         * onPedWaitEnter pass 0, so the release happens at the current model time but after the
         * arrival that completed the group has finished.
         */
        public GroupReassembler(PedGroupAssemble parent, double timeout, Group group) {
            super(parent, timeout);
            this.group = group;
        }

        /**
         * Runs the base event handling first, then hands the stored group to the owning block,
         * which releases all of its members from the waiting block.
         */
        @Override
        @AnyLogicInternalCodegenAPI
        public void execute() {
            super.execute();
            ((PedGroupAssemble) getAgent()).on_GroupReassembler_xjal(this.group);
        }
    }

    // ****** FORMING MODES

    /**
     *  Groups of pedestrians are formed when the amount of waiting pedestrians reaches the group size.
     *  Number of pedestrians in group for this mode is determined with <code>groupSize()</code> method.
     */
    public static final int GROUP_BY_SIZE = 0;

    /**
     *  All waiting pedestrians are collected into a group when the <i>groupInterarrivalTime</i> period is expired.
     *  This period is determined with <code>groupInterarrivalTime()</code> method.
     *
     * @see #groupInterarrivalTime() PedGroupAssemble.groupInterarrivalTime()
     */
    public static final int GROUP_BY_TIMEOUT = 1;

    /**
     *  An entrance of a pedestrian into the block restarts a timer with a gap time specified by <code>minimumGapBetweenGroups()</code> method.
     *  When this timer is expired, the accumulated group will be sent forward.
     *
     * @see #minimumGapBetweenGroups() PedGroupAssemble.minimumGapBetweenGroups()
     */
    public static final int GROUP_BY_TIME_GAP = 2;

    /** Amount of formed groups. */
    int groupCount;

    /** Size of the group being formed */
    int currentGroupSize;

    /** Current group */
    Group currentGroup;

    /**
     * Pedestrians waiting to be assembled into the next group.
     */
    LinkedList<Ped> waitingPeds = new LinkedList<>();

    /** Temporary storage for the pedestrians removed on cancellation. */
    private transient ArrayList<Entity> removedEntities = new ArrayList<>();

    /**
     * Number of members of each group that have arrived in the block.
     * When all members of a group have arrived,
     * {@link #on_GroupReassembler_xjal(Group) on_GroupReassembler_xjal()}
     * method will be called.
     *
     * @see #on_GroupReassembler_xjal(Group) on_GroupReassembler_xjal()
     */
    Map<Group, Integer> reassemblyCounts;

    /**
     * Available for {@link #groupingMode GROUP_BY_TIME_GAP} option only.
     * This timeout restarts when a pedestrian arrives in the block, and
     * sends out all accumulated pedestrians as a single group when {@link #minimumGapBetweenGroups minimumGapBetweenGroups} elapses.
     *
     * @see #timerGroupSize timerGroupSize
     * @see #minimumGapBetweenGroups() minimumGapBetweenGroups()
     */
    public EventTimeout timerArrivalGap = new EventTimeout(this);

    /**
     * Available for {@link #groupingMode GROUP_BY_TIMEOUT} option only.
     * The pedestrians collected into the groups when the <code>groupInterarrivalTime()</code> timeout has expired.
     *
     * @see #groupInterarrivalTime() groupInterarrivalTime()
     */
    public EventTimeout timerGroupInterarrival = new EventTimeout(this);

    /**
     * Available for {@link #groupingMode GROUP_BY_SIZE} option only.
     * This zero-delay timer is restarted when a pedestrian arrives in the block,
     * and releases a group once {@link #groupSize groupSize} pedestrians are waiting.
     *
     * @see #timerArrivalGap timerArrivalGap
     * @see #groupSize() groupSize()
     */
    public EventTimeout timerGroupSize = new EventTimeout(this);

    /** Inbound port of PedGroupAssemble. */
    public Port<Object, Object> in = new Port(this);

    /** Output port for the assembled pedestrians. */
    public Port<Object, Object> out = new Port(this);

    /** PedGroupAssemble CCL port. */
    public Port<Object, Object> ccl = new Port(this);

    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = -6916779612144202315L;

    /** On pedestrian enter and exit. **/

    /**
     * Is called when a pedestrian enters the waiting block of PedGroupAssemble.
     *
     * @param ped pedestrian, entering the PedGroupAssemble block.
     */
    public void onEnter(T ped) {
    }

    /**
     * Is executed when a first pedestrian from the group leaves the PedGroupAssemble block.
     *
     * @param group group of pedestrians exiting the PedGroupAssemble block.
     * @param ped   pedestrian -- first member of the group exiting the PedGroupAssemble block.
     */
    public void onGroupExitBegin(Group group, T ped) {
    }

    /**
     * Is executed when a pedestrian in a group leaves the PedGroupAssemble block.
     * This method is called for all pedestrians in a group.
     *
     * @param ped pedestrian exiting the PedGroupAssemble block.
     */
    public void onExit(T ped) {
    }

    /**
     * Is executed once the last member of a group has left the PedGroupAssemble block.
     * This method is called once per group.
     *
     * @param ped   the last member of a group exiting the PedGroupAssemble block.
     * @param group group of pedestrians, exiting the PedGroupAssemble block.
     */
    public void onGroupExitEnd(Group group, T ped) {
    }

    /**
     * Is called when a pedestrian is removed from the block by cancellation,
     * e.g. when {@link #cancel(Ped ped)} is called.
     *
     * @param ped cancelled pedestrian.
     */
    public void onCancel(T ped) {
    }

    /**
     * Returns the amount of groups created by the PedGroupAssemble block.
     *
     * @return the amount of formed groups.
     */
    public int getGroupCount() {
        // Counts groups whose first member has left the waiting block; onPedWaitExit increments
        // it, and initPlainVariables resets it to 0. Groups re-released by the reassembly event
        // are not counted here.
        return groupCount;
    }

    /**
     * Forms and releases a group if there are enough pedestrians in a waiting queue.
     */
    private void formGroup() {
        // Nothing to form when no ungrouped pedestrian is queued; this also keeps the timeout and
        // time-gap modes from creating an empty group of size 0.
        if (waitingPeds.isEmpty()) {
            return;
        }

        // By size, a group forms only once the queue holds at least the size drawn earlier. With
        // currentGroupSize 3 and 2 queued pedestrians the call returns and waits for a later
        // arrival to restart timerGroupSize.
        if (groupingMode == GROUP_BY_SIZE) {
            if (waitingPeds.size() < currentGroupSize) {
                return;
            }
        } else {
            // In the timer-driven modes the group takes everyone queued, so the size is simply the
            // queue length; the equality test below then always selects the release-all branch.
            currentGroupSize = waitingPeds.size();
        }

        // The group is created before any pedestrian is freed, because onPedWaitExit adds each
        // leaving ungrouped pedestrian to currentGroup and compares its size with currentGroupSize
        // to fire onGroupExitEnd. The flags waitForStalledPed and solidCancelling are copied from
        // the block parameters into the new group.
        currentGroup = new Group(configuration.nextSerialNumber(), waitForStalledPed, solidCancelling, currentGroupSize);
        // Every new group gets its own ServiceBehavior whose type comes from
        // groupBehaviorInServices at the moment the group forms, so later parameter changes affect
        // only later groups.
        currentGroup.behavior = new Group.ServiceBehavior();
        currentGroup.behavior.type = groupBehaviorInServices;
        // form has already been replaced by a CustomFormation in updateCustomFormShape if it was
        // null, so the group receives a non-null formation once startup has run.
        currentGroup.setFormation(form);
        // Lets the shared configuration track the group with the highest index seen so far.
        configuration.updateMaxGroupIndex(currentGroup);

        // Exact fit: all queued pedestrians form the group. For example, with size 3 and 3 queued,
        // all are freed and the queue is emptied; the next size is then drawn by onPedWaitEnter
        // when the next pedestrian finds the queue empty.
        if (currentGroupSize == waitingPeds.size()) {
            // release all waiting pedestrians in a group and clear the temporary members list
            for (Ped ped : waitingPeds) {
                // Pedestrians are freed in arrival order, since waitingPeds appends at the tail.
                pedWait.free(ped);
            }
            // The queue is cleared after the loop rather than during it, which keeps the for-each
            // iteration over waitingPeds valid.
            waitingPeds.clear();
        } else {
            // release pedestrians in a group
            for (int i = 0; i < currentGroupSize; i++) {
                // Takes the oldest pedestrians first. With size 3 and 5 queued, the first 3
                // arrivals are freed and the remaining 2 stay queued for the next group.
                pedWait.free(waitingPeds.removeFirst());
            }

            // Only the by-size mode can leave a remainder, since the other modes set the size to
            // the queue length above.
            if (groupingMode == GROUP_BY_SIZE) {
                // A new size is drawn at once because the leftover queue is not empty, and
                // onPedWaitEnter only draws a size when it finds the queue empty.
                currentGroupSize = groupSize();

                // A size of zero or less would let a group form from no pedestrians, so it is
                // reported as a model error.
                if (currentGroupSize <= 0) {
                    error(String.format("Invalid group size value: %d", currentGroupSize));
                }
                // Restarting the zero-delay timer re-checks the leftovers immediately; for
                // example, 5 leftovers with a new size of 2 form another group without waiting for
                // a further arrival.
                timerGroupSize.restart();
            }
        }
    }

    private void enterWaiting(T ped) {
        onEnter(ped);
        if (ped.group == null) {
            if (groupingMode == GROUP_BY_SIZE && waitingPeds.isEmpty()) {
                currentGroupSize = groupSize();
                if (currentGroupSize <= 0) {
                    error(String.format("Invalid group size value: %d", currentGroupSize));
                }
            }
            waitingPeds.add(ped);
            switch (groupingMode) {
                case GROUP_BY_SIZE:
                    timerGroupSize.restart();
                    break;
                case GROUP_BY_TIME_GAP:
                    timerArrivalGap.restart();
                    return;
            }
        } else {
            // reassemble the group when all members of the original group have arrived to the block (instantly)

            Integer count = reassemblyCounts.get(ped.group);
            count = count == null ? 1 : count + 1;
            if (count >= ped.group.size()) { // the reassembly is performed as a zero-length delay
                create_GroupReassembler(0, ped.group);
            } else {
                reassemblyCounts.put(ped.group, count);
            }
        }
    }

    /**
     * Startup checks: the waiting block keeps its own state across entries, any custom formation
     * shape is applied, the timer of the selected mode is started and the waiting area is
     * verified.
     */
    @Override
    void onFactStartup() {
        // Tells the waiting block not to reset its state when a pedestrian enters.
        pedWait.resetOnEnter = false;
        // create a custom formation
        updateCustomFormShape();
        // By size no timer runs at startup; timerGroupSize is restarted by each arrival instead.
        // An unknown mode value is reported as a model error.
        switch (groupingMode) {
            case GROUP_BY_SIZE:
                break;
            case GROUP_BY_TIME_GAP:
                timerArrivalGap.restart();
                break;
            case GROUP_BY_TIMEOUT:
                timerGroupInterarrival.restart();
                break;
            default:
                error("Invalid grouping mode. Supported values: GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP");
        }
        // The check runs after the timers are started, so an error here is raised with the mode
        // timer already scheduled.
        if (waitingArea == null) {
            error(String.format("Waiting area is not specified for PedGroupAssemble block %s", this.getFullName()));
        }
    }

    /**
     * Returns the number of pedestrians in the waiting block inside PedGroupAssemble.
     *
     * @return the number of agents inside the {@link #pedWait pedWait} block
     */
    @Override
    public int size() {
        // Counts every pedestrian inside the waiting block, which includes those queued in
        // waitingPeds and those waiting for their group to be re-released.
        return pedWait.size();
    }

    // creates a custom formation if none is set and applies the custom shape to a custom formation
    private void updateCustomFormShape() {
        // With no formation set, a CustomFormation is built from customForm and stored in form, so
        // form is non-null afterwards.
        if (form == null) {
            GroupFormation.CustomFormation formation = new GroupFormation.CustomFormation();
            formation.setShape(configuration, customForm);
            form = formation;
        } else {
            // Any non-custom formation such as the default swarm is left as it is, and customForm
            // is then not used.
            if (form instanceof GroupFormation.CustomFormation) {
                ((GroupFormation.CustomFormation) form).setShape(configuration, customForm);
            }
        }
    }

    /** Returns a string representation of block configuration. */
    @Override
    public String toString() {
        String mode;
        // Picks the localized name of the current mode; an unknown mode throws instead of
        // producing a description.
        switch (groupingMode) {
            case GROUP_BY_SIZE:
                mode = Messages.get("GROUP_ASSEMBLE_TOSTRING_MODE_SIZE");
                break;
            case GROUP_BY_TIMEOUT:
                mode = Messages.get("GROUP_ASSEMBLE_TOSTRING_MODE_TIMEOUT");
                break;
            case GROUP_BY_TIME_GAP:
                mode = Messages.get("GROUP_ASSEMBLE_TOSTRING_MODE_TIME_GAP");
                break;
            default:
                throw new RuntimeException(Messages.get("GROUP_ASSEMBLE_ERROR_INVALID_MODE", "GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP"));
        }
        // Average pedestrians per group, counting exits from pedWait.out only. For 10 exits over 4
        // groups it is 2.5; with no groups yet it is 0, which avoids dividing by zero.
        double average = groupCount != 0 ? (double)pedWait.out.count() / groupCount : 0;
        // The average is passed twice, once rounded and once as is; for 2.5, Math.round gives 3.
        return Messages.get("GROUP_ASSEMBLE_TOSTRING", getFullName(), mode, form, groupCount, pedWait.out.count(), (int) Math.round(average), average, pedWait.size());
    }

    // Notifies about pedestrians leaving the block as members of the current group.
    private void exitGroup(T ped) {
        if (ped.group == null) {
            // individual pedestrian joining the current group

            currentGroup.add(ped);

            if (currentGroup.size() == 1) {
                groupCount++;
                onGroupExitBegin(currentGroup, ped);
            }
            onExit(ped);
            if (currentGroup.size() == currentGroupSize) {
                onGroupExitEnd(currentGroup, ped);
            }
        } else {
            ped.reactivate();
        }
    }

    /** Cancels the pedestrian (or all members of its group) and sends the removed pedestrians into CCL port one by one. */
    public void cancel(Ped ped) {
        // A null argument, a pedestrian for which isInGroup() is false, or one whose group has cancelTogether false takes
        // this single-pedestrian branch; only the remaining case cancels the whole Group. The null
        // test has to come first, since ped.isInGroup() cannot be called on null, and cancelAll relies on
        // this null path.
        if (ped == null || !ped.isInGroup() || !ped.group.cancelTogether) { // single pedestrian passed
            // Single path: the waiting block cancels this pedestrian (or, for the null passed by
            // cancelAll, whatever its cancel handles), and dropEntity then collects removed
            // pedestrians into removedEntities.
            pedWait.cancel(ped);
            // Removal goes through isInGroup.outF, the output that feeds the waiting block, and
            // each removed entity is appended to the shared temporary list.
            dropEntity(isInGroup.outF, ped, removedEntities);
            // An empty list means nothing was removed, so no pedestrian is sent to ccl.
            if (!removedEntities.isEmpty()) {
                for (Entity entity : removedEntities) {
                    Ped removed = (Ped) entity;
                    // Each removed pedestrian leaves its group before it is handed on, so it
                    // reaches the ccl output as an individual.
                    removed.removeFromGroup();
                    // take() passes the pedestrian into entityCCL, whose onEnter calls
                    // onEntityCCLEnter and so updates waitingPeds or reassemblyCounts.
                    entityCCL.take(removed);
                }
                // The list is shared across calls, so it is emptied here; otherwise a later cancel
                // would send the same pedestrians out again.
                removedEntities.clear();
            }
        } else { // cancel all pedestrians of the group
            // The whole Group is passed to pedWait.assignGroup first. Then each member is passed in turn, so
            // removedEntities collects the removed pedestrians for all members before any of them
            // is sent on.
            Group group = ped.group;
            // The whole group is handed to the waiting block before any member is dropped, so
            // removal can treat the members as one group.
            pedWait.assignGroup(group);

            // Each member of the group is dropped, whether or not it is the pedestrian passed in.
            for (Ped member : group) {
                dropEntity(isInGroup.outF, member, removedEntities);
            }
            if (!removedEntities.isEmpty()) {
                for (Entity entity : removedEntities) {
                    Ped removed = (Ped) entity;
                    removed.removeFromGroup();
                    entityCCL.take(removed);
                }
                removedEntities.clear();
            }
        }
    }

    /**
     * Passes null, which the first test in cancel routes to the single-pedestrian branch.
     */
    public void cancelAll() {
        cancel(null);
    }

    final void removePedFromQueue(T ped) {
        // A pedestrian with group set never entered waitingPeds, so only its reassembly count is
        // lowered. The entry is dropped at zero, so a later arrival from the same Group counts
        // from 1 again.
        if (ped.group != null) {
            Integer count = reassemblyCounts.get(ped.group);
            if (count != null) {
                if ((count = count - 1) > 0) {
                    reassemblyCounts.put(ped.group, count);
                } else {
                    reassemblyCounts.remove(ped.group);
                }
            }
        } else {
            // An ungrouped pedestrian is removed from the queue; if it is not queued the list is
            // left unchanged.
            waitingPeds.remove(ped);
        }
        // The user hook runs after the bookkeeping, so inside onCancel the pedestrian is already
        // out of waitingPeds or its group's count.
        onCancel(ped);
    }

    private void cancelGroup(Group group) {
        pedWait.assignGroup(group);
        for (Ped member : group) {
            dropEntity(isInGroup.outF, member, removedEntities);
        }
        if (!removedEntities.isEmpty()) {
            for (Entity entity : removedEntities) {
                Ped removed = (Ped) entity;
                removed.removeFromGroup();
                entityCCL.take(removed);
            }
            removedEntities.clear();
        }
    }

    /**
     * Releases the members of the group from the waiting block.
     * The method is called when the last member of the group has arrived to the block.
     *
     * @param group group whose members are released.
     */
    @AnyLogicInternalCodegenAPI
    public void on_GroupReassembler_xjal(Group group) {
        // The count is dropped first, so a later arrival of the same group counts from 1 again.
        reassemblyCounts.remove(group);
        // Every member of the group is freed, including any not yet counted; onPedWaitExit then
        // calls reactivate on each because their group is set.
        for (Ped ped : group) {
            pedWait.free(ped);
        }
    }

    private PedWait<T> createPedWait() {
        return new GroupPedWait(this, getEngine(), this, null);
    }

    private static void setupPedWaitParameters(PedWait wait) {
        wait.waitingLocationMode = wait._waitingLocationMode_DefaultValue_xjal();
        wait.useAttractors = wait._useAttractors_DefaultValue_xjal();
        wait.type = PedWait.G_MANUAL;
        wait.delayStartsWhen = wait._delayStartsWhen_DefaultValue_xjal();
        wait.waitPointReachTolerance = wait._waitPointReachTolerance_DefaultValue_xjal();
    }

    private static void createPedWaitBlock(PedWait wait) {
        wait.create();
    }

    private SelectOutput<T> createIsInGroup() {
        return new GroupSelectOutput(this, getEngine(), this, null);
    }

    private static void setupIsInGroupParameters(SelectOutput output) {
        output.conditionIsProbabilistic = false;
    }

    private static void createIsInGroupBlock(SelectOutput output) {
        output.create();
    }

    private Enter<T> createEntityCCL() {
        return new GroupEnter(this, getEngine(), this, null);
    }

    private static void setupEntityCCLParameters() {
    }

    private static void createEntityCCLBlock(Enter enter) {
        enter.create();
    }

    /**
     * Supplies the area used by GroupPedWait.area; the returned value is read at each call, so a
     * new area set through set_waitingArea affects later arrivals.
     */
    private PedArea pedWaitArea() {
        return waitingArea;
    }

    /**
     * Called by the waiting block for every pedestrian that enters. One whose group is null joins
     * waitingPeds for the next new group. Any other is counted toward the release of the existing
     * Group held in its group.
     */
    private void onPedWaitEnter(T ped) {
        // The user hook runs before the pedestrian is queued or counted, so inside onEnter it is
        // not yet in waitingPeds.
        onEnter(ped);
        // A null group marks a pedestrian that still needs to be assigned to a new group.
        if (ped.group == null) {
            // The next size is drawn only when the first pedestrian enters an empty queue; for
            // example a draw of 3 is kept while the second and third pedestrians arrive.
            if (groupingMode == GROUP_BY_SIZE && waitingPeds.isEmpty()) {
                currentGroupSize = groupSize();
                if (currentGroupSize <= 0) {
                    error(String.format("Invalid group size value: %d", currentGroupSize));
                }
            }
            // Appended at the tail, so formGroup frees the oldest arrivals first.
            waitingPeds.add(ped);
            // By size, the zero-delay timerGroupSize re-checks at once whether enough pedestrians
            // are waiting. By time gap, timerArrivalGap restarts so the gap is measured from this
            // latest arrival. By timeout nothing happens here and the pedestrian waits for
            // timerGroupInterarrival.
            switch (groupingMode) {
                case GROUP_BY_SIZE:
                    timerGroupSize.restart();
                    break;
                case GROUP_BY_TIME_GAP:
                    // This return only leaves the method early; nothing follows the switch in the
                    // ungrouped branch.
                    timerArrivalGap.restart();
                    return;
            }
        } else {
            // reassemble the group when all members of the original group have arrived to the block (instantly)

            Integer count = reassemblyCounts.get(ped.group);
            // The first member of a group seen here counts as 1, each later one adds 1.
            count = count == null ? 1 : count + 1;
            // For a group of size 3 the counts are stored as 1 and 2, and the third arrival
            // reaches 3, so the release event is created instead of storing the count.
            if (count >= ped.group.size()) { // the reassembly is performed as a zero-length delay
                // A zero-delay event is used rather than freeing at once, so the release runs
                // after this enter callback has finished.
                create_GroupReassembler(0, ped.group);
            } else {
                // Stored only while the group is incomplete; the count is removed when the release
                // event fires.
                reassemblyCounts.put(ped.group, count);
            }
        }
    }

    private void onPedWaitExit(T ped) {
        // Ungrouped pedestrians leaving the block are being released by formGroup and join
        // currentGroup.
        if (ped.group == null) {
            // individual pedestrian joining the current group

            currentGroup.add(ped);

            // The first member to join marks the start of a new group: groupCount grows by one and
            // onGroupExitBegin fires once per group.
            if (currentGroup.size() == 1) {
                groupCount++;
                onGroupExitBegin(currentGroup, ped);
            }
            onExit(ped);
            // onGroupExitEnd fires when the group reaches the size recorded in currentGroupSize;
            // for a group of 3 that is on the third exit.
            if (currentGroup.size() == currentGroupSize) {
                onGroupExitEnd(currentGroup, ped);
            }
        } else {
            // A pedestrian that already had a group is not added to currentGroup and triggers none
            // of the group callbacks; it is only reactivated.
            ped.reactivate();
        }
    }

    /**
     * Cancellation inside the waiting block uses the same bookkeeping as a removal through
     * entityCCL.
     */
    private void onPedWaitCancel(T ped) {
        removePedFromQueue(ped);
    }

    /**
     * The select block sends pedestrians for which isInGroup() is true to outT, which is mapped to out and
     * skips waiting. The rest go through outF into pedWait.
     */
    private static boolean isInGroupCondition(Ped ped) {
        return ped.isInGroup();
    }

    /**
     * Keeps waitingPeds and reassemblyCounts in step when a cancelled pedestrian passes through
     * entityCCL.
     */
    private void onEntityCCLEnter(T ped) {
        removePedFromQueue(ped);
    }

    /**
     * Mode changes stop the timers of the other modes and restart the one for the new mode.
     */
    private void onGroupingModeChange() {
        applyGroupingMode();
    }

    /**
     * By size is the default mode.
     */
    @AnyLogicInternalCodegenAPI
    public int _groupingMode_DefaultValue_xjal() {
        return GROUP_BY_SIZE;
    }

    /**
     * No default waiting area; one must be supplied, or onFactStartup reports an error.
     */
    @AnyLogicInternalCodegenAPI
    public PedArea _waitingArea_DefaultValue_xjal() {
        return null;
    }

    private void onWaitingAreaChange() {
    }

    @AnyLogicInternalCodegenAPI
    private static void onWaitingAreaChangeStatic() {
    }

    /**
     * @see #groupingMode
     */
    @AnyLogicInternalCodegenAPI
    private void applyGroupingMode() {
        // Exactly one of the three timers is restarted for each known mode and the other two are
        // reset, so a timer from the previous mode cannot fire a group in the new one. An unknown
        // mode only reports an error and leaves the timers as they were.
        switch (groupingMode) {
            // By time gap the gap timer restarts at once, so pedestrians already queued are
            // released if no one arrives within the gap.
            case GROUP_BY_TIME_GAP:
                timerGroupInterarrival.reset();
                timerArrivalGap.restart();
                timerGroupSize.reset();
                break;
            // By size the zero-delay timer restarts, which checks immediately whether the queue
            // already holds a full group.
            case GROUP_BY_SIZE:
                timerGroupInterarrival.reset();
                timerArrivalGap.reset();
                timerGroupSize.restart();
                break;
            // By timeout the interarrival timer restarts with a fresh interval drawn from
            // groupInterarrivalTime.
            case GROUP_BY_TIMEOUT:
                timerGroupInterarrival.restart();
                timerArrivalGap.reset();
                timerGroupSize.reset();
                break;
            default:
                error("Invalid grouping mode. Supported values: GROUP_BY_SIZE, GROUP_BY_TIMEOUT, GROUP_BY_TIME_GAP");
        }
    }

    /**
     * Swarm is the default formation, so updateCustomFormShape keeps it unless a custom formation
     * is chosen.
     */
    @AnyLogicInternalCodegenAPI
    public GroupFormation _form_DefaultValue_xjal() {
        return GroupFormation.SWARM;
    }

    /**
     * A new formation is passed through updateCustomFormShape so a custom formation gets the
     * current customForm shape.
     */
    private void onFormChange() {
        updateCustomFormShape();
    }

    @AnyLogicInternalCodegenAPI
    private void updateFormationShape() {
        updateCustomFormShape();
    }

    @AnyLogicInternalCodegenAPI
    public ShapePolyLine _customForm_DefaultValue_xjal() {
        return null;
    }

    /**
     * A new shape is pushed into the formation only when form is a CustomFormation.
     */
    private void onCustomFormChange() {
        updateCustomFormShape();
    }

    @AnyLogicInternalCodegenAPI
    private void syncCustomFormShape() {
        updateCustomFormShape();
    }

    /**
     * By default formed groups do not wait for stalled members.
     */
    @AnyLogicInternalCodegenAPI
    public boolean _waitForStalledPed_DefaultValue_xjal() {
        return false;
    }

    private void onWaitForStalledPedChange() {
    }

    @AnyLogicInternalCodegenAPI
    private static void onWaitForStalledPedChangeStatic() {
    }

    /**
     * By default groups are created with solid cancelling enabled.
     */
    @AnyLogicInternalCodegenAPI
    public boolean _solidCancelling_DefaultValue_xjal() {
        return true;
    }

    private void onSolidCancellingChange() {
    }

    @AnyLogicInternalCodegenAPI
    private static void onSolidCancellingChangeStatic() {
    }

    /**
     * By default members of formed groups act individually in services.
     */
    @AnyLogicInternalCodegenAPI
    public PedServices.GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
        return PedServices.GROUP_BEHAVIOR_INDIVIDUAL;
    }

    private void onGroupBehaviorInServicesChange() {
    }

    @AnyLogicInternalCodegenAPI
    private static void onGroupBehaviorInServicesChangeStatic() {
    }

    /**
     * Leaves the parameters unset; setParametersToDefaultValues or setParameter is expected to
     * fill them before use.
     */
    public PedGroupAssemble() {
    }

    /**
     * @param groupingMode       Specifies how the pedestrians will be assembled into groups
     * @param waitingArea        Waiting area
     * @param form               Default shape formation for groups formed in this block
     * @param customForm         Formation shape, described as a polyline
     * @param waitForStalledPed  Whether the formed groups wait for their stalled members
     * @param solidCancelling    Controls how the members of the formed groups are cancelled
     * @param groupBehaviorInServices Pedestrians grouping behavior in services
     */
    public PedGroupAssemble(int groupingMode, PedArea waitingArea, GroupFormation form, ShapePolyLine customForm, boolean waitForStalledPed, boolean solidCancelling, PedServices.GroupBehaviorType groupBehaviorInServices) {
        // Marks the parameters as supplied so the defaults are not applied over the values
        // assigned below.
        markParametersAreSet();

        this.groupingMode = groupingMode;
        this.waitingArea = waitingArea;
        this.form = form;
        this.customForm = customForm;
        this.waitForStalledPed = waitForStalledPed;
        this.solidCancelling = solidCancelling;
        this.groupBehaviorInServices = groupBehaviorInServices;
    }

    /**
     * Each parameter is reset from its own default method, so changing a default means changing
     * that method.
     */
    @Override
    public void setParametersToDefaultValues() {
        // Base parameters are reset first, then the ones declared here.
        super.setParametersToDefaultValues();
        groupingMode = _groupingMode_DefaultValue_xjal();
        waitingArea = _waitingArea_DefaultValue_xjal();
        form = _form_DefaultValue_xjal();
        customForm = _customForm_DefaultValue_xjal();
        waitForStalledPed = _waitForStalledPed_DefaultValue_xjal();
        solidCancelling = _solidCancelling_DefaultValue_xjal();
        groupBehaviorInServices = _groupBehaviorInServices_DefaultValue_xjal();
    }

    /**
     * Matches the parameter by name. With callOnChanged the public setter runs, which skips equal
     * values and runs the change reactions; otherwise the field is assigned directly with no
     * reaction. Unknown names go to the base class.
     */
    @Override
    public boolean setParameter(String fieldName, Object val, boolean callOnChanged) {
        if ("groupingMode".equals(fieldName)) {
            if (callOnChanged) {
                // Any Number is accepted and narrowed with intValue, so 2.0 selects
                // GROUP_BY_TIME_GAP.
                set_groupingMode(((Number) val).intValue());
            } else {
                // Direct assignment skips applyGroupingMode, so the timers keep running as set for
                // the previous mode.
                this.groupingMode = ((Number) val).intValue();
            }
            return true;
        }
        if ("waitingArea".equals(fieldName)) {
            if (callOnChanged) {
                set_waitingArea((PedArea) val);
            } else {
                this.waitingArea = (PedArea) val;
            }
            return true;
        }
        if ("form".equals(fieldName)) {
            if (callOnChanged) {
                set_form((GroupFormation) val);
            } else {
                this.form = (GroupFormation) val;
            }
            return true;
        }
        if ("customForm".equals(fieldName)) {
            if (callOnChanged) {
                set_customForm((ShapePolyLine) val);
            } else {
                this.customForm = (ShapePolyLine) val;
            }
            return true;
        }
        if ("waitForStalledPed".equals(fieldName)) {
            if (callOnChanged) {
                set_waitForStalledPed(((Boolean) val).booleanValue());
            } else {
                // Unboxing a null Boolean here throws a NullPointerException.
                this.waitForStalledPed = (Boolean) val;
            }
            return true;
        }
        if ("solidCancelling".equals(fieldName)) {
            if (callOnChanged) {
                set_solidCancelling(((Boolean) val).booleanValue());
            } else {
                this.solidCancelling = (Boolean) val;
            }
            return true;
        }
        if ("groupBehaviorInServices".equals(fieldName)) {
            if (callOnChanged) {
                set_groupBehaviorInServices((PedServices.GroupBehaviorType) val);
            } else {
                this.groupBehaviorInServices = (PedServices.GroupBehaviorType) val;
            }
            return true;
        }
        // Returns false or true as the base class decides for names not handled above.
        return super.setParameter(fieldName, val, callOnChanged);
    }

    /**
     * Maps each timer instance to the name reported for it; other timers go to the base class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOf(com.xj.anylogic.engine.EventTimeout timeout) {
        if (timeout == timerGroupInterarrival) {
            return "timerGroupInterarrival";
        }
        if (timeout == timerArrivalGap) {
            return "timerArrivalGap";
        }
        if (timeout == timerGroupSize) {
            return "timerGroupSize";
        }
        return super.getNameOf(timeout);
    }

    /**
     * All three timers report the user mode.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public com.xj.anylogic.engine.EventTimeout.Mode getModeOf(com.xj.anylogic.engine.EventTimeout timeout) {
        if (timeout == timerGroupInterarrival) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (timeout == timerArrivalGap) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        if (timeout == timerGroupSize) {
            return EVENT_TIMEOUT_MODE_USER;
        }
        return super.getModeOf(timeout);
    }

    /**
     * Each timer reports a first occurrence time of 0.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getFirstOccurrenceTime(com.xj.anylogic.engine.EventTimeout timeout) {
        if (timeout == timerGroupInterarrival) {
            return 0.0;
        }
        if (timeout == timerArrivalGap) {
            return 0.0;
        }
        if (timeout == timerGroupSize) {
            return 0.0;
        }
        return super.getFirstOccurrenceTime(timeout);
    }

    /**
     *  Returns an expected number of pedestrians in the group next time collecting.
     *
     * @see #groupingMode groupingMode
     * @return next time group size
     */
    public int groupSize() {
        // Draws the size of the next group, here 2 or 3; onPedWaitEnter and formGroup reject
        // results of 0 or less.
        return uniform_discr(2, 3);
    }

    /**
     *  Returns time required to wait while the next group is formed.
     *
     * @see #groupingMode groupingMode
     *
     * @return time period to wait
     */
    public double groupInterarrivalTime() {
        // Draws the time until the next group by timeout from an exponential distribution with
        // rate 300 per hour; the mean interval is hour()/300, which is 12 when the time unit is
        // the second.
        return exponential(300.0 / hour());
    }

    /**
     *  Returns the period of time after the last arrival, after which
     *  the accumulated pedestrians are released as a group.
     *
     * @see #groupingMode groupingMode
     *
     * @return time gap between the groups passing the block
     */
    public double minimumGapBetweenGroups() {
        // Two seconds of model time, expressed through second() so the result stays correct
        // whatever the model time unit is.
        return 2 * second();
    }

    /**
     * Supplies the delay of each timer on every restart, so a new interval is drawn each time
     * timerGroupInterarrival restarts.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double evaluateTimeoutOf(com.xj.anylogic.engine.EventTimeout timeout) {
        if (timeout == timerGroupInterarrival) {
            return groupInterarrivalTime();
        }
        if (timeout == timerArrivalGap) {
            return minimumGapBetweenGroups();
        }
        // Zero delay makes the by-size check run at the current model time after the event that
        // restarted it.
        if (timeout == timerGroupSize) {
            return 0.0;
        }
        return super.evaluateTimeoutOf(timeout);
    }

    /**
     * Dispatches each timer to its group-forming step. Each branch checks groupingMode, so a timer
     * still running from a previous mode does nothing.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void executeActionOf(com.xj.anylogic.engine.EventTimeout timeout) {
        if (timeout == timerGroupInterarrival) {
            if (groupingMode == GROUP_BY_TIMEOUT) {
                formGroup();
                // Only this timer restarts itself, giving a repeating schedule; with no queued
                // pedestrians formGroup returns and the timer simply runs again.
                timerGroupInterarrival.restart();
            }
        } else if (timeout == timerArrivalGap) {
            // The gap timer is not restarted here; it runs again only when the next pedestrian
            // arrives or the mode is reapplied.
            if (groupingMode == GROUP_BY_TIME_GAP) {
                formGroup();
            }
        } else if (timeout == timerGroupSize) {
            // pedWait.size() may also include pedestrians waiting for reassembly, so formGroup
            // re-checks the queue itself. With size 3, two pedestrians awaiting reassembly and one
            // queued, this test passes but formGroup returns.
            if(groupingMode == GROUP_BY_SIZE && pedWait.size() >= currentGroupSize) {
                formGroup();
            }
        } else {
            super.executeActionOf(timeout);
        }
    }

    /**
     * Builds the event that releases the given group after timeout; construction alone schedules
     * it on this block.
     */
    public GroupReassembler create_GroupReassembler(double timeout, Group group) {
        return new GroupReassembler<>(this, timeout, group);
    }

    /**
     * Timers, then ports, then the embedded blocks are destroyed before the base class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void onDestroy() {
        timerGroupInterarrival.onDestroy();
        timerArrivalGap.onDestroy();
        timerGroupSize.onDestroy();
        in.onDestroy();
        out.onDestroy();
        ccl.onDestroy();
        pedWait.onDestroy();
        isInGroup.onDestroy();
        entityCCL.onDestroy();
        super.onDestroy();
    }

    /**
     * Waiting block, created as a GroupPedWait whose hooks call back into this class.
     */
    public PedWait<T> pedWait;

    /**
     * Select block at the entrance; true goes to out, false to pedWait.
     */
    public SelectOutput<T> isInGroup;

    /**
     * Enter block that sends cancelled pedestrians to ccl.
     */
    public Enter<T> entityCCL;

    /**
     * The embedded blocks are built here only when this class is the top-level class being
     * instantiated.
     */
    public PedGroupAssemble(Engine engine, Agent agent, AgentList<? extends PedGroupAssemble> population) {
        super(engine, agent, population);
        if (isTopLevelClass_xjal(PedGroupAssemble.class)) {
            instantiateBaseStructure_xjal();
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    /**
     * Creates the three embedded blocks, each holding a reference to this block for its callbacks.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // The population argument passed to these constructors is null.
        pedWait = new GroupPedWait(this, getEngine(), this, null);
        isInGroup = new GroupSelectOutput(this, getEngine(), this, null);
        entityCCL = new GroupEnter(this, getEngine(), this, null);
    }

    @AnyLogicInternalCodegenAPI
    private static void initStaticDefaults() {
    }

    /**
     * Limits the nesting depth and allows this block to appear only once in a nesting chain.
     */
    @Override
    final void initContext(CallContext context) {
        // The nesting level is raised on each call; past 60 a nesting-too-deep error is thrown.
        if(++context.level > 60) {
            throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_TOO_DEEP)));
        }
        // context.counts counts how often each block class appears in the chain. A second
        // PedGroupAssemble sets hasError and throws, and its count is never stored.
        Integer old = context.counts.get(PedGroupAssemble.class);
        // A class missing from the counts map counts from 0.
        if(old == null) {
            old = 0;
        }
        old = old + 1;

        // Any second appearance of this class in the same chain sets hasError and throws before
        // the count is stored.
        if(old > 1) {
            hasError = true;
            throw wrapException(new RuntimeException(Messages.get(Messages.TOO_MANY_INSTANCES, 1, PedGroupAssemble.class.getSimpleName())));
        }
        // Records the first and only appearance of this class in the chain.
        context.counts.put(PedGroupAssemble.class, old);
    }

    /**
     * Sets up the block: plain variables first, then the embedded blocks, then the port wiring,
     * and finally initial conditions and the user onCreate hook.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void create() {
        super.create();
        // reassemblyCounts is created here, so it exists before any pedestrian can enter.
        initPlainVariables();
        // create primary blocks
        pedWait.waitingLocationMode = pedWait._waitingLocationMode_DefaultValue_xjal();
        pedWait.useAttractors = pedWait._useAttractors_DefaultValue_xjal();
        pedWait.type = PedWait.G_MANUAL;
        pedWait.delayStartsWhen = pedWait._delayStartsWhen_DefaultValue_xjal();
        pedWait.waitPointReachTolerance = pedWait._waitPointReachTolerance_DefaultValue_xjal();
        // Each embedded block is created after its settings are assigned.
        pedWait.create();
        isInGroup.conditionIsProbabilistic = false;
        isInGroup.create();
        entityCCL.create();
        // store links to outer ports
        in.map((Port) this.isInGroup.in);
        // out is mapped both to the waiting block exit and, below, to the select block's true
        // output, so pedestrians from either path leave through the same outer port.
        out.map((Port) this.pedWait.out);
        // ccl is mapped both to the waiting block's cancel output and, below, to the output of
        // entityCCL.
        ccl.map(this.pedWait.ccl);
        // Pedestrians failing the condition go into the waiting block.
        this.isInGroup.outF.connect(this.pedWait.in);
        out.map((Port) this.isInGroup.outT);
        ccl.map((Port) this.entityCCL.out);
        // Runs after all wiring, so initial conditions see a fully connected block.
        setupInitialConditions_xjal(PedGroupAssemble.class);
        // The user creation hook runs only for the top-level class.
        if(isTopLevelClass_xjal(PedGroupAssemble.class)) {
            onCreate();
        }
    }

    /**
     * Starts the three timers, then the embedded blocks, and only then the user startup hook.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void start() {
        super.start();
        // start semantic events
        timerGroupInterarrival.start();
        timerArrivalGap.start();
        timerGroupSize.start();
        // start primary blocks
        pedWait.start();
        isInGroup.start();
        entityCCL.start();
        // The user startup hook runs only for the top-level class.
        if(isTopLevelClass_xjal(PedGroupAssemble.class)) {
            onStartup();
        }
    }

    /**
     * Lets the engine reset the plain variables without rebuilding the block.
     */
    @AnyLogicInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        initPlainVariables();
    }

    /**
     * Initializes the plain variables of the block.
     */
    @AnyLogicInternalCodegenAPI
    private void initPlainVariables() {
        // Resets group state: no current group, a group count of 0 and an empty reassembly map.
        // waitingPeds is not cleared here.
        currentGroup = null;
        groupCount = 0;
        // A new map drops any counts held from earlier.
        reassemblyCounts = new HashMap<>();
    }

    /**
     * Lists the three embedded blocks after whatever the base class reports.
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> result = super.getEmbeddedObjects();
        // The base class may return null, so a new list is created to add to.
        if (result == null) {
            result = new LinkedList<>();
        }
        result.add(pedWait);
        result.add(isInGroup);
        result.add(entityCCL);
        return result;
    }

    /**
     * Narrows the population type; the cast is unchecked.
     */
    @Override
    public AgentList<? extends PedGroupAssemble> getPopulation() {
        return (AgentList<? extends PedGroupAssemble>) super.getPopulation();
    }

    @Override
    public List<? extends PedGroupAssemble> agentsInRange(double distance) {
        return (List<? extends PedGroupAssemble>) super.agentsInRange(distance);
    }

    /**
     * Restores the default fields, then recreates the transient list, which deserialization leaves
     * null.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // cancel adds to this list, so it must exist before the first cancellation after loading.
        removedEntities = new ArrayList<>();
    }

    @AnyLogicInternalCodegenAPI
    private static short unusedShortFlag = 0;

    /**
     * Equal values return at once, so neither the timers nor onChange are touched.
     */
    public void set_groupingMode(final int groupingMode) {
        if(groupingMode == this.groupingMode) {
            return;
        }
        this.groupingMode = groupingMode;
        // Switches the timers to the new mode before listeners are notified.
        applyGroupingMode();
        onChange();
    }

    /**
     * Only a different reference counts as a change; the new area is used by later arrivals
     * through pedWaitArea.
     */
    public void set_waitingArea(final PedArea waitingArea) {
        if(waitingArea == this.waitingArea) {
            return;
        }
        this.waitingArea = waitingArea;
        onChange();
    }

    /**
     * Equal references return early; otherwise the new formation gets the custom shape if it is
     * custom, or becomes a new custom formation if null.
     */
    public void set_form(final GroupFormation form) {
        if(form == this.form) {
            return;
        }
        this.form = form;
        updateFormationShape();
        onChange();
    }

    /**
     * A new shape is pushed into form only when form is a CustomFormation.
     */
    public void set_customForm(final ShapePolyLine customForm) {
        if(customForm == this.customForm) {
            return;
        }
        this.customForm = customForm;
        syncCustomFormShape();
        onChange();
    }

    /**
     * Affects only groups formed later, because formGroup copies the value at creation.
     */
    public void set_waitForStalledPed(final boolean waitForStalledPed) {
        if(waitForStalledPed == this.waitForStalledPed) {
            return;
        }
        this.waitForStalledPed = waitForStalledPed;
        onChange();
    }

    /**
     * Affects only groups formed later, because formGroup copies the value at creation.
     */
    public void set_solidCancelling(final boolean solidCancelling) {
        if(solidCancelling == this.solidCancelling) {
            return;
        }
        this.solidCancelling = solidCancelling;
        onChange();
    }

    /**
     * Affects only groups formed later, because formGroup reads it when building each group's
     * behavior.
     */
    public void set_groupBehaviorInServices(final PedServices.GroupBehaviorType groupBehaviorInServices) {
        if(groupBehaviorInServices == this.groupBehaviorInServices) {
            return;
        }
        this.groupBehaviorInServices = groupBehaviorInServices;
        onChange();
    }

    @AnyLogicInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    /**
     * Point offsets of the block outline, shape 1, a closed six-point polyline.
     */
    @AnyLogicInternalCodegenAPI
    private static double[] shape1DxPoints() {
        return new double[] {0.0, -8.0, 0.0, 27.0, 34.0, 27.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Font labelFont;

    /**
     * Static fields initialize in textual order, so this assignment sets labelFont before
     * inLabelFont, outLabelFont and ccLabelFont copy it further down; declaring those above this
     * line would leave them null.
     */
    @AnyLogicInternalCodegenAPI
    private static Font sizeLabelFont = labelFont = new Font("SansSerif", Font.PLAIN, 8);

    @AnyLogicInternalCodegenAPI
    private static double[] shape1DyPoints() {
        return new double[] {0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape2DxPoints() {
        return new double[] {0.0, 0.0, 4.0};
    }

    /**
     * Copies labelFont, which is already set because the initializer above runs first.
     */
    @AnyLogicInternalCodegenAPI
    private static Font inLabelFont = labelFont;

    @AnyLogicInternalCodegenAPI
    private static double[] shape2DyPoints() {
        return new double[] {0.0, 4.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape3DxPoints() {
        return new double[] {0.0, 2.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Font outLabelFont = labelFont;

    @AnyLogicInternalCodegenAPI
    private static double[] shape3DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape4DxPoints() {
        return new double[] {0.0, -1.0, -2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Font ccLabelFont = labelFont;

    @AnyLogicInternalCodegenAPI
    private static double[] shape4DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape5DxPoints() {
        return new double[] {0.0, -1.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor9 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape5DyPoints() {
        return new double[] {0.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor10 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape6DxPoints() {
        return new double[] {0.0, -2.0, -3.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor11 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape6DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape7DxPoints() {
        return new double[] {0.0, 1.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor12 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape7DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor13 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape9DxPoints() {
        return new double[] {0.0, 2.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape9DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape10DxPoints() {
        return new double[] {0.0, -1.0, -2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color fillColor14 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape10DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor14 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape11DxPoints() {
        return new double[] {0.0, -1.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor15 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape11DyPoints() {
        return new double[] {0.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape12DxPoints() {
        return new double[] {0.0, -2.0, -3.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor16 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape12DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape13DxPoints() {
        return new double[] {0.0, 1.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor17 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape13DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape15DxPoints() {
        return new double[] {0.0, 2.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor18 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape15DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape16DxPoints() {
        return new double[] {0.0, -1.0, -2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor19 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape16DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape17DxPoints() {
        return new double[] {0.0, -1.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor20 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape17DyPoints() {
        return new double[] {0.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape18DxPoints() {
        return new double[] {0.0, -2.0, -3.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor21 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape18DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape19DxPoints() {
        return new double[] {0.0, 1.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor22 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape19DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape20DxPoints() {
        return new double[] {0.0, 2.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor23 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape20DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape21DxPoints() {
        return new double[] {0.0, -1.0, -2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor24 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape21DyPoints() {
        return new double[] {0.0, 3.0, 6.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape22DxPoints() {
        return new double[] {0.0, -1.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color fillColor30 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape22DyPoints() {
        return new double[] {0.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor30 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape23DxPoints() {
        return new double[] {0.0, -2.0, -3.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color fillColor31 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape23DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape24DxPoints() {
        return new double[] {0.0, 1.0, 2.0};
    }

    @AnyLogicInternalCodegenAPI
    private static Color lineColor31 = new Color(-10985429, true);

    @AnyLogicInternalCodegenAPI
    private static double[] shape24DyPoints() {
        return new double[] {0.0, 2.0, 4.0};
    }

    @AnyLogicInternalCodegenAPI
    private static int shapeIndex1 = 1;

    /**
     * A click on shape 1 reports itself handled; other shapes go to the base class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onShapeClick(int shapeIndex, int primitiveIndex, double posX, double posY) {
        switch (shapeIndex) {
            case 1:
                return true;
            default:
                return super.onShapeClick(shapeIndex, primitiveIndex, posX, posY);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static int shapeIndex2 = 2;

    /**
     * Index 0 is an empty group and index -1 lists shapes 1 to 31.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeIndex) {
        switch (shapeIndex) {
            case 0:
                return emptyShapeGroup;
            case -1:
                return allShapeIndices;
            default:
                return super.getShapeGroupContent(shapeIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static int shapeIndex3 = 3;

    /**
     * Names shapes by index; indices without a case go to the base class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape(int shapeIndex) {
        switch (shapeIndex) {
            case 1:
                return "polyline2";
            case 2:
                return "polyLine32";
            case 3:
                return "polyLine6";
            case 4:
                return "polyLine2";
            case 5:
                return "polyLine3";
            case 6:
                return "polyLine4";
            case 7:
                return "polyLine5";
            case 8:
                return "oval";
            case 9:
                return "polyLine11";
            case 10:
                return "polyLine10";
            case 11:
                return "polyLine9";
            case 12:
                return "polyLine8";
            case 13:
                return "polyLine7";
            case 14:
                return "oval9";
            case 15:
                return "polyLine26";
            case 16:
                return "polyLine25";
            case 17:
                return "polyLine24";
            case 18:
                return "polyLine23";
            case 19:
                return "polyLine22";
            case 20:
                return "polyLine31";
            case 21:
                return "polyLine30";
            case 22:
                return "polyLine29";
            case 23:
                return "polyLine28";
            case 24:
                return "polyLine27";
            case 25:
                return "text1";
            case 26:
                return "text3";
            case 27:
                return "text";
            case 28:
                return "text2";
            case 29:
                return "text4";
            case 30:
                return "oval10";
            case 31:
                return "oval11";
            default:
                return super.getNameOfShape(shapeIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static int shapeIndex4 = 4;

    /**
     * Indices 0 and -1 are groups; the rest are polylines, ovals or texts.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public ShapeType getShapeType(int shapeIndex) {
        switch (shapeIndex) {
            case 0:
                return SHAPE_GROUP;
            case -1:
                return SHAPE_GROUP;
            case 1:
                return SHAPE_POLYLINE;
            case 2:
                return SHAPE_POLYLINE;
            case 3:
                return SHAPE_POLYLINE;
            case 4:
                return SHAPE_POLYLINE;
            case 5:
                return SHAPE_POLYLINE;
            case 6:
                return SHAPE_POLYLINE;
            case 7:
                return SHAPE_POLYLINE;
            case 8:
                return SHAPE_OVAL;
            case 9:
                return SHAPE_POLYLINE;
            case 10:
                return SHAPE_POLYLINE;
            case 11:
                return SHAPE_POLYLINE;
            case 12:
                return SHAPE_POLYLINE;
            case 13:
                return SHAPE_POLYLINE;
            case 14:
                return SHAPE_OVAL;
            case 15:
                return SHAPE_POLYLINE;
            case 16:
                return SHAPE_POLYLINE;
            case 17:
                return SHAPE_POLYLINE;
            case 18:
                return SHAPE_POLYLINE;
            case 19:
                return SHAPE_POLYLINE;
            case 20:
                return SHAPE_POLYLINE;
            case 21:
                return SHAPE_POLYLINE;
            case 22:
                return SHAPE_POLYLINE;
            case 23:
                return SHAPE_POLYLINE;
            case 24:
                return SHAPE_POLYLINE;
            case 25:
                return SHAPE_TEXT;
            case 26:
                return SHAPE_TEXT;
            case 27:
                return SHAPE_TEXT;
            case 28:
                return SHAPE_TEXT;
            case 29:
                return SHAPE_TEXT;
            case 30:
                return SHAPE_OVAL;
            case 31:
                return SHAPE_OVAL;
            default:
                return super.getShapeType(shapeIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static int shapeIndex5 = 5;

    @AnyLogicInternalCodegenAPI
    private static int shapeIndex6 = 6;

    /**
     * Anchor x of each shape in icon coordinates; polyline points in the Dx arrays are offsets
     * from it.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeX(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                return 62.0;
            case 2:
                return 75.0;
            case 3:
                return 88.0;
            case 4:
                return 88.0;
            case 5:
                return 89.0;
            case 6:
                return 89.0;
            case 7:
                return 89.0;
            case 8:
                return 89.0;
            case 9:
                return 83.0;
            case 10:
                return 83.0;
            case 11:
                return 84.0;
            case 12:
                return 84.0;
            case 13:
                return 84.0;
            case 14:
                return 84.0;
            case 15:
                return 70.0;
            case 16:
                return 70.0;
            case 17:
                return 71.0;
            case 18:
                return 71.0;
            case 19:
                return 71.0;
            case 20:
                return 61.0;
            case 21:
                return 61.0;
            case 22:
                return 62.0;
            case 23:
                return 62.0;
            case 24:
                return 62.0;
            case 25:
                return 100.0;
            case 26:
                return 57.0;
            case 27:
                return 50.0;
            case 28:
                return 84.0;
            case 29:
                return 100.0;
            case 30:
                return 62.0;
            case 31:
                return 71.0;
            default:
                return super.getShapeX(shapeIndex, primitiveIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static final int zeroIndex = 0;

    /**
     * Returned for shape group 0, which holds no shapes.
     */
    @AnyLogicInternalCodegenAPI
    private static final int[] emptyShapeGroup = new int[0];

    /**
     * Shapes use indices 1 to 31, below this bound.
     */
    @AnyLogicInternalCodegenAPI
    private static final int shapeIndexMax = 32;

    @AnyLogicInternalCodegenAPI
    private static final int noShapeIndex = -1;

    /**
     * Content of shape group -1: every shape index from 1 to 31.
     */
    @AnyLogicInternalCodegenAPI
    private static final int[] allShapeIndices = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 31};

    /**
     * Anchor y of each shape in icon coordinates.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeY(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                return 40.0;
            case 2:
                return 48.0;
            case 3:
                return 50.0;
            case 4:
                return 50.0;
            case 5:
                return 46.0;
            case 6:
                return 47.0;
            case 7:
                return 47.0;
            case 8:
                return 45.0;
            case 9:
                return 50.0;
            case 10:
                return 50.0;
            case 11:
                return 46.0;
            case 12:
                return 47.0;
            case 13:
                return 47.0;
            case 14:
                return 45.0;
            case 15:
                return 50.0;
            case 16:
                return 50.0;
            case 17:
                return 46.0;
            case 18:
                return 47.0;
            case 19:
                return 47.0;
            case 20:
                return 50.0;
            case 21:
                return 50.0;
            case 22:
                return 46.0;
            case 23:
                return 47.0;
            case 24:
                return 47.0;
            case 25:
                return 55.0;
            case 26:
                return 60.0;
            case 27:
                return 55.0;
            case 28:
                return 60.0;
            case 29:
                return 62.0;
            case 30:
                return 45.0;
            case 31:
                return 45.0;
            default:
                return super.getShapeY(shapeIndex, primitiveIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex7 = 7;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex8 = 8;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex9 = 9;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex10 = 10;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex11 = 11;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex12 = 12;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex13 = 13;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex14 = 14;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex15 = 15;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex16 = 16;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex17 = 17;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex18 = 18;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex19 = 19;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex20 = 20;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex21 = 21;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex22 = 22;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex23 = 23;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex24 = 24;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex25 = 25;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex26 = 26;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex27 = 27;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex28 = 28;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex29 = 29;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex30 = 30;

    @AnyLogicInternalCodegenAPI
    private static final int shapeIndex31 = 31;

    /**
     * Line colors per shape; shape 1 uses the block's own color.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeLineColor(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                // The outline takes the agent color, so it follows changes to that color.
                return getColor();
            case 2:
                return UtilitiesColor.black;
            case 3:
                return UtilitiesColor.red;
            case 4:
                return UtilitiesColor.red;
            case 5:
                return UtilitiesColor.red;
            case 6:
                return UtilitiesColor.red;
            case 7:
                return UtilitiesColor.red;
            case 8:
                return UtilitiesColor.red;
            case 9:
                return lineColor9;
            case 10:
                return lineColor10;
            case 11:
                return lineColor11;
            case 12:
                return lineColor12;
            case 13:
                return lineColor13;
            case 14:
                return lineColor14;
            case 15:
                return lineColor15;
            case 16:
                return lineColor16;
            case 17:
                return lineColor17;
            case 18:
                return lineColor18;
            case 19:
                return lineColor19;
            case 20:
                return lineColor20;
            case 21:
                return lineColor21;
            case 22:
                return lineColor22;
            case 23:
                return lineColor23;
            case 24:
                return lineColor24;
            case 30:
                return lineColor30;
            case 31:
                return lineColor31;
            default:
                return super.getShapeLineColor(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Fill colors per shape; unlisted shapes go to the base class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeFillColor(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                // The outline is filled only while someone is waiting: null with size() 0, yellow
                // green otherwise.
                return size() == 0 ? null : UtilitiesColor.YELLOW_GREEN;
            case 2:
                return fillColor2;
            case 8:
                return UtilitiesColor.red;
            case 14:
                return fillColor14;
            case 25:
                return UtilitiesColor.royalBlue;
            case 26:
                return UtilitiesColor.black;
            case 27:
                return UtilitiesColor.royalBlue;
            case 28:
                return UtilitiesColor.royalBlue;
            case 29:
                return UtilitiesColor.royalBlue;
            case 30:
                return fillColor30;
            case 31:
                return fillColor31;
            default:
                return super.getShapeFillColor(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Every listed shape uses a solid line.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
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
            case 8:
                return LINE_STYLE_SOLID;
            case 9:
                return LINE_STYLE_SOLID;
            case 10:
                return LINE_STYLE_SOLID;
            case 11:
                return LINE_STYLE_SOLID;
            case 12:
                return LINE_STYLE_SOLID;
            case 13:
                return LINE_STYLE_SOLID;
            case 14:
                return LINE_STYLE_SOLID;
            case 15:
                return LINE_STYLE_SOLID;
            case 16:
                return LINE_STYLE_SOLID;
            case 17:
                return LINE_STYLE_SOLID;
            case 18:
                return LINE_STYLE_SOLID;
            case 19:
                return LINE_STYLE_SOLID;
            case 20:
                return LINE_STYLE_SOLID;
            case 21:
                return LINE_STYLE_SOLID;
            case 22:
                return LINE_STYLE_SOLID;
            case 23:
                return LINE_STYLE_SOLID;
            case 24:
                return LINE_STYLE_SOLID;
            case 30:
                return LINE_STYLE_SOLID;
            case 31:
                return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Only the outline width is set here.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineWidth(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                // The outline width follows getLevel().
                return getLevel();
            default:
                return super.getShapeLineWidth(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Shapes 8, 14, 30 and 31 are ovals two units wide.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeWidth(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 8:
                return 2.0;
            case 14:
                return 2.0;
            case 30:
                return 2.0;
            case 31:
                return 2.0;
            default:
                return super.getShapeWidth(shapeIndex, primitiveIndex);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeHeight(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 8:
                return 2.0;
            case 14:
                return 2.0;
            case 30:
                return 2.0;
            case 31:
                return 2.0;
            default:
                return super.getShapeHeight(shapeIndex, primitiveIndex);
        }
    }

    /**
     * The same ovals get radius 1 on x, matching their width of 2.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusX(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 8:
                return 1.0;
            case 14:
                return 1.0;
            case 30:
                return 1.0;
            case 31:
                return 1.0;
            default:
                return super.getShapeRadiusX(shapeIndex, primitiveIndex);
        }
    }

    /**
     * The y radius reuses the x radius, so these ovals are circles of radius 1.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusY(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 8:
                return getShapeRadiusX(shapeIndex, primitiveIndex);
            case 14:
                return getShapeRadiusX(shapeIndex, primitiveIndex);
            case 30:
                return getShapeRadiusX(shapeIndex, primitiveIndex);
            case 31:
                return getShapeRadiusX(shapeIndex, primitiveIndex);
            default:
                return super.getShapeRadiusY(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Point counts must match the length of the Dx and Dy arrays returned for the same shape, for
     * example 6 for shape 1.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public int getShapeNPoints(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                return 6;
            case 2:
                return 3;
            case 3:
                return 3;
            case 4:
                return 3;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 3;
            case 9:
                return 3;
            case 10:
                return 3;
            case 11:
                return 2;
            case 12:
                return 3;
            case 13:
                return 3;
            case 15:
                return 3;
            case 16:
                return 3;
            case 17:
                return 2;
            case 18:
                return 3;
            case 19:
                return 3;
            case 20:
                return 3;
            case 21:
                return 3;
            case 22:
                return 2;
            case 23:
                return 3;
            case 24:
                return 3;
            default:
                return super.getShapeNPoints(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Only shapes 1 and 2 are closed; the other polylines are open.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean isShapeClosed(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 1:
                return true;
            case 2:
                return true;
            default:
                return super.isShapeClosed(shapeIndex, primitiveIndex);
        }
    }

    /**
     * Returns the shared static arrays, not copies.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDx(int shapeIndex, int arrayIndex) {
        switch (shapeIndex) {
            case 1:
                return shape1Dx;
            case 2:
                return shape2Dx;
            case 3:
                return shape3Dx;
            case 4:
                return shape4Dx;
            case 5:
                return shape5Dx;
            case 6:
                return shape6Dx;
            case 7:
                return shape7Dx;
            case 9:
                return shape9Dx;
            case 10:
                return shape10Dx;
            case 11:
                return shape11Dx;
            case 12:
                return shape12Dx;
            case 13:
                return shape13Dx;
            case 15:
                return shape15Dx;
            case 16:
                return shape16Dx;
            case 17:
                return shape17Dx;
            case 18:
                return shape18Dx;
            case 19:
                return shape19Dx;
            case 20:
                return shape20Dx;
            case 21:
                return shape21Dx;
            case 22:
                return shape22Dx;
            case 23:
                return shape23Dx;
            case 24:
                return shape24Dx;
            default:
                return super.getShapePointsDx(shapeIndex, arrayIndex);
        }
    }

    /**
     * Filled by shape1DxPoints during class initialization.
     */
    @AnyLogicInternalCodegenAPI
    private static double[] shape1Dx = shape1DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape1Dy = shape1DyPoints();

    /**
     * Returns the y offsets matching the Dx arrays above.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDy(int shapeIndex, int arrayIndex) {
        switch (shapeIndex) {
            case 1:
                return shape1Dy;
            case 2:
                return shape2Dy;
            case 3:
                return shape3Dy;
            case 4:
                return shape4Dy;
            case 5:
                return shape5Dy;
            case 6:
                return shape6Dy;
            case 7:
                return shape7Dy;
            case 9:
                return shape9Dy;
            case 10:
                return shape10Dy;
            case 11:
                return shape11Dy;
            case 12:
                return shape12Dy;
            case 13:
                return shape13Dy;
            case 15:
                return shape15Dy;
            case 16:
                return shape16Dy;
            case 17:
                return shape17Dy;
            case 18:
                return shape18Dy;
            case 19:
                return shape19Dy;
            case 20:
                return shape20Dy;
            case 21:
                return shape21Dy;
            case 22:
                return shape22Dy;
            case 23:
                return shape23Dy;
            case 24:
                return shape24Dy;
            default:
                return super.getShapePointsDy(shapeIndex, arrayIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape2Dx = shape2DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape2Dy = shape2DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape3Dx = shape3DxPoints();

    /**
     * Text shapes show live counters and are re-evaluated whenever they are drawn.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Object getShapeText(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 25:
                // Total leaving through out, counting both the waiting block exit and the select
                // block bypass, since both are mapped to out.
                return format(pedWait.out.count() + isInGroup.outT.count());
            case 26:
                return format(size());
            case 27:
                return format(isInGroup.in.count());
            case 28:
                // Total cancelled, counting both the waiting block's cancel output and entityCCL.
                return format(pedWait.cclCount() + entityCCL.out.count());
            case 29:
                // The group count shown in angle brackets, for example 4 is shown as <4>.
                return "<" + format(groupCount) + ">";
            default:
                return super.getShapeText(shapeIndex, primitiveIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape3Dy = shape3DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape4Dx = shape4DxPoints();

    /**
     * Each text uses the font shared from labelFont.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Font getShapeFont(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 25:
                return labelFont;
            case 26:
                return sizeLabelFont;
            case 27:
                return inLabelFont;
            case 28:
                return outLabelFont;
            case 29:
                return ccLabelFont;
            default:
                return super.getShapeFont(shapeIndex, primitiveIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape4Dy = shape4DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape5Dx = shape5DxPoints();

    /**
     * The out label is centered, the size label left-aligned and the cancel label right-aligned.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeIndex, int primitiveIndex) {
        switch (shapeIndex) {
            case 25:
                return ALIGNMENT_CENTER;
            case 26:
                return ALIGNMENT_LEFT;
            case 27:
                return ALIGNMENT_CENTER;
            case 28:
                return ALIGNMENT_RIGHT;
            case 29:
                return ALIGNMENT_CENTER;
            default:
                return super.getShapeTextAlignment(shapeIndex, primitiveIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape5Dy = shape5DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape6Dx = shape6DxPoints();

    /**
     * Group 0 has no persistent shape.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public Object getPersistentShape(int shapeIndex) {
        switch (shapeIndex) {
            case 0:
                return null;
            default:
                return super.getPersistentShape(shapeIndex);
        }
    }

    @AnyLogicInternalCodegenAPI
    private static double[] shape6Dy = shape6DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape7Dx = shape7DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape7Dy = shape7DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape9Dx = shape9DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape9Dy = shape9DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape10Dx = shape10DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape10Dy = shape10DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape11Dx = shape11DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape11Dy = shape11DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape12Dx = shape12DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape12Dy = shape12DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape13Dx = shape13DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape13Dy = shape13DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape15Dx = shape15DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape15Dy = shape15DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape16Dx = shape16DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape16Dy = shape16DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape17Dx = shape17DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape17Dy = shape17DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape18Dx = shape18DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape18Dy = shape18DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape19Dx = shape19DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape19Dy = shape19DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape20Dx = shape20DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape20Dy = shape20DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape21Dx = shape21DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape21Dy = shape21DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape22Dx = shape22DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape22Dy = shape22DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape23Dx = shape23DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape23Dy = shape23DyPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape24Dx = shape24DxPoints();

    @AnyLogicInternalCodegenAPI
    private static double[] shape24Dy = shape24DyPoints();

    /**
     * Draws the in, out and ccl ports at their icon positions.
     */
    @AnyLogicInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D graphics, boolean isUnderlay, boolean isOverlay) {
        // Nothing is drawn when both flags are set.
        if (isOverlay && isUnderlay) {
            return;
        }
        drawPort(panel, graphics, 50, 50, -20, 0, null, in);
        drawPort(panel, graphics, 100, 50, 10, 0, null, out);
        drawPort(panel, graphics, 90, 60, 10, 0, null, ccl);
    }

    /**
     * Draws the base elements with the overlay flag set, then the three ports at the same
     * positions as drawPorts.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D graphics, boolean isUnderlay, boolean isOverlay) {
        // The base drawing is called before the early return, so it runs even when both flags are
        // set.
        super.drawModelElements(panel, graphics, isUnderlay, true);
        if (isOverlay && isUnderlay) {
            return;
        }
        drawPort(panel, graphics, 50, 50, -20, 0, null, in);
        drawPort(panel, graphics, 100, 50, 10, 0, null, out);
        drawPort(panel, graphics, 90, 60, 10, 0, null, ccl);
    }

    /**
     * Hit-tests the ports in order in, out, ccl, and inspects the first hit.
     */
    @AnyLogicInternalCodegenAPI
    private boolean inspectPorts(Panel panel, double x, double y, boolean isUnderlay, boolean isOverlay) {
        if (isOverlay && isUnderlay) {
            return false;
        }
        if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "in");
            return true;
        }
        if (modelElementContains(x, y, 100, 50)) {
            panel.addInspect(100, 50, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 90, 60)) {
            panel.addInspect(90, 60, this, "ccl");
            return true;
        }
        return false;
    }

    @AnyLogicInternalCodegenAPI
    private static Color fillColor2 = new Color(-13421773, true);

    /**
     * A click on a port opens its inspection; other clicks go to the base class with the overlay
     * flag set.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int mouseButton, boolean isUnderlay, boolean isOverlay) {
        boolean handled = false;
        // With both flags set no port is tested, and the click passes to the base class.
        if (isOverlay && isUnderlay) {
            handled = false;
        } else if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "in");
            handled = true;
        } else if (modelElementContains(x, y, 100, 50)) {
            panel.addInspect(100, 50, this, "out");
            handled = true;
        } else if (modelElementContains(x, y, 90, 60)) {
            panel.addInspect(90, 60, this, "ccl");
            handled = true;
        }
        if (handled) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, mouseButton, isUnderlay, true);
    }

    /**
     * Maps each port instance to its name; other ports go to the base class.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == this.in) {
            return "in";
        }
        if (port == this.out) {
            return "out";
        }
        if (port == this.ccl) {
            return "ccl";
        }
        return super.getNameOf(port);
    }

    /**
     * Maps each embedded block to its field name.
     */
    @Override
    public String getNameOf(Agent embedded) {
        if (embedded == this.pedWait) {
            return "pedWait";
        }
        if (embedded == this.isInGroup) {
            return "isInGroup";
        }
        if (embedded == this.entityCCL) {
            return "entityCCL";
        }
        return super.getNameOf(embedded);
    }

    /**
     * Adds no population names of its own.
     */
    @Override
    public String getNameOf(AgentList<?> population) {
        return super.getNameOf(population);
    }

}
