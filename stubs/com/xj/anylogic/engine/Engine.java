// Stand-in for the host engine: the model clock, the discrete event queue and the random
// number generator. Time unit: seconds.
package com.xj.anylogic.engine;

import java.util.PriorityQueue;
import java.util.Random;

public class Engine {

    /**
     * One scheduled action. Entries are ordered by time, then by the order they were scheduled
     * in, so events at the same time run first in, first out.
     */
    static final class EventEntry implements Comparable<EventEntry> {
        final double time;
        final long order;
        final Runnable action;
        boolean cancelled;

        EventEntry(double time, long order, Runnable action) {
            this.time = time;
            this.order = order;
            this.action = action;
        }

        @Override
        public int compareTo(EventEntry other) {
            int c = Double.compare(time, other.time);
            return c != 0 ? c : Long.compare(order, other.order);
        }
    }

    private final PriorityQueue<EventEntry> queue = new PriorityQueue<>();

    private final double startTime;

    private double time;

    private long nextOrder;

    /**
     * Order of the condition actions: below every ordinary order, so they run before the other
     * events of their time, first in, first out among themselves.
     */
    private long nextConditionOrder = Long.MIN_VALUE;

    private boolean finished;

    private final Random random;

    /**
     * Engine starting at time 0 with random seed 1.
     */
    public Engine() {
        this(1L);
    }

    /**
     * Engine starting at time 0 whose random numbers come from the given seed.
     */
    public Engine(long seed) {
        this.startTime = 0;
        this.time = startTime;
        this.random = new Random(seed);
    }

    public double time() {
        return time;
    }

    public double getStartTime() {
        return startTime;
    }

    /**
     * Runs events in time order until the queue is empty or finishSimulation() is called.
     */
    public void run() {
        runUntil(Double.POSITIVE_INFINITY);
    }

    /**
     * Runs every event scheduled at or before t, then, unless the simulation was finished,
     * moves the clock to t.
     */
    public void runUntil(double t) {
        while (!finished) {
            EventEntry next = queue.peek();
            if (next == null || next.time > t) {
                break;
            }
            queue.poll();
            if (next.cancelled) {
                continue;
            }
            time = next.time;
            next.action.run();
        }
        if (!finished && t != Double.POSITIVE_INFINITY && t > time) {
            time = t;
        }
    }

    /**
     * Stops the run after the current event; later events never run.
     */
    public void finishSimulation() {
        finished = true;
    }

    /**
     * Schedules action at absolute time t (not earlier than now).
     */
    EventEntry schedule(double t, Runnable action) {
        EventEntry entry = new EventEntry(Math.max(t, time), nextOrder++, action);
        queue.add(entry);
        return entry;
    }

    /**
     * Schedules the action of a condition that has become true, now: it runs as soon as the
     * current event is over, before the other events of this time, as a consequence of the change
     * that made the condition true.
     */
    EventEntry scheduleCondition(Runnable action) {
        EventEntry entry = new EventEntry(time, nextConditionOrder++, action);
        queue.add(entry);
        return entry;
    }

    void cancel(EventEntry entry) {
        if (entry != null && !entry.cancelled) {
            entry.cancelled = true;
            queue.remove(entry);
        }
    }

    Random random() {
        return random;
    }
}
