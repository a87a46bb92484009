// Stand-in for the host engine: the callback that feeds a statistics object on update().
package com.xj.anylogic.engine.analysis;

import java.io.Serializable;

public abstract class DataUpdater_xjal implements Serializable {

    private static final long serialVersionUID = 1L;

    public DataUpdater_xjal() {
    }

    public abstract void update(StatisticsDiscrete statistics);
}
