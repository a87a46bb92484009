// Stand-in for the host engine: a function given by a table of (argument, value) pairs, taken
// as a step function: the value of the last argument not after x (the first value before the
// first argument).
package com.xj.anylogic.engine;

import java.io.Serializable;

public class TableFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double[] arguments;

    private final double[] values;

    /**
     * arguments in ascending order, one value per argument.
     */
    public TableFunction(double[] arguments, double[] values) {
        this.arguments = arguments.clone();
        this.values = values.clone();
    }

    public double get(double x) {
        int i = 0;
        while (i + 1 < arguments.length && arguments[i + 1] <= x) {
            i++;
        }
        return values[i];
    }

    public double[] getArguments() {
        return arguments.clone();
    }

    /**
     * The first argument after x, +infinity if there is none.
     */
    public double getNextArgument(double x) {
        for (double a : arguments) {
            if (a > x) {
                return a;
            }
        }
        return Double.POSITIVE_INFINITY;
    }
}
