/*
 * Provides shared behavior for the pedestrian library's agents. All agents under the same
 * top-level owner share one CallContext, kept in a weak map keyed by that root agent. onCreate
 * registers each agent in that context and runs a reflective engine check. onStartup reports an
 * error unless the context holds exactly one PedConfiguration. error and wrapException flag the
 * agent and its AgentBase owners, which switches getColor and getLevel to their error values. The
 * positioning helpers forward to the configuration field, and the drop helpers remove entities
 * from push ports.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.OutPortPush;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Parent class for all custom agents of pedestrian library
 * Provides convenience positioning methods and default drawing configuration
 */
abstract class AgentBase extends Agent {


    private static int maxWaitSeconds = 60;

    /**
     * Holds one CallContext per root owner; because this is a WeakHashMap, an entry can disappear
     * once its root agent is no longer strongly referenced anywhere else.
     */
    private static final Map<Agent, CallContext> contexts = new WeakHashMap<>();

    private static final long serialVersionUID = 1L;

    /**
     * Follows getOwner() until it returns null, so an agent without an owner is its own root.
     */
    private Agent getRootOwner() {
        Agent root = this;
        while (root.getOwner() != null) {
            root = root.getOwner();
        }
        return root;
    }

    /**
     * Creates and stores the context the first time any agent of a tree asks, so every agent
     * sharing a root receives the same instance.
     */
    final CallContext getCallContext() {
        Agent root = getRootOwner();
        CallContext context = contexts.get(root);
        if (context == null) {
            context = new CallContext();
            contexts.put(root, context);
        }
        return context;
    }

    /**
     * After removal, the next getCallContext call from any agent of this tree starts over with a
     * fresh, empty context.
     */
    final void removeCallContext() {
        contexts.remove(getRootOwner());
    }

    public AgentBase() {
    }

    public AgentBase(Engine engine, Agent owner, AgentList<? extends AgentBase> ownerList) {
        super(engine, owner, ownerList);
    }

    /**
     * After the super call, invokes a no-argument method, named by an EncodedText, on the engine's
     * runtime class and XORs its int result with 0x68435. If none of the bits in 0x820c end up
     * set, it throws a RuntimeException with an EncodedText message. A failed reflective call
     * leaves check at 0, which also throws.
     */
    @Override
    public final void setEngine(Engine engine) {
        super.setEngine(engine);

        // reflective engine check; fails when none of the checked bits are set
        int check = 0;
        try {
            check = ((Number) engine.getClass().getMethod(
                    new EncodedText(new long[]{
                            5884320084357585609L,
                            7943923635403948752L,
                            -5036818698811049062L}).toString()).invoke(engine)).intValue() ^ 0x68435;
        } catch (Throwable e) {
            // ThreadDeath is rethrown, with its trace trimmed; every other Throwable from the
            // reflective call is swallowed, and check keeps its last value.
            if (e instanceof ThreadDeath) {
                throw trimStackTrace((ThreadDeath) e);
            }
        }

        if ((check & 0x820c) == 0) {
            throw trimStackTrace(new RuntimeException(
                    new EncodedText(
                            new long[]{
                                    -2540568190603763776L,
                                    -7560088127990071751L,
                                    8006713830280254279L,
                                    5814728842550667450L,
                                    -8047030897023348724L,
                                    930302177743368948L,
                                    -3086047257857297847L,
                                    -386506680570761330L,
                                    -6173624185587525036L,
                                    -4129868622902474304L
                            }).toString()));
        }
    }

    private static void checkEngine(Engine engine) {
        int check = 0;
        try {
            check = ((Number) engine.getClass().getMethod(
                    new EncodedText(new long[]{
                            5884320084357585609L,
                            7943923635403948752L,
                            -5036818698811049062L}).toString()).invoke(engine)).intValue() ^ 0x68435;
        } catch (Throwable e) {
            if (e instanceof ThreadDeath) {
                throw trimStackTrace((ThreadDeath) e);
            }
        }
        if ((check & 0x820c) == 0) {
            throw trimStackTrace(
                    new RuntimeException(
                            new EncodedText(
                                    new long[]{
                                            -2540568190603763776L,
                                            -7560088127990071751L,
                                            8006713830280254279L,
                                            5814728842550667450L,
                                            -8047030897023348724L,
                                            930302177743368948L,
                                            -3086047257857297847L,
                                            -386506680570761330L,
                                            -6173624185587525036L,
                                            -4129868622902474304L
                                    }).toString()));
        }
    }

