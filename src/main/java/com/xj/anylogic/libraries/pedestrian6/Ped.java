package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.libraries.enterprise.Entity;

import java.io.Serializable;

/**
 * A pedestrian is an {@link Entity} which may further belong to a pedestrian group.
 */
public class Ped extends Entity implements Serializable {
    /**
     * Stays -1 until assigned; hashCode returns it, so it must not change while this ped is a hash
     * key.
     */
    int pedId = -1;

    // the pedestrian's configuration
    transient PedConfiguration configuration;
    // the ground the pedestrian is on
    transient PedGround ground;
    transient GridCell area;
    // pedestrian's current location
    double posX, posY, posZ;

    // pedestrian's current velocity
    double velocity;
    // current direction vector
    double dirX, dirY;
    double accelX, accelY;

    // the group this pedestrian belongs to, if any
    Group group = null;
    // false while the pedestrian is deactivated within its group
    boolean active = true;

    double prevX, prevZ;
    double desiredSpeed;

    double diameter;
    Algorithm algorithm;
    transient PedestrianListener model;

    // the target as set with setTarget
    double targetX;
    double targetY;
    double targetHeading;

    private static int MODE_0 = 0, MODE_1 = 1, MODE_2 = 2, MODE_3 = 3, MODE_4 = 4;

    int index = 0;
    // distance to the target at the moment it was set
    double targetDistance = Double.POSITIVE_INFINITY;
    // value of prevZ at the moment the target was set
    double savedPrevZ = 0;
    // cached value of atan2(dirY, dirX), set by getDirectionAngle; NaN if not computed
    double cachedAngle = Double.NaN;

    PedShapeAdapter behavior;

    transient PedArea pedArea;

    private static final long serialVersionUID = 1L;

    /**
     * A deactivated member counts as not in a group.
     */
    final boolean isInGroup() {
        return active && group != null;
    }

    final boolean isFollower() {
        return active && group != null && this != group.leader;
    }

    /**
     * Deactivates every member, leader included; no-op when ungrouped or already inactive.
     */
    final void deactivateGroup() {
        if (group == null || !active)
            return;

        for (Ped f : group.members) f.active = false;
    }

    /**
     * Puts pedestrian back into action, if currently in a group, but deactivated.
     */
    final void reactivate() {
        // Only a deactivated grouped ped is affected.
        if (group == null || active)
            return;

        active = true;

        // The group leader itself is not active
        if (!group.leader.active) {
            // While the leader is still inactive, the reactivated ped leaves the group instead of
            // following it.
            group.remove(this);
        }
    }

    /**
     * Sets the pedestrian position to global x- and y-coordinates. If pedestrian is
     * on a ground, updates the ground and takes the ground's z-coordinate.
     *
     * @param x a global x-coordinate
     * @param y a global y-coordinate
     */
    final void setPosition(double x, double y) {
        // Coordinates are set before locate is called with this ped; without a ground posZ is left
        // as it was.
        posX = x;
        posY = y;

        if (ground != null) {
            ground.locate(this);
            posZ = ground.z;
        }
    }

    /**
     * Sets a pedestrian's target as a global position and remembers the distance to it.
     *
     * @param x      a global x-coordinate
     * @param y      a global y-coordinate
     */
    final void setTarget(double x, double y) {
        targetX = x;
        targetY = y;
        // Straight-line distance from the current position, e.g. from (0,0) to (3,4) it is 5.
        targetDistance = Utilities.getLength(x - posX, y - posY);
        savedPrevZ = prevZ;
    }

    /**
     * Sets a pedestrian's target (a global position and a heading) and notifies the algorithm.
     *
     * @param x  a global x-coordinate
     * @param y  a global y-coordinate
     * @param h  target heading
     */
    final void setTargetAndHeading(double x, double y, double h) {
        // The target is stored before the algorithm is notified, so onStop sees the new target and
        // heading.
        setTarget(x, y);
        targetHeading = h;
        algorithm.onStop(this);
    }

