/*
 * Removes pedestrians from the simulation at the end of a flowchart. A pedestrian that becomes
 * ready on the in port is offered at once to the out port, whose getEntity pulls it from in,
 * detaches it through removePed, counts it and returns it downstream. removePed calls the onExit
 * callback first, so subclasses see the pedestrian while it is still attached to its ground and
 * configuration. Ports are registered in onFactStartup and destroyed and unregistered in
 * onDestroy. The remaining members describe a fixed set of shapes by id, laid out around y = 150
 * between x = 300 and x = 340, and handle drawing, clicking and inspecting the two ports.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;

/**
 * The pedestrian Exit element.<p>
 * Every pedestrian that arrives at it is removed from the simulation.
 */
public class PedExit<T extends Ped> extends AgentBase
{
	@AnyLogicInternalCodegenAPI
	private static short reservedValue = 0;

	/**
	 * The input port of the Exit.
	 */
	public InPort in = new InPort(this){
		// Readiness is forwarded straight to out, so the element never holds a pedestrian itself;
		// whatever waits on in is offered downstream immediately.
		@Override
        protected final void entityIsReady(){
			out.entityIsReady();
		}
	};
	
	/**
	 * The output port of the Exit.
	 */
	public OutPort out = new OutPort(this){
		// Each pull takes one entity from in and detaches it before returning it, so the receiver
		// gets a pedestrian whose ground and algorithm are already null.
		@Override protected final Entity getEntity(){
			// The cast throws ClassCastException if the port carries an entity that is not a Ped;
			// the cast to T at removePed is unchecked.
			Ped entity = (Ped)in.getEntity();
			if(entity != null){
				removePed((T)entity);
				// The counter goes up once per pedestrian actually returned, never on an empty
				// pull.
				count++;
				// ready is re-read from in after the removal, so it stays true while more
				// pedestrians are queued and the downstream side can keep pulling.
				ready = in.isEntityReady();
				return entity;
			}
			// An empty in port clears ready and yields null, with no removal and no count change.
			ready = false;
			return null;
		}
	};
	
    /**
      *  Sets default values for agent parameters 
       */ 
    @Override
    public void setParametersToDefaultValues(){
    	super.setParametersToDefaultValues();
    }
	
    /**
	 * A callback method invoked before a pedestrian is disposed at the Exit.
	 * The pedestrian is still alive and available for inspection and modification 
	 * at this time.
	 * The framework implementation of the method does nothing.
     * @param exiting the pedestrian that is about to exit at the Exit
	 */
	public void onExit(T exiting){
	}
	
	/**
	 * Order matters: onExit runs first while the pedestrian is still in its group, on its ground
	 * and in the configuration; the ground is removed from and only then nulled, because removePed
	 * on the ground needs the reference. The pedestrian must have a non-null ground here, or the
	 * call at the ground throws NullPointerException.
	 */
	final void removePed(T exiting){
		onExit(exiting);
		// Group membership is optional, so removal from a group happens only when one is set.
		if(exiting.group != null){
			exiting.group.remove(exiting);
		}
		exiting.ground.removePed(exiting);
		exiting.ground = null;
		configuration.removePed(exiting);
		exiting.algorithm = null;
		// Clearing the selection keeps the configuration from pointing at a pedestrian that has
		// left the simulation.
		if(configuration.selectedPed == exiting){
			configuration.deselect();
		}
	}
	
	@Override
    void onFactStartup(){
		// Paired with the unregister calls in onDestroy.
		in.register();
		out.register();
	}
	
	@Override
    public int size(){
		// Always zero, since pedestrians pass through within a single pull and none stay inside.
		return 0;
	}
	
	/*
	 * Describes agent
	 */ 
	@Override
	public String toString(){
		// The description reports out.count(), the number of pedestrians passed on.
		return Messages.get("EXIT_TOSTRING", getFullName(), out.count());
	}
	
	//********************************************************************************************************************************//
	//*********************************************Components**for**presentation********************************************************//
	//********************************************************************************************************************************//
	

