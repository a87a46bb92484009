/*
 * Models a flow-chart block that takes pedestrians in through one port and sends them out through
 * another. On the way it breaks up a pedestrian's group when that pedestrian is the group's leader
 * or is inactive. Flow is pull-based: the input port's ready callback notifies the output port,
 * and when downstream asks the output for an entity, the output pulls it from the input, runs the
 * enter, disassemble and exit hooks on it, and counts it. The groupCount field and the output
 * port's count feed the statistics string, the two getters and the two text labels of the icon.
 * The remaining members describe that icon as numbered shapes answered through switch statements,
 * draw and inspect the two ports, and hook into the agent lifecycle: ports register at startup and
 * unregister on destroy, and creation is limited in depth and in nesting.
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
 * GroupDisassemble is used to disassemble groups. After the group is disassembled, pedestrians that formed the group act individually, the group no longer exists.
 * 
 */
public class PedGroupDisassemble<T extends Ped> extends AgentBase {



	/**
	 * Number of disassembled groups.
	 */
	private int groupCount;


	/**
	 * The output port.
	 * <p>
	 * Pedestrians that arrive at this block from input port are sent to this port.
	 */


	public OutPort out = new OutPort(this ) {
		// Hands downstream the next pedestrian by pulling it from the input port, so the block
		// never stores one itself. On success the pedestrian's group has already been handled by
		// disassemblePed before it is returned, the port's count grows by one, and ready is
		// refreshed. When the input has nothing, ready is cleared and null is returned, so the
		// caller sees no entity available.
		protected final Entity getEntity() { 
			final T ped;
			// The assignment inside the test calls in.getEntity() exactly once per request; the
			// cast to T is unchecked and relies on the input only carrying pedestrians of the
			// block's type.
			if ((ped = (T) in.getEntity()) != null) {
				disassemblePed(ped);
				count++;
				// Read after the pedestrian has been taken, so ready says whether the input still
				// holds another one; with two pedestrians waiting, ready stays true after the
				// first is passed on.
				ready = in.isEntityReady();
				return ped;
			}
			// Clearing ready on an empty pull keeps the output from advertising an entity it
			// cannot deliver.
			ready = false;
			return null;
			
		}
	};


	/** Input interface. 
	 */


	public InPort in = new InPort(this ) {
		// Readiness is forwarded straight to the output port, since nothing is buffered in
		// between; this matches size() returning 0.
		protected final void entityIsReady() { out.entityIsReady(); }
	};

	/**
	 * Standard AnyLogic serialVersionUID variable
	 */
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 588319113134035519L;

	/**
	 * Called when a pedestrian enters block.
	 */
	public void onEnter(T ped) {}

	/**
	 * Called before a pedestrian group is disassembled.
	 */
	public void onBeforeDisassemble(Group group) {}

	/**
	 * Called when a pedestrian exits block.
	 */
	public void onExit(T ped) {}

	/**
	 * Sets fields and properties to their default values
	 * by delegating to the parent class.
	 */
	@Override
	public void setParametersToDefaultValues()
	{
		// No parameters of its own to reset; defaults come entirely from the parent class.
		super.setParametersToDefaultValues();
	}

	/**
	 * Runs the hooks in a fixed order: onEnter, then onBeforeDisassemble and the disassembly if
	 * the condition holds, then onExit. Both the entry and exit hooks fire for every pedestrian,
	 * whether or not a group is broken up. Example: group G led by L with active member A; when A
	 * passes, G stays intact and groupCount is unchanged; when L passes, G is disassembled and
	 * groupCount goes from 0 to 1.
	 */
	private void disassemblePed(T ped){
		onEnter(ped);
		// Holds the pedestrian's group, or null when it walks alone.
		Group mainLeader = ped.group;
		// The null test comes first so the short-circuit never reads leader from a missing group.
		// A group is disassembled when the arriving pedestrian is its leader, or when the
		// pedestrian is not active, even if it is not the leader.
		if (mainLeader != null && (mainLeader.leader == ped || !ped.active)) {
			// Called before disassemble(), so the handler still sees the group as it was.
			onBeforeDisassemble(mainLeader);
			mainLeader.disassemble();
			// Counts disassemble calls made by this block, not pedestrians, so it can stay below
			// the pedestrian count.
			groupCount++;
		}
		onExit(ped);
	}

	/**
	 * Returns a string representation of all statistics. 
	 */
	@Override
	public String toString() {
		// The message gets the block's full name, the number of groups broken up and the output
		// port's count, in that order.
		return Messages.get("GROUP_DISASSEMBLE_TOSTRING",getFullName(), groupCount, out.count());
	}

