// Stand-in for the host engine: statistics over a series of discrete samples (count, mean,
// min, max). update() asks the updater to add the current sample.
package com.xj.anylogic.engine.analysis;

import java.io.Serializable;

public class StatisticsDiscrete implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataUpdater_xjal updater;

    private int count;

    private double sum;

    private double min = Double.POSITIVE_INFINITY;

    private double max = Double.NEGATIVE_INFINITY;

    public StatisticsDiscrete(DataUpdater_xjal updater) {
        this.updater = updater;
    }

    public void add(double value) {
        count++;
        sum += value;
        if (value < min) {
            min = value;
        }
        if (value > max) {
            max = value;
        }
    }

    /**
     * Adds the sample the updater gives.
     */
    public void update() {
        if (updater != null) {
            updater.update(this);
        }
    }

    /**
     * Forgets every sample.
     */
    public void reset() {
        count = 0;
        sum = 0;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
    }

    public void destroyUpdater_xjal() {
        updater = null;
    }

    public int count() {
        return count;
    }

    /**
     * Mean of the samples, 0 when there are none.
     */
    public double mean() {
        return count == 0 ? 0 : sum / count;
    }

    /**
     * Smallest sample, +infinity when there are none.
     */
    public double min() {
        return min;
    }

    /**
     * Largest sample, -infinity when there are none.
     */
    public double max() {
        return max;
    }
}