	/**
	 * True if there is a public presentation defined for agent type. False in other case. 
	 * 
	 * @return Boolean true or false
	 */
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}
	
	/**
	 * Style 0 is Font.PLAIN, giving an 8-point sans-serif font for the counter label.
	 */
	@AnyLogicInternalCodegenAPI
	static private Font labelFont = new Font("SansSerif", 0, 8);

	/**
	 * Five points, (0,0) (0,20) (20,20) (30,10) (20,0): a closed body 30 wide and 20 tall whose
	 * right side comes to a point at (30,10).
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2Dx = {0.0, 0.0, 20.0, 30.0, 20.0};

	@AnyLogicInternalCodegenAPI
	private static double[] polyline2Dy = {0.0, 20.0, 20.0, 10.0, 0.0};

	/**
	 * Three points, (0,0) (0,4) (3,2): a small closed triangle 3 wide and 4 tall pointing right;
	 * placed at y = 148 its tip lands on y = 150.
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] polylineDx = {0.0, 0.0, 3.0};

	@AnyLogicInternalCodegenAPI
	private static double[] polylineDy = {0.0, 4.0, 2.0};

	@AnyLogicInternalCodegenAPI
	private static double[] polyline1Dx = {0.0, 0.0, 3.0};

	@AnyLogicInternalCodegenAPI
	private static double[] polyline1Dy = {0.0, 4.0, 2.0};

	
	/**
	 * These methods return new arrays with the same values as the static fields, so a caller can
	 * change the result without touching the shared arrays.
	 */
	static private @AnyLogicInternalCodegenAPI double[] polyline2Dx(){
		return new double[]{0.0, 0.0, 20.0, 30.0, 20.0};
	}
	
	static private @AnyLogicInternalCodegenAPI double[] polyline2Dy(){
		return new double[]{0.0, 20.0, 20.0, 10.0, 0.0};
	}
	
	static private @AnyLogicInternalCodegenAPI double[] polylineDx(){
		return new double[]{0.0, 0.0, 3.0};
	}
	
	static private @AnyLogicInternalCodegenAPI double[] polylineDy(){
		return new double[]{0.0, 4.0, 2.0};
	}
	
	static private @AnyLogicInternalCodegenAPI double[] polyline1Dx(){
		return new double[]{0.0, 0.0, 3.0};
	}
	
	static private @AnyLogicInternalCodegenAPI double[] polyline1Dy(){
		return new double[]{0.0, 4.0, 2.0};
	}
	

	@Override @AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int subIndex, double x, double y){
		// A click on the click area is consumed by returning true; every other id goes to the
		// superclass.
		switch(shapeId){
			case clickAreaId:
				return true;
			default:
				return super.onShapeClick(shapeId, subIndex, x, y);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId){
		switch(shapeId){
			// The allShapes group holds ids 1 to 9, while the root group is empty.
			case allShapesGroupId:
				return allShapeIds;
			case rootShapeGroupId:
				return emptyShapeGroup;
			default:
				return super.getShapeGroupContent(shapeId);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public String getNameOfShape(int shapeId){
		switch(shapeId){
			// Maps each shape id to its name; the click area is named "clickSensitiveArea" rather
			// than after its constant.
			case polyline2Id:
				return "polyline2";
			case line1Id:
				return "line1";
			case polylineId:
				return "polyline";
			case oval1Id:
				return "oval1";
			case polyline1Id:
				return "polyline1";
			case lineId:
				return "line";
			case ovalId:
				return "oval";
			case textId:
				return "text";
			case clickAreaId:
				return "clickSensitiveArea";
			default:
				return super.getNameOfShape(shapeId);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeId){
		switch(shapeId){
			case allShapesGroupId:
				return SHAPE_GROUP;
			case rootShapeGroupId:
				return SHAPE_GROUP;
			case polyline2Id:
				return SHAPE_POLYLINE;
			case line1Id:
				return SHAPE_LINE;
			case polylineId:
				return SHAPE_POLYLINE;
			case oval1Id:
				return SHAPE_OVAL;
			case polyline1Id:
				return SHAPE_POLYLINE;
			case lineId:
				return SHAPE_LINE;
			case ovalId:
				return SHAPE_OVAL;
			case textId:
				return SHAPE_TEXT;
			case clickAreaId:
				return SHAPE_ROUNDED_RECTANGLE;
			default:
				return super.getShapeType(shapeId);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeX(int shapeId, int subIndex){
		// Absolute x positions. The body spans 300 to 330, line runs from 300 to 315 (dx 15),
		// line1 from 325 to 340, and the circles at 315 and 325 sit at the inner ends of the two
		// lines, so the strokes meet the ports at 300 and 340.
		switch(shapeId){
			case polyline2Id:
				return 300.0D;
			case line1Id:
				return 325.0D;
			case polylineId:
				return 308.0D;
			case oval1Id:
				return 325.0D;
			case polyline1Id:
				return 332.0D;
			case lineId:
				return 300.0D;
			case ovalId:
				return 315.0D;
			case textId:
				return 300.0D;
			case clickAreaId:
				return 305.0D;
			default:
				return super.getShapeX(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeY(int shapeId, int subIndex){
		// Everything except the body, triangles, label and click area lies on the center line y =
		// 150; the body and click area start at 140 and span 20 to 160, and the label sits below
		// the line at 155.
		switch(shapeId){
			case polyline2Id:
				return 140.0D;
			case line1Id:
				return 150.0D;
			case polylineId:
				return 148.0D;
			case oval1Id:
				return 150.0D;
			case polyline1Id:
				return 148.0D;
			case lineId:
				return 150.0D;
			case ovalId:
				return 150.0D;
			case textId:
				return 155.0D;
			case clickAreaId:
				return 140.0D;
			default:
				return super.getShapeY(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				// The outline is red only while hasError is set; otherwise the body has no outline.
				if(hasError){
					return UtilitiesColor.red;
				}else{
					return null;
				}
			case line1Id:
				return UtilitiesColor.black;
			case polylineId:
				return UtilitiesColor.black;
			case oval1Id:
				// The circles and the click area have no outline, only a fill or nothing.
				return null;
			case polyline1Id:
				return UtilitiesColor.black;
			case lineId:
				return UtilitiesColor.black;
			case ovalId:
				return null;
			case clickAreaId:
				return null;
			default:
				return super.getShapeLineColor(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				return UtilitiesColor.yellowGreen;
			case polylineId:
				return UtilitiesColor.black;
			case oval1Id:
				return UtilitiesColor.royalBlue;
			case polyline1Id:
				return UtilitiesColor.black;
			case ovalId:
				return UtilitiesColor.darkOliveGreen;
			case textId:
				return UtilitiesColor.royalBlue;
			default:
				return super.getShapeFillColor(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				return LINE_STYLE_SOLID;
			case line1Id:
				return LINE_STYLE_SOLID;
			case polylineId:
				return LINE_STYLE_SOLID;
			case oval1Id:
				return LINE_STYLE_SOLID;
			case polyline1Id:
				return LINE_STYLE_SOLID;
			case lineId:
				return LINE_STYLE_SOLID;
			case ovalId:
				return LINE_STYLE_SOLID;
			case clickAreaId:
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				// The body outline width comes from getLevel(), so the thickness of the red error
				// outline follows that value.
				return getLevel();
			case polylineId:
				return 2.0D;
			case polyline1Id:
				return 2.0D;
			default:
				return super.getShapeLineWidth(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int subIndex){
		switch(shapeId){
			// Both lines are horizontal segments 15 long (dx 15, dy 0).
			case line1Id:
				return 15.0D;
			case lineId:
				return 15.0D;
			default:
				return super.getShapeLineDx(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int subIndex){
		switch(shapeId){
			case line1Id:
				return 0.0D;
			case lineId:
				return 0.0D;
			default:
				return super.getShapeLineDy(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeWidth(int shapeId, int subIndex){
		switch(shapeId){
			case oval1Id:
				return 6.0D;
			case ovalId:
				return 6.0D;
			case clickAreaId:
				return 30.0D;
			default:
				return super.getShapeWidth(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeHeight(int shapeId, int subIndex){
		switch(shapeId){
			case oval1Id:
				return 6.0D;
			case ovalId:
				return 6.0D;
			case clickAreaId:
				return 20.0D;
			default:
				return super.getShapeHeight(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int subIndex){
		switch(shapeId){
			case oval1Id:
				return 3.0D;
			case ovalId:
				return 3.0D;
			case clickAreaId:
				return 5.0D;
			default:
				return super.getShapeRadiusX(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int subIndex){
		switch(shapeId){
			case oval1Id:
				// Vertical radius is taken from the horizontal one, so both ovals stay circles of
				// radius 3, matching their width and height of 6.
				return getShapeRadiusX(shapeId, subIndex);
			case ovalId:
				return getShapeRadiusX(shapeId, subIndex);
			case clickAreaId:
				return 5.0D;
			default:
				return super.getShapeRadiusY(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				// Point counts must match the array lengths returned by getShapePointsDx and
				// getShapePointsDy: 5 for the body and 3 for each triangle.
				return 5;
			case polylineId:
				return 3;
			case polyline1Id:
				return 3;
			default:
				return super.getShapeNPoints(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				return true;
			case polylineId:
				return true;
			case polyline1Id:
				return true;
			default:
				return super.isShapeClosed(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				// Returns the shared static arrays themselves, not copies.
				return polyline2Dx;
			case polylineId:
				return polylineDx;
			case polyline1Id:
				return polyline1Dx;
			default:
				return super.getShapePointsDx(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int subIndex){
		switch(shapeId){
			case polyline2Id:
				return polyline2Dy;
			case polylineId:
				return polylineDy;
			case polyline1Id:
				return polyline1Dy;
			default:
				return super.getShapePointsDy(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public Object getShapeText(int shapeId, int subIndex){
		switch(shapeId){
			case textId:
				// The label shows how many pedestrians have entered through in.
				return format(in.count());
			default:
				return super.getShapeText(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public Font getShapeFont(int shapeId, int subIndex){
		switch(shapeId){
			case textId:
				return labelFont;
			default:
				return super.getShapeFont(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int subIndex){
		switch(shapeId){
			case textId:
				return ALIGNMENT_CENTER;
			default:
				return super.getShapeTextAlignment(shapeId, subIndex);
		}
	}

	@Override @AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeId){
		switch(shapeId){
			case rootShapeGroupId:
				// The root group has no persistent shape object.
				return null;
			default:
				return super.getPersistentShape(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean isDesignTime, boolean motionBlur){
		// Ports are skipped only when motionBlur and isDesignTime are both true; in every other
		// case in is drawn at (300,150) and out at (340,150).
		if(motionBlur && isDesignTime){
			return;
		}
		drawPort(panel, g, 300, 150, -10, 20, null, in);
		drawPort(panel, g, 340, 150, 10, 0, null, out);
	}

	@Override @AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean isDesignTime, boolean motionBlur){
		// The superclass is always called with motionBlur set to true, whatever the caller passed,
		// and the ports are then drawn exactly as drawPorts would.
		super.drawModelElements(panel, g, isDesignTime, true);
		if(motionBlur && isDesignTime){
			return;
		}
		drawPort(panel, g, 300, 150, -10, 20, null, in);
		drawPort(panel, g, 340, 150, 10, 0, null, out);
	}

	@AnyLogicInternalCodegenAPI
	private boolean inspectAt(Panel panel, double x, double y, boolean isDesignTime, boolean motionBlur){
		if(motionBlur && isDesignTime){
			return false;
		}
		// The in port at (300,150) is tested first, so when a point falls within both ports only
		// in is inspected.
		if(modelElementContains(x, y, 300.0D, 150.0D)){
			panel.addInspect(300.0D, 150.0D, this, "in");
			return true;
		}else if(modelElementContains(x, y, 340.0D, 150.0D)){
			panel.addInspect(340.0D, 150.0D, this, "out");
			return true;
		}
		return false;
	}

	@Override @AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean isDesignTime, boolean motionBlur){
		// A port hit adds an inspection and ends handling; otherwise the click goes to the
		// superclass with motionBlur forced to true. The port test is skipped only when motionBlur
		// and isDesignTime are both true.
		boolean ports_clicked = false;
		if(!motionBlur || !isDesignTime){
			if(modelElementContains(x, y, 300.0D, 150.0D)){
				panel.addInspect(300.0D, 150.0D, this, "in");
				ports_clicked = true;
			}else if(modelElementContains(x, y, 340.0D, 150.0D)){
				panel.addInspect(340.0D, 150.0D, this, "out");
				ports_clicked = true;
			}
		}
		if(ports_clicked){
			return true;
		}
		return super.onClickModelAt(panel, x, y, clicks, isDesignTime, true);
	}

	@Override @AnyLogicInternalCodegenAPI
	public String getNameOf(Port<?, ?> port){
		// Ports are matched by identity, not by equals.
		if(port == in){
			return "in";
		}else if(port == out){
			return "out";
		}
		return super.getNameOf(port);
	}

/**
 * Direct call to constructor. Should be used for model agent programming.
 * 
 * @param engine Simulation engine
 * @param owner Owner agent. Could be null.
 * @param population Population of agents.
 */
	public PedExit(Engine engine, Agent owner, AgentList<? extends PedExit> population){
		super(engine, owner, population);
		// Base structure is built here only when isTopLevelClass_xjal reports PedExit for this
		// instance.
		if(isTopLevelClass_xjal(PedExit.class)){
			instantiateBaseStructure_xjal();
		}
	}

/**
 * Handles events for agent structure after owner agent changed.
 */
	@Override @AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
	}

/**
 * Inits agent structure.
 */
	@Override @AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		// *** Call super method. Init parent classes. ***
		super.instantiateBaseStructure_xjal();
	}

	@AnyLogicInternalCodegenAPI
	private static void initDefaults(){
	}

/**
 * No-argument constructor.
 */
	public PedExit(){
	}

/**
 * Creates agent.
 */
	@Override @AnyLogicInternalCodegenAPI
	public void create(){
		super.create();
		// Initial conditions are set up before onCreate, and onCreate runs only when PedExit is
		// reported as the top-level class.
		setupInitialConditions_xjal(PedExit.class);
		if(isTopLevelClass_xjal(PedExit.class)){
			onCreate();
		}
	}
	
	
	/**
	 * Starts agent.
	 */
	@Override @AnyLogicInternalCodegenAPI
	public void start(){
		super.start();
		// onStartup runs after the superclass start and only under the same top-level check as in
		// create.
		if(isTopLevelClass_xjal(PedExit.class)){
			onStartup();
		}
	}

	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal(){
	}

	@AnyLogicInternalCodegenAPI
	private static void initDefaultsExtra(){
	}
/** Returns the <code>PedSink</code> that contains this element or null if this object is not contained in any <code>PedSink</code>.
 *  
 *  @return the PedSink that contains this element or null if this object is not contained in any PedSink.
 */
	public PedSink get_PedSink(){
		Agent owner = getOwner();
		// instanceof is false for a null owner, so an element without an owner also yields null.
		if(owner instanceof PedSink){
			return (PedSink)owner;
		}
		return null;
	}
/** Returns population containing this agent.
 * 
 * @return the population of agents of this type containing this agent
 */
	@Override
	public AgentList<? extends PedExit> getPopulation(){
		return super.getPopulation();
	}

/**
 * Returns the agents within the given radius of this agent.
 * @param radius - radius of zone around self-agent
 * @return the list with type parameters similar to that of the population from which it is called
 */
	@Override
	public List<? extends PedExit> agentsInRange(double radius){
		return super.agentsInRange(radius);
	}

	@Override @AnyLogicInternalCodegenAPI
	public void onDestroy(){
		// Ports are destroyed and unregistered before the superclass teardown, undoing the
		// registration made in onFactStartup.
		in.onDestroy();
		out.onDestroy();
		in.unregister();
		out.unregister();
		super.onDestroy();
	}

/**
 * Identifier for shape root shape group
 */
	private static final int rootShapeGroupId = 0;

/**
 * Identifier for shape group allShapes
 */
	private static final int allShapesGroupId = -1;

/**
 * Identifier for shape polyline2
 */
	private static final int polyline2Id = 1;

/**
 * Identifier for shape line1
 */
	private static final int line1Id = 2;

/**
 * Identifier for shape polyline
 */
	private static final int polylineId = 3;

/**
 * Identifier for shape oval1
 */
	private static final int oval1Id = 4;

/**
 * Identifier for shape polyline1
 */
	private static final int polyline1Id = 5;

/**
 * Identifier for shape line
 */
	private static final int lineId = 6;

/**
 * Identifier for shape oval
 */
	private static final int ovalId = 7;

/**
 * Identifier for shape text
 */
	private static final int textId = 8;

/**
 * Identifier for shape clickSensitiveArea
 */
	private static final int clickAreaId = 9;

/**
 * The maximum shape Id value.
 */
	@AnyLogicInternalCodegenAPI
	private static final int maxShapeId = clickAreaId + 1;

/**
 * An empty array of int.
 */
	@AnyLogicInternalCodegenAPI
	private static final int[] emptyShapeGroup = new int[0];

/**
 * Contains identifiers of all shapes.
 */
	@AnyLogicInternalCodegenAPI
	private static final int[] allShapeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9};

/**
 * Throws once the call depth exceeds 60.
 */
	@Override
	final void initContext(CallContext context){
		// The level is incremented before the comparison and stays incremented even when the call
		// throws: entering at 59 gives 60 and passes, while entering at 60 gives 61 and throws.
		if(++context.level > 60){
			throw wrapException(new RuntimeException(Messages.get(Messages.CALL_DEPTH_EXCEEDED)));
		}
	}

/**
 * Serial version id
 */
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 612640400047864995L;

}
