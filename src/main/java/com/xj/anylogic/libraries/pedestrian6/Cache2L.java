package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Type of agents used for the cache.
 * 
 */
public class Cache2L<L,M,N> extends Agent {

	/**
	 * The persistent map used for caching.
	 */
	Map<L,Map<M,N>> cache;

	@AnyLogicInternalCodegenAPI
	private static short shapeCounter = 0;
	@AnyLogicInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
	@AnyLogicInternalCodegenAPI
	private static int rectangleId = 1;
	@AnyLogicInternalCodegenAPI
	private static int rectangle1Id = 2;
	@AnyLogicInternalCodegenAPI
	private static int rectangle2Id = 3;
	@AnyLogicInternalCodegenAPI
	private static int rectangle3Id = 4;
	@AnyLogicInternalCodegenAPI
	private static int ovalId = 5;
	@AnyLogicInternalCodegenAPI
	private static int textId = 6;
	@AnyLogicInternalCodegenAPI
	private static int extraShapeId = 7;
	@AnyLogicInternalCodegenAPI
	private static int[] emptyGroup = new int[0];
	private static int unusedCounter = 0;

	@AnyLogicInternalCodegenAPI
	private static int[] allShapeIds = new int[]
	{
	1,
	2,
	3,
	4,
	5,
	6
	};
	private static int noShapeId = -1;

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2308237444971432336L;

	/**
	 * Returns null both when either key is absent and when null was stored; throws if called
	 * before create() or setupPlainVariables_xjal() has built the map.
	 */
	final N getCached(L key1, M key2)
	{
		Map<M,N> inner = cache.get(key1);
		if (inner != null)
		{
			return inner.get(key2);
		}
		return null;
	}

	/**
	 * Creates the inner map for key1 on first use; an existing value for the same key pair is
	 * replaced.
	 */
	final void putCached(L key1, M key2, N value)
	{
		Map<M,N> inner = cache.get(key1);
		if (inner == null)
		{
			inner = new HashMap<>();
			cache.put(key1, inner);
		}
		inner.put(key2, value);
	}