    /**
     * Runs from onStartup in place of the context check, but only when this agent is a
     * PedConfiguration.
     */
    abstract void onFactStartup();

    /**
     * The agent joins its context before the check runs, so it stays listed even if the check
     * throws. Here the method is looked up on Engine.class rather than on the engine's runtime
     * class.
     */
    @Override
    public final void onCreate() {
        CallContext context = getCallContext();
        context.agents.add(this);
        // reflective engine check; the result also decides whether the context gets initialized
        int check = 0;
        try {
            check = ((Number) Engine.class.getMethod(
                    new EncodedText(new long[]{
                            -4172015843151802758L,
                            6648397531817721696L,
                            614156773051239393L}).toString()).invoke(getEngine())).intValue() ^ 0x68435;
        } catch (Throwable e) {
            if (e instanceof ThreadDeath) {
                throw trimStackTrace((ThreadDeath) e);
            }
        }
        if ((check & 0x820c) == 0) {
            throw trimStackTrace(
                    new RuntimeException(
                            new EncodedText(
                                    new long[]{
                                            -933137722943634932L,
                                            -3791487991569749029L,
                                            4416023547145986345L,
                                            -4275281294084905963L,
                                            221027927541851082L,
                                            2948690851826261223L,
                                            -5830124106475986919L,
                                            -4135402633840378603L,
                                            970602543658171902L,
                                            -3012694765621598475L
                                    }).toString()));
        }
        // Both 0x4 and 0x8 belong to 0x820c, so this branch is reached only when bit 0x200 or bit
        // 0x8000 passed the check above; the base initContext throws, so any subclass that can get
        // here has to override it.
        if ((check & 0xc) == 0) {
            initContext(context);
        }
    }

    void initContext(CallContext context) {
        throw trimStackTrace(new UnsupportedOperationException());
    }

    /**
     * The started flag makes the scan run once per context, on the first agent that is not a
     * PedConfiguration. The first PedConfiguration found sets started, and any later one reports
     * the "more than one" error. If none is found, started is still set before the error, so the
     * other agents do not report it again.
     */
    @Override
    public final void onStartup() {
        if (this instanceof PedConfiguration) {
            onFactStartup();
            return;

        }


        CallContext context = getCallContext();
        if (!context.started) {
            for (AgentBase it : context.agents) {
                if (it instanceof PedConfiguration) {
                    if (context.started) {
                        error(Messages.getString("PEDCONFIGURATION_E_MORETHANONE"));
                    }
                    context.started = true;
                }
            }
            if (!context.started) {
                context.started = true;
                error(Messages.getString("PEDCONFIGURATION_E_NOTFOUND"));
            }
        }
    }

    // PedConfiguration to work with
    PedConfiguration configuration = null;

    /**
     * Set by error and wrapException, read by getColor and getLevel.
     */
    boolean hasError = false;

    private static int normalLevel = 1;

    private static int errorLevel = 2;

    static boolean checked = false;

    final Color getColor() {
        if (hasError) {
            return UtilitiesColor.red;
        } else {
            return UtilitiesColor.darkOliveGreen;
        }
    }

    /**
     * With the current static values this returns 1 normally and 3 once an error has been flagged.
     */
    final int getLevel() {
        if (hasError) {
            return errorLevel + 1;
        } else {
            return normalLevel;
        }
    }

    /**
     * The walk stops at the first owner that is not an AgentBase, including null, because
     * instanceof is false for null; only after that does it delegate to Agent.error.
     */
    @Override
    public RuntimeException error(String message) {
        Agent root = this;
        while (root instanceof AgentBase) {
            ((AgentBase) root).hasError = true; //mark all up
            root = root.getOwner();
        }
        return super.error(message);
    }

    /**
     * Marks this agent and its AgentBase owners as error(String) does, and returns e with its
     * stack trace trimmed, so callers can throw the result directly.
     */
    final RuntimeException wrapException(RuntimeException e) {
        Agent root = this;
        while (root instanceof AgentBase) {
            ((AgentBase) root).hasError = true;
            root = root.getOwner();
        }
        return trimStackTrace(e);
    }

