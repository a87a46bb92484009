// Stand-in for the host engine: a population of agents kept in an array list.
package com.xj.anylogic.engine;

import java.util.ArrayList;
import java.util.List;

public class AgentArrayList<E extends Agent> extends AgentList<E> {

    private static final long serialVersionUID = 1L;

    private final Agent owner;

    private final List<E> agents = new ArrayList<>();

    public AgentArrayList(Agent owner) {
        this.owner = owner;
    }

    /**
     * Appends an agent to the population.
     */
    public void _add(E agent) {
        agents.add(agent);
    }

    @Override
    public E get(int index) {
        return agents.get(index);
    }

    @Override
    public int size() {
        return agents.size();
    }

    /**
     * Hook for the generated code that sets up the parameters of a new member.
     */
    public void callSetupParameters(E agent, int index) {
    }

    /**
     * Hook for the generated code that creates a new member.
     */
    public void callCreate(E agent, int index) {
    }
}