	/**
	 * Drops all first-level keys with their inner maps; the outer map itself stays in use.
	 */
	final void clearCache()
	{
		cache.clear();
	}

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId)
	{
		// -1 is the group of all six persistent shapes and 0 an empty group; other ids go to the
		// superclass.
		switch(shapeId)
		{
		case -1:
			return allShapeIds;
		case 0:
			return emptyGroup;
		default:
			return super.getShapeGroupContent(shapeId);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeId)
	{
		switch(shapeId)
		{
		case -1:
			return ShapeType.SHAPE_GROUP;
		case 0:
			return ShapeType.SHAPE_GROUP;
		default:
			return super.getShapeType(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	void updateLabel(ShapeText label )
	{
		// Shows the number of first-level keys, not the total of stored values: keys a1 and a2
		// holding 3 and 2 entries display 2.
		label.setText( cache.size() );
	}

	@AnyLogicInternalCodegenAPI
	private void createShapes()
	{
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 350.0, 50.0,  0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 20.0, 0.0, 1.0, LINE_STYLE_SOLID);
		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 370.0, 50.0,  0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 18.0, 0.0, 1.0, LINE_STYLE_SOLID);
		rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, 367.0, 53.0,  0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 18.0, 0.0, 1.0, LINE_STYLE_SOLID);
		rectangle3 = new ShapeRectangle(SHAPE_DRAW_2D, true, 364.0, 56.0,  0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 19.0, 0.0, 1.0, LINE_STYLE_SOLID);
		oval = new ShapeOval(SHAPE_DRAW_2D, true, 390.0, 70.0,  0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 5.0, 5.0, 0.0, 1.0, LINE_STYLE_SOLID);
		// SizeLabel overwrites this text with the cache size on every dynamic update.
		label = new SizeLabel(this, SHAPE_DRAW_2D, true, 350.0, 69.0,  0.0, 4.71238898038469, UtilitiesColor.blue, "text", labelFont, ALIGNMENT_LEFT);
	}

	@AnyLogicInternalCodegenAPI
	private static void initStaticShapes()
	{
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeId)
	{
		// Ids 1 to 6 must stay in step with rectangleId through textId and with allShapeIds;
		// adding a shape means changing all three.
		switch(shapeId)
		{
		case 0:
			return null;
		case 1:
			return rectangle;
		case 2:
			return rectangle1;
		case 3:
			return rectangle2;
		case 4:
			return rectangle3;
		case 5:
			return oval;
		case 6:
			return label;
		default: 
			return super.getPersistentShape(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape)
	{
		if (shape == null) { return null; }
		//type: ShapeRectangle
		try{
		// Any exception while matching shapes yields null instead of the superclass's answer.
		String s = checkNameOfShape_xjal(shape,rectangle,"rectangle");
		if (s != null) return s;
		s = checkNameOfShape_xjal(shape,rectangle1,"rectangle1");
		if (s != null) return s;
		s = checkNameOfShape_xjal(shape,rectangle2,"rectangle2");
		if (s != null) return s;
		s = checkNameOfShape_xjal(shape,rectangle3,"rectangle3");
		if (s != null) return s;
		//type: ShapeOval
		s = checkNameOfShape_xjal(shape,oval,"oval");
		if (s != null) return s;
		//type: ShapeText
		s = checkNameOfShape_xjal(shape,label,"text");
		if (s != null) return s;
		} catch(Exception ex) { return null; }
		return super.getNameOfShape_xjal(shape);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean highlight, boolean enabled)
	{
		// Always draws with enabled set to true, whatever the caller passes.
		super.drawModelElements(panel, g, highlight, true);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double xClick_, double yClick_, int button, boolean enabled, boolean visible)
	{
		// Visible is forced to true; enabled is forwarded unchanged.
		return super.onClickModelAt(panel, xClick_, yClick_, button, enabled, true);
	}
	private ShapeRectangle rectangle;
	private ShapeRectangle rectangle1;
	private ShapeRectangle rectangle2;
	private ShapeRectangle rectangle3;
	private ShapeOval oval;
	private ShapeText label;

	/**
	 * Creates a new instance of the agent.
	 * @param owner The Engine this agent belongs to.
	 * @param parent The owner agent.
	 * @param population The AgentList that holds all agents of this type.
	 */
	public Cache2L(Engine owner, Agent parent, AgentList<? extends Cache2L> population) {
		super(owner, parent, population);
		//graphical elements
		createShapes();
		if (isTopLevelClass_xjal(Cache2L.class)) {
			 instantiateBaseStructure_xjal();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/**
	 * Instantiate the structure graph of agents.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@AnyLogicInternalCodegenAPI
	private static void initStaticState() {
	}

	/**
	 * Creates the agent without engine or owner.
	 */
	public Cache2L() {
		// Only shapes are created here; cache stays null until create() or
		// setupPlainVariables_xjal() runs.
		createShapes();
	}

	/**
	 * Creates the cache map, sets up initial conditions and, for the top level class,
	 * runs the user action <code>onCreate</code>.
	 * @see #onCreate()
	 *
	 */
	@AnyLogicInternalCodegenAPI
	@Override
	public void create() {
		super.create();
		// initCache() replaces any existing map, so a repeated create() starts from an empty
		// cache.
		initCache();
		setupInitialConditions_xjal(Cache2L.class);
		if (isTopLevelClass_xjal(Cache2L.class)) {
			onCreate();
		}
	}

	/**
	 * Starts the agent and, for the top level class, runs the user action <code>onStartup</code>.
	 */
	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
        super.start();
		if (isTopLevelClass_xjal(Cache2L.class)) {
			onStartup();
		}
	}

	/**
	 * Initializes the plain variables (the cache map) to initial values.
	 * @see #setupInitialConditions_xjal
	 */
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initCache();
	}

	@AnyLogicInternalCodegenAPI
	private void initCache() {
		cache = new HashMap<L,Map<M,N>>();
	}

	/**
	 * Returns the owner <code>GraphPathLookup</code>, or <code>null</code> if the owner
	 * is not of the correct type.
	 *
	 * @see #get_PedConfiguration()
	 * @see #get_PedGround()
	 */
	public GraphPathLookup get_GraphPathLookup()
	{
		// Null when the owner is absent or of another type; both gateways below then return null
		// too.
		Agent owner = getOwner() ;
		if (owner instanceof GraphPathLookup)
		{
			return (GraphPathLookup) owner ; 
		}
		else
		{
			return null ;
		}
	}

	/**
	 * Upwards gateway method to access PedGround
	 * 
	 * @return the PedGround instance, or null if one does not exist
	 * 
	 * @see #get_PedConfiguration()
	 */
	public PedGround get_PedGround()
	{
		GraphPathLookup owner = get_GraphPathLookup() ;
		if (owner != null)
		{
			PedGround parent = owner.get_PedGround() ;
			if (parent != null)
			{
				return parent ;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Upwards gateway method to access PedConfiguration
	 * 
	 * @return the PedConfiguration instance, or null if one does not exist
	 * 
	 * @see #get_PedGround()
	 */
	public PedConfiguration get_PedConfiguration()
	{
		GraphPathLookup owner = get_GraphPathLookup() ;
		if (owner != null)
		{
			PedConfiguration parent = owner.get_PedConfiguration() ;
			if (parent != null)
			{
				return parent ;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the population this agent belongs to.
	 */
	@Override
	public AgentList<? extends Cache2L> getPopulation() {
		return super.getPopulation();
	}

	/**
	 * Returns the agents of this type within the specified distance from this agent.
	 * @param distance
	 * 		the maximum distance from the caller
	 * @return the list of agents within the distance
	 */
	@Override
	public List<? extends Cache2L> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

}
