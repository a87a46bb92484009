// Stand-in for the host engine: a one-shot event created at run time; it runs execute() once,
// delay after its creation.
package com.xj.anylogic.engine;

import java.io.Serializable;

public abstract class DynamicEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Agent owner;

    private transient Engine.EventEntry entry;

    public DynamicEvent(Agent owner, double delay) {
        this.owner = owner;
        owner.addEvent(this);
        entry = owner.getEngine().schedule(owner.time() + delay, this::fire);
    }

    /**
     * Subclasses run their action here after calling super.execute().
     */
    public void execute() {
    }

    public Agent getAgent() {
        return owner;
    }

    void cancel() {
        if (entry != null) {
            owner.getEngine().cancel(entry);
            entry = null;
        }
        owner.removeEvent(this);
    }

    private void fire() {
        entry = null;
        owner.removeEvent(this);
        execute();
    }
}
