/*
 * Implements an agent that draws a vertical color legend for a pedestrian density map, with a 10
 * by 210 gradient bar, a frame, seven tick lines and seven numeric labels. The density map comes
 * from the ground parameter, or from the default ground's map when ground is null. updateLegend
 * rewrites the labels from the map's critical density and then redrawImage renders the bar into
 * cachedImage. The image is not a scene shape: colorGroup's onDraw calls back into
 * onShapeGroupDraw with id 2, which paints cachedImage. Shapes are built in the constructors and
 * groups in create(), so create() must run after construction before groups exist.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeImage;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.List;

public class PedDensityMapLegend extends AgentBase {

	/**
	 * Null means the legend follows the default ground's density map, see getDensityMap.
	 */
	public PedGround ground;

	@AnyLogicInternalCodegenAPI
	public PedGround _ground_DefaultValue_xjal()
	{
		return (PedGround)null;
	}

	/**
	 * Re-targets the legend: it registers a new listener on the new ground's map and rebuilds
	 * labels and image at once; assigning the same ground again does nothing.
	 */
	public void set_ground(PedGround value) {
		if (value==ground) return;
		ground=value;
		registerLegendListener();
		updateLegend();onChange();
	}

	private void refreshLegend(){
		updateLegend();
	}

	@AnyLogicInternalCodegenAPI
	private void refreshLegendAgain(){
		updateLegend();
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		ground = _ground_DefaultValue_xjal();
	}
	@Override
	public boolean setParameter(String name, Object val, boolean setter) {
		// With setter true the change goes through set_ground and its listener and redraw side
		// effects; with setter false only the field is assigned, so labels and image keep the old
		// map until the next update.
		if ("ground".equals(name)) {
			if(setter)
				set_ground((PedGround)val);
			else
				this.ground = (PedGround)val;
			return true;
		}
		return super.setParameter(name, val, setter);
	}


	/**
	 * Same label loop as updateLegend, without re-rendering the image.
	 */
	private void updateValueLabels() {
       double criticalDensity = getDensityMap().criticalDensity;

       double delta = criticalDensity/6.0;
       double value = 0;
       for (int i=0; i<7; i++) {
           String label = valueFormat.format(value);

           ShapeText t = (ShapeText)valueGroup.get(i);
           t.setText(label);
           value+=delta;
       }

    }

    /**
     * Renders the gradient bar into cachedImage, reusing the image after the first call; rows run
     * from the critical density at the top down toward zero at the bottom.
     */
    private void redrawImage() {
       final int SIZE = 10;
       final int HEIGHT = 210;

       // The image is allocated lazily, so it stays null and nothing is painted until the first
       // redraw.
       if(cachedImage == null) {
           // create
           cachedImage = new BufferedImage(SIZE, HEIGHT, BufferedImage.TYPE_INT_ARGB);
           cachedImage.createGraphics().dispose();
       }else {
           cachedImage.flush();
       }

       Graphics2D g = (Graphics2D) cachedImage.getGraphics();

       // fill image
       double ymax = 0+HEIGHT;
       double criticalDensity = getDensityMap().criticalDensity;
       // Step per pixel row. Example: critical density 2.1 gives a delta of 0.01, so row 0 is
       // colored for 2.1 and row 209 for 0.01; the density value zero itself is never sampled.
       double delta = getDensityMap().criticalDensity/HEIGHT;

       for(double y = 0; y<ymax; y++) {
           Color col = getDensityMap().getDensityColor(criticalDensity);
           int alpha = col.getAlpha();
           // Any partly transparent map color is made fully opaque so the legend bar shows solid
           // colors, while a fully transparent color stays transparent.
           if(alpha != 0) {
               alpha = 255;
           }
           col = new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha);
           g.setColor(col);
           // One horizontal line per row fills the whole 10-pixel width at that y.
           g.drawLine(0, (int) y, SIZE, (int) y);

           criticalDensity-=delta;
       }
       g.dispose();
   }

	/**
	 * Labels must be in place before the image is redrawn; both read the current density map, so
	 * they stay in step.
	 */
	protected final void updateLegend() {
        double criticalDensity = getDensityMap().criticalDensity;

        double delta = criticalDensity/6.0;
        double value = 0;
        // Seven labels split 0..critical into six equal steps. Example: critical density 1.5 gives
        // a delta of 0.25 and labels 0.00, 0.25, ..., 1.50; label i goes to the i-th child of
        // valueGroup, so valueText1 (lowest on screen) shows 0 and valueText7 (top) shows the
        // critical value.
        for (int i=0; i<7; i++) {
            String label = valueFormat.format(value);

            ShapeText t = (ShapeText) valueGroup.get(i);
            t.setText(label);
            value+=delta;
        }

        redrawImage();
    }

    /**
     * cachedImage is transient, so after deserialization it is null; the listener is re-registered
     * and the bar re-rendered, and nothing is read from the stream.
     */
    public void readCustomData(ObjectInputStream aStream) {
       registerLegendListener();
       redrawImage();
    }

	/**
     * Registers this legend as a listener of the density map
     */
    private void registerLegendListener() {
        // Each call wraps this legend in a new listener object and adds it to whichever map
        // getDensityMap returns at that moment.
        getDensityMap().addLegend(new PedDensityMap.LegendChangeListener(this));
    }

	@Override
	public int size() {
		// Reports zero.
		return 0;
	}

	@Override
	void onFactStartup() {
		// A missing map is reported through error() before updateLegend would dereference it.
		if (getDensityMap()==null) {
			error("Density map configuration is null");
		}

        // Labels and image are built first, and only then is the listener attached to the map.
        updateLegend();
        registerLegendListener();
	}


	private PedDensityMap getDensityMap() {
        // If no ground agent is set, we take the default configuration,
        // otherwise we get the specific configuration from the ground agent.
        if (ground == null) {
            return configuration.defaultGround.pedDensityMap;
        } else {
            return ground.pedDensityMap;
        }
    }

	/**
	 * Shared by all legends; formats label values with exactly two decimals, e.g. 0.25 becomes
	 * "0.25".
	 */
	private final static DecimalFormat valueFormat = new DecimalFormat("0.00");

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onShapeGroupDraw(int theShapeId, int index, Panel panel, Graphics2D g) {
		switch (theShapeId) {
			case 2: {
				if (cachedImage != null) {
					// Drawn at 0,0 of the group's coordinates, which the group offsets place over
					// the frame rectangle.
					g.drawImage(cachedImage, null,0,0);
				}
				return;
			}
			default:
				super.onShapeGroupDraw(theShapeId, index, panel, g);
		}
	}

	@AnyLogicInternalCodegenAPI
	private static short versionFlag = 0;
	@AnyLogicInternalCodegenAPI
	private static Font valueFont0 = new Font("Tunga", Font.PLAIN, 10);
	/**
	 * All seven label fonts share the single valueFont0 instance.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font valueFont1 = valueFont0;
	@AnyLogicInternalCodegenAPI
	private static Font valueFont2 = valueFont0;
	@AnyLogicInternalCodegenAPI
	private static Font valueFont3 = valueFont0;
	@AnyLogicInternalCodegenAPI
	private static Font valueFont4 = valueFont0;
	@AnyLogicInternalCodegenAPI
	private static Font valueFont5 = valueFont0;
	@AnyLogicInternalCodegenAPI
	private static Font valueFont6 = valueFont0;
	/**
	 * These ids match the cases of getPersistentShape, e.g. 2 for colorGroup and 21 for
	 * iconContainer.
	 */
	@AnyLogicInternalCodegenAPI
	private static int imageShapeId = 1;
	@AnyLogicInternalCodegenAPI
	private static int colorShapeId = 2;
	@AnyLogicInternalCodegenAPI
	private static int value1ShapeId = 3;
	@AnyLogicInternalCodegenAPI
	private static int value2ShapeId = 4;
	@AnyLogicInternalCodegenAPI
	private static int value3ShapeId = 5;
	@AnyLogicInternalCodegenAPI
	private static int value4ShapeId = 6;
	@AnyLogicInternalCodegenAPI
	private static int value5ShapeId = 7;
	@AnyLogicInternalCodegenAPI
	private static int value6ShapeId = 8;
	@AnyLogicInternalCodegenAPI
	private static int value7ShapeId = 9;
	@AnyLogicInternalCodegenAPI
	private static int valueGroupShapeId = 10;
	@AnyLogicInternalCodegenAPI
	private static int iconGroupShapeId = 11;
	@AnyLogicInternalCodegenAPI
	private static int rectangleShapeId = 12;
	@AnyLogicInternalCodegenAPI
	private static int line1ShapeId = 13;
	@AnyLogicInternalCodegenAPI
	private static int line2ShapeId = 14;
	@AnyLogicInternalCodegenAPI
	private static int line3ShapeId = 15;
	@AnyLogicInternalCodegenAPI
	private static int line4ShapeId = 16;
	@AnyLogicInternalCodegenAPI
	private static int line5ShapeId = 17;
	@AnyLogicInternalCodegenAPI
	private static int line6ShapeId = 18;
	@AnyLogicInternalCodegenAPI
	private static int line7ShapeId = 19;
	@AnyLogicInternalCodegenAPI
	private static int scaleGroupShapeId = 20;
	@AnyLogicInternalCodegenAPI
	private static int iconContainerShapeId = 21;
	@AnyLogicInternalCodegenAPI
	private static int spareShapeId = 22;
	@AnyLogicInternalCodegenAPI
	private static int presentationShapeId = 0;
	/**
	 * The root group (id -1) contains only iconContainer, which in turn holds every other visible
	 * group.
	 */
	@AnyLogicInternalCodegenAPI
	private static int[] rootGroupContent = new int[]{iconContainerShapeId};
	private static int noShapeId = -1;
	
	private ShapeImage legendImage;
	
	private ShapeGroup colorGroup;
	
	private ShapeText valueText1;
	
	private ShapeText valueText2;
	
	private ShapeText valueText3;
	
	private ShapeText valueText4;
	
	private ShapeText valueText5;
	
	private ShapeText valueText6;
	
	private ShapeText valueText7;
	
	private ShapeGroup valueGroup;
	
	private ShapeGroup iconGroup;
	
	private ShapeRectangle frameRectangle;
	
	private ShapeLine tickLine1;
	
	private ShapeLine tickLine2;
	
	private ShapeLine tickLine3;
	
	private ShapeLine tickLine4;
	
	private ShapeLine tickLine5;
	
	private ShapeLine tickLine6;
	
	private ShapeLine tickLine7;
	
	private ShapeGroup scaleGroup;
	
	private ShapeGroup iconContainer;
	private ShapeTopLevelPresentationGroup presentationGroup;
	
	@AnyLogicInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int i) {
		switch (i) {
			// Id -1 is the root group whose content is rootGroupContent.
			case -1: return SHAPE_GROUP;
		}
		return super.getShapeType(i);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int itemId) {
		switch (itemId) {
			case -1: return rootGroupContent;
		}
		return super.getShapeGroupContent(itemId);
	}
	
	@AnyLogicInternalCodegenAPI
	private void createShapes() {
		// Static icon sized 10 by 210 like the gradient bar; it is hidden, so the bar seen on
		// screen comes from cachedImage via colorGroup.
		legendImage = new ShapeImage(this, SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, 10.0, 210.0, "/com/xj/anylogic/libraries/pedestrian6/", new String[]{"pedDensityMapLegendIcon.png"});
		legendImage.setVisible(false);
		
		// Initial texts 0.00 to 1.50 are placeholders until updateLegend overwrites them; the
		// labels sit 35 units apart, from y 207 down to -3.
		valueText1 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 207.0, 0.0, 0.0, UtilitiesColor.black, "0.00\r\n", valueFont0, ALIGNMENT_LEFT);
		
		valueText2 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 172.0, 0.0, 0.0, UtilitiesColor.black, "0.25\r\n", valueFont1, ALIGNMENT_LEFT);
		
		valueText3 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 137.0, 0.0, 0.0, UtilitiesColor.black, "0.50\r\n", valueFont2, ALIGNMENT_LEFT);
		
		valueText4 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 102.0, 0.0, 0.0, UtilitiesColor.black, "0.75\r\n", valueFont3, ALIGNMENT_LEFT);
		
		valueText5 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 67.0, 0.0, 0.0, UtilitiesColor.black, "1.00\r\n", valueFont4, ALIGNMENT_LEFT);
		
		valueText6 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 32.0, 0.0, 0.0, UtilitiesColor.black, "1.25\r\n", valueFont5, ALIGNMENT_LEFT);
		
		valueText7 = new ShapeText(SHAPE_DRAW_2D, true, 0.0, -3.0, 0.0, 0.0, UtilitiesColor.black, "1.50\r\n", valueFont6, ALIGNMENT_LEFT);
		
		frameRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, UtilitiesColor.black, null, 10.0, 210.0, 10.0, 1.0, LINE_STYLE_SOLID);
		
		// Tick lines are placed at y 35, 70, ..., 175 plus 0 and 210, dividing the 210-unit bar
		// into six 35-unit bands that line up with the label spacing.
		tickLine1 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 35.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
		tickLine2 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 70.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
		tickLine3 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 105.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
		tickLine4 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 140.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
		tickLine5 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 175.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
		tickLine6 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
		tickLine7 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 210.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		
	}
	
	@AnyLogicInternalCodegenAPI
	private void createShapeGroups() {
		// Passing this twice makes the legend both the draw callback target and the presentable of
		// the color group.
		colorGroup = new DensityImageGroup(this, this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, legendImage);
		
		valueGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 15.0, 0.0, 0.0, 0.0, valueText1, valueText2, valueText3, valueText4, valueText5, valueText6, valueText7);
		
		iconGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0);
		iconGroup.setVisible(false);
		
		scaleGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, frameRectangle, tickLine1, tickLine2, tickLine3, tickLine4, tickLine5, tickLine6, tickLine7);
		
		// Offsets -5 and -110, together with the inner y offset of 5, put the 10 by 210 bar's
		// center on the agent origin: 210/2 = 105 = 110 - 5, and 10/2 = 5.
		iconContainer = new ShapeGroup(this, SHAPE_DRAW_2D, true, -5.0, -110.0, 0.0, 0.0, colorGroup, valueGroup, iconGroup, scaleGroup);
		
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		if (shape == null)
			return null;
		// Each shape is compared in turn and the first match returns its name; tick lines map to
		// names shifted by one, tickLine1 to "line" and tickLine7 to "line6".
		try {
			String shapeName;
			shapeName = checkNameOfShape_xjal(shape, presentationGroup, "presentation");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, legendImage, "image");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, colorGroup, "colorShape");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText1, "value1");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText2, "value2");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText3, "value3");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText4, "value4");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText5, "value5");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText6, "value6");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueText7, "value7");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, valueGroup, "valueGroup");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, iconGroup, "iconGroup");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, frameRectangle, "rectangle");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine1, "line");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine2, "line1");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine3, "line2");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine4, "line3");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine5, "line4");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine6, "line5");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, tickLine7, "line6");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, scaleGroup, "scaleGroup");
			if (shapeName != null)
				return shapeName;
			shapeName = checkNameOfShape_xjal(shape, iconContainer, "iconContainer");
			if (shapeName != null)
				return shapeName;
		} catch (Exception ex) {
			// Any exception during lookup yields no name rather than propagating.
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int itemId) {
		// Ids 0 to 21 return this legend's own shapes; any other id is passed to the base class.
		switch (itemId) {
			case 0: return presentationGroup;
			case 1: return legendImage;
			case 2: return colorGroup;
			case 3: return valueText1;
			case 4: return valueText2;
			case 5: return valueText3;
			case 6: return valueText4;
			case 7: return valueText5;
			case 8: return valueText6;
			case 9: return valueText7;
			case 10: return valueGroup;
			case 11: return iconGroup;
			case 12: return frameRectangle;
			case 13: return tickLine1;
			case 14: return tickLine2;
			case 15: return tickLine3;
			case 16: return tickLine4;
			case 17: return tickLine5;
			case 18: return tickLine6;
			case 19: return tickLine7;
			case 20: return scaleGroup;
			case 21: return iconContainer;
			default: return super.getPersistentShape(itemId);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Clears the image so the next redraw allocates a new one.
		cachedImage = null;
	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}
	
	@AnyLogicInternalCodegenAPI
	private static void doNothing() {}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel p, Graphics2D g, boolean simulation, boolean isTopLevel) {
		// The caller's isTopLevel is replaced with true.
		super.drawModelElements(p, g, simulation, true);
	}

	@Override
	public AgentList<? extends PedDensityMapLegend> getPopulation() {
		return super.getPopulation();
	}
	@Override
	public List<? extends PedDensityMapLegend> agentsInRange(double range) {
		return super.agentsInRange(range);
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel p, double x, double y, int zOrder, boolean simulation, boolean isTopLevel) {
		// As with drawing, clicks are handled with isTopLevel forced to true.
		return super.onClickModelAt(p, x, y, zOrder, simulation, true);
	}
	public PedDensityMapLegend(final Engine owner, final Agent parent, final AgentList<? extends PedDensityMapLegend> ownerPopulation) {
		super(owner, parent, ownerPopulation);
		createShapes();
		// The base structure is instantiated here only when this class is the top-level class, not
		// a subclass.
		if (isTopLevelClass_xjal(PedDensityMapLegend.class)) {
			instantiateBaseStructure_xjal();
		}
	}
	
	public PedDensityMapLegend() {
		createShapes();
	}
	/**
	 * ground is assigned directly, not through set_ground, so no listener is registered and
	 * nothing is redrawn until startup.
	 */
	public PedDensityMapLegend(PedGround ground) {
		createShapes();
		markParametersAreSet();
		this.ground=ground;

	}
	
	@Override
	@AnyLogicInternalCodegenAPI
	public void create() {
		super.create();

		// The image is reset so any cached bar is discarded and rebuilt on the next update.
		cachedImage = null;

		// The groups, iconContainer last because it holds the others.
		createShapeGroups();
		// The top-level presentation group is created after the shape groups, then initial
		// conditions are applied before onCreate.
		presentationGroup = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0);
		setupInitialConditions_xjal(PedDensityMapLegend.class);
		if (isTopLevelClass_xjal(PedDensityMapLegend.class)) onCreate();
	}
	@AnyLogicInternalCodegenAPI
	private void resetImage(){
		cachedImage = null;
	}
	@Override
	@AnyLogicInternalCodegenAPI
	public void start() {
		super.start();
		// onStartup runs only when this class is the top-level class.
		if (isTopLevelClass_xjal(PedDensityMapLegend.class)) onStartup();
	}
	
	/**
	 * Transient, so it is not serialized; readCustomData rebuilds it after reading.
	 */
	private transient BufferedImage cachedImage;
	
	
	/**
	 * Fails when the nesting depth exceeds 60.
	 */
	@Override
	final void initContext(CallContext context) {
		// The level is incremented before the test, so the 61st nested entry throws; this method
		// never decrements it.
		if (++context.level > 60) {
			throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_TOO_DEEP)));
		}
	}
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2353169943886360719L;
}
