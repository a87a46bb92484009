/*
 * Keeps a set of peds moving together, with one leader and an offset for each member that a
 * formation fills in. Adding a member sets its back-link, and removing one clears it; the list
 * keeps the leader at index 0, so promoting a new leader swaps entries rather than re-sorting
 * them. computePosition turns a member's offset into world coordinates by rotating it to the
 * leader's heading. When the last member leaves, the group breaks up and every registered listener
 * is told.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Group implements Serializable, Iterable<Ped>{

    protected static class ServiceBehavior implements Serializable{

        private static final long serialVersionUID = 1L;

        protected PedServices.GroupBehaviorType type;

        public PedServices.GroupBehaviorType getType() {
            return type;
        }
    }

    private static final long serialVersionUID = 1L;

    ServiceBehavior behavior;


    final int id;

    boolean leaderReassignable, cancelTogether;

    /**
     * Set while disassemble runs, so removal from a member does not re-enter remove.
     */
    boolean disassembling;

    GroupFormation formation = null;

    Ped leader;

    List<Ped> members;

    /**
     * Holds a null value for a member whenever no formation placed it.
     */
    Map<Ped, PedPosition> offsets = new HashMap<>();

    /**
     * Last known heading of the leader as a unit vector. It is kept across calls, so a stopped
     * leader reuses its previous heading, and it starts unrotated at (1, 0).
     */
    double offsetCos = 1, offsetSin = 0;

    Group(int id, boolean canJoin, boolean canLeave){
        this(id, canJoin, canLeave, 10);
    }

    Group(int id, boolean canJoin, boolean canLeave, int initialCapacity){
        this.id = id;
        this.leaderReassignable = canJoin;
        this.cancelTogether = canLeave;
        this.members = new ArrayList<>(initialCapacity);
    }

    private List<GroupListener> listeners = null;

    final void addListener(GroupListener listener){
        if (listeners==null) {
            listeners = new ArrayList<>(1);
        }
        listeners.add(listener);
    }

    final void removeListener(GroupListener listener){
        if (listeners!=null){
            listeners.remove(listener);
        }
    }

    private void notifyDisassembled(){
        if (listeners!=null && !listeners.isEmpty()){
            if (listeners.size()==1){
                listeners.get(0).groupDisassembled(this);
            } else {
                // With several listeners it loops over a copy, so a listener can unregister itself
                // inside the callback.
                for (GroupListener l: listeners.toArray(new GroupListener[listeners.size()])){
                    l.groupDisassembled(this);
                }
            }
        }
    }

    public void setFormation(GroupFormation formation) {
        if (formation == this.formation){
            return;
        }
        this.formation = formation;
        // A null formation leaves the existing offsets untouched.
        if (formation!=null){
            formation.layoutAll(this);
        }
    }

    final PedPosition computePosition(PedPosition point, Ped ped){
        point.x = leader.posX;
        point.y = leader.posY;
        if (formation!=null){
            PedPosition offset = offsets.get(ped);
            // Example: dir (3, 4) at velocity 5 gives cos 0.6 and sin 0.8, so offset (1, 0) is
            // placed at leader + (0.6, 0.8).
            if (leader.velocity>0){
                offsetCos = leader.dirX/leader.velocity;
                offsetSin = leader.dirY/leader.velocity;
            }
            point.x += offset.x * offsetCos - offset.y * offsetSin;
            point.y += offset.x * offsetSin + offset.y * offsetCos;
        }
        return point;
    }


    public void add(Ped ped) {
        if (ped.group!=null){
            if (ped.group==this){
                // A ped already in this group is a no-op, as long as it still has an offsets
                // entry.
                if (!offsets.containsKey(ped)){
                    throw new IllegalStateException(String.format(
                        "PedGroup is inconsistent (doesn't contain ped %s which references to it). Group: %s",
                        ped.simpleName(), this
                    ));
                }
            } else {
                throw new RuntimeException(String.format(
                    "Cannot add ped (%s) to a group (%s): ped currently belongs to another group (%s)", ped.simpleName(), this, ped.group
                ));
            }
        } else {
            ped.group = this;
            ped.active = true;
            if (members.isEmpty()){
                leader = ped;
            } else {
                // Slows the group for its slowest member, with a 10% margin: a leader at 1.5 and a
                // newcomer at 1.2 gives min(1.5, 1.08) = 1.08.
                leader.desiredSpeed = Math.min(leader.desiredSpeed, ped.desiredSpeed * 0.9);
            }
            members.add(ped);
            if (formation!=null){
                formation.placePed(this, ped);
            } else {
                offsets.put(ped, null);
            }
        }
    }

    public void remove(Ped ped) {
        // Quietly ignores peds that belong to another group or to none.
        if (ped.group != this){
            return;
        }
        // find member
        int idx = members.indexOf(ped);
        if (idx < 0){
            throw new IllegalStateException(String.format(
                "PedGroup is inconsistent (doesn't contain ped %s which references to it). Group: %s", ped.simpleName(), this
            ));
        }
        // remove from list
        members.remove(idx);
        // remove link to group
        ped.group = null;
        if (members.isEmpty()){
            //disband group
            disassemble();
            return;
        }
        // find new leader
        boolean leaderChanged = false;
        // The next member becomes leader; if it is inactive, the first active member is swapped
        // into index 0 instead. With no active member, the inactive one stays leader and
        // leaderChanged stays false.
        if (leader == ped){
            leader = members.get(0);
            if (!leader.active){
                for (int i = 1; i < members.size(); i++) {
                    Ped p = members.get(i);
                    if (p.active) {
                        members.set(i, leader);
                        leader = p;
                        members.set(0, leader);
                        leaderChanged = true;
                        break;
                    }
                }
            }
        }
        // relayout
        if(formation!=null){
            // reflow members
            formation.reflowFrom(this, ped, idx);
            // The formation is laid out again in full only after an active member was swapped in.
            if (leaderChanged){
                formation.layoutAll(this);
            }
        } else {
            offsets.remove(ped);
        }
    }

    public int getId() {
        return id;
    }

    public int size() {
        return members.size();
    }

    public Ped getLeader() {
        return leader;
    }

    public Ped get(int index){
        return members.get(index);
    }

    final void setLeader(Ped l){
        int idx = members.indexOf(l);
        if (idx < 0){
            throw new IllegalStateException("Internal error: group is inconsistent");
        }
        // Assumes the current leader sits at index 0: it swaps into l's old slot, and l takes
        // index 0.
        members.set(idx, leader);
        leader = l;
        members.set(0, leader);
        if (formation != null){
            formation.layoutAll(this);
        }
    }

    public void disassemble() {
        // While this flag is set, the group is being torn down. Listeners are notified only after
        // clearing, so they see an empty group with no leader.
        disassembling = true;
        for (Ped ped: members){
            ped.group = null;
            ped.active = true;
        }
        members.clear();
        offsets.clear();
        leader = null;
        notifyDisassembled();
        disassembling = false;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder((members.size() + 2) * 20);
        for (Ped p: members){
            builder.append(p.simpleName()).append(',');
        }
        // Drops the trailing comma; an empty group stays empty.
        if (builder.length() > 0){
            builder.deleteCharAt(builder.length()-1);
        }
        return Messages.format("GROUP_TOSTRING", id, formation, builder);
    }

    @Override
    public int hashCode() {
        // Since equality is identity, two equal groups always share an id, so hashing by id is
        // consistent.
        return id;
    }

    @Override
    public boolean equals(Object o){
        return this==o;
    }

    /**
     * Iterates the members at the call, so a loop may remove them from the group (as cancelling
     * blocks do) without skipping any.
     */
    @Override
    public Iterator<Ped> iterator() {
        return new ArrayList<>(members).iterator();
    }

    /**
     * Clear "active" flag at every ped in group
     */
    final void clearReservedFlags(){
        // Undone by add and disassemble, which both set active back to true.
        for (Ped p: members){
            p.active = false;
        }
    }

}
