// Stand-in for the host engine: a list of agents (a population).
package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AgentList<E extends Agent> implements Iterable<E>, Serializable {

    private static final long serialVersionUID = 1L;

    public abstract int size();

    public abstract E get(int index);

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(next++);
            }
        };
    }
}