    private void applyAlgorithm() {
        algorithm.onStart(this);
    }

    final String simpleName() {
        return Messages.get("PED_SIMPLENAME", pedId);
    }

    @Override
    public String toString() {
        return Messages.get("PED_TOSTRING",
                        simpleName(),
                        model,
                        (group != null) ? Messages.get("PED_TOSTRING_GROUP") + group : "");
    }

    public int getId() {
        return pedId;
    }

    /**
     * Returns the group the pedestrian belongs to, or {@code null} if he is not part of any group.
     */
    public Group getGroup() {
        return group;
    }

    final void removeFromGroup() {
        // Skipped while the group is disassembling so removal does not re-enter group.remove.
        if (group == null || group.disassembling) return;

        group.remove(this);
    }

    @Override
    public void checkDisposal(Agent agent) {
        // A ped still on a ground at disposal is reported as an error through that ground.
        super.checkDisposal(agent);
        if (ground != null)
            ground.error(Messages.get("PED_E_ELSINKUSAGE"));
    }

    /**
     * Returns ground this pedestrian is on, if any, or {@code null} otherwise.
     */
    public PedGround getGround() {
        return ground;
    }

    /**
     * Retrieves the global pedestrian x-coordinate.
     */
    public double getX() {
        return posX;
    }

    /**
     * Retrieves the global pedestrian y-coordinate.
     */
    public double getY() {
        return posY;
    }

    /**
     * Retrieves the pedestrian's z-coordinate.
     */
    public double getZ() {
        return posZ;
    }

    /**
     * Retrieves the x-coordinate converted to animation units by the pedestrian configuration.
     */
    public double getXAnim() {
        // Animation-unit getters throw when no configuration is set.
        if (configuration == null) throw new RuntimeException(Messages.get("PED_E_NOPEDCONF", simpleName()));
        return configuration.toScreenLength(posX);
    }

    /**
     * Retrieves the y-coordinate converted to animation units by the pedestrian configuration.
     */
    public double getYAnim() {
        if (configuration == null) throw new RuntimeException(Messages.get("PED_E_NOPEDCONF", simpleName()));
        return configuration.toScreenLength(posY);
    }

    /**
     * Retrieves the z-coordinate converted to animation units by the pedestrian configuration.
     */
    public double getZAnim() {
        if (configuration == null) throw new RuntimeException(Messages.get("PED_E_NOPEDCONF", simpleName()));
        return configuration.toScreenLength(posZ);
    }

    // z-coordinate at the given point: from the current area, else from the ground
    final double getZAt(double x, double y) {
        // The current area takes priority over the ground; with neither, z is 0.
        if (pedArea != null) return pedArea.zAt(x, y);
        if (ground != null) return ground.z;
        return 0.0;
    }

    /**
     * Enables or disables rotation of the pedestrian during movement.
     */
    @Override
    public void enableRotation(boolean enable) {
        super.enableRotation(enable);
    }

    /**
     * Returns an angle, in radians, which signifies direction of pedestrian movement relative to
     * (1,0) vector.
     */
    final double getDirectionAngle() {
        // Computed once; cachedAngle must be reset to NaN whenever dirX or dirY change, or a stale
        // angle is returned.
        if (Double.isNaN(cachedAngle)) {
            cachedAngle = Math.atan2(dirY, dirX);
        }

        return cachedAngle;
    }

    /**
     * Returns pedestrian's current velocity.
     */
    public double getVelocity() {
        return velocity;
    }

    /**
     * Returns pedestrian's diameter.
     */
    public double getDiameter() {
        return diameter;
    }

    public double getDesiredSpeed() {
        return desiredSpeed;
    }

    public void setDesiredSpeed(double desiredSpeed) {
        this.desiredSpeed = desiredSpeed;
    }

    /**
     * Identity equality with id hashing stays consistent: equal objects are the same ped and share
     * one id.
     */
    @Override public int hashCode() { return pedId; }
    @Override public boolean equals(Object obj) { return this == obj; }
}
