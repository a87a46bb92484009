/*
 * Moves pedestrians from their current ground onto the ground that destinationGround returns,
 * using four embedded flowchart blocks that create() wires together. A pedestrian entering through
 * in reaches a Hold whose onEnter stores its current position as a screen pixel in pixels. A
 * SelectOutput then requires the pedestrian to be within the go-to tolerance of that pixel, with
 * no pedestrian on the destination ground crowding it. If so, the ground is switched, the pixel
 * dropped and the pedestrian leaves through out. Otherwise it walks to the pixel, waits half a
 * second and is checked again. The remaining members supply names, icon shapes and click handling.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Hold;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPortPush;
import com.xj.anylogic.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The embedded blocks must be built by instantiateBaseStructure_xjal, then configured and wired by
 * create(), and only then started by start().
 */
public class PedChangeGround<T extends Ped> extends AgentBase {

	/**
	 * Gives the ground a pedestrian is moved onto; here it returns null. The result serves twice:
	 * its grid is used for the crowding check, and it becomes the new ped.ground.
	 */
	public PedGround destinationGround(T agent) {
		return null;
	}

	/**
	 * Gives the same interval that GroundWait.delay returns.
	 */
	private double halfSecond() {
		return 0.5 * second();
	}

	// Target pixel on the current ground for each pedestrian waiting to change ground
	HashMap<T, ShapePixel> pixels = new HashMap<T, ShapePixel>();

	@AnyLogicInternalCodegenAPI
	private static short presentationFlags = 0;

	/**
	 * Same test as GroundSelectOutput.checkCanChangeGround. It returns false while the stored
	 * pixel is farther than the go-to tolerance, or while a pedestrian in the destination grid
	 * cell is within 1.25 times the summed radii.
	 */
	private boolean isReadyToChangeGround(T agent) {
		Ped ped = agent;
		PedChangeGround ch = this;
		ShapePixel p = (ShapePixel) ch.pixels.get(ped);
		if (
				getDistance(ped.posX, ped.posY, ch.toModelLength(p.getX()), ch.toModelLength(p.getY()))
				 > 
				ch.pedCmdGoTo.targetReachTolerance(ped)
				)
				return false;
		
		double ped_r = ped.diameter / 2.0;
		 
		
		PedGround ped_gr = ped.getGround();
		PedGround ped_gr_next = ch.destinationGround(ped);
		GridCell ped_gc_next = 
				ped_gr_next.grid.cellAt(ped.posX, ped.posY);
		for (Object other : ped_gc_next.pedestrians) {
			Ped p2 = (Ped) other;
			double p2_r = p2.diameter / 2.0;
			if (getDistance(ped.posX, ped.posY, p2.posX, p2.posY)
				 <= 
				ped_r + p2_r + (ped_r + p2_r) / 4.0)
				return false;
		}

		return true;
	}

	public InPort in = new InPort(this);
	public OutPortPush out = new OutPortPush(this);

	/**
	 * Calls the exit hook before removal and the enter hook after adding, so each hook sees the
	 * pedestrian on the ground it is given. It then removes the pixel entry.
	 */
	private void changeGround(T agent) {
		Ped ped = agent;
		PedChangeGround ch = this;
		ch.onExitGround(ped, ped.ground);
		ped.ground.removePed(ped);
		ped.ground = ch.destinationGround(ped);
		ped.ground.addPed(ped);
		ch.onEnterGround(ped, ped.ground);
		
		Ped ped2  = agent;
		PedChangeGround ch2 = this;
		ch2.pixels.remove(ped2);
		
	}

	/**
	 * Same as GroundHold.registerPed: the model position is converted to screen length and stored
	 * under the pedestrian, replacing any earlier entry.
	 */
	private void addPixelFor(T agent) {
		Ped ped = agent;
		PedChangeGround ch = this;
		ShapePixel p = new ShapePixel();
		p.setX(ch.toScreenLength(ped.posX));
		p.setY(ch.toScreenLength(ped.posY));
		ch.pixels.put(ped, p);
	}

	/**
	 * Returns the stored pixel as a Shape, the form GroundGoTo.destination hands to the walk.
	 */
	private Shape getPedShape(Ped p) {
		Ped ped = p;
		PedChangeGround ch = this;
		return (Shape) ch.pixels.get(ped);
	}

