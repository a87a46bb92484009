// Stand-in for the host engine: the base of every agent (model element). It keeps the engine,
// the owner and the population, drives the generated-code lifecycle (create, start, onCreate,
// onStartup, onDestroy), hosts the event hooks of EventTimeout/EventCondition, gives model time,
// time units (seconds) and seeded random numbers. Drawing and clicks are no-ops.
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Presentation;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Agent extends Utilities implements Presentable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final EventTimeout.Mode EVENT_TIMEOUT_MODE_ONCE = EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;
    public static final EventTimeout.Mode EVENT_TIMEOUT_MODE_CYCLIC = EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
    public static final EventTimeout.Mode EVENT_TIMEOUT_MODE_USER = EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;

    /**
     * For each agent class, the nearest class from it upward that declares create().
     */
    private static final ClassValue<Class<?>> TOP_LEVEL_CLASS = new ClassValue<Class<?>>() {
        @Override
        protected Class<?> computeValue(Class<?> type) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    c.getDeclaredMethod("create");
                    return c;
                } catch (NoSuchMethodException e) {
                    // not declared here, look in the superclass
                }
            }
            return Agent.class;
        }
    };

    private Engine engine;

    private Agent owner;

    private AgentList<? extends Agent> population;

    /** The agent's EventTimeouts, EventConditions and pending DynamicEvents. */
    private final List<Object> events = new ArrayList<>();

    public Agent() {
    }

    /**
     * Stores engine, owner and population directly; setEngine is not called here.
     */
    public Agent(Engine engine, Agent owner, AgentList<? extends Agent> population) {
        this.engine = engine;
        this.owner = owner;
        this.population = population;
    }

    // ---------------------------------------------------------------- engine, owner, population

    /**
     * Attaches the agent to an engine.
     */
    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    /**
     * The engine of this agent, or of its nearest owner that has one.
     */
    public Engine getEngine() {
        if (engine == null && owner != null) {
            return owner.getEngine();
        }
        return engine;
    }

    public Agent getOwner() {
        return owner;
    }

    public AgentList getPopulation() {
        return population;
    }

    public AgentList getReplicatedList() {
        return population;
    }

    public boolean isReplicated() {
        return population != null;
    }

    /**
     * Agents within the distance; agents of the stand-in live in no space, so none.
     */
    public List agentsInRange(double distance) {
        return new ArrayList<Agent>();
    }

    public List<Object> getEmbeddedObjects() {
        return null;
    }

    // ---------------------------------------------------------------- lifecycle

    public void create() {
    }

    public void start() {
    }

    public void onCreate() {
    }

    public void onStartup() {
    }

    /**
     * Cancels every event of this agent.
     */
    public void onDestroy() {
        for (Object event : new ArrayList<>(events)) {
            if (event instanceof EventTimeout) {
                ((EventTimeout) event).onDestroy();
            } else if (event instanceof EventCondition) {
                ((EventCondition) event).onDestroy();
            } else if (event instanceof DynamicEvent) {
                ((DynamicEvent) event).cancel();
            }
        }
    }

    /**
     * True when c is the nearest class, from this agent's class upward, that declares create():
     * the class whose generated code runs the top-level steps for this agent.
     */
    public boolean isTopLevelClass_xjal(Class<?> c) {
        return TOP_LEVEL_CLASS.get(getClass()) == c;
    }

    public void instantiateBaseStructure_xjal() {
    }

    public void setupInitialConditions_xjal(Class<?> c) {
    }

    public void onOwnerChanged_xjal() {
    }

    public void markParametersAreSet() {
    }

    public void setParametersToDefaultValues() {
    }

    /**
     * Sets a parameter by name; the base agent has none.
     */
    public boolean setParameter(String name, Object value, boolean callOnChange) {
        return false;
    }

    /**
     * Re-tests this agent's active EventConditions.
     */
    public void onChange() {
        for (Object event : new ArrayList<>(events)) {
            if (event instanceof EventCondition) {
                ((EventCondition) event).onChange();
            }
        }
    }

    void addEvent(Object event) {
        events.add(event);
    }

    void removeEvent(Object event) {
        events.remove(event);
    }

    // ---------------------------------------------------------------- event hooks

    public EventTimeout.Mode getModeOf(EventTimeout event) {
        return EVENT_TIMEOUT_MODE_USER;
    }

    public double getFirstOccurrenceTime(EventTimeout event) {
        return time();
    }

    public double evaluateTimeoutOf(EventTimeout event) {
        return Double.POSITIVE_INFINITY;
    }

    public void executeActionOf(EventTimeout event) {
    }

    public boolean testConditionOf(EventCondition condition) {
        return false;
    }

    public void executeActionOf(EventCondition condition) {
    }

    // ---------------------------------------------------------------- time and simulation

    public double time() {
        return getEngine().time();
    }

    public double millisecond() {
        return 0.001;
    }

    public double second() {
        return 1;
    }

    public double minute() {
        return 60;
    }

    public double hour() {
        return 3600;
    }

    /**
     * Stops the run after the current event.
     */
    public void finishSimulation() {
        getEngine().finishSimulation();
    }

    /**
     * Raises an error of this agent: throws a RuntimeException with the message.
     */
    public RuntimeException error(String message) {
        throw new RuntimeException(message);
    }

    public void traceln(Object o) {
        System.out.println(o);
    }

    // ---------------------------------------------------------------- random numbers

    /**
     * Uniform in [0, max).
     */
    public double uniform(double max) {
        return uniform(0, max);
    }

    /**
     * Uniform in [min, max).
     */
    public double uniform(double min, double max) {
        return min + (max - min) * getEngine().random().nextDouble();
    }

    /**
     * Uniform integer in 0..max, both included.
     */
    public int uniform_discr(int max) {
        return uniform_discr(0, max);
    }

    /**
     * Uniform integer in min..max, both included.
     */
    public int uniform_discr(int min, int max) {
        return min + getEngine().random().nextInt(max - min + 1);
    }

    /**
     * Exponential with the given rate (mean 1/rate).
     */
    public double exponential(double rate) {
        return -Math.log(1 - getEngine().random().nextDouble()) / rate;
    }

    /**
     * Triangular on [min, max] with the given mode.
     */
    public double triangular(double min, double max, double mode) {
        double u = getEngine().random().nextDouble();
        double range = max - min;
        if (range <= 0) {
            return min;
        }
        double f = (mode - min) / range;
        if (u < f) {
            return min + Math.sqrt(u * range * (mode - min));
        }
        return max - Math.sqrt((1 - u) * range * (max - mode));
    }

    // ---------------------------------------------------------------- names and text

    public String getName() {
        String name = owner != null ? owner.getNameOf(this) : null;
        return name != null ? name : getClass().getSimpleName();
    }

    public String getFullName() {
        return owner != null ? owner.getFullName() + "." + getName() : getName();
    }

    public String getNameOf(Agent agent) {
        return null;
    }

    public String getNameOf(AgentList<?> population) {
        return null;
    }

    public String getNameOf(EventTimeout event) {
        return null;
    }

    public String getNameOf(EventCondition condition) {
        return null;
    }

    public String getNameOf(Port<?, ?> port) {
        return null;
    }

    public String format(int value) {
        return String.valueOf(value);
    }

    public String format(double value) {
        return String.valueOf(value);
    }

    // ---------------------------------------------------------------- presentation (no-op)

    /**
     * The agent's persistent shape with the given index; a model's agent overrides it.
     */
    public Object getPersistentShape(int shapeIndex) {
        return null;
    }

    public Presentation getPresentation() {
        return new Presentation();
    }

    public boolean isPublicPresentationDefined() {
        return false;
    }

    public int getViewAreas(Map<String, ViewArea> viewAreas) {
        return 0;
    }

    public String checkNameOfShape_xjal(Object shape, Shape candidate, String name) {
        return shape == candidate ? name : null;
    }

    public String getNameOfShape(int shapeIndex) {
        return null;
    }

    public String getNameOfShape_xjal(Object shape) {
        return null;
    }

    public Object getShapeEmbeddedObject(int shapeIndex) {
        return null;
    }

    public int[] getShapeGroupContent(int shapeIndex) {
        return null;
    }

    public ShapeType getShapeType(int shapeIndex) {
        return null;
    }

    public boolean isShapeVisible(int shapeIndex) {
        return true;
    }

    public double getShapeX(int shapeIndex) {
        return 0;
    }

    public double getShapeY(int shapeIndex) {
        return 0;
    }

    public double getShapeX(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeY(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeWidth(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeHeight(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeRadiusX(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeRadiusY(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeLineDx(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeLineDy(int shapeIndex, int index) {
        return 0;
    }

    public double getShapeLineWidth(int shapeIndex, int index) {
        return 0;
    }

    public Color getShapeLineColor(int shapeIndex, int index) {
        return null;
    }

    public Color getShapeFillColor(int shapeIndex, int index) {
        return null;
    }

    public LineStyle getShapeLineStyle(int shapeIndex, int index) {
        return null;
    }

    public Font getShapeFont(int shapeIndex, int index) {
        return null;
    }

    public Object getShapeText(int shapeIndex, int index) {
        return null;
    }

    public TextAlignment getShapeTextAlignment(int shapeIndex, int index) {
        return null;
    }

    public int getShapeNPoints(int shapeIndex, int index) {
        return 0;
    }

    public double[] getShapePointsDx(int shapeIndex, int index) {
        return null;
    }

    public double[] getShapePointsDy(int shapeIndex, int index) {
        return null;
    }

    public boolean isShapeClosed(int shapeIndex, int index) {
        return false;
    }

    public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean uiMode) {
    }

    public void drawConnector(Panel panel, Graphics2D g, int[] xs, int[] ys, boolean uiMode) {
    }

    public void drawEmbeddedObjectModel(Panel panel, Graphics2D g, int x, int y, int textDx, int textDy,
                                        String name, Agent embedded) {
    }

    public void drawFunction(Panel panel, Graphics2D g, int x, int y, int textDx, int textDy, String name) {
    }

    public void drawPlainVariable(Panel panel, Graphics2D g, int x, int y, int textDx, int textDy,
                                  String name, Object value, boolean uiMode) {
    }

    public void drawPort(Panel panel, Graphics2D g, int x, int y, int textDx, int textDy, Boolean input,
                         Port<?, ?> port) {
    }

    public void onShapeGroupDraw(int shapeIndex, int index, Panel panel, Graphics2D g) {
    }

    public boolean modelElementContains(double px, double py, double x, double y) {
        return false;
    }

    public boolean onClickIconAt(double x, double y, boolean publicOnly) {
        return false;
    }

    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly,
                                  boolean uiMode) {
        return false;
    }

    public boolean onShapeClick(int shapeIndex, int index, double clickx, double clicky) {
        return false;
    }
}
