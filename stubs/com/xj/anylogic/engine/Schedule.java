// Stand-in for the host engine: values that change at given model times. The value at time t
// is the one of the last change time not after t (the first value before the first change).
package com.xj.anylogic.engine;

import java.io.Serializable;

public class Schedule<V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Agent owner;

    private final double[] times;

    private final V[] values;

    /**
     * owner gives the model time; times in ascending order, one value per time.
     */
    public Schedule(Agent owner, double[] times, V[] values) {
        this.owner = owner;
        this.times = times.clone();
        this.values = values.clone();
    }

    private int currentIndex() {
        double t = owner.time();
        int i = 0;
        while (i + 1 < times.length && times[i + 1] <= t) {
            i++;
        }
        return i;
    }

    /**
     * The value now.
     */
    public V getValue() {
        return values[currentIndex()];
    }

    /**
     * The time the current value began.
     */
    public double getTimeOfValue() {
        return times[currentIndex()];
    }

    /**
     * The time of the next change after now, +infinity if there is none.
     */
    public double getTimeOfNextValue() {
        double t = owner.time();
        for (double time : times) {
            if (time > t) {
                return time;
            }
        }
        return Double.POSITIVE_INFINITY;
    }
}
