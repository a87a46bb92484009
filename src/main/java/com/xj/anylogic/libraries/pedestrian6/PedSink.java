/*
 * Builds a pedestrian sink block from two internal blocks: the public in port is mapped onto an
 * internal PedExit, and that exit's out port feeds an internal Sink of entities. ExitForwarder
 * turns every exit event into a call to onEnter, so a pedestrian entering this block leaves the
 * pedestrian space and is counted by the sink. The sub-blocks are built in
 * instantiateBaseStructure_xjal, and create, start and onDestroy then pass through them in a fixed
 * order. The remaining methods describe a fixed six-shape icon by numeric shape id, with a label
 * showing how many entities have reached sink.in.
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
import com.xj.anylogic.libraries.enterprise.Sink;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

public  class PedSink<T extends Ped> extends AgentBase {

	@AnyLogicInternalCodegenAPI
	private static short initFlag = 0; 


	/**
	 * Internal sink.
	 */
	public Sink<Entity> sink;
	/**
	 * Internal exit. Its in port receives whatever arrives at this block's in, and its out port is
	 * connected to sink.in during create.
	 */
	public PedExit<T> pedExit;
	@AnyLogicInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif",0,8);
	
	/**
	 * Called when a pedestrian leaves through the internal exit,
	 * i.e. enters the sink.
	 */
	public void onEnter(T p) {
	}

	/**
	 * Sets parameters to their default values.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();

	}

	/**
	 * Returns name of the included agent
	 */
	@Override
	public String getNameOf(Agent p_){
		// Compares by identity, so only these exact sub-block instances get the names.
		if (p_ == sink) return "sink";
		if (p_ == pedExit) return "pedExit";
		return super.getNameOf(p_);
	}

	/**
	 * Returns name of the included agent list
	 */
	@Override
	public String getNameOf(AgentList<?> p_ ){
		return super.getNameOf(p_);
	}
	
	private Sink<Entity> newSink(){
		// This block is passed both as the PedSink owner and as the owning agent, and no
		// population is given.
		return new EntitySink(this, getEngine(), this, null);
	}
	private static void resetStatics(){
	}
	private static void createSink(Sink<Entity> c__){
		c__.create();
	}
	private PedExit<T> newPedExit(){
		// Using ExitForwarder rather than a plain PedExit is what routes each exiting pedestrian
		// into onEnter.
		return new ExitForwarder(this, getEngine(), this, null);
	}
	private static void clearExitState(){
	}
	private static void createPedExit(PedExit<? extends Ped> c__){
		c__.create();
	}


	private void handleEntry( T p ) {
		// Delegates unchanged to onEnter.
		onEnter( p );
	}

	@Override
	public String toString() {
		// Reports the count at sink.in, so sink must already exist, which holds only after
		// instantiateBaseStructure_xjal has run.
		return Messages.get("SINK_TOSTRING",getFullName(),sink.in.count()); 
	}


	@Override
	void onFactStartup() {
	}

	@Override
	public int size(){
		// Returns 0 whatever the block contains.
		return 0;
	}

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }

	/**
	 * Ids 1 to 6 are the icon shapes answered by the switches below. Ids -1 and 0 are handled only
	 * as shape groups.
	 */
	private static int line2ShapeId = 1;
	private static int ovalShapeId = 2;
	private static int lineShapeId = 3;
	private static int line1ShapeId = 4;
	private static int textShapeId = 5;
	private static int clickAreaShapeId = 6;
	@AnyLogicInternalCodegenAPI
	private static int spareShapeId = 7;
	@AnyLogicInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];

	private static int defaultCount = 0;

	// Shape ids: 1 line2, 2 oval, 3 line, 4 line1, 5 text, 6 clickSensitiveArea
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick(final int shapeId, final int index, double x, double y) {
		// A click on the click-sensitive area (id 6) is consumed and reports handled. Clicks on
		// other ids go to the superclass.
		switch( shapeId ) {
			case 6:
				return true;
		}
		return super.onShapeClick(shapeId,index,x,y);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(final int shapeId) {
		// Group -1 lists all six icon shapes. Group 0 is answered with an empty array.
		switch( shapeId ) {
			case -1:
				return shapeGroupIds;
			case 0:
				return emptyShapeGroup;
		}
		return super.getShapeGroupContent(shapeId);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape(final int shapeId) {
		switch( shapeId ) {
			case 1:
				return "line2";
			case 2:
				return "oval";
			case 3:
				return "line";
			case 4:
				return "line1";
			case 5:
				return "text";
			case 6:
				return "clickSensitiveArea";
		}
		return super.getNameOfShape(shapeId);
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(final int shapeId) {
		switch( shapeId ) {
			case -1:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_LINE;
			case 2:
				return SHAPE_OVAL;
			case 3:
				return SHAPE_LINE;
			case 4:
				return SHAPE_LINE;
			case 5:
				return SHAPE_TEXT;
			case 6:
				return SHAPE_ROUNDED_RECTANGLE;
		}
		return super.getShapeType(shapeId);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeX(final int shapeId, final int index) {
		switch( shapeId ) {
			case 1:
				return 150;
			case 2:
				return 175;
			case 3:
				return 172;
			case 4:
				return 178;
			case 5:
				return 150;
			case 6:
				return 155;
		}
		return super.getShapeX(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeY(final int shapeId, final int index) {
		switch( shapeId ) {
			case 1:
				return 100;
			case 2:
				return 100;
			case 3:
				return 97;
			case 4:
				return 97;
			case 5:
				return 105;
			case 6:
				return 90;
		}
		return super.getShapeY(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(final int shapeId, final int index) {
		// The oval's outline follows the block's current getColor(). The click area returns a null
		// line colour.
		switch( shapeId ) {
			case 1:
				return UtilitiesColor.black;
			case 2:
				return getColor();
			case 3:
				return UtilitiesColor.black;
			case 4:
				return UtilitiesColor.black;
			case 6:
				return null;
		}
		return super.getShapeLineColor(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(final int shapeId, final int index) {
		switch( shapeId ) {
			case 2:
				return UtilitiesColor.yellowGreen;
			case 5:
				return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(final int shapeId, final int index) {
		switch( shapeId ) {
			case 1:
				return LINE_STYLE_SOLID;
			case 2:
				return LINE_STYLE_SOLID;
			case 3:
				return LINE_STYLE_SOLID;
			case 4:
				return LINE_STYLE_SOLID;
			case 6:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(final int shapeId, final int index) {
		switch( shapeId ) {
			case 2:
				// The oval's outline width is taken from getLevel() each time it is queried, not
				// fixed.
				return getLevel();
		}
		return super.getShapeLineWidth(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDx(final int shapeId, final int index) {
		switch( shapeId ) {
			case 1:
				return 25;
			case 3:
				return 6;
			case 4:
				return -6;
		}
		return super.getShapeLineDx(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDy(final int shapeId, final int index) {
		switch( shapeId ) {
			case 1:
				return 0;
			case 3:
				return 6;
			case 4:
				return 6;
		}
		return super.getShapeLineDy(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth(final int shapeId, final int index) {
		switch( shapeId ) {
			case 2:
				return 16;
			case 6:
				return 30;
		}
		return super.getShapeWidth(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight(final int shapeId, final int index) {
		switch( shapeId ) {
			case 2:
				return 16;
			case 6:
				return 20;
		}
		return super.getShapeHeight(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(final int shapeId, final int index) {
		switch( shapeId ) {
			case 2:
				return 8;
			case 6:
				return 5;
		}
		return super.getShapeRadiusX(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(final int shapeId, final int index) {
		switch( shapeId ) {
			case 2:
				// Copies radius X, so the oval is a circle of radius 8, matching its width and
				// height of 16.
				return getShapeRadiusX(shapeId, index);
			case 6:
				return 5;
		}
		return super.getShapeRadiusY(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getShapeText(final int shapeId, final int index) {
		switch( shapeId ) {
			case 5:
				// The label is recomputed on every query from sink.in.count(), so it tracks the
				// number of arrivals live.
				return format(sink.in.count());
		}
		return super.getShapeText(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public java.awt.Font getShapeFont(final int shapeId, final int index) {
		switch( shapeId ) {
			case 5:
				// A single static 8-point font is shared by every PedSink instance.
				return labelFont;
		}
		return super.getShapeFont(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(final int shapeId, final int index) {
		switch( shapeId ) {
			case 5:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shapeId, index);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(final int shapeId) {
		switch( shapeId ) {
			case 0:
				// Group 0 has no persistent shape object.
				return null;
		}
		return super.getPersistentShape(shapeId);
	}

	private static int noShapeId = -1;
	@AnyLogicInternalCodegenAPI
	private static int[] shapeGroupIds = new int[]{line2ShapeId,ovalShapeId,lineShapeId,line1ShapeId,textShapeId,clickAreaShapeId};

	@AnyLogicInternalCodegenAPI
	private void drawInPort(final Panel panel, Graphics2D g, final boolean forPresentation,
		final boolean forceShow) {
		// The port is hidden only when forceShow and forPresentation are both true.
		if ( forceShow && forPresentation ) {
			return;
		}
		// The in port is drawn at (150,100), the same point where line2 starts.
		drawPort(panel, g, 150, 100, -10, -20, null, in);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(final Panel panel, Graphics2D g, final boolean forPresentation,
                                  final boolean forceShow) {
		// The superclass is always called with forceShow set to true. The caller's own flags
		// decide only whether the in port is drawn.
		super.drawModelElements(panel, g, forPresentation, true);
		drawInPort(panel, g, forPresentation, forceShow);
	}

	@AnyLogicInternalCodegenAPI
	private boolean clickInPort(final Panel panel, double x, double y, final boolean forPresentation,
		final boolean forceShow) {
		boolean answer = false;
		if ( !(forceShow && forPresentation) ) {
			// Hit-testing uses the same (150,100) point where the port is drawn. A hit opens an
			// inspect window for "in" there.
			if ( modelElementContains(x,y,150,100) ) {
				panel.addInspect(150,100, this, "in");
				answer = true;
			}
		}
		return answer;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(final Panel panel, double x, double y, final int modifier,
		final boolean forceInspect, final boolean forceShow) {
		
		boolean answer = false;
		if(clickInPort(panel, x, y, forceInspect, forceShow)){
			answer = true;
		}

		// A port hit ends handling here. Otherwise the superclass gets the click, with forceShow
		// forced to true.
		if ( answer ) {
			return true;
		}
		/* Pass the call to a superclass. */
		return super.onClickModelAt(panel, x, y, modifier, forceInspect, true);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOf(final Port<?, ?> port) {
		// Identity match on the in field, so only that exact port object is named "in".
		if ( port == in ) return "in";
		return super.getNameOf(port);
	}

/**
 * Outer entry point of the block. It does nothing itself until create maps it onto pedExit.in.
 */
public Port<Object, Object> in = new Port<Object, Object>(this);

@AnyLogicInternalCodegenAPI
private static final long serialVersionUID = 2891488802803101121L;

public PedSink(Engine engine, Agent owner, AgentList<? extends PedSink> populationOfOwner) {
	super(engine, owner, populationOfOwner);
	// Sub-blocks are built here only when isTopLevelClass_xjal(PedSink.class) holds.
	if ( isTopLevelClass_xjal(PedSink.class) ) {
		instantiateBaseStructure_xjal();
	}
}




@Override
@AnyLogicInternalCodegenAPI
public void onOwnerChanged_xjal() {
	super.onOwnerChanged_xjal();
	
}

@Override
@AnyLogicInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	
	// Both sub-blocks must exist before create, start, toString or the label text run, since all
	// of them dereference these fields.
	sink = newSink();
	
	pedExit = newPedExit();
	
}

@AnyLogicInternalCodegenAPI
private static void initStaticShapes(){
}


/**
 * Builds nothing, so sink, pedExit and in wiring stay unset until instantiateBaseStructure_xjal
 * and create run.
 */
public PedSink(){
}

@Override
@AnyLogicInternalCodegenAPI
public void create(){
	super.create();
	
	// The sub-blocks are created before any port wiring below, because the wiring reads their in
	// and out ports.
	sink.create();
	
	pedExit.create();
	
	
	// Mapping makes arrivals at this block's in go straight to pedExit.in. Connecting pedExit.out
	// to sink.in sends each exited entity on to the sink.
	in.map( (Port) pedExit.in );
	sink.in.connect( (Port) pedExit.out );
	// Initial conditions are set only after wiring is done, and onCreate fires only for the
	// top-level class.
	setupInitialConditions_xjal(PedSink.class);
	if ( isTopLevelClass_xjal(PedSink.class) )
		onCreate();
	
	
}

@Override
@AnyLogicInternalCodegenAPI
public void start(){
	super.start();
	
	// Sub-blocks are started in the same order they were created: sink first, then pedExit.
	sink.start();
	
	pedExit.start();
	
	if ( isTopLevelClass_xjal(PedSink.class) )
		onStartup();
	
}

@AnyLogicInternalCodegenAPI
public void setupPlainVariables_xjal(){
}

@AnyLogicInternalCodegenAPI
private static void clearSetupState(){
}

@Override
public List<Object> getEmbeddedObjects(){
	List<Object> result = super.getEmbeddedObjects();
	// A null list from the superclass is replaced by an empty LinkedList, so sink and pedExit are
	// always added.
	if (result == null) result = new LinkedList<Object>();
		result.add(sink);
	result.add(pedExit);
	return result;
}


@Override
public AgentList<? extends PedSink> getPopulation() { return super.getPopulation(); }
 
 @Override
 public List<? extends PedSink> agentsInRange(double r) { return super.agentsInRange(r); }



@Override
@AnyLogicInternalCodegenAPI
public void onDestroy(){
	//AnyLogic cleanup
	in.onDestroy();
	// The sub-blocks are destroyed before the superclass's own cleanup runs.
	sink.onDestroy();
	pedExit.onDestroy();
	super.onDestroy();
	
}

@Override
        final void initContext(AgentBase.CallContext context){
    
}
}
