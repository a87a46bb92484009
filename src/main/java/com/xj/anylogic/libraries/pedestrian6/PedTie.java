/*
 * Keeps a map from presentation shapes to `Tie` objects and computes how far along a tie a
 * pedestrian crosses it. `onFactStartup` installs this agent as the configuration's custom tie
 * handler. `Tie.setFromShape` and `setCoordinates` call `registerTie` on the configuration's
 * handler, which fills `tiesByShape`. `create` and `setupPlainVariables_xjal` build that map, so
 * it must exist before `getTie`, `registerTie` or `updateTieCoordinates` run. The remaining
 * overrides describe a fixed icon of two polylines and an oval.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;

public class PedTie
   extends AgentBase
{
  private HashMap<Shape, Tie> tiesByShape;

  /**
   * Override point for the crossing offset; by default it defers to `defaultTiePassagePosition`.
   * The result is a distance from the tie's (x0, y0) end.
   */
  public double tieCrossingOffset(Ped ped, Tie tie, Shape sourceShape) { 
				return defaultTiePassagePosition(ped, tie, sourceShape); 
			}

  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
  }

public double defaultTiePassagePosition(final Ped p, final Tie tie, final Shape from) { 

		// Offsets stay in [pedRad, tieEnd], so the pedestrian's whole body stays on the tie; e.g.
		// length 4 and diameter 0.5 give the range [0.25, 3.75].
		final double pedRad = p.getDiameter() * 0.5; 
		final double tieEnd = tie.getLength() - pedRad; 
		
		// With no previous shape, the draw uses bounds pedRad and tieEnd, with the tie midpoint as
		// the third argument.
		if( from == null ) { 
			// approximately normal (triangular) distribution
			return triangular(pedRad, tieEnd, tie.getLength() * 0.5);			 
		} else { 
			
			// offset from the ending closest from pedestrian's position in path   

			double gap = 0.1 * tie.getLength(); 
			// The tie the pedestrian is coming from, found through the configuration's tie
			// handler.
			Tie fromTie = configuration.getTieHandler().getTie(from); 			
			
			// Scratch point passed as the output buffer to the geometry helpers below.
			PedPosition ret = acquirePoint(); 
			PedPosition hit;
			// intersection of {pedPos, fromTie.mid} with {tie.0, tie.1} 
			if( (hit = GeometryMath.segmentIntersection(ret, p.posX, p.posY, fromTie.centerX, fromTie.centerY, tie.x0, tie.y0, tie.x1, tie.y1)) != null ) { 
				// don't allow it to go out of tie
				double a = Utilities.getDistance(hit.x, hit.y, tie.x0, tie.y0); 
				// Clamp example, with length 4 and diameter 0.5 (gap 0.4): a hit 0.1 from x0
				// becomes 0.65, and a hit 3.9 from x0 becomes 3.35. Hits inside the range are
				// returned exactly, with no random draw.
				if(a < pedRad) { 
					a = pedRad + gap;					
				} else if( a > tieEnd ) { 
					a = tieEnd - gap; 
				}
				return a; 
			} else { 
				// check closest: start or end 
				
				double a0 = GeometryMath.distanceToSegment(ret, p.posX, p.posY, fromTie.centerX, fromTie.centerY, tie.x0, tie.y0); 
				// These two values compare the tie ends against the line from the pedestrian to
				// the previous tie's centre.
				double a1 = GeometryMath.distanceToSegment(ret, p.posX, p.posY, fromTie.centerX, fromTie.centerY, tie.x1, tie.y1); 

				double offset; 				
				// When end 0 scores larger, the offset is placed near end 1 (tieEnd - gap);
				// otherwise it is placed near end 0 (pedRad + gap).
				if( a0 > a1 ) {    
					offset = tieEnd - gap; 
				} else { 
					offset = pedRad + gap; 
				}
				
				// The chosen end offset becomes the third argument of the draw, so results lean
				// toward that end but still fall within [pedRad, tieEnd].
				return triangular(pedRad, tieEnd, offset); 
			}
		} 
}

  @Override
  void onFactStartup()
  {
    // Makes this instance the configuration's custom tie handler at startup.
    configuration.customTieHandler = this;
  }

  /**
   * Reports zero as its size.
   */
  @Override
  public int size()
  {
    return 0;
  }

  /**
   * Private alias for `tieCrossingOffset`.
   */
  private double passageOffset(Ped ped, Tie lastLink, Shape shape) {
    return tieCrossingOffset(ped, lastLink, shape);
  }

  public Tie getTie(Shape shape)
  {
    // A null shape is rejected, because the shape is the map key.
    if (shape == null) {
      throw new IllegalArgumentException("Error in PedTie.getTie(): shape parameter is null");
    }
    
    Tie res = tiesByShape.get(shape);
    // On a miss, a new `Tie` is built from the shape. `setFromShape` ends by calling `registerTie`
    // on the configuration's tie handler, so caching happens there rather than in this method.
    if (res == null) {
      res = new Tie(configuration);
      res.setFromShape(shape);
    }
    return res;
  }

  final void registerTie(Tie tie)
  {
    // Ties without a shape are not cached. A second tie with the same shape replaces the first.
    if (tie.shape != null)
      tiesByShape.put(tie.shape, tie);
  }

  final void unregisterTie(Tie tie) {
    tiesByShape.remove(tie.shape);
  }

  public boolean updateTieCoordinates(Shape shape) {
    // The miss is recorded before `getTie`, because `getTie` may register the shape. The method
    // returns true when the shape had no cached tie beforehand; `setFromShape` then re-reads the
    // shape's current coordinates.
    boolean cacheMiss = !tiesByShape.containsKey(shape);
    Tie tie = getTie(shape);
    tie.setFromShape(shape);
    return cacheMiss;
  }

  @Override
  public String toString()
  {
    // Localized text that includes the agent's full name.
    return Messages.get("TIE_TOSTRING", getFullName());
  }

  @AnyLogicInternalCodegenAPI public boolean isPublicPresentationDefined() { return false; }
  /**
   * These arrays repeat `POLY1_DX`/`DY` and `POLY2_DX`/`DY` below.
   */
  @AnyLogicInternalCodegenAPI
  private static double[] defaultPoly1Dx() {
        return new double[] { ( 0.0 ), ( - 5.0 ), ( 0.0 ), ( 30.0 ), ( 35.0 ), ( 30.0 ) };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPoly1Dy() {
        return new double[] { ( 0.0 ), ( 10.0 ), ( 20.0 ), ( 20.0 ), ( 10.0 ), ( 0.0 ) };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPoly2Dx() {
        return new double[] { ( 0.0 ), ( 0.0 ) };
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPoly2Dy() {
        return new double[] { ( 0.0 ), ( -14.0 ) };
    }

    @AnyLogicInternalCodegenAPI
    private static short version = 0;
    /**
     * Shape ids: 1 is `polyline2`, 2 is `polyline`, 3 is the oval, 0 is an empty group, and -1 is
     * the root group containing 1, 2 and 3. `SHAPE_EXTRA` is the next free id.
     */
    private static int POLYLINE2_ID = 1;
    private static int POLYLINE_ID = 2;
    private static int OVAL_ID = 3;
    @AnyLogicInternalCodegenAPI
    private static int SHAPE_EXTRA = 4; // next free shape id
    @AnyLogicInternalCodegenAPI
    private static int[] EMPTY_GROUP_CONTENT = {
    };
    private static int EMPTY_GROUP_ID = 0;
    @AnyLogicInternalCodegenAPI
    private static int[] ROOT_GROUP_CONTENT = {
        1, 2, 3,
    };
    private static int ROOT_GROUP_ID = -1;
    @AnyLogicInternalCodegenAPI
    private static double[] POLY1_DX = {
        0.0, -5.0, 0.0, 30.0, 35.0, 30.0,
    };
    @AnyLogicInternalCodegenAPI
    private static double[] POLY1_DY = {
        0.0, 10.0, 20.0, 20.0, 10.0, 0.0,
    };
    @AnyLogicInternalCodegenAPI
    private static double[] POLY2_DX = {
        0.0, 0.0,
    };
    @AnyLogicInternalCodegenAPI
    private static double[] POLY2_DY = {
        0.0, -14.0,
    };
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = -6329761189809787062L;

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onShapeClick(int _shapeId, int _shapeIdEO, double _xs, double _ys) {
        switch (_shapeId) {
            // A click on shape 1 is consumed by returning true; all other ids go to the
            // superclass.
            case 1: return true;
        }
        return super.onShapeClick(_shapeId, _shapeIdEO, _xs, _ys);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public int[] getShapeGroupContent(int _shapeId) {
        switch (_shapeId) {
            case -1: return ROOT_GROUP_CONTENT;
            case 0: return EMPTY_GROUP_CONTENT;
        }
        return super.getShapeGroupContent(_shapeId);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape(int _shapeId) {
        switch (_shapeId) {
            case 1: return "polyline2";
            case 2: return "polyline";
            case 3: return "oval";
        }
        return super.getNameOfShape(_shapeId);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public ShapeType getShapeType(int _shapeId) {
        switch (_shapeId) {
            case -1: return SHAPE_GROUP;
            case 0: return SHAPE_GROUP;
            case 1: return SHAPE_POLYLINE;
            case 2: return SHAPE_POLYLINE;
            case 3: return SHAPE_OVAL;
        }
        return super.getShapeType(_shapeId);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeX(int _shapeId, int ind) {
        switch (_shapeId) {
            // Positions: shape 1 sits at (355, 50), shape 2 at (370, 67) and the oval at (370,
            // 60).
            case 1: return 355.0;
            case 2: return 370.0;
            case 3: return 370.0;
        }
        return super.getShapeX(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeY(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return 50.0;
            case 2: return 67.0;
            case 3: return 60.0;
        }
        return super.getShapeY(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeLineColor(int _shapeId, int ind) {
        switch (_shapeId) {
            // The outline colour of shape 1 follows `getColor()`; its width, set in
            // `getShapeLineWidth`, follows `getLevel()`.
            case 1: return getColor();
            case 2: return UtilitiesColor.black;
            // The oval has no outline colour, only the fill returned by `getShapeFillColor`.
            case 3: return null;
        }
        return super.getShapeLineColor(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeFillColor(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return UtilitiesColor.yellowGreen;
            case 3: return UtilitiesColor.darkOliveGreen;
        }
        return super.getShapeFillColor(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public LineStyle getShapeLineStyle(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return LINE_STYLE_SOLID;
            case 2: return LINE_STYLE_SOLID;
            case 3: return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineWidth(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return getLevel();
        }
        return super.getShapeLineWidth(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeWidth(int _shapeId, int ind) {
        switch (_shapeId) {
            // The oval is 6 × 6 with radius 3 on both axes. `getShapeRadiusY` reuses
            // `getShapeRadiusX`, which keeps it a circle.
            case 3: return 6.0;
        }
        return super.getShapeWidth(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeHeight(int _shapeId, int ind) {
        switch (_shapeId) {
            case 3: return 6.0;
        }
        return super.getShapeHeight(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusX(int _shapeId, int ind) {
        switch (_shapeId) {
            case 3: return 3.0;
        }
        return super.getShapeRadiusX(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusY(int _shapeId, int ind) {
        switch (_shapeId) {
            case 3: return getShapeRadiusX(_shapeId, ind);
        }
        return super.getShapeRadiusY(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public int getShapeNPoints(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return 6;
            case 2: return 2;
        }
        return super.getShapeNPoints(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean isShapeClosed(int _shapeId, int ind) {
        switch (_shapeId) {
            // Only shape 1 is closed; shape 2 stays an open segment.
            case 1: return true;
        }
        return super.isShapeClosed(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDx(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return POLY1_DX;
            case 2: return POLY2_DX;
        }
        return super.getShapePointsDx(_shapeId, ind);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDy(int _shapeId, int ind) {
        switch (_shapeId) {
            case 1: return POLY1_DY;
            case 2: return POLY2_DY;
        }
        return super.getShapePointsDy(_shapeId, ind);
    }

  @Override
  @AnyLogicInternalCodegenAPI
  public Object getPersistentShape(int _shapeId) {
    switch (_shapeId) {
      // Group 0 has no persistent shape object.
      case 0: return null;
    }
    return super.getPersistentShape(_shapeId);
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void drawModelElements(Panel _panel, Graphics2D _gr, boolean _mainPass, boolean _forExport) {
    // Always passes true as the export flag, whatever the caller gave.
    super.drawModelElements(_panel, _gr, _mainPass, true);
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean onClickModelAt(Panel _panel, double _xs, double _ys, int _scale, boolean _forExport, boolean _ctrlPressed) {
    // Always passes true as the ctrl-pressed flag.
    return super.onClickModelAt(_panel, _xs, _ys, _scale, _forExport, true);
  }

    public PedTie(Engine _engine, Agent owner, AgentList<? extends PedTie> _ownerPopulation) {
        super(_engine, owner, _ownerPopulation);
        // Only the most-derived class instantiates the base structure, so a subclass does not
        // build it twice.
        if (isTopLevelClass_xjal(PedTie.class)) {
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
  }

    @AnyLogicInternalCodegenAPI
    private static void staticInit() {
  }

    public PedTie() {
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void create()  {
        super.create();
        // The tie map is created before initial conditions and `onCreate`, so those steps can
        // already register ties.
        initTieMap();
        setupInitialConditions_xjal(PedTie.class);
        if (isTopLevelClass_xjal(PedTie.class)) onCreate();
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void start()  {
        super.start();
        if (isTopLevelClass_xjal(PedTie.class)) onStartup();
    }

    @AnyLogicInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Recreates the map here as well, which drops any ties registered earlier.
        initTieMap();
    }

  @AnyLogicInternalCodegenAPI
  private void initTieMap()
  {
    this.tiesByShape = new HashMap<>();
  }
  public PedConfiguration get_PedConfiguration()
  {
    Agent owner = getOwner();
    // Null when the owner is not a `PedConfiguration`.
    return owner instanceof PedConfiguration ? (PedConfiguration)owner : null;
  }
  @Override
  public AgentList<? extends PedTie> getPopulation()
  {
    return super.getPopulation();
  }
  @Override
  public List<? extends PedTie> agentsInRange(double _range)
  {
    return super.agentsInRange(_range);
  }
  @Override
  final void initContext(CallContext eventContext) {
    // Under a `PedConfiguration` owner, the nesting count is left unchanged. Otherwise each call
    // adds one level, and passing 60 levels throws.
    if(getOwner() instanceof PedConfiguration) {
      return;
    }
    if(++eventContext.level > 60) {
      throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_TOO_DEEP)));
    }
  }


}