	/**
	 * Matches the tolerance that GroundGoTo.targetReachTolerance returns.
	 */
	private static double reachTolerance() {
		return 0.25;
	}

	/**
	 * Performs the same ground switch as changeGround, but leaves the pedestrian's entry in
	 * pixels.
	 */
	private void moveToDestinationGround(T ped) {
		onExitGround(ped, ped.ground);
		ped.ground.removePed(ped);
		ped.ground = destinationGround(ped);
		ped.ground.addPed(ped);
		onEnterGround(ped, ped.ground);
	}

	/**
	 * Same two-stage check as isReadyToChangeGround. The first failure returns false and skips the
	 * neighbour scan.
	 */
	private boolean canChangeGround(T agent) {
		Ped ped = agent;
		PedChangeGround ch = this;
		ShapePixel p = (ShapePixel) ch.pixels.get(ped);
		if (
				getDistance(ped.posX, ped.posY, ch.toModelLength(p.getX()), ch.toModelLength(p.getY()))
				 > 
				ch.pedCmdGoTo.targetReachTolerance(ped)
				) {
				return false;
		}
		
		double ped_r = ped.diameter / 2.0;
		 
		
		PedGround ped_gr = ped.getGround();
		PedGround ped_gr_next = ch.destinationGround(ped);
		GridCell ped_gc_next = 
				ped_gr_next.grid.cellAt(ped.posX, ped.posY);
		for (Object other : ped_gc_next.pedestrians) {
			Ped p2 = (Ped) other;
			double p2_r = p2.diameter / 2.0;
			if (getDistance(ped.posX, ped.posY, p2.posX, p2.posY)
				 <= 
				ped_r + p2_r + (ped_r + p2_r) / 4.0)
				return false;
		}

		return true;
	}

	/**
	 * Called by the ground switch with the old ground, before the pedestrian is removed from it;
	 * empty here.
	 */
	public void onExitGround(T ped, PedGround ground) {
	}
	
	/**
	 * Called after the pedestrian has been added to its new ground; empty here.
	 */
	public void onEnterGround(T ped, PedGround ground) {
	}

	/**
	 * These stay null until instantiateBaseStructure_xjal fills them with the Ground* subclasses,
	 * which read this object's pixels map through their owner field.
	 */
	public PedCmdWait<T> pedCmdWait;
	public SelectOutput<T> selectOutput;
	public Hold<T> hold;
	public PedCmdGoTo<Ped> pedCmdGoTo;
	
	/**
	 * Each factory passes this object both as the owner read by the subclass and as the owner
	 * agent, with null as the population.
	 */
	private PedCmdWait<T> createWait() {
		return new GroundWait(this, getEngine(), this, null);
	}

	/**
	 * These set*Defaults and create*Block helpers hold the same per-block steps that create()
	 * performs inline.
	 */
	private static void setWaitDefaults(PedCmdWait wait) {
		wait.type = wait._type_DefaultValue_xjal();
	}

	private static void createWaitBlock(PedCmdWait wait) {
		wait.create();
	}
	
	private SelectOutput<T> createSelectOutput() {
		return new GroundSelectOutput(this, getEngine(), this, null);
	}

	private static void setSelectOutputDefaults(SelectOutput output) {
		output.conditionIsProbabilistic = false;
	}

	private static void createSelectOutputBlock(SelectOutput output) {
		output.create();
	}
	
	private Hold<T> createHold() {
		return new GroundHold(this, getEngine(), this, null);
	}

	private static void setHoldDefaults(Hold hold) {
		hold.mode = hold._mode_DefaultValue_xjal();
		hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
		hold.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
	}

	private static void createHoldBlock(Hold hold) {
		hold.create();
	}
	
	private PedCmdGoTo<Ped> createGoTo() {
		return new GroundGoTo(this, getEngine(), this, null);
	}

	private static void setGoToDefaults(PedCmdGoTo<Ped> to) {
		to.ignoreObstacles = to._ignoreObstacles_DefaultValue_xjal();
		to.fallToLineAt = to._fallToLineAt_DefaultValue_xjal();
		to.enableApproachEvent = to._enableApproachEvent_DefaultValue_xjal();
	}

