package com.xj.anylogic.libraries.pedestrian6;

import static net.bytebuddy.matcher.ElementMatchers.named;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.Engine;
import java.util.ArrayList;
import java.util.List;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;
import testmodel.TestRoot;

/**
 * Test helper that does the host's part of a model: it builds blocks under one root, drives their
 * create(), connects ports, starts them and runs the engine.
 * <p>
 * The edition check in AgentBase.onCreate refuses on the stand-in engine, and stays in force: tests
 * begin behind it. onCreate is the last call of each block's create(), embedded blocks included, so
 * while this helper drives a create() it takes each refusal where onCreate throws it, records the
 * refused block, and lets the create() go on, as the engine would have done past a passing check.
 * Outside {@link #create} the refusal propagates as usual.
 */
public final class Host {

    /** Blocks whose onCreate refused while this helper drove a create(). */
    public static final List<Object> refused = new ArrayList<>();

    /** True while this helper drives a create(). */
    public static boolean driving;

    static {
        ByteBuddyAgent.install();
        new ByteBuddy().redefine(AgentBase.class)
                .visit(Advice.to(TakeRefusal.class).on(named("onCreate")))
                .make()
                .load(AgentBase.class.getClassLoader(), ClassReloadingStrategy.fromInstalledAgent());
    }

    /** Inlined at the exit of AgentBase.onCreate. */
    public static final class TakeRefusal {
        @Advice.OnMethodExit(onThrowable = RuntimeException.class)
        static void exit(@Advice.This Object agent,
                @Advice.Thrown(readOnly = false, typing = net.bytebuddy.implementation.bytecode.assign.Assigner.Typing.DYNAMIC) Throwable thrown) {
            if (thrown != null && Host.driving) {
                Host.refused.add(agent);
                thrown = null;
            }
        }
    }

    public final Engine engine = new Engine();
    public final TestRoot root = new TestRoot(engine);
    private final List<Agent> blocks = new ArrayList<>();

    /**
     * Drives the block's create(), after the block's parameters are set. Fails if the edition check
     * did not refuse the block.
     */
    public <A extends Agent> A create(A block) {
        int before = refused.size();
        driving = true;
        try {
            block.create();
        } finally {
            driving = false;
        }
        if (!refused.subList(before, refused.size()).contains(block)) {
            throw new AssertionError("the edition check did not refuse " + block);
        }
        blocks.add(block);
        return block;
    }

    /**
     * Starts every created block, the configuration last: its startup starts the grounds, ties and
     * other blocks that were registered under the root.
     */
    public void start() {
        for (Agent block : blocks) {
            if (!(block instanceof PedConfiguration)) {
                block.start();
            }
        }
        for (Agent block : blocks) {
            if (block instanceof PedConfiguration) {
                block.start();
            }
        }
    }

    /** Runs model time up to t seconds. */
    public void runUntil(double t) {
        engine.runUntil(t);
    }
}
