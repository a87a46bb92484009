package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.presentation.ShapeCurve;
import com.xj.anylogic.engine.presentation.ShapePolyLine;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A formation type of group members: CHAIN, FRONT, SWARM or a custom one.
 */
public abstract class GroupFormation implements Serializable {
    /**
     * "Chain" formation places group members sequentially one after another,
     * the order as in the members collection.
     */
    public static final GroupFormation CHAIN = new ChainFormation();

    /**
     * "Front" formation places group members side by side, with the leader in the middle and
     * other members alternating between both sides, starting from the 2nd member in the collection.
     */
    public static final GroupFormation FRONT = new FrontFormation();

    /**
     * "Swarm" formation places every group member at the same zero offset.
     */
    public static final GroupFormation SWARM = new SwarmFormation();

    /**
    * Custom group formation places group members at the points of a polyline shape,
    * in the order of the members collection.
    */
    public static final class CustomFormation extends GroupFormation {
        /**
         * Starts empty, so adding a member before setShape fails the capacity check instead of
         * indexing past the array.
         */
        private PedPosition[] points = EMPTY;

        private static final PedPosition[] EMPTY = {};

        /**
        * Sets custom formation shape.
        *
        * @param configuration a pedestrian configuration to use for units conversions
        * @param shape a polyline shape whose points define the member positions
        */
        public final void setShape(PedConfiguration configuration, ShapePolyLine shape) {
            // A null shape also fails the instanceof test and gets the same exception; curve
            // shapes are rejected even though they pass as polylines.
            if (!(shape instanceof ShapePolyLine) || (Object) shape instanceof ShapeCurve)
                throw new IllegalArgumentException(Messages.get("GROUP_FORMATION_ERROR_INVALID_SHAPE"));

            // Replaces any earlier points, so one point per shape vertex; the label then names the
            // shape.
            points = new PedPosition[shape.getNPoints()];
            label = Messages.get("GROUP_FORMATION_CUSTOM_", shape.getName());

            for (int i = 0; i < shape.getNPoints(); i++) {
                // Vertex offsets are converted from animation units into the configuration's
                // units.
                points[i] = new PedPosition(
                    configuration.toModelLength(shape.getPointDx(i)),
                    configuration.toModelLength(shape.getPointDy(i))
                );
            }
        }

        /**
         * The new member takes the point indexed by how many members already have positions, e.g.
         * 3 placed members means it gets points[3] and 4 points are required.
         */
        @Override final void placePed(Group group, Ped ped) {
            int size = group.offsets.size();
            ensureCapacity(size + 1);
            group.offsets.put(ped, points[size]);
        }

        /**
         * Capacity is checked before any position is written, so too many members leaves the
         * positions map untouched.
         */
        @Override final void layoutAll(Group group) {
            ensureCapacity(group.members.size());

            for (int i = 0; i < group.members.size(); i++) {
                group.offsets.put(group.members.get(i), points[i]);
            }
        }

        /**
         * Never grows the array; more members than shape points is an error.
         */
        private void ensureCapacity(int size) {
            if (points.length < size)
                throw new RuntimeException(Messages.get("GROUP_FORMATION_ERROR_TOO_MANY_PEDS"));
        }

        /**
         * Earlier members keep their points; each member from index position on takes the point of
         * its current index.
         */
        @Override final void reflowFrom(Group group, Ped ped, int position) {
            group.offsets.remove(ped);

            for (int i = position; i < group.members.size(); i++) {
                group.offsets.put(group.members.get(i), points[i]);
            }
        }

        private static final long serialVersionUID = 1;

        /**
         * Used until setShape gives the shape's name.
         */
        private String label = Messages.get("GROUP_FORMATION_CUSTOM");

        @Override public final String toString() { return label; }
    }

    /**
     * Package-private, so formations can only be subclassed in this package.
     */
    GroupFormation() {}

    abstract void placePed(Group group, Ped ped);

    abstract void layoutAll(Group group);

    abstract void reflowFrom(Group group, Ped ped, int position);

    @Override public abstract String toString();

    private static final class SwarmFormation extends GroupFormation {
        private static final long serialVersionUID = 1;
        private static final PedPosition ORIGIN = new PedPosition(0, 0);