	/** Returns the number of disassembled groups.
	 */
	public int getGroupCount(){
		// Same value shown by the second text label of the icon.
		return groupCount;
	}

	/** Returns count of the pedestrians that left input port.
	 */
	public int getPedCount(){
		// Read from the output port, the same count that getEntity raises on each pedestrian
		// handed out.
		return out.count();
	}


	/**
	 * Always 0, because each pedestrian passes from input to output inside a single getEntity call
	 * and is never held here.
	 */
	@Override public int size(){return 0;}



    @AnyLogicInternalCodegenAPI
    public  boolean isPublicPresentationDefined(){
    	// Returns false, so no public presentation is reported for this block.
    	return false;
    }

	/**
	 * Plain 8-point SansSerif font, used for the pedestrian count label (shape 27).
	 */
	@AnyLogicInternalCodegenAPI
	private  static Font titleFont = new Font("SansSerif", Font.PLAIN, 8);

	/**
	 * Refers to the same Font object as titleFont, captured when the class is initialised;
	 * assigning a new font to titleFont later would not change this field.
	 */
	@AnyLogicInternalCodegenAPI
	private  static Font countFont = titleFont;

	/**
	 * Built from a packed ARGB int with hasalpha set to true, so the top byte of the value
	 * supplies the alpha. Every colour field here holds this same value except
	 * shape11PresentationHolder_device; each shape still keeps its own field.
	 */
	@AnyLogicInternalCodegenAPI
	private  static Color shape2PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape3FillPresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape3PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape6PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape7PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape8PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape9PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape10PresentationHolder_device = new Color(-10985429, true);