	private static void createGoToBlock(PedCmdGoTo<Ped> to) {
		to.create();
	}

	/**
	 * Same as addPixelFor; unregisterPed removes the entry again.
	 */
	private void registerPed(T agent) {
		Ped ped = agent;
		PedChangeGround ch = this;
		ShapePixel p = new ShapePixel();
		p.setX(ch.toScreenLength(ped.posX));
		p.setY(ch.toScreenLength(ped.posY));
		ch.pixels.put(ped, p);
	}

	private void unregisterPed(T agent) {
		Ped ped = agent;
		PedChangeGround ch = this;
		ch.pixels.remove(ped);
	}

	@AnyLogicInternalCodegenAPI
	private static void noOpStructureHook() { }

	/**
	 * The embedded blocks are instantiated here only when PedChangeGround itself is the top-level
	 * class, so the structure is built once.
	 */
	public PedChangeGround(Engine engine, Agent agent, AgentList<? extends PedChangeGround> list) {
		super(engine, agent, list);
		if (isTopLevelClass_xjal(PedChangeGround.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	/**
	 * Leaves the embedded block fields null.
	 */
	public PedChangeGround() {
		super();
	}

	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	 @Override
	public String getNameOf(Agent element) {
		 if (element == pedCmdWait) {
			 return "pedCmdWait";
		 }
		 if (element == selectOutput) {
			 return "selectOutput";
		 }
		 if (element == hold) {
			 return "hold";
		 }
		 if (element == pedCmdGoTo) {
			 return "pedCmdGoTo";
		 }
		return super.getNameOf(element);
	}
	 
	 @Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}
	 
	 
	 /**
	  * Each block receives its default settings before its own create(). The ports are wired after
	  * all four exist, and initial conditions and onCreate come last.
	  */
	 @SuppressWarnings("unchecked")
	 @AnyLogicInternalCodegenAPI
	 @Override
	public void create() {
		 super.create();
		 
		 pedCmdWait.type = pedCmdWait._type_DefaultValue_xjal();
		 pedCmdWait.create();
		 selectOutput.conditionIsProbabilistic = false;
		 selectOutput.create();
		 hold.mode = hold._mode_DefaultValue_xjal();
		 hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
		 hold.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
		 hold.create();
		 pedCmdGoTo.ignoreObstacles = pedCmdGoTo._ignoreObstacles_DefaultValue_xjal();
		 pedCmdGoTo.fallToLineAt = pedCmdGoTo._fallToLineAt_DefaultValue_xjal();
		 pedCmdGoTo.enableApproachEvent = pedCmdGoTo._enableApproachEvent_DefaultValue_xjal();
		 pedCmdGoTo.create();
		   
		 // The block's in port forwards straight to hold.in, and out is fed by selectOutput.outT,
		 // so a pedestrian can leave only after a successful ground change.
		 in.map((Port)hold.in);
		 out.map((Port)selectOutput.outT);
		 // A pedestrian that fails the check goes into the walk to its pixel.
		 selectOutput.outF.connect((Port)pedCmdGoTo.in);
		 // Both exits of the wait lead back to the check, so the walk, wait and check loop repeats
		 // until the check passes.
		 pedCmdWait.ccl.connect((Port)selectOutput.in);
		 pedCmdWait.out.connect((Port)selectOutput.in);
		 hold.out.connect((Port)selectOutput.in);
		 pedCmdGoTo.out.connect((Port)pedCmdWait.in);
		 // A pedestrian leaving the walk through ccl re-enters the walk.
		 pedCmdGoTo.ccl.connect((Port)pedCmdGoTo.in);

		  
		 setupInitialConditions_xjal(PedChangeGround.class);
		 if (isTopLevelClass_xjal(PedChangeGround.class)) {
			 onCreate();
		 }
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
		super.start();
		
		pedCmdWait.start();
		selectOutput.start();
		hold.start();
		pedCmdGoTo.start();
			
		if (isTopLevelClass_xjal(PedChangeGround.class)) {
			onStartup();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	 public List<Object> getEmbeddedObjects() {
			List<Object> retVal = super.getEmbeddedObjects();
			if (retVal == null) {
				retVal = new LinkedList<Object>();
			} 
			
			retVal.add(pedCmdWait); 
			retVal.add(selectOutput); 
			retVal.add(hold); 
			retVal.add(pedCmdGoTo); 
			return retVal;
		}

	@Override
	public AgentList<? extends PedChangeGround> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedChangeGround> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	/**
	 * These give the point offsets of the three icon polylines; their lengths match
	 * getShapeNPoints (6, 3 and 3).
	 */
	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline2Dx() {
		return new double[] {0,-5,0,14,19,14};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline2Dy() {
		return new double[] {0,8,16,16,8,0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolylineDx() {
		return new double[] {0,4,8};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolylineDy() {
		return new double[] {0,-5,0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline1Dx() {
		return new double[] {0,4,8};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline1Dy() {
		return new double[] {0,5,0};
	}

	/**
	 * Shape ids 1 to 8 are the keys of the switch statements below. Group -1 lists all eight, and
	 * group 0 is empty.
	 */
	static private int POLYLINE2_ID = 1;
	static private int LINE1_ID = 2;
	static private int LINE2_ID = 3;
	static private int LINE_ID = 4;
	static private int LINE3_ID = 5;
	static private int LINE4_ID = 6;
	static private int POLYLINE_ID = 7;
	static private int POLYLINE1_ID = 8;
	@AnyLogicInternalCodegenAPI
	static private int NEXT_SHAPE_ID = 9;
	@AnyLogicInternalCodegenAPI
	private static int[] emptyGroupContent = new int[0];
	static private int EMPTY_GROUP_ID = 0;
	@AnyLogicInternalCodegenAPI
	private static int[] allShapesGroupContent = {1, 2, 3, 4, 5, 6, 7, 8};
	static private int ALL_SHAPES_GROUP_ID = -1;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2Dx = {0,-5,0,14,19,14};
	@AnyLogicInternalCodegenAPI
	private static double[] polyline2Dy = {0,8,16,16,8,0};
	@AnyLogicInternalCodegenAPI
	private static double[] polylineDx = {0,4,8};
	@AnyLogicInternalCodegenAPI
	private static double[] polylineDy = {0,-5,0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyline1Dx = {0,4,8};
	@AnyLogicInternalCodegenAPI
	private static double[] polyline1Dy = {0,5,0};

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onShapeClick(int shapeId, int modifiers, double x, double y) {
		switch (shapeId) {
			case 1 : // polyline2
				return true;
		}
		return super.onShapeClick(shapeId, modifiers, x, y);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int shapeId) {
		switch (shapeId) {
			case -1 :
				return allShapesGroupContent;
			case 0 :
				return emptyGroupContent;
		}
		return super.getShapeGroupContent(shapeId);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
			case 1 :
				return "polyline2";
			case 2 :
				return "line1";
			case 3 :
				return "line2";
			case 4 :
				return "line";
			case 5 :
				return "line3";
			case 6 :
				return "line4";
			case 7 :
				return "polyline";
			case 8 :
				return "polyline1";
		}
		return super.getNameOfShape(shapeId);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int shapeId) {
		switch (shapeId) {
			case -1 :
				return SHAPE_GROUP;
			case 0 :
				return SHAPE_GROUP;
			case 1 : // polyline2
				return SHAPE_POLYLINE;
			case 2 : // line1
				return SHAPE_LINE;
			case 3 : // line2
				return SHAPE_LINE;
			case 4 : // line
				return SHAPE_LINE;
			case 5 : // line3
				return SHAPE_LINE;
			case 6 : // line4
				return SHAPE_LINE;
			case 7 : // polyline
				return SHAPE_POLYLINE;
			case 8 : // polyline1
				return SHAPE_POLYLINE;
		}
		return super.getShapeType(shapeId);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeX(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return 118D;
			case 2 : // line1
				return 100D;
			case 3 : // line2
				return 139D;
			case 4 : // line
				return 117D;
			case 5 : // line3
				return 121D;
			case 6 : // line4
				return 125D;
			case 7 : // polyline
				return 121D;
			case 8 : // polyline1
				return 121D;
		}
		return super.getShapeX(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeY(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return 92D;
			case 2 : // line1
				return 100D;
			case 3 : // line2
				return 100D;
			case 4 : // line
				return 104D;
			case 5 : // line3
				return 96D;
			case 6 : // line4
				return 106D;
			case 7 : // polyline
				return 98D;
			case 8 : // polyline1
				return 102D;
		}
		return super.getShapeY(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return getColor();
			case 2 : // line1
				return UtilitiesColor.black;
			case 3 : // line2
				return UtilitiesColor.black;
			case 4 : // line
				return UtilitiesColor.royalBlue;
			case 5 : // line3
				return UtilitiesColor.royalBlue;
			case 6 : // line4
				return UtilitiesColor.darkOliveGreen;
			case 7 : // polyline
				return null;
			case 8 : // polyline1
				return null;
		}
		return super.getShapeLineColor(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return UtilitiesColor.yellowGreen;
			case 7 : // polyline
				return UtilitiesColor.darkOliveGreen;
			case 8 : // polyline1
				return UtilitiesColor.darkOliveGreen;
		}
		return super.getShapeFillColor(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return LINE_STYLE_SOLID;
			case 2 : // line1
				return LINE_STYLE_SOLID;
			case 3 : // line2
				return LINE_STYLE_SOLID;
			case 4 : // line
				return LINE_STYLE_SOLID;
			case 5 : // line3
				return LINE_STYLE_SOLID;
			case 6 : // line4
				return LINE_STYLE_SOLID;
			case 7 : // polyline
				return LINE_STYLE_SOLID;
			case 8 : // polyline1
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return getLevel();
		}
		return super.getShapeLineWidth(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDx(int shapeId, int index) {
		switch (shapeId) {
			case 2 : // line1
				return 11D;
			case 3 : // line2
				return 11D;
			case 4 : // line
				return 12D;
			case 5 : // line3
				return 12D;
			case 6 : // line4
				return 0D;
		}
		return super.getShapeLineDx(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDy(int shapeId, int index) {
		switch (shapeId) {
			case 2 : // line1
				return 0D;
			case 3 : // line2
				return 0D;
			case 4 : // line
				return 0D;
			case 5 : // line3
				return 0D;
			case 6 : // line4
				return -9D;
		}
		return super.getShapeLineDy(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public int getShapeNPoints(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return 6;
			case 7 : // polyline
				return 3;
			case 8 : // polyline1
				return 3;
		}
		return super.getShapeNPoints(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean isShapeClosed(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return true;
		}
		return super.isShapeClosed(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return polyline2Dx;
			case 7 : // polyline
				return polylineDx;
			case 8 : // polyline1
				return polyline1Dx;
		}
		return super.getShapePointsDx(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int shapeId, int index) {
		switch (shapeId) {
			case 1 : // polyline2
				return polyline2Dy;
			case 7 : // polyline
				return polylineDy;
			case 8 : // polyline1
				return polyline1Dy;
		}
		return super.getShapePointsDy(shapeId, index);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeId) {
		switch (shapeId) {
			case 0 :
				return null;
		}
		return super.getPersistentShape(shapeId);
	}


	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel g2, Graphics2D gr, boolean inside, boolean is3D) {
		if (!(is3D && inside)) {
			drawPort(g2, gr, 100, 100, -10, 20, null, (Port) this.in);
			drawPort(g2, gr, 150, 100, 10, 0, null, (Port) this.out);
		}
	}

	@AnyLogicInternalCodegenAPI
	private void drawEmbeddedObjects(Panel g2, Graphics2D gr, boolean is3D) {
		if (!is3D) {
			drawEmbeddedObjectModel(g2, gr, 20, 150, 48, 30, "hold", this.hold);
		}
		if (!is3D) {
			drawEmbeddedObjectModel(g2, gr, 50, 110, 155, 80, "pedCmdGoTo", this.pedCmdGoTo);
		}
	}

	@AnyLogicInternalCodegenAPI
	private static int[] connectorX = {240, 240, 200, 200};
	@AnyLogicInternalCodegenAPI
	private static int[] connectorY = {220, 250, 250, 210};

	@AnyLogicInternalCodegenAPI
	private void drawConnectorLine(Panel g2, Graphics2D gr, boolean is3D) {
		if (!is3D) {
			drawConnector(g2, gr, connectorX, connectorY, false);
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void drawModelElements(Panel g2, Graphics2D gr, boolean is3D, boolean onlyBackground) {
		super.drawModelElements(g2, gr, is3D, true);
		if (!(onlyBackground && is3D)) {
			drawPort(g2, gr, 100, 100, -10, 20, null, (Port) this.in);
			drawPort(g2, gr, 150, 100, 10, 0, null, (Port) this.out);
		}
		if (!is3D) {
			drawEmbeddedObjectModel(g2, gr, 20, 150, 48, 30, "hold", this.hold);
		}
		if (!is3D) {
			drawEmbeddedObjectModel(g2, gr, 50, 110, 155, 80, "pedCmdGoTo", this.pedCmdGoTo);
		}
		if (!is3D) {
			drawConnector(g2, gr, connectorX, connectorY, false);
		}
	}

	@AnyLogicInternalCodegenAPI
	private boolean inspectEmbeddedObjectAt(Panel g2, double dx, double dy, int clickCount) {
		if (hold.onClickIconAt(dx - 20, dy - 150, true)) {
			if (clickCount == 2)
			{
				g2.browseAgent_xjal(dx, dy, this, "hold");
			} else {
				g2.addInspect(dx, dy, this, "hold");
			}
			return true;
		}
		if (pedCmdGoTo.onClickIconAt(dx - 50, dy - 110, true)) {
			if (clickCount == 2)
			{
				g2.browseAgent_xjal(dx, dy, this, "pedCmdGoTo");
			} else {
				g2.addInspect(dx, dy, this, "pedCmdGoTo");
			}
			return true;
		}
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private boolean inspectPortAt(Panel g2, double dx, double dy, boolean inside, boolean is3D) {
		// Ports are not inspectable when inside a 3D view.
		if (is3D && inside)
			return false;
		if (modelElementContains(dx, dy, 100, 100)) {
			g2.addInspect(100, 100, this, "in");
			return true;
		}
		if (modelElementContains(dx, dy, 150, 100)) {
			g2.addInspect(150, 100, this, "out");
			return true;
		}
		return false;
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel g2, double dx, double dy, int clickCount, boolean inside, boolean is3D) {
		if (hold.onClickIconAt(dx - 20, dy - 150, true)) {
			if (clickCount == 2)
			{
				g2.browseAgent_xjal(dx, dy, this, "hold");
			} else {
				g2.addInspect(dx, dy, this, "hold");
			}
			return true;
		}
		if (pedCmdGoTo.onClickIconAt(dx - 50, dy - 110, true)) {
			if (clickCount == 2)
			{
				g2.browseAgent_xjal(dx, dy, this, "pedCmdGoTo");
			} else {
				g2.addInspect(dx, dy, this, "pedCmdGoTo");
			}
			return true;
		}
		if (!(is3D && inside)) {
			if (modelElementContains(dx, dy, 100, 100)) {
				g2.addInspect(100, 100, this, "in");
				return true;
			}
			if (modelElementContains(dx, dy, 150, 100)) {
				g2.addInspect(150, 100, this, "out");
				return true;
			}
		}
		return super.onClickModelAt(g2, dx, dy, clickCount, inside, true);
	}

	@AnyLogicInternalCodegenAPI
	private static void noOpVariablesHook() { }

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if (port == this.in) {
			return "in";
		}
		if (port == this.out) {
			return "out";
		}
		return super.getNameOf(port);
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();
		
		pedCmdWait.onDestroy();
		selectOutput.onDestroy();
		hold.onDestroy();
		pedCmdGoTo.onDestroy();
		
		in.unregister();
		out.unregister();
		super.onDestroy();
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	@AnyLogicInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		
		pedCmdWait = createWait();
		selectOutput = createSelectOutput();
		hold = createHold();
		pedCmdGoTo = createGoTo();
	}
	@Override
	final void initContext(AgentBase.CallContext context) {
		throw wrapException(new RuntimeException(Messages.format(Messages.CREATION_NOT_SUPPORTED, PedChangeGround.class.getSimpleName())));
	}
	@Override
	void onFactStartup() {
		in.register();
		out.register();
	}
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = -9078648027971514294L;

	@Override
	public int size() {
		return 0;
	}
		@Override
	public String toString() {
		return Messages.format("CHANGE_GROUND_TOSTRING", getFullName());
	}
}