        /**
         * Every member shares the same ORIGIN instance.
         */
        @Override final void placePed(Group group, Ped ped) { group.offsets.put(ped, ORIGIN); }
        @Override final void reflowFrom(Group group, Ped ped, int position) { group.offsets.remove(ped); }

        @Override final void layoutAll(Group group) {
            for (Ped ped : group.members) placePed(group, ped);
        }

        @Override public final String toString() {
            return Messages.get("GROUP_FORMATION_SWARM");
        }

        /**
         * Resolves to the shared constant so identity comparisons with SWARM still hold after
         * deserialization.
         */
        protected final Object readResolve() throws ObjectStreamException {
            return SWARM;
        }
    }

    private static final class ChainFormation extends GroupFormation {
        private static final long serialVersionUID = 1;

        /**
         * Each member ahead of ped moves x back by its diameter plus a 0.2 gap, ped by half its
         * own. Leader 0.5 and ped 0.4 second: 0.25 - 0.7 - 0.2 = -0.65. Members after ped are
         * subtracted too, so this matches layoutAll only when ped is last.
         */
        @Override final void placePed(Group group, Ped ped) {
            double x = group.leader.diameter / 2;

            for (int i = 0; i < group.members.size(); i++) {
                Ped m = group.members.get(i);
                x -= m == ped ? m.diameter / 2 : m.diameter + 0.2;
            }

            group.offsets.put(ped, new PedPosition(x, 0));
        }

        @Override final void layoutAll(Group group) {
            // Returns before group.leader is read.
            if (group.members.isEmpty()) return;

            double x = group.leader.diameter / 2;

            for (int i = 0; i < group.members.size(); i++) {
                Ped m = group.members.get(i);

                // Each member's centre sits half its diameter behind the running edge; the first
                // member lands at 0 when it is the leader.
                group.offsets.put(m, new PedPosition(x - m.diameter / 2, 0));
                x -= m.diameter + 0.2;
            }
        }

        @Override final void reflowFrom(Group group, Ped ped, int position) {
            // The departed ped's old point is removed and kept as the reflow start.
            PedPosition reflowOrigin = group.offsets.remove(ped);

            // Offsets are measured from the leader's size, so a new head needs a full relayout.
            if (ped == group.leader) {
                // Ped that left was leader, rearrange from head
                layoutAll(group);
            }
            else {
                // Ped that left was not leader, rearrange from its original position
                double x = reflowOrigin.x + ped.diameter / 2;

                for (int i = position; i < group.members.size(); i++) {
                    Ped m = group.members.get(i);

                    group.offsets.put(m, new PedPosition(x - m.diameter / 2, 0));
                    x -= m.diameter + 0.2;
                }
            }
        }

        @Override public final String toString() {
            return Messages.get("GROUP_FORMATION_CHAIN");
        }

        protected final Object readResolve() throws ObjectStreamException {
            return CHAIN;
        }
    }

    private static final class FrontFormation extends GroupFormation {
        private static final long serialVersionUID = 1;

        /**
         * Sides alternate by index, so one new member needs a full relayout.
         */
        @Override final void placePed(Group group, Ped ped) { layoutAll(group); }

        @Override final void layoutAll(Group group) {
            if (group.members.isEmpty()) return;

            // Both sides start half the leader's diameter plus a 0.2 gap from centre.
            double left = 0.2 + group.leader.diameter / 2, right = left;

            group.offsets.put(group.members.get(0), new PedPosition(0, 0));

            for (int i = 1; i < group.members.size(); i++) {
                Ped p = group.members.get(i);
                double r = p.diameter;

                // Odd indices go left (negative y), even right. Leader 0.5, member 1 diameter 0.4:
                // y = -(0.45 + 0.2) = -0.65, and left becomes 1.05.
                if ((i % 2) == 1) {
                    // Left
                    group.offsets.put(p, new PedPosition(0, -(left + r / 2)));
                    left += r + 0.2;
                }
                else {
                    // Right
                    group.offsets.put(p, new PedPosition(0, right + r / 2));
                    right += r + 0.2;
                }
            }
        }

        @Override final void reflowFrom(Group group, Ped ped, int position) {
            group.offsets.remove(ped);
            layoutAll(group);
        }

        @Override public final String toString() {
            return Messages.get("GROUP_FORMATION_FRONT");
        }

        protected final Object readResolve() throws ObjectStreamException {
            return FRONT;
        }
    }
}
