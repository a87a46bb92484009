// Stand-in for the host engine: a timeout event of an agent, fired through the engine's queue.
// Its mode, first occurrence (absolute time), timeout (relative) and action are the owner's
// hooks getModeOf, getFirstOccurrenceTime, evaluateTimeoutOf and executeActionOf.
package com.xj.anylogic.engine;

import java.io.Serializable;

public class EventTimeout implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Mode {
        EVENT_TIMEOUT_MODE_ONCE,
        EVENT_TIMEOUT_MODE_CYCLIC,
        EVENT_TIMEOUT_MODE_USER
    }

    private final Agent owner;

    private Mode mode;

    private transient Engine.EventEntry entry;

    /**
     * Counts start/restart/reset calls, so a cyclic event knows whether its own action
     * rescheduled or reset it.
     */
    private long generation;

    private boolean destroyed;

    public EventTimeout(Agent owner) {
        this.owner = owner;
        owner.addEvent(this);
    }

    /**
     * Starts the event in the mode the owner gives: once or cyclic from the first occurrence
     * time, or not at all in user mode (until restarted).
     */
    public void start() {
        cancelEntry();
        generation++;
        mode = owner.getModeOf(this);
        if (mode == Mode.EVENT_TIMEOUT_MODE_ONCE || mode == Mode.EVENT_TIMEOUT_MODE_CYCLIC) {
            scheduleAt(owner.getFirstOccurrenceTime(this));
        }
    }

    /**
     * Cancels the event and schedules it after the owner's timeout.
     */
    public void restart() {
        restart(owner.evaluateTimeoutOf(this));
    }

    /**
     * Cancels the event and schedules it after dt.
     */
    public void restart(double dt) {
        restartTo(owner.time() + dt);
    }

    /**
     * Cancels the event and schedules it at absolute time t.
     */
    public void restartTo(double t) {
        cancelEntry();
        generation++;
        scheduleAt(t);
    }

    /**
     * Cancels the event.
     */
    public void reset() {
        cancelEntry();
        generation++;
    }

    public boolean isActive() {
        return entry != null;
    }

    /**
     * Cancels the event for good.
     */
    public void onDestroy() {
        reset();
        destroyed = true;
    }

    private void scheduleAt(double t) {
        if (destroyed) {
            return;
        }
        entry = owner.getEngine().schedule(t, this::fire);
    }

    private void cancelEntry() {
        if (entry != null) {
            owner.getEngine().cancel(entry);
            entry = null;
        }
    }

    private void fire() {
        entry = null;
        long firedGeneration = generation;
        owner.executeActionOf(this);
        // A cyclic event goes on after its period, re-evaluated after each firing, unless its
        // action restarted or reset it.
        if (mode == Mode.EVENT_TIMEOUT_MODE_CYCLIC && generation == firedGeneration && entry == null) {
            scheduleAt(owner.time() + owner.evaluateTimeoutOf(this));
        }
    }
}
