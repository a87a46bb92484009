// Stand-in for the host engine: a condition event of an agent. While active, it tests the
// owner's testConditionOf on start()/restart() and on every onChange(); when the test is true it
// deactivates and runs the owner's executeActionOf as a zero-delay event, ahead of the other events
// of that time.
package com.xj.anylogic.engine;

import java.io.Serializable;

public class EventCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Agent owner;

    private boolean active;

    private boolean destroyed;

    private transient Engine.EventEntry entry;

    public EventCondition(Agent owner) {
        this.owner = owner;
        owner.addEvent(this);
    }

    /**
     * Activates the condition and tests it.
     */
    public void start() {
        restart();
    }

    /**
     * Activates the condition again and tests it.
     */
    public void restart() {
        if (destroyed) {
            return;
        }
        active = true;
        onChange();
    }

    /**
     * Tests the condition again if it is active.
     */
    public void onChange() {
        if (!active || destroyed) {
            return;
        }
        if (owner.testConditionOf(this)) {
            active = false;
            entry = owner.getEngine().scheduleCondition(this::fire);
        }
    }

    public void onDestroy() {
        active = false;
        destroyed = true;
        if (entry != null) {
            owner.getEngine().cancel(entry);
            entry = null;
        }
    }

    private void fire() {
        entry = null;
        owner.executeActionOf(this);
    }
}