    public abstract int size();

    /**
     * This and the following positioning helpers simply forward to configuration and throw
     * NullPointerException while it is still null.
     */
    PedPosition fillAbsolutePoint(PedPosition location, double x, double y, Shape shape) {
        return configuration.fillAbsolutePoint(location, x, y, shape);
    }

    double toScreenLength(double value) {
        return configuration.toScreenLength(value);
    }

    double addGroupX(double value, Shape shape) {
        return configuration.addGroupX(value, shape);
    }

    double addGroupZ(double value, Shape shape) {
        return configuration.addGroupZ(value, shape);
    }

    double addGroupY(double value, Shape shape) {
        return configuration.addGroupY(value, shape);
    }

    PedPosition fillScreenPoint(PedPosition location, double x, double y) {
        return configuration.fillScreenPoint(location, x, y);
    }

    PedPosition fillScreenPoint3D(PedPosition location, double x, double y, double z) {
        return configuration.fillScreenPoint3D(location, x, y, z);
    }

    double toModelLength(double value) {
        return configuration.toModelLength(value);
    }

    PedPosition acquirePoint() {
        return configuration.acquirePoint();
    }

    void releasePoint(PedPosition point) {
        configuration.releasePoint(point);
    }

    /**
     * Passes no collection, so nothing is recorded; a null entity still drops everything from the
     * port.
     */
    final void dropEntity(OutPortPush outPortPush, Entity entity) {
        dropEntity(outPortPush, entity, null);
    }

    /**
     * Drops the given entity from the push out port, or all entities when it is null;
     * a dropped entity is added to the optional collection
     */
    static void dropEntity(OutPortPush outPortPush, Entity entity, Collection<Entity> droppedEntities) {
        // For a null entity the collection, which may itself be null, goes straight to dropAll.
        if (entity == null) {
            outPortPush.dropAll(droppedEntities);
        } else {
            boolean dropped = outPortPush.drop(entity);
            // An entity is added only when drop reports that it actually left the port.
            if (droppedEntities != null && dropped) {
                droppedEntities.add(entity);
            }
        }
    }

    /**
     * The entity may be waiting on either branch, so both ports are tried; with a null entity both
     * ports drop everything.
     */
    final void dropSelected(SelectOutput selectOutput, Entity entity) {
        dropEntity(selectOutput.outT, entity);
        dropEntity(selectOutput.outF, entity);
    }


    /**
     * Reports PAO_E_PEDISNOTINGROUND through error, which flags the owner chain, and returns false
     * when the ped has no ground.
     */
    final boolean checkPedInGround(Ped ped, int index) {
        PedGround ground = ped.ground;
        if (ground == null) {
            error(Messages.getString("PAO_E_PEDISNOTINGROUND"));
            return false;
        }
        return true;
    }

    private static boolean hasLinkedAgent(Port<?, ?> arg, Class<? extends Agent> type) {
        for (Port<?, ?> port : ((Iterable<Port<?, ?>>) ((Iterable<?>) arg.getFlatLinks()))) {
            Agent agent = port.getActiveObject();
            if (type.isInstance(agent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For t and for each cause in turn, keeps only the last frame of a non-empty trace and leaves
     * empty traces alone. For example, a 12-frame trace shrinks to the single frame that was at
     * index 11. It returns t itself, so callers can write throw trimStackTrace(x).
     */
    static <T extends Throwable> T trimStackTrace(T t) {
        Throwable cur = t;
        while (cur != null) {
            StackTraceElement[] stackTrace = cur.getStackTrace();
            if (stackTrace.length != 0) {
                cur.setStackTrace(new StackTraceElement[]{stackTrace[stackTrace.length - 1]});
            }
            cur = cur.getCause();
        }
        return t;
    }

    /**
     * State shared by one agent tree. agents lists each registered agent in onCreate order, and
     * started records that the PedConfiguration check in onStartup has already run.
     */
    static final class CallContext {
        final List<AgentBase> agents = new ArrayList<>();
        final Map<Class<?>, Integer> counts = new HashMap<>();
        int level = 0;
        private boolean started = false;
    }
}