	/**
	 * The one colour that differs from the rest; getShapeFillColor uses it as the fill of shape
	 * 11, whose outline is black.
	 */
	@AnyLogicInternalCodegenAPI
	private  static Color shape11PresentationHolder_device = new Color(-13421773, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape14FillPresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape14PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape15PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape16PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape19PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape20PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape21PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape22PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape23PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape24PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape25FillPresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape25PresentationHolder_device = new Color(-10985429, true);

	@AnyLogicInternalCodegenAPI
	private  static Color shape26PresentationHolder_device = new Color(-10985429, true);

	/**
	 * Shape ids run from 1 to 28 and are the case labels used by every shape switch below.
	 */
	@AnyLogicInternalCodegenAPI
	private  static int shape1Id = 1;

	@AnyLogicInternalCodegenAPI
	private  static int shape2Id = 2;

	@AnyLogicInternalCodegenAPI
	private  static int shape3Id = 3;

	@AnyLogicInternalCodegenAPI
	private  static int shape4Id = 4;

	@AnyLogicInternalCodegenAPI
	private  static int shape5Id = 5;

	@AnyLogicInternalCodegenAPI
	private  static int shape6Id = 6;

	@AnyLogicInternalCodegenAPI
	private  static int shape7Id = 7;

	@AnyLogicInternalCodegenAPI
	private  static int shape8Id = 8;

	@AnyLogicInternalCodegenAPI
	private  static int shape9Id = 9;

	@AnyLogicInternalCodegenAPI
	private  static int shape10Id = 10;

	@AnyLogicInternalCodegenAPI
	private  static int shape11Id = 11;

	@AnyLogicInternalCodegenAPI
	private  static int shape12Id = 12;

	@AnyLogicInternalCodegenAPI
	private  static int shape13Id = 13;

	@AnyLogicInternalCodegenAPI
	private  static int shape14Id = 14;

	@AnyLogicInternalCodegenAPI
	private  static int shape15Id = 15;

	@AnyLogicInternalCodegenAPI
	private  static int shape16Id = 16;

	@AnyLogicInternalCodegenAPI
	private  static int shape17Id = 17;

	@AnyLogicInternalCodegenAPI
	private  static int shape18Id = 18;

	@AnyLogicInternalCodegenAPI
	private  static int shape19Id = 19;

	@AnyLogicInternalCodegenAPI
	private  static int shape20Id = 20;

	@AnyLogicInternalCodegenAPI
	private  static int shape21Id = 21;

	@AnyLogicInternalCodegenAPI
	private  static int shape22Id = 22;

	@AnyLogicInternalCodegenAPI
	private  static int shape23Id = 23;

	@AnyLogicInternalCodegenAPI
	private  static int shape24Id = 24;

	@AnyLogicInternalCodegenAPI
	private  static int shape25Id = 25;

	@AnyLogicInternalCodegenAPI
	private  static int shape26Id = 26;

	@AnyLogicInternalCodegenAPI
	private  static int shape27Id = 27;

	@AnyLogicInternalCodegenAPI
	private  static int shape28Id = 28;

	/**
	 * One more than the highest shape id, 28.
	 */
	@AnyLogicInternalCodegenAPI
	private  static int shapeCount = 29;

	/**
	 * Returned by getShapeGroupContent for group id 0, which therefore contains no shapes.
	 */
	@AnyLogicInternalCodegenAPI
	private  static int[] emptyShapeGroup = new int[0];

	/**
	 * Returned for group id -1, listing ids 1 through 28 in order, so that group covers every
	 * shape.
	 */
	@AnyLogicInternalCodegenAPI
	private  static int[] allShapeIds = {
			1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};

	/**
	 * Equal to -1, the same id that getShapeGroupContent maps to all shapes.
	 */
	@AnyLogicInternalCodegenAPI
	private  static int noShapeId = -1;

	/**
	 * Point offsets of shape 1, added to its position (62, 40) from getShapeX and getShapeY. The
	 * six points land at (62,40), (54,50), (62,60), (89,60), (96,50) and (89,40), and
	 * isShapeClosed joins the last back to the first.
	 */
	@AnyLogicInternalCodegenAPI
	private  static double[] shape1PointsDx = {0, -8, 0, 27, 34, 27};
	/**
	 * Builds a new array with the same values on each call, unlike the field, which is one shared
	 * array handed out by getShapePointsDx.
	 */
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape1PointsDx(){
		return new double[]{0, -8, 0, 27, 34, 27};
	}

	/**
	 * Vertical offsets matching shape1PointsDx index by index; both arrays must keep the same
	 * length, 6, as reported by getShapeNPoints.
	 */
	@AnyLogicInternalCodegenAPI
	private  static double[] shape1PointsDy = {0, 10, 20, 20, 10, 0};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape1PointsDy(){
		return new double[]{0, 10, 20, 20, 10, 0};
	}

	/**
	 * Three-point offsets: with position (61, 50), shape 2 runs through (61,50), (60,53) and
	 * (59,56).
	 */
	@AnyLogicInternalCodegenAPI
	private  static double[] shape2PointsDx = {0, -1, -2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape2PointsDx(){
		return new double[]{0, -1, -2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape2PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape2PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape4PointsDx = {0, -2, -3};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape4PointsDx(){
		return new double[]{0, -2, -3};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape4PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape4PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape5PointsDx = {0, -1, -2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape5PointsDx(){
		return new double[]{0, -1, -2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape5PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape5PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape6PointsDx = {0, 1, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape6PointsDx(){
		return new double[]{0, 1, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape6PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape6PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape7PointsDx = {0, 2, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape7PointsDx(){
		return new double[]{0, 2, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape7PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape7PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape8PointsDx = {0, 1, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape8PointsDx(){
		return new double[]{0, 1, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape8PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape8PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape9PointsDx = {0, -1, -2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape9PointsDx(){
		return new double[]{0, -1, -2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape9PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape9PointsDy(){
		return new double[]{0, 3, 6};
	}

	/**
	 * Two-point shape: a single segment from (62,46) to (61,50) once shape 10's position is added.
	 */
	@AnyLogicInternalCodegenAPI
	private  static double[] shape10PointsDx = {0, -1};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape10PointsDx(){
		return new double[]{0, -1};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape10PointsDy = {0, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape10PointsDy(){
		return new double[]{0, 4};
	}

	/**
	 * Shape 11 is a closed three-point polyline: from (70,48) its points are (70,48), (70,52) and
	 * (74,50).
	 */
	@AnyLogicInternalCodegenAPI
	private  static double[] shape11PointsDx = {0, 0, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape11PointsDx(){
		return new double[]{0, 0, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape11PointsDy = {0, 4, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape11PointsDy(){
		return new double[]{0, 4, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape12PointsDx = {0, 2, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape12PointsDx(){
		return new double[]{0, 2, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape12PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape12PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape13PointsDx = {0, 1, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape13PointsDx(){
		return new double[]{0, 1, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape13PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape13PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape15PointsDx = {0, -2, -3};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape15PointsDx(){
		return new double[]{0, -2, -3};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape15PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape15PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape16PointsDx = {0, -1};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape16PointsDx(){
		return new double[]{0, -1};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape16PointsDy = {0, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape16PointsDy(){
		return new double[]{0, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape17PointsDx = {0, -1};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape17PointsDx(){
		return new double[]{0, -1};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape17PointsDy = {0, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape17PointsDy(){
		return new double[]{0, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape19PointsDx = {0, -2, -3};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape19PointsDx(){
		return new double[]{0, -2, -3};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape19PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape19PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape20PointsDx = {0, 2, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape20PointsDx(){
		return new double[]{0, 2, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape20PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape20PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape21PointsDx = {0, 2, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape21PointsDx(){
		return new double[]{0, 2, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape21PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape21PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape22PointsDx = {0, -2, -3};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape22PointsDx(){
		return new double[]{0, -2, -3};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape22PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape22PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape23PointsDx = {0, 1, 2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape23PointsDx(){
		return new double[]{0, 1, 2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape23PointsDy = {0, 2, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape23PointsDy(){
		return new double[]{0, 2, 4};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape24PointsDx = {0, -1, -2};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape24PointsDx(){
		return new double[]{0, -1, -2};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape24PointsDy = {0, 3, 6};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape24PointsDy(){
		return new double[]{0, 3, 6};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape26PointsDx = {0, -1};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape26PointsDx(){
		return new double[]{0, -1};
	}

	@AnyLogicInternalCodegenAPI
	private  static double[] shape26PointsDy = {0, 4};
	@AnyLogicInternalCodegenAPI
	private  static double[] getShape26PointsDy(){
		return new double[]{0, 4};
	}

	/**
	 * A click on shape 1 is consumed by returning true; any other shape id goes to the parent
	 * class.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int i, double dx, double dy){
		switch (shapeId){
			case 1:
				return true;
			default:
				return super.onShapeClick(shapeId, i, dx, dy);
		}
	}

	/**
	 * Group -1 yields every shape id and group 0 yields none; other ids are resolved by the parent
	 * class.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId){
		switch (shapeId){
			case -1:
				return allShapeIds;
			case 0:
				return emptyShapeGroup;
			default:
				return super.getShapeGroupContent(shapeId);
		}
	}

	/**
	 * Maps each shape id to its name in the icon; ids outside 1 to 28 go to the parent class.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape(int shapeId){
		switch (shapeId){
			case 1:
				return "polyline2";
			case 2:
				return "polyLine25";
			case 3:
				return "oval2";
			case 4:
				return "polyLine14";
			case 5:
				return "polyLine16";
			case 6:
				return "polyLine19";
			case 7:
				return "polyLine18";
			case 8:
				return "polyLine22";
			case 9:
				return "polyLine17";
			case 10:
				return "polyLine24";
			case 11:
				return "polyLine32";
			case 12:
				return "polyLine13";
			case 13:
				return "polyLine12";
			case 14:
				return "oval10";
			case 15:
				return "polyLine23";
			case 16:
				return "polyLine21";
			case 17:
				return "polyLine15";
			case 18:
				return "oval1";
			case 19:
				return "polyLine20";
			case 20:
				return "polyLine26";
			case 21:
				return "polyLine33";
			case 22:
				return "polyLine34";
			case 23:
				return "polyLine35";
			case 24:
				return "polyLine36";
			case 25:
				return "oval11";
			case 26:
				return "polyLine37";
			case 27:
				return "text1";
			case 28:
				return "text2";
			default:
				return super.getNameOfShape(shapeId);
		}
	}

	/**
	 * Ids -1 and 0 are groups, 3, 14, 18 and 25 are ovals, 27 and 28 are texts, and every other id
	 * from 1 to 26 is a polyline.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeId){
		switch (shapeId){
			case -1:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_POLYLINE;
			case 2:
				return SHAPE_POLYLINE;
			case 3:
				return SHAPE_OVAL;
			case 4:
				return SHAPE_POLYLINE;
			case 5:
				return SHAPE_POLYLINE;
			case 6:
				return SHAPE_POLYLINE;
			case 7:
				return SHAPE_POLYLINE;
			case 8:
				return SHAPE_POLYLINE;
			case 9:
				return SHAPE_POLYLINE;
			case 10:
				return SHAPE_POLYLINE;
			case 11:
				return SHAPE_POLYLINE;
			case 12:
				return SHAPE_POLYLINE;
			case 13:
				return SHAPE_POLYLINE;
			case 14:
				return SHAPE_OVAL;
			case 15:
				return SHAPE_POLYLINE;
			case 16:
				return SHAPE_POLYLINE;
			case 17:
				return SHAPE_POLYLINE;
			case 18:
				return SHAPE_OVAL;
			case 19:
				return SHAPE_POLYLINE;
			case 20:
				return SHAPE_POLYLINE;
			case 21:
				return SHAPE_POLYLINE;
			case 22:
				return SHAPE_POLYLINE;
			case 23:
				return SHAPE_POLYLINE;
			case 24:
				return SHAPE_POLYLINE;
			case 25:
				return SHAPE_OVAL;
			case 26:
				return SHAPE_POLYLINE;
			case 27:
				return SHAPE_TEXT;
			case 28:
				return SHAPE_TEXT;
			default:
				return super.getShapeType(shapeId);
		}
	}

	/**
	 * The index i is ignored, since each shape here is a single instance. The text labels sit at x
	 * = 100 and x = 50, the same x positions that drawPorts gives the output and input ports.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeX(int shapeId, int i) {
		switch (shapeId){
			case 1:
				return 62;
			case 2:
				return 61;
			case 3:
				return 62;
			case 4:
				return 66;
			case 5:
				return 65;
			case 6:
				return 79;
			case 7:
				return 78;
			case 8:
				return 62;
			case 9:
				return 78;
			case 10:
				return 62;
			case 11:
				return 70;
			case 12:
				return 65;
			case 13:
				return 66;
			case 14:
				return 79;
			case 15:
				return 62;
			case 16:
				return 79;
			case 17:
				return 66;
			case 18:
				return 66;
			case 19:
				return 79;
			case 20:
				return 61;
			case 21:
				return 88;
			case 22:
				return 89;
			case 23:
				return 89;
			case 24:
				return 88;
			case 25:
				return 89;
			case 26:
				return 89;
			case 27:
				return 100;
			case 28:
				return 50;
			default:
				return super.getShapeX(shapeId, i);
		}
	}

	/**
	 * Also ignores i; both text labels sit at y = 55, just below the ports' y of 50.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeY(int shapeId, int i) {
		switch (shapeId){
			case 1:
				return 40;
			case 2:
				return 50;
			case 3:
				return 45;
			case 4:
				return 45;
			case 5:
				return 48;
			case 6:
				return 47;
			case 7:
				return 50;
			case 8:
				return 47;
			case 9:
				return 50;
			case 10:
				return 46;
			case 11:
				return 48;
			case 12:
				return 48;
			case 13:
				return 45;
			case 14:
				return 45;
			case 15:
				return 47;
			case 16:
				return 46;
			case 17:
				return 44;
			case 18:
				return 43;
			case 19:
				return 47;
			case 20:
				return 50;
			case 21:
				return 50;
			case 22:
				return 47;
			case 23:
				return 47;
			case 24:
				return 50;
			case 25:
				return 45;
			case 26:
				return 46;
			case 27:
				return 55;
			case 28:
				return 55;
			default:
				return super.getShapeY(shapeId, i);
		}
	}

	/**
	 * Shape 1's outline takes its colour from getColor() on every call, so it follows the block's
	 * current colour. All other outlines are fixed colours.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int i){
		switch (shapeId){
			case 1:
				return getColor();
			case 2:
				return shape2PresentationHolder_device;
			case 3:
				return shape3PresentationHolder_device;
			case 4:
				return UtilitiesColor.red;
			case 5:
				return UtilitiesColor.red;
			case 6:
				return shape6PresentationHolder_device;
			case 7:
				return shape7PresentationHolder_device;
			case 8:
				return shape8PresentationHolder_device;
			case 9:
				return shape9PresentationHolder_device;
			case 10:
				return shape10PresentationHolder_device;
			case 11:
				return UtilitiesColor.black;
			case 12:
				return UtilitiesColor.red;
			case 13:
				return UtilitiesColor.red;
			case 14:
				return shape14PresentationHolder_device;
			case 15:
				return shape15PresentationHolder_device;
			case 16:
				return shape16PresentationHolder_device;
			case 17:
				return UtilitiesColor.red;
			case 18:
				return UtilitiesColor.red;
			case 19:
				return shape19PresentationHolder_device;
			case 20:
				return shape20PresentationHolder_device;
			case 21:
				return shape21PresentationHolder_device;
			case 22:
				return shape22PresentationHolder_device;
			case 23:
				return shape23PresentationHolder_device;
			case 24:
				return shape24PresentationHolder_device;
			case 25:
				return shape25PresentationHolder_device;
			case 26:
				return shape26PresentationHolder_device;
			default:
				return super.getShapeLineColor(shapeId, i);
		}
	}

	/**
	 * Only the listed shapes get a fill here; every other id, including the open polylines, falls
	 * through to the parent class.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int i){
		switch (shapeId){
			case 1:
				return UtilitiesColor.yellowGreen;
			case 3:
				return shape3FillPresentationHolder_device;
			case 11:
				return shape11PresentationHolder_device;
			case 14:
				return shape14FillPresentationHolder_device;
			case 18:
				return UtilitiesColor.red;
			case 25:
				return shape25FillPresentationHolder_device;
			case 27:
				return UtilitiesColor.royalBlue;
			case 28:
				return UtilitiesColor.royalBlue;
			default:
				return super.getShapeFillColor(shapeId, i);
		}
	}

	/**
	 * Every shape from 1 to 26 is drawn solid; the two text shapes are left to the parent class.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int i){
		switch (shapeId){
			case 1:
				return LINE_STYLE_SOLID;
			case 2:
				return LINE_STYLE_SOLID;
			case 3:
				return LINE_STYLE_SOLID;
			case 4:
				return LINE_STYLE_SOLID;
			case 5:
				return LINE_STYLE_SOLID;
			case 6:
				return LINE_STYLE_SOLID;
			case 7:
				return LINE_STYLE_SOLID;
			case 8:
				return LINE_STYLE_SOLID;
			case 9:
				return LINE_STYLE_SOLID;
			case 10:
				return LINE_STYLE_SOLID;
			case 11:
				return LINE_STYLE_SOLID;
			case 12:
				return LINE_STYLE_SOLID;
			case 13:
				return LINE_STYLE_SOLID;
			case 14:
				return LINE_STYLE_SOLID;
			case 15:
				return LINE_STYLE_SOLID;
			case 16:
				return LINE_STYLE_SOLID;
			case 17:
				return LINE_STYLE_SOLID;
			case 18:
				return LINE_STYLE_SOLID;
			case 19:
				return LINE_STYLE_SOLID;
			case 20:
				return LINE_STYLE_SOLID;
			case 21:
				return LINE_STYLE_SOLID;
			case 22:
				return LINE_STYLE_SOLID;
			case 23:
				return LINE_STYLE_SOLID;
			case 24:
				return LINE_STYLE_SOLID;
			case 25:
				return LINE_STYLE_SOLID;
			case 26:
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int i){
		switch (shapeId){
			case 1:
				// Shape 1's outline width follows getLevel() on every call rather than a fixed
				// number.
				return getLevel();
			default:
				return super.getShapeLineWidth(shapeId, i);
		}
	}

	/**
	 * The four ovals are 2 units wide, matching the radius of 1 given by getShapeRadiusX.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth(int shapeId, int i) {
		switch (shapeId){
			case 3:
				return 2;
			case 14:
				return 2;
			case 18:
				return 2;
			case 25:
				return 2;
			default:
				return super.getShapeWidth(shapeId, i);
		}
	}

	/**
	 * Same height of 2 as the width, so each oval's box is square.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight(int shapeId, int i) {
		switch (shapeId){
			case 3:
				return 2;
			case 14:
				return 2;
			case 18:
				return 2;
			case 25:
				return 2;
			default:
				return super.getShapeHeight(shapeId, i);
		}
	}

	/**
	 * Half of the oval width of 2.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int i) {
		switch (shapeId){
			case 3:
				return 1;
			case 14:
				return 1;
			case 18:
				return 1;
			case 25:
				return 1;
			default:
				return super.getShapeRadiusX(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int i) {
		// Delegates to getShapeRadiusX for the four ovals, so they stay circles; changing the x
		// radius changes both.
		switch (shapeId) {
			case 3:
				return getShapeRadiusX(shapeId, i);
			case 14:
				return getShapeRadiusX(shapeId, i);
			case 18:
				return getShapeRadiusX(shapeId, i);
			case 25:
				return getShapeRadiusX(shapeId, i);
			default:
				return super.getShapeRadiusY(shapeId, i);
		}
	}

	/**
	 * Each count must equal the length of that shape's Dx and Dy arrays, for example 6 for shape 1
	 * and 2 for shapes 10, 16, 17 and 26.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int i){
		switch (shapeId){
			case 1:
				return 6;
			case 2:
				return 3;
			case 4:
				return 3;
			case 5:
				return 3;
			case 6:
				return 3;
			case 7:
				return 3;
			case 8:
				return 3;
			case 9:
				return 3;
			case 10:
				return 2;
			case 11:
				return 3;
			case 12:
				return 3;
			case 13:
				return 3;
			case 15:
				return 3;
			case 16:
				return 2;
			case 17:
				return 2;
			case 19:
				return 3;
			case 20:
				return 3;
			case 21:
				return 3;
			case 22:
				return 3;
			case 23:
				return 3;
			case 24:
				return 3;
			case 26:
				return 2;
			default:
				return super.getShapeNPoints(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int i){
		// Only shapes 1 and 11 are closed; the other polylines stay open.
		switch (shapeId){
			case 1:
				return true;
			case 11:
				return true;
			default:
				return super.isShapeClosed(shapeId, i);
		}
	}

	/**
	 * Returns the shared static arrays rather than copies, so a caller that writes into one
	 * changes the drawing for every instance of this class.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int i){
		switch (shapeId){
			case 1:
				return shape1PointsDx;
			case 2:
				return shape2PointsDx;
			case 4:
				return shape4PointsDx;
			case 5:
				return shape5PointsDx;
			case 6:
				return shape6PointsDx;
			case 7:
				return shape7PointsDx;
			case 8:
				return shape8PointsDx;
			case 9:
				return shape9PointsDx;
			case 10:
				return shape10PointsDx;
			case 11:
				return shape11PointsDx;
			case 12:
				return shape12PointsDx;
			case 13:
				return shape13PointsDx;
			case 15:
				return shape15PointsDx;
			case 16:
				return shape16PointsDx;
			case 17:
				return shape17PointsDx;
			case 19:
				return shape19PointsDx;
			case 20:
				return shape20PointsDx;
			case 21:
				return shape21PointsDx;
			case 22:
				return shape22PointsDx;
			case 23:
				return shape23PointsDx;
			case 24:
				return shape24PointsDx;
			case 26:
				return shape26PointsDx;
			default:
				return super.getShapePointsDx(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int i){
		// Pairs with getShapePointsDx: for each id, both methods must return arrays of the same
		// length.
		switch (shapeId){
			case 1:
				return shape1PointsDy;
			case 2:
				return shape2PointsDy;
			case 4:
				return shape4PointsDy;
			case 5:
				return shape5PointsDy;
			case 6:
				return shape6PointsDy;
			case 7:
				return shape7PointsDy;
			case 8:
				return shape8PointsDy;
			case 9:
				return shape9PointsDy;
			case 10:
				return shape10PointsDy;
			case 11:
				return shape11PointsDy;
			case 12:
				return shape12PointsDy;
			case 13:
				return shape13PointsDy;
			case 15:
				return shape15PointsDy;
			case 16:
				return shape16PointsDy;
			case 17:
				return shape17PointsDy;
			case 19:
				return shape19PointsDy;
			case 20:
				return shape20PointsDy;
			case 21:
				return shape21PointsDy;
			case 22:
				return shape22PointsDy;
			case 23:
				return shape23PointsDy;
			case 24:
				return shape24PointsDy;
			case 26:
				return shape26PointsDy;
			default:
				return super.getShapePointsDy(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getShapeText(int shapeId, int i){
		// Shape 27 shows the formatted output count. Shape 28 shows groupCount wrapped in angle
		// brackets; with groupCount 3 it is "<", then format(3), then ">". Both are rebuilt on
		// each call, so they follow the current counters.
		switch (shapeId){
			case 27:
				return format(out.count());
			case 28:
				return new StringBuilder().append("<").append(format(groupCount)).append(">").toString();
			default:
				return super.getShapeText(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Font getShapeFont(int shapeId, int i){
		// The two labels use titleFont and countFont, which are the same Font object.
		switch (shapeId){
			case 27:
				return titleFont;
			case 28:
				return countFont;
			default:
				return super.getShapeFont(shapeId, i);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int i){
		switch (shapeId){
			case 27:
				return ALIGNMENT_CENTER;
			case 28:
				return ALIGNMENT_CENTER;
			default:
				return super.getShapeTextAlignment(shapeId, i);
		}
	}

	/**
	 * Group 0 has no persistent shape, so null is returned for it.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeId){
		switch (shapeId){
			case 0:
				return null;
			default:
				return super.getPersistentShape(shapeId);
		}
	}

	@AnyLogicInternalCodegenAPI
	private  void drawPorts(Panel panel, Graphics2D g, boolean isSelected, boolean dontDrawComponents){
		// When components are not to be drawn and the block is selected, the ports are skipped.
		if (dontDrawComponents && isSelected){
			return;
		}
		// The output port is drawn at (100, 50) and the input port at (50, 50). The same
		// coordinates are hit-tested in inspectAt, so moving a port means changing both places.
		drawPort(panel, g, 100, 50, 10, 0, null, out);
		drawPort(panel, g, 50, 50, -20, 0, null, in);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean isSelected, boolean dontDrawComponents){
		// The parent draws with dontDrawComponents forced to true, and the ports are then drawn
		// here using the caller's own flags.
		super.drawModelElements(panel, g, isSelected, true);
		drawPorts(panel, g, isSelected, dontDrawComponents);
	}

	/**
	 * Checks the output port first, then the input, and opens an inspect window named after the
	 * port that was hit. It returns false when neither port contains the point, or under the same
	 * selected-and-no-components condition that drawPorts uses.
	 */
	@AnyLogicInternalCodegenAPI
	private boolean inspectAt(Panel panel, double dx, double dy, boolean isSelected, boolean dontDrawComponents){
		if (dontDrawComponents && isSelected) return false;
		if (modelElementContains( dx, dy, 100, 50)){
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		if (modelElementContains( dx, dy, 50, 50)){
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double dx, double dy, int mouseMask, boolean isSelected, boolean dontDrawComponents){
		// The leading test repeats the one inside inspectAt and skips the call entirely in that
		// case. When no port is hit, the click goes to the parent class with dontDrawComponents
		// forced to true, matching drawModelElements.
		if (!(dontDrawComponents && isSelected) && inspectAt(panel, dx, dy, isSelected, dontDrawComponents)) return true;
		return super.onClickModelAt(panel, dx, dy, mouseMask, isSelected, true);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOf(Port<?, ?> port){
		// Ports are matched by identity, so only these two exact port objects get the names "out"
		// and "in"; any other port is named by the parent class.
		if (port == out) return "out";
		if (port == in) return "in";
		return super.getNameOf(port);
	}


    /**
     * Creates an element of the type without any owner or population.
     */
    public PedGroupDisassemble() {
    }

	/**
	 * Base structure is built here only when this class is the most derived one, so a subclass can
	 * build its own instead.
	 */
	public PedGroupDisassemble(Engine engine, Agent owner, AgentList<? extends PedGroupDisassemble> agentList){
	super(engine, owner, agentList);
		if (isTopLevelClass_xjal(PedGroupDisassemble.class)) instantiateBaseStructure_xjal();
	}

	@Override
	void onFactStartup(){
		// Both ports are registered at startup; onDestroy unregisters them in the same order.
		in.register();
		out.register();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
	}

	/**
	 * No plain variables to set up.
	 */
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal(){
	}

	@AnyLogicInternalCodegenAPI
	private static void resetState(){
    }

	@AnyLogicInternalCodegenAPI
	private static void resetSetup(){
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void create(){
		// The parent is created first, then initial conditions for this class are set. The
		// onCreate hook runs here only when this class is the top-level one.
		super.create();
		setupInitialConditions_xjal(PedGroupDisassemble.class);
		if (isTopLevelClass_xjal(PedGroupDisassemble.class)) onCreate();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void start(){
		// Same top-level test as in create, so onStartup runs once, from the most derived class.
		super.start();
		if (isTopLevelClass_xjal(PedGroupDisassemble.class)) onStartup();
	}

	@AnyLogicInternalCodegenAPI
	private static short unusedShortFlag = 0;

	private static int unusedCounter = 0;


	@Override
	public AgentList<? extends PedGroupDisassemble> getPopulation(){
		// Only narrows the type of the parent's result; no copy is made here.
		return (AgentList<? extends PedGroupDisassemble>) super.getPopulation();
	}

	@Override
	public List<? extends PedGroupDisassemble> agentsInRange(double distance){
		// Casts the parent's list to this block's type without copying or filtering it.
		return (List<? extends PedGroupDisassemble>) super.agentsInRange(distance);
	}

	@AnyLogicInternalCodegenAPI
	@Override public void onDestroy(){
		// Each port gets its onDestroy call before both are unregistered, and the parent is
		// destroyed last, after the ports are torn down.
		out.onDestroy();
		in.onDestroy();
		in.unregister();
		out.unregister();
		super.onDestroy();
	}

	// Guards against runaway recursive creation and too many nested instances of this block.
	@Override
	final void initContext(CallContext creationContext) {
		// The depth is incremented before the test, so a failing call leaves it raised. For
		// example, a creation chain already at depth 60 throws on the next nested block.
		if (++creationContext.level > 60) throw wrapException(new RuntimeException(Messages.get(Messages.RECURSION_TOO_DEEP)));
		// Per-class instance counts are kept in the shared creation context, so every block
		// created in the same chain sees them; a missing entry counts as zero.
		Integer counterValue = creationContext.counts.get(PedGroupDisassemble.class);
		if (counterValue == null) counterValue = 0;
		int nCurValue = counterValue + 1;
		// At most two instances of this class may be nested in one creation context. With an empty
		// count the first call stores 1, the second stores 2, and the third computes 3, sets
		// hasError and throws. Because the store comes after the test, the stored count stays at
		// 2.
		if (nCurValue > 2){
			hasError = true;
			throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_LIMIT_EXCEEDED, 2, PedGroupDisassemble.class.getSimpleName())));
		}
		creationContext.counts.put(PedGroupDisassemble.class, Integer.valueOf(nCurValue));
	}
}
