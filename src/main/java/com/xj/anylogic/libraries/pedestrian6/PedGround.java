/*
 * Models one walkable floor for pedestrians: wall shapes become obstacle segments, short passable
 * segments called ties are placed between wall nodes and along node directions, and routes are
 * returned as sequences of tie shapes. Two routing modes share the ties: with avoidCrowds off, a
 * graph-path lookup works over tieEdges, the pairs of mutually visible ties; with it on, A*
 * searches a graph held in pathFinder. Rebuilds must run in order: obstacles, grid, tie network,
 * routing structure, debug shapes, then the density map, because each step reads lists filled by
 * the one before.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.GraphPath;
import com.xj.anylogic.engine.graph.IGraphNodeFilter;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IEdgeGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.shortestpath.AStarAlgorithm;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedGround
    extends AgentBase
{

  /**
   * Walls that determine the geometry of space
   */
  public ShapeGroup walls;

  /**
   * Distance within which a polyline point counts as touching a shape tie.
   */
  public double wallsTouchTolerance;

  /**
   * Lines that are added as extra ties to reflect the actual topology of the space.
   */
  public ShapeGroup additionalTies;

  /** 
   * The z-coordinate of the ground, used where no area defines its own elevation.
   */
  public double z;

  /**
   * Whether the density map is enabled.
   */
  public boolean enableDensityMap;

  /**
   * Whether or not to show the density map animation.
   */
  public boolean showDensityMap;

  /**
   * The rectangle that defines the area of ground in the model where the pedestrian density is calculated.
   */
  public ShapeRectangle densityMapArea;

  /**
   * Whether attenuation is enabled in the density map.
   */
  public boolean enableAttenuation;

  /**
   * Transparency of the density map layer.
   */
  public double transparency;

  /**
   * Critical density of the density map.
   */
  public double criticalDensity;

  /**
   * The scheme of coloring the density map.
   */
  public PedDensityMap.PedColorScheme colorScheme;

  /**
   * Whether the advanced tie settings are shown.
   */
  public boolean showAdvanced;

  /**
   * Gap kept between the ends of a tie and the walls.
   */
  public double gapBetweenTieAndWall;

  /**
   * Specifies the maximum length of automatically created ties.
   */
  public double maximumTieLength;

  /**
   * The minimum angle between new tie and another tie.
   */
  public double minimumAngleBetweenTies;

  /**
   * Whether internode ties that cross other internode ties are removed.
   */
  public boolean deleteCrossingInternodeTies;

  /**
   * If true, tie nodes will be rendered during simulation run.
   */
  public boolean renderNodes;

  /**
   * The color used to paint tie nodes during simulation run.
   */
  public Color nodeColor;

  /**
   * If true, the ties will be rendered during simulation run.
   */
  public boolean renderTies;

  /**
   * The color used to paint the ties during simulation run.
   */
  public Color tieColor;

  /**
   * If true, edges between ties will be rendered during simulation run.
   */
  public boolean renderEdges;

  /**
   * The color used to paint ties edges during simulation run.
   */
  public Color edgeColor;

  /**
   * If true, the obstacles (wall segments) will be rendered during simulation run.
   */
  public boolean renderObstacles;

  /**
   * The color used when obstacles are rendered.
   */
  public Color obstacleColor;

  /**
   * Spatial index built in rebuildAll from the current obstacles; it holds pedestrians and walls
   * by cell, and isPointVisibleToTie uses it to test only the walls near a line.
   */
  PedLinkContext grid;

  /**
   * Routing graph and its path cache, rebuilt by rebuildPathFinder; it is only built while
   * avoidCrowds is on, so methods that read it need that mode.
   */
  private TieGraphState pathFinder;

  private PathCache pathCache;

  /**
   * When true, searchShortPathXYTie prints its inputs and tie counts; it is set briefly while a
   * failed search is repeated.
   */
  public boolean trace;

  /**
   * Index of the first wall-derived segment in obstacles; Integer.MAX_VALUE until the first
   * rebuildObstacles, which then sets it to the list size at that moment.
   */
  private int obstacleStartIndex;

  /**
   * Index just past the last wall-derived segment; segments from this index onward were added by
   * addObstacles and survive a wall rebuild.
   */
  private int obstacleEndIndex;

  /**
   * Selects the routing mode: true uses pathFinder and A*, false uses graphPathLookup;
   * initPlainVariables sets it to true.
   */
  private boolean avoidCrowds;

  /**
   * Holds the density grid area and the pedestrians counted in it; refreshDensityMap gives it an
   * area or clears it.
   */
  private DensityLayer densityLayer;

  /**
   * Pedestrians currently on this ground, kept in insertion order; size() and the presentation
   * text count them.
   */
  LinkedHashSet<Ped> peds = new LinkedHashSet<>();

  /**
   * Wall segments from rebuildObstacles followed by any added through addObstacles; every
   * visibility and tie test reads this list.
   */
  private ArrayList<GroundSegment> obstacles = new ArrayList<>();

  /**
   * All ties of the ground: corner, internode and space ties, in creation order; graphPathLookup
   * holds this same list.
   */
  private ArrayList<Tie> ties = new ArrayList<>();

  /**
   * Nodes produced by GroundPointBuilder from the obstacles; each keeps its position, free
   * directions and touching wall segments.
   */
  private ArrayList<PedGround.TieNode> tieNodes = new ArrayList<>();

  /**
   * Ordered pairs of ties that see each other, both directions stored; graphPathLookup holds this
   * same list, so it must be refilled before rebuildMatrix.
   */
  private ArrayList<TiePair> tieEdges = new ArrayList<>();

  ArrayList<PedGround> subGrounds = new ArrayList<>();

  /**
   * Debug shape lists: a non-empty list means its shapes are currently added to
   * configuration.shapeGroup, and refreshPresentation relies on that to decide whether to add or
   * remove.
   */
  private ArrayList<Shape> nodeShapes = new ArrayList<>();

  private ArrayList<Shape> edgeShapes = new ArrayList<>();

  private ArrayList<Shape> tieShapes = new ArrayList<>();

  private ArrayList<Shape> obstacleShapes = new ArrayList<>();

  @AnyLogicInternalCodegenAPI
  private static short shapeIndexCounter = 0;

  public GraphPathLookup<PedGround.TiePair, Tie> graphPathLookup;

  public PedDensityMap pedDensityMap;

  @AnyLogicInternalCodegenAPI
  private static Font text3Font = new Font("SansSerif", 0, 8);

  /**
   * Indices of the four presentation shapes; getNameOfShape and the other getShape methods switch
   * on these values.
   */
  private static int polyline2Shape = 1;

  private static int polylineShape = 2;

  private static int ovalShape = 3;

  private static int text3Shape = 4;

  @AnyLogicInternalCodegenAPI
  private static int shapeCount = 5;

  @AnyLogicInternalCodegenAPI
  private static int presentationShape = 0;

  /**
   * Shapes 1 to 4 form the content of the group with index -1, as returned by
   * getShapeGroupContent.
   */
  @AnyLogicInternalCodegenAPI
  private static int[] presentationContent = {1, 2, 3, 4};

  private static int presentationGroupShape = -1;

  /**
   * Point offsets returned by getShapePointsDx and getShapePointsDy for shape 1; the six x offsets
   * pair index by index with the six y offsets.
   */
  @AnyLogicInternalCodegenAPI
  private static double[] polyline2PointsDx = {0.0, -5.0, 0.0, 30.0, 35.0, 30.0};

  @AnyLogicInternalCodegenAPI
  private static double[] polyline2PointsDy = {0.0, 10.0, 20.0, 20.0, 10.0, 0.0};

  @AnyLogicInternalCodegenAPI
  private static double[] polylinePointsDx = {0.0, 0.0, 20.0, 20.0};

  @AnyLogicInternalCodegenAPI
  private static double[] polylinePointsDy = {0.0, -10.0, -10.0, 0.0};

  private ShapeTopLevelPresentationGroup presentationGroup;

  /**
   * Linear scheme for coloring the density map.
   */
  public static final PedDensityMap.PedColorScheme LINEAR_COLOR_SCHEME = PedDensityMap.PedColorScheme.Linear;

  /**
   * Logarithmic scheme for coloring the density map.
   */
  public static final PedDensityMap.PedColorScheme LOGARITHMIC_COLOR_SCHEME = PedDensityMap.PedColorScheme.Logaritmic;

  /**
   * Custom scheme for coloring the density map; the colors come from <code>customDensityColor</code>.
   */
  public static final PedDensityMap.PedColorScheme CUSTOM_COLOR_SCHEME = PedDensityMap.PedColorScheme.Custom;

  @AnyLogicInternalCodegenAPI
  private static final long serialVersionUID = 3029237130174706619L;

  @AnyLogicInternalCodegenAPI
  public ShapeGroup _walls_DefaultValue_xjal()
  {
    return null;
  }

  /**
   * The early return compares by reference, so a different object that equals the current value
   * still replaces it and triggers onChange. Only the field changes here; obstacles and ties are
   * rebuilt by resetWalls_xjal.
   */
  public void set_walls(ShapeGroup walls)
  {
    if (walls == this.walls) {
      return;
    }
    this.walls = walls;
    onChange();
  }

  private void onChangeWalls() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeWallsStatic() {}

  /**
   * Used by tiesAlongLine, where it is converted with toModelLength like the polyline points, so
   * it is given in the same units as shape coordinates.
   */
  @AnyLogicInternalCodegenAPI
  public double _wallsTouchTolerance_DefaultValue_xjal()
  {
    return 3.0D;
  }

  public void set_wallsTouchTolerance(double wallsTouchTolerance)
  {
    if (wallsTouchTolerance == this.wallsTouchTolerance) {
      return;
    }
    this.wallsTouchTolerance = wallsTouchTolerance;
    onChange();
  }

  private void onChangeWallsTouchTolerance() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeWallsTouchToleranceStatic() {}

  @AnyLogicInternalCodegenAPI
  public ShapeGroup _additionalTies_DefaultValue_xjal()
  {
    return null;
  }

  public void set_additionalTies(ShapeGroup additionalTies)
  {
    if (additionalTies == this.additionalTies) {
      return;
    }
    this.additionalTies = additionalTies;
    onChange();
  }

  private void onChangeAdditionalTies() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeAdditionalTiesStatic() {}

  @AnyLogicInternalCodegenAPI
  public double _z_DefaultValue_xjal()
  {
    return 0.0D;
  }

  public void set_z(double z)
  {
    if (z == this.z) {
      return;
    }
    this.z = z;
    onChange();
  }

  private void onChangeZ() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeZStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _enableDensityMap_DefaultValue_xjal()
  {
    return false;
  }

  /**
   * The field is written before refreshDensityMap because that method reads enableDensityMap to
   * decide whether to attach or detach the ground.
   */
  public void set_enableDensityMap(boolean enableDensityMap)
  {
    if (enableDensityMap == this.enableDensityMap) {
      return;
    }
    this.enableDensityMap = enableDensityMap;
    refreshDensityMap();
    onChange();
  }

  private void onChangeEnableDensityMap()
  {
    refreshDensityMap();
  }

  @AnyLogicInternalCodegenAPI
  private void onChangeEnableDensityMapAction()
  {
    refreshDensityMap();
  }

  @AnyLogicInternalCodegenAPI
  public boolean _showDensityMap_DefaultValue_xjal()
  {
    return true;
  }

  /**
   * Only visibility changes here; the density grid and attachment stay as they are.
   */
  public void set_showDensityMap(boolean showDensityMap)
  {
    if (showDensityMap == this.showDensityMap) {
      return;
    }
    this.showDensityMap = showDensityMap;
    updateDensityMapVisibility();
    onChange();
  }

  private void refreshDensityMapVisibility()
  {
    updateDensityMapVisibility();
  }

  @AnyLogicInternalCodegenAPI
  private void updateDensityMapVisibility()
  {
    // Requires pedDensityMap, which instantiateBaseStructure_xjal creates before create() runs.
    this.pedDensityMap.setGroundEnabled(this, this.showDensityMap);
  }

  @AnyLogicInternalCodegenAPI
  public ShapeRectangle _densityMapArea_DefaultValue_xjal()
  {
    return null;
  }

  public void set_densityMapArea(ShapeRectangle densityMapArea)
  {
    if (densityMapArea == this.densityMapArea) {
      return;
    }
    this.densityMapArea = densityMapArea;
    onChange();
  }

  private void onChangeDensityMapArea() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeDensityMapAreaStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _enableAttenuation_DefaultValue_xjal()
  {
    return true;
  }

  public void set_enableAttenuation(boolean enableAttenuation)
  {
    if (enableAttenuation == this.enableAttenuation) {
      return;
    }
    this.enableAttenuation = enableAttenuation;
    applyAttenuation();
    onChange();
  }

  private void refreshAttenuation()
  {
    applyAttenuation();
  }

  @AnyLogicInternalCodegenAPI
  private void applyAttenuation()
  {
    this.pedDensityMap.set_enableAttenuation(this.enableAttenuation);
    this.pedDensityMap.set_enableAttenuation(this.enableAttenuation);
  }

  @AnyLogicInternalCodegenAPI
  public double _transparency_DefaultValue_xjal()
  {
    return 0.75D;
  }

  public void set_transparency(double transparency)
  {
    if (transparency == this.transparency) {
      return;
    }
    this.transparency = transparency;
    applyTransparency();
    onChange();
  }

  private void refreshTransparency()
  {
    applyTransparency();
  }

  @AnyLogicInternalCodegenAPI
  private void applyTransparency()
  {
    this.pedDensityMap.set_transparency(this.transparency);
    this.pedDensityMap.set_transparency(this.transparency);
  }

  @AnyLogicInternalCodegenAPI
  public double _criticalDensity_DefaultValue_xjal()
  {
    return 1.5D;
  }

  public void set_criticalDensity(double criticalDensity)
  {
    if (criticalDensity == this.criticalDensity) {
      return;
    }
    this.criticalDensity = criticalDensity;
    applyCriticalDensity();
    onChange();
  }

  private void refreshCriticalDensity()
  {
    applyCriticalDensity();
  }

  @AnyLogicInternalCodegenAPI
  private void applyCriticalDensity()
  {
    this.pedDensityMap.set_criticalDensity(this.criticalDensity);
    this.pedDensityMap.set_criticalDensity(this.criticalDensity);
  }

  @AnyLogicInternalCodegenAPI
  public PedDensityMap.PedColorScheme _colorScheme_DefaultValue_xjal()
  {
    return LOGARITHMIC_COLOR_SCHEME;
  }

  public void set_colorScheme(PedDensityMap.PedColorScheme colorScheme)
  {
    if (colorScheme == this.colorScheme) {
      return;
    }
    this.colorScheme = colorScheme;
    applyColorScheme();
    onChange();
  }

  private void refreshColorScheme()
  {
    applyColorScheme();
  }

  @AnyLogicInternalCodegenAPI
  private void applyColorScheme()
  {
    this.pedDensityMap.set_colorScheme(this.colorScheme);
    this.pedDensityMap.set_colorScheme(this.colorScheme);
  }

  /**
   * Colors a density red only when it is strictly above 70 percent of criticalDensity. With
   * criticalDensity 1.5 the threshold is 1.05: a density of 1.2 gives red, 1.05 or 1.0 gives
   * transparent.
   */
  public Color customDensityColor(double density)
  {
    if (density > this.criticalDensity * 0.7D) {
      return UtilitiesColor.red;
    }
    return UtilitiesColor.transparent;
  }

  @AnyLogicInternalCodegenAPI
  public boolean _showAdvanced_DefaultValue_xjal()
  {
    return false;
  }

  public void set_showAdvanced(boolean showAdvanced)
  {
    if (showAdvanced == this.showAdvanced) {
      return;
    }
    this.showAdvanced = showAdvanced;
    onChange();
  }

  private void onChangeShowAdvanced() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeShowAdvancedStatic() {}

  @AnyLogicInternalCodegenAPI
  public double _gapBetweenTieAndWall_DefaultValue_xjal()
  {
    return 0.3D;
  }

  /**
   * The gap is read when ties are next built, so a change takes effect only at the next rebuild
   * such as resetWalls_xjal or rebuildAll.
   */
  public void set_gapBetweenTieAndWall(double gapBetweenTieAndWall)
  {
    if (gapBetweenTieAndWall == this.gapBetweenTieAndWall) {
      return;
    }
    this.gapBetweenTieAndWall = gapBetweenTieAndWall;
    onChange();
  }

  private void onChangeGapBetweenTieAndWall() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeGapBetweenTieAndWallStatic() {}

  @AnyLogicInternalCodegenAPI
  public double _maximumTieLength_DefaultValue_xjal()
  {
    return 5.0D;
  }

  /**
   * Both node pairing (squared distance against this value squared) and ties along node angles use
   * this length at the next rebuild.
   */
  public void set_maximumTieLength(double maximumTieLength)
  {
    if (maximumTieLength == this.maximumTieLength) {
      return;
    }
    this.maximumTieLength = maximumTieLength;
    onChange();
  }

  private void onChangeMaximumTieLength() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeMaximumTieLengthStatic() {}

  @AnyLogicInternalCodegenAPI
  public double _minimumAngleBetweenTies_DefaultValue_xjal()
  {
    return 0.3D;
  }

  /**
   * Read by trimTieAngles, which compares it with angle differences in radians, as produced by
   * Math.atan2.
   */
  public void set_minimumAngleBetweenTies(double minimumAngleBetweenTies)
  {
    if (minimumAngleBetweenTies == this.minimumAngleBetweenTies) {
      return;
    }
    this.minimumAngleBetweenTies = minimumAngleBetweenTies;
    onChange();
  }

  private void onChangeMinimumAngleBetweenTies() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeMinimumAngleBetweenTiesStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _deleteCrossingInternodeTies_DefaultValue_xjal()
  {
    return true;
  }

  public void set_deleteCrossingInternodeTies(boolean deleteCrossingInternodeTies)
  {
    if (deleteCrossingInternodeTies == this.deleteCrossingInternodeTies) {
      return;
    }
    this.deleteCrossingInternodeTies = deleteCrossingInternodeTies;
    onChange();
  }

  private void onChangeDeleteCrossingInternodeTies() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeDeleteCrossingInternodeTiesStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _renderNodes_DefaultValue_xjal()
  {
    return false;
  }

  /**
   * Toggling this flag adds or removes the node shapes through refreshPresentation; changing
   * nodeColor alone does not restyle shapes already shown.
   */
  public void set_renderNodes(boolean renderNodes)
  {
    if (renderNodes == this.renderNodes) {
      return;
    }
    this.renderNodes = renderNodes;
    refreshPresentation();
    onChange();
  }

  private void refreshNodesPresentation()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshPresentationAfterNodes()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  public Color _nodeColor_DefaultValue_xjal()
  {
    return UtilitiesColor.blue;
  }

  public void set_nodeColor(Color nodeColor)
  {
    if (nodeColor == this.nodeColor) {
      return;
    }
    this.nodeColor = nodeColor;
    onChange();
  }

  private void onChangeNodeColor() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeNodeColorStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _renderTies_DefaultValue_xjal()
  {
    return false;
  }

  public void set_renderTies(boolean renderTies)
  {
    if (renderTies == this.renderTies) {
      return;
    }
    this.renderTies = renderTies;
    refreshPresentation();
    onChange();
  }

  private void refreshTiesPresentation()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshPresentationAfterTies()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  public Color _tieColor_DefaultValue_xjal()
  {
    return UtilitiesColor.red;
  }

  public void set_tieColor(Color tieColor)
  {
    if (tieColor == this.tieColor) {
      return;
    }
    this.tieColor = tieColor;
    onChange();
  }

  private void onChangeTieColor() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeTieColorStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _renderEdges_DefaultValue_xjal()
  {
    return false;
  }

  public void set_renderEdges(boolean renderEdges)
  {
    if (renderEdges == this.renderEdges) {
      return;
    }
    this.renderEdges = renderEdges;
    refreshPresentation();
    onChange();
  }

  private void refreshEdgesPresentation()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshPresentationAfterEdges()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  public Color _edgeColor_DefaultValue_xjal()
  {
    return UtilitiesColor.magenta;
  }

  public void set_edgeColor(Color edgeColor)
  {
    if (edgeColor == this.edgeColor) {
      return;
    }
    this.edgeColor = edgeColor;
    onChange();
  }

  private void onChangeEdgeColor() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeEdgeColorStatic() {}

  @AnyLogicInternalCodegenAPI
  public boolean _renderObstacles_DefaultValue_xjal()
  {
    return false;
  }

  public void set_renderObstacles(boolean renderObstacles)
  {
    if (renderObstacles == this.renderObstacles) {
      return;
    }
    this.renderObstacles = renderObstacles;
    refreshPresentation();
    onChange();
  }

  private void refreshPresentationAfterObstacles()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  private void refreshObstaclesPresentation()
  {
    refreshPresentation();
  }

  @AnyLogicInternalCodegenAPI
  public Color _obstacleColor_DefaultValue_xjal()
  {
    return UtilitiesColor.yellow;
  }

  public void set_obstacleColor(Color obstacleColor)
  {
    if (obstacleColor == this.obstacleColor) {
      return;
    }
    this.obstacleColor = obstacleColor;
    onChange();
  }

  private void onChangeObstacleColor() {}

  @AnyLogicInternalCodegenAPI
  private static void onChangeObstacleColorStatic() {}

  /**
   * Defaults are written straight into the fields, without setters, so no refresh or onChange runs
   * here.
   */
  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    this.walls = _walls_DefaultValue_xjal();
    this.wallsTouchTolerance = _wallsTouchTolerance_DefaultValue_xjal();
    this.additionalTies = _additionalTies_DefaultValue_xjal();
    this.z = _z_DefaultValue_xjal();
    this.enableDensityMap = _enableDensityMap_DefaultValue_xjal();
    this.showDensityMap = _showDensityMap_DefaultValue_xjal();
    this.densityMapArea = _densityMapArea_DefaultValue_xjal();
    this.enableAttenuation = _enableAttenuation_DefaultValue_xjal();
    this.transparency = _transparency_DefaultValue_xjal();
    this.criticalDensity = _criticalDensity_DefaultValue_xjal();
    this.colorScheme = _colorScheme_DefaultValue_xjal();
    this.showAdvanced = _showAdvanced_DefaultValue_xjal();
    this.gapBetweenTieAndWall = _gapBetweenTieAndWall_DefaultValue_xjal();
    this.maximumTieLength = _maximumTieLength_DefaultValue_xjal();
    this.minimumAngleBetweenTies = _minimumAngleBetweenTies_DefaultValue_xjal();
    this.deleteCrossingInternodeTies = _deleteCrossingInternodeTies_DefaultValue_xjal();
    this.renderNodes = _renderNodes_DefaultValue_xjal();
    this.nodeColor = _nodeColor_DefaultValue_xjal();
    this.renderTies = _renderTies_DefaultValue_xjal();
    this.tieColor = _tieColor_DefaultValue_xjal();
    this.renderEdges = _renderEdges_DefaultValue_xjal();
    this.edgeColor = _edgeColor_DefaultValue_xjal();
    this.renderObstacles = _renderObstacles_DefaultValue_xjal();
    this.obstacleColor = _obstacleColor_DefaultValue_xjal();
  }

  /**
   * With setter true the set_ method runs with its side effects; with setter false only the field
   * is written. Numeric values may be any Number; a value of the wrong type fails with
   * ClassCastException. Unknown names go to the superclass, and true means the name was handled.
   */
  @Override
  public boolean setParameter(String parameterName, Object parameterValue, boolean setter)
  {
    if ("walls".equals(parameterName)) {
      if (setter) {
        set_walls((ShapeGroup)parameterValue);
      } else {
        this.walls = ((ShapeGroup)parameterValue);
      }
      return true;
    }
    if ("wallsTouchTolerance".equals(parameterName)) {
      if (setter) {
        set_wallsTouchTolerance(((Number)parameterValue).doubleValue());
      } else {
        this.wallsTouchTolerance = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("additionalTies".equals(parameterName)) {
      if (setter) {
        set_additionalTies((ShapeGroup)parameterValue);
      } else {
        this.additionalTies = ((ShapeGroup)parameterValue);
      }
      return true;
    }
    if ("z".equals(parameterName)) {
      if (setter) {
        set_z(((Number)parameterValue).doubleValue());
      } else {
        this.z = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("enableDensityMap".equals(parameterName)) {
      if (setter) {
        set_enableDensityMap(((Boolean)parameterValue).booleanValue());
      } else {
        this.enableDensityMap = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("showDensityMap".equals(parameterName)) {
      if (setter) {
        set_showDensityMap(((Boolean)parameterValue).booleanValue());
      } else {
        this.showDensityMap = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("densityMapArea".equals(parameterName)) {
      if (setter) {
        set_densityMapArea((ShapeRectangle)parameterValue);
      } else {
        this.densityMapArea = ((ShapeRectangle)parameterValue);
      }
      return true;
    }
    if ("enableAttenuation".equals(parameterName)) {
      if (setter) {
        set_enableAttenuation(((Boolean)parameterValue).booleanValue());
      } else {
        this.enableAttenuation = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("transparency".equals(parameterName)) {
      if (setter) {
        set_transparency(((Number)parameterValue).doubleValue());
      } else {
        this.transparency = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("criticalDensity".equals(parameterName)) {
      if (setter) {
        set_criticalDensity(((Number)parameterValue).doubleValue());
      } else {
        this.criticalDensity = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("colorScheme".equals(parameterName)) {
      if (setter) {
        set_colorScheme((PedDensityMap.PedColorScheme)parameterValue);
      } else {
        this.colorScheme = ((PedDensityMap.PedColorScheme)parameterValue);
      }
      return true;
    }
    if ("showAdvanced".equals(parameterName)) {
      if (setter) {
        set_showAdvanced(((Boolean)parameterValue).booleanValue());
      } else {
        this.showAdvanced = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("gapBetweenTieAndWall".equals(parameterName)) {
      if (setter) {
        set_gapBetweenTieAndWall(((Number)parameterValue).doubleValue());
      } else {
        this.gapBetweenTieAndWall = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("maximumTieLength".equals(parameterName)) {
      if (setter) {
        set_maximumTieLength(((Number)parameterValue).doubleValue());
      } else {
        this.maximumTieLength = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("minimumAngleBetweenTies".equals(parameterName)) {
      if (setter) {
        set_minimumAngleBetweenTies(((Number)parameterValue).doubleValue());
      } else {
        this.minimumAngleBetweenTies = ((Number)parameterValue).doubleValue();
      }
      return true;
    }
    if ("deleteCrossingInternodeTies".equals(parameterName)) {
      if (setter) {
        set_deleteCrossingInternodeTies(((Boolean)parameterValue).booleanValue());
      } else {
        this.deleteCrossingInternodeTies = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("renderNodes".equals(parameterName)) {
      if (setter) {
        set_renderNodes(((Boolean)parameterValue).booleanValue());
      } else {
        this.renderNodes = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("nodeColor".equals(parameterName)) {
      if (setter) {
        set_nodeColor((Color)parameterValue);
      } else {
        this.nodeColor = ((Color)parameterValue);
      }
      return true;
    }
    if ("renderTies".equals(parameterName)) {
      if (setter) {
        set_renderTies(((Boolean)parameterValue).booleanValue());
      } else {
        this.renderTies = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("tieColor".equals(parameterName)) {
      if (setter) {
        set_tieColor((Color)parameterValue);
      } else {
        this.tieColor = ((Color)parameterValue);
      }
      return true;
    }
    if ("renderEdges".equals(parameterName)) {
      if (setter) {
        set_renderEdges(((Boolean)parameterValue).booleanValue());
      } else {
        this.renderEdges = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("edgeColor".equals(parameterName)) {
      if (setter) {
        set_edgeColor((Color)parameterValue);
      } else {
        this.edgeColor = ((Color)parameterValue);
      }
      return true;
    }
    if ("renderObstacles".equals(parameterName)) {
      if (setter) {
        set_renderObstacles(((Boolean)parameterValue).booleanValue());
      } else {
        this.renderObstacles = ((Boolean)parameterValue).booleanValue();
      }
      return true;
    }
    if ("obstacleColor".equals(parameterName)) {
      if (setter) {
        set_obstacleColor((Color)parameterValue);
      } else {
        this.obstacleColor = ((Color)parameterValue);
      }
      return true;
    }
    return super.setParameter(parameterName, parameterValue, setter);
  }

  @Override
  public String getNameOf(Agent agent)
  {
    // Identity checks give the field names of the two embedded agents; other agents are named by
    // the superclass.
    if (agent == this.graphPathLookup) {
      return "graphPathLookup";
    }
    if (agent == this.pedDensityMap) {
      return "pedDensityMap";
    }
    return super.getNameOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentList)
  {
    return super.getNameOf(agentList);
  }

  private GraphPathLookup<PedGround.TiePair, Tie> createGraphPathLookup()
  {
    // Created in instantiateBaseStructure_xjal, before create() configures it.
    return new PedGroundEdgeLookup(this, getEngine(), this, null);
  }

  private void configureGraphPathLookup(GraphPathLookup<PedGround.TiePair, Tie> gpl)
  {
    // Assigns the ground's own lists, not copies, so later clearing and refilling of tieEdges and
    // ties is seen by the lookup; rebuildMatrix must still be called after a refill.
    gpl.edgesI = this.tieEdges;
    gpl.nodesI = this.ties;
  }

  private static void initGraphPathLookup(GraphPathLookup<PedGround.TiePair, Tie> gpl)
  {
    gpl.create();
  }

  private PedDensityMap createPedDensityMap()
  {
    return new PedGroundDensityMap(this, getEngine(), this, null);
  }

  private void configureDensityMap(PedDensityMap pd)
  {
    // Copies the current parameters once; later changes reach the map through the apply methods in
    // the setters.
    pd.transparency = this.transparency;
    pd.criticalDensity = this.criticalDensity;
    pd.enableAttenuation = this.enableAttenuation;
    pd.colorScheme = this.colorScheme;
  }

  private static void initDensityMap(PedDensityMap pd)
  {
    pd.create();
  }

  final double edgeLengthOf(PedGroundEdgeLookup lookup, PedGround.TiePair pair)
  {
    // Callbacks the lookup uses to read a TiePair: its length, first tie and second tie, all fixed
    // when the pair was constructed.
    return pair.length;
  }

  final Tie edgeNode1Of(PedGroundEdgeLookup lookup, PedGround.TiePair pair)
  {
    return pair.first;
  }

  final Tie edgeNode2Of(PedGroundEdgeLookup lookup, PedGround.TiePair pair)
  {
    return pair.second;
  }

  final Color densityColorAt(double density)
  {
    return customDensityColor(density);
  }

  private void rebuildObstacles()
  {
    // On the first call the sentinel is replaced by the current size, so segments added before the
    // first rebuild stay ahead of the wall range.
    if (this.obstacleStartIndex == Integer.MAX_VALUE) {
      this.obstacleEndIndex = (this.obstacleStartIndex = this.obstacles.size());
    }
    // Segments after the wall range are copied out so they can be put back after the new wall
    // segments. Example: 2 earlier, 5 wall and 3 later segments give start 2, end 7, and indices 7
    // to 9 copied.
    ArrayList<GroundSegment> postList = new ArrayList<>(this.obstacles.subList(
      this.obstacleEndIndex, this.obstacles.size()));

    // Removal runs from the end down so each index stays valid; it clears the wall range and the
    // copied tail, leaving only the earlier segments.
    for (int i = this.obstacles.size() - 1; i >= this.obstacleStartIndex; i--) {
      this.obstacles.remove(i);
    }

    if (this.walls != null)
      for (Object wallShape : this.walls.getShapes()) {
        Shape shape = (Shape)wallShape;
        // Each boundary line of each wall shape becomes one GroundSegment that remembers its
        // source shape.
        for (double[] line : PedShapes.boundarySegments(shape, this.configuration)) {
          GroundSegment segment = new GroundSegment(line, shape, this, false);

          this.obstacles.add(segment);
        }
      }
    // Continuing the example, 4 new wall segments give end 6, and the 3 copied segments follow,
    // for 9 in all.
    this.obstacleEndIndex = this.obstacles.size();

    this.obstacles.addAll(postList);
  }

  /**
   * Rebuilds nodes and ties from scratch: nodes from the obstacles, internode ties between close
   * nodes that see each other, optional removal of crossing internode ties, ties along node
   * angles, angle trimming, and the user lines from additionalTies.
   */
  private void rebuildTieNetwork() {
    this.tieNodes.clear();
    this.ties.clear();

    GroundPointBuilder builder = new GroundPointBuilder(this.configuration, this.obstacles);
    List points = builder.buildGroundPoints();
    this.tieNodes.addAll(points);

    // Squared lengths avoid a square root. With maximumTieLength 5 the limit is 25, so nodes
    // exactly 5 apart (squared distance 25) are not paired.
    double maxDistSq = this.maximumTieLength * this.maximumTieLength;
    // Each ordered pair is visited, so a pair is tried in both directions; the existence check
    // below stops a second tie once one direction has succeeded.
    for (PedGround.TieNode start : this.tieNodes) {
      for (PedGround.TieNode end : this.tieNodes) {
        if ((start == end) || 
          (GeometryMath.squaredDistance(start.x, start.y, end.x, end.y) >= maxDistSq)) {
          continue;
        }
        // Two nodes on the same enabled wall segment are not tied, since the line between them
        // would run along that wall.
        GroundSegment shared = null;
        for (GroundSegment segment : start.segments) {
          if ((segment.enabled) && (end.segments.contains(segment))) {
            shared = segment;
            break;
          }
        }
        if (shared != null) {
          continue;
        }
        boolean exists = false;
        // A tie already joining these two nodes in either order counts as existing.
        for (Tie t : this.ties) {
          if (((t instanceof PedGround.ShapeTie)) && (((start.equals(((ShapeTie)t).start)) && (end.equals(((ShapeTie)t).end))) || ((start
            .equals(((ShapeTie)t).end)) && (end.equals(((ShapeTie)t).start))))) {
            exists = true;
            break;
          }
        }
        if (exists) {
          continue;
        }
        double angle = Math.atan2(end.y - start.y, end.x - start.x);
        // A scratch point is taken for segmentIntersection to fill and is released before the pair
        // is left, on both outcomes.
        PedPosition seenWalls = acquirePoint();
        boolean canConnect = true;
        for (GroundSegment segment : this.obstacles) {
          PedPosition pos = GeometryMath.segmentIntersection(seenWalls, segment.x1, segment.y1, segment.x2, segment.y2, 
            start.x, start.y, end.x, end.y);
          if (pos != null) {
            double a1 = getDistance(pos.x, pos.y, start.x, start.y);
            double a2 = getDistance(pos.x, pos.y, end.x, end.y);

            // Crossings within the gap of either node are tolerated, since nodes sit on walls; any
            // other crossing blocks the pair. With a gap of 0.3, a hit 0.2 from the start is
            // ignored, one 1.0 from both ends blocks.
            if ((a1 <= this.gapBetweenTieAndWall) || 
              (a2 <= this.gapBetweenTieAndWall))
              continue;
            canConnect = false;
            break;
          }
        }
        releasePoint(seenWalls);
        if (!canConnect) {
          continue;
        }
        // tryCreateTie may still shorten or reject the tie; a created tie is relabelled from
        // corner to internode and linked to its nodes.
        ShapeTie t = tryCreateTie(start.x, start.y, angle, 
          getLength(end.x - start.x, end.y - start.y));

        if (t != null) {
          t.type = Tie.INTERNODE;
          t.start = start;
          t.end = end;
        }
      }
    }

    if (this.deleteCrossingInternodeTies) {
      Set<Tie> tiesToDelete = new HashSet<>();
      // Each internode tie is tested only against ties later in the list; if it crosses one it is
      // deleted and the later tie stays. With A, B, C where A crosses B, A goes and B is then
      // tested against C only.
      for (Tie first : this.ties) {
        if (first.type != Tie.INTERNODE) {
          continue;
        }
        boolean foundps = false;
        for (Tie second : this.ties) {
          if (!foundps) {
            if (first == second)
              foundps = true;
          }
          else if ((second.type == Tie.INTERNODE) && (Line2D.linesIntersect(first.x0, first.y0, first.x1, first.y1, second.x0, second.y0, second.x1, second.y1)))
          {
            tiesToDelete.add(first);
            break;
          }
        }
      }
      // Deletion happens after the loops so the list is not modified while it is iterated.
      this.ties.removeAll(tiesToDelete);
    }
    createTiesFromNodeAngles();
    trimTieAngles();
    createAdditionalShapeTies();
  }

  private void rebuildGraphPathLookup()
  {
    // The edges must be refilled first because the lookup reads the same tieEdges list when it
    // rebuilds its matrix.
    buildTieEdges();
    this.graphPathLookup.rebuildMatrix();
  }

  /**
   * Places a tie from a point along a direction, trimmed by the gap at both ends and cut short
   * before any wall it meets. The tie is added to ties as a corner tie; callers may relabel it.
   */
  private ShapeTie tryCreateTie(double startX, double startY, double angle, double length)
  {
    // Unit direction vector; start and end are moved along it by the gap. With gap 0.3 and length
    // 5 the tie runs from 0.3 to 4.7 along the direction.
    double xDelta = Math.cos(angle);
    double yDelta = Math.sin(angle);
    double left = startX + xDelta * this.gapBetweenTieAndWall;
    double up = startY + yDelta * this.gapBetweenTieAndWall;

    double endX = startX + xDelta * (length - this.gapBetweenTieAndWall);
    double endY = startY + yDelta * (length - this.gapBetweenTieAndWall);

    PedPosition seenWalls = acquirePoint();
    for (GroundSegment segment : this.obstacles) {
      // The end point is updated inside the loop, so each later wall is tested against the already
      // shortened tie and a hit can only shorten it further.
      PedPosition pos = GeometryMath.segmentIntersection(seenWalls, segment.x1, segment.y1, segment.x2, segment.y2, 
        left, up, endX, endY);
      if (pos != null) {
        double pl = getLength(pos.x - startX, pos.y - startY);
        // A tie shorter than 0.1 after leaving the gap at both ends is rejected. With gap 0.3, a
        // wall 2.0 away ends the tie at 1.7, while a wall 0.6 away gives 0.6 - 0.6 = 0 and returns
        // null.
        if (pl - 2.0D * this.gapBetweenTieAndWall < 0.1D) {
          releasePoint(seenWalls);
          return null;
        }
        endX = startX + xDelta * (pl - this.gapBetweenTieAndWall);
        endY = startY + yDelta * (pl - this.gapBetweenTieAndWall);
      }
    }
    releasePoint(seenWalls);
    ShapeTie tie = new ShapeTie(this.configuration);
    tie.setCoordinates(left, up, endX, endY);
    tie.type = Tie.CORNER;

    this.ties.add(tie);
    return tie;
  }

  /**
   * Returns null if a tie already joins the two nodes or if a wall crosses the line away from both
   * nodes' gap; otherwise the tie from tryCreateTie, relabelled as internode, which may also be
   * null.
   */
  private Tie tryCreateTieBetween(PedGround.TieNode start, PedGround.TieNode end)
  {
    for (Tie t : this.ties) {
      if (((t instanceof PedGround.ShapeTie)) && (((start.equals(((ShapeTie)t).start)) && (end.equals(((ShapeTie)t).end))) || ((start
        .equals(((ShapeTie)t).end)) && (end.equals(((ShapeTie)t).start))))) {
        return null;
      }
    }

    double angle = Math.atan2(end.y - start.y, end.x - start.x);
    PedPosition seenWalls = acquirePoint();
    for (GroundSegment segment : this.obstacles) {
      PedPosition pos = GeometryMath.segmentIntersection(seenWalls, segment.x1, segment.y1, segment.x2, segment.y2, 
        start.x, start.y, end.x, end.y);
      if (pos != null) {
        double a1 = getDistance(pos.x, pos.y, start.x, start.y);
        double a2 = getDistance(pos.x, pos.y, end.x, end.y);

        if ((a1 <= this.gapBetweenTieAndWall) || 
          (a2 <= this.gapBetweenTieAndWall))
          continue;
        releasePoint(seenWalls);
        return null;
      }
    }

    releasePoint(seenWalls);
    ShapeTie shape = tryCreateTie(start.x, start.y, angle, 
      getLength(end.x - start.x, end.y - start.y));

    if (shape != null) {
      shape.type = Tie.INTERNODE;
      shape.start = start;
      shape.end = end;
    }

    return shape;
  }

  /**
   * Sums the legs of a tie sequence: the lookup's distance when both ties belong to this ground,
   * otherwise the straight distance between tie centres. An empty or one-tie list gives 0.
   */
  private double pathLength(List<Tie> path)
  {
    double result = 0.0D;
    for (int i = 1; i < path.size(); i++) {
      if ((this.ties.contains(path.get(i - 1))) && (this.ties.contains(path.get(i))))
        result += this.graphPathLookup.getDistance(path.get(i - 1), path.get(i));
      else {
        result += 
          getLength(path.get(i).centerX - path.get(i - 1).centerX,
          path.get(i).centerY - path.get(i - 1).centerY);
      }
    }
    return result;
  }

  /**
   * Collects every tie that isTieVisibleAt accepts from the point, in tie list order.
   */
  private List<Tie> visibleTiesAt(double x, double y)
  {
    List<Tie> result = new ArrayList<>();
    for (Tie tie : this.ties) {
      if (isTieVisibleAt(tie, x, y)) {
        result.add(tie);
      }
    }
    return result;
  }

  /**
   * The tie takes its coordinates from the line, is marked as a space tie and keeps the line so
   * routes can return it. No routing rebuild happens here.
   */
  public ShapeTie createShapeTie(ShapeLine shape)
  {
    ShapeTie shapeTie = new ShapeTie(this.configuration);
    shapeTie.setFromShape(shape);
    shapeTie.type = Tie.SPACE;
    shapeTie.shape = shape;
    this.ties.add(shapeTie);
    return shapeTie;
  }

  final List<Shape> searchShortPathXYTie(double initX, double initY, Shape target, Ped pedestrian)
  {
    // In crowd-avoiding mode the whole search goes to the A* path finder instead.
    if (this.avoidCrowds)
    {
      return searchShortPathAvoidingCrowds(initX, initY, target, pedestrian);
    }

    if (this.trace) {
      traceln("Dump searchShortPath_XY_Tie( " + initX + ", " + initY + ", " + target + ")");
    }
    // The target shape is mapped to its tie through the configuration's tie handler; the target's
    // centre is the end of the route.
    Tie tieToTarget = this.configuration.getTieHandler().getTie(target);
    if (this.trace) {
      traceln("assigned tie = " + tieToTarget.toString());
    }

    boolean seenWallBetweenStartAndEnd = false;

    double endX = tieToTarget.centerX;
    double endY = tieToTarget.centerY;
    // A straight walk with no enabled wall between start and target centre needs no ties, giving
    // an empty route further on.
    for (GroundSegment seg : this.obstacles) {
      if ((seg.enabled) && 
        (Line2D.linesIntersect(initX, initY, endX, endY, seg.x1, seg.y1, 
        seg.x2, seg.y2))) {
        seenWallBetweenStartAndEnd = true;
        break;
      }
    }

    List<Tie> tieSequence = null;
    List<Shape> shapesToTarget = null;
    if (seenWallBetweenStartAndEnd) {
      List<Tie> tiesToStart = visibleTiesAt(initX, initY);

      List<Tie> tiesToEnd = null;

      // If the target tie is part of this ground, routes end on it alone; otherwise they may end
      // on any tie that sees it.
      if (this.ties.contains(tieToTarget)) {
        tiesToEnd = new ArrayList<>();
        tiesToEnd.add(tieToTarget);
      } else {
        tiesToEnd = visibleTiesFrom(tieToTarget);
      }
      if (this.trace) {
        traceln("Visible ties at entrance (total " + tiesToStart.size() + "):");
        traceln("Visible ties at exit (total " + tiesToEnd.size() + "):");
      }

      double shortestLength = Double.POSITIVE_INFINITY;
      // Every start tie is tried against every end tie; the total is the lookup path plus the walk
      // to the first tie plus, when needed, the walk from the last tie to the target. Example:
      // path 10 and a first tie centre at (3, 4) from a start at (0, 0) give 15.
      for (int startIndex = 0; startIndex < tiesToStart.size(); startIndex++) {
        Tie tieIn = tiesToStart.get(startIndex);
        for (int endIndex = 0; endIndex < tiesToEnd.size(); endIndex++) {
          Tie tieOut = tiesToEnd.get(endIndex);

          List<Tie> tieSequenceFromTie = this.graphPathLookup.findPath(tieIn, tieOut);

          if (tieSequenceFromTie == null) {
            continue;
          }
          double pathLength = pathLength(tieSequenceFromTie);

          pathLength = pathLength + 
            getLength(tieIn.centerX - initX, tieIn.centerY - initY);

          if (tieOut != tieToTarget) {
            pathLength += 
              getLength(tieToTarget.centerX - tieOut.centerX, tieToTarget.centerY - tieOut.centerY);
          }

          // A strict comparison keeps the first of equally short sequences.
          if (pathLength < shortestLength) {
            shortestLength = pathLength;
            tieSequence = tieSequenceFromTie;
          }
        }
      }
    }
    else {
      tieSequence = new ArrayList<>();
    }

    // Tie sequences are turned into their shapes; removing the target uses List.remove(Object),
    // which drops only its first occurrence.
    if (tieSequence != null) {
      shapesToTarget = new ArrayList<>();
      for (Tie t : tieSequence) {
        shapesToTarget.add(t.shape);
      }
      shapesToTarget.remove(target);
    }

    // a failed search is repeated once with tracing switched on
    if ((shapesToTarget == null) && (!this.trace)) {
      // The repeated call's result is not used; the method still returns null, and the guard on
      // trace keeps the repeat to a single level.
      this.trace = true;
      searchShortPathXYTie(initX, initY, target, pedestrian);
      this.trace = false;
    }

    return shapesToTarget;
  }

  /**
   * For each polyline point, adds the shape of the first space tie within tolerance of it, so a
   * point near no such tie adds nothing and consecutive points near the same tie add its shape
   * again.
   */
  final List<Shape> tiesAlongLine(ShapePolyLine line)
  {
    // The tolerance is converted to model length like the points, and the result of
    // distanceToSegment is compared with its square.
    double radiusInPx = toModelLength(this.wallsTouchTolerance);
    double maxDistance = radiusInPx * radiusInPx;
    List<Shape> result = new ArrayList<>();
    PedPosition seenWallsAt = acquirePoint();
    for (int index = 0; index < line.getNPoints(); index++) {
      // Each point is made absolute with addGroupX and addGroupY from the polyline position plus
      // its offset, then converted to model length.
      double x = toModelLength(
        addGroupX(line.getX() + line.getPointDx(index), line));
      double y = toModelLength(
        addGroupY(line.getY() + line.getPointDy(index), line));

      for (Tie testedTie : this.ties)
        if (testedTie.type == Tie.SPACE)
        {
          double fullDist = 
            GeometryMath.distanceToSegment(seenWallsAt, testedTie.x0, testedTie.y0, 
            testedTie.x1, testedTie.y1, 
            x, y);

          if (fullDist >= maxDistance) {
            continue;
          }
          result.add(testedTie.shape);
          break;
        }
    }
    releasePoint(seenWallsAt);

    return result;
  }

  /**
   * Unlike createShapeTie, this also rebuilds the routing structure of the current mode and
   * refreshes the density map, so a tie added during a run is used at once.
   */
  public ShapeTie createShapeTieAtRuntime(ShapeLine shape)
  {
    ShapeTie tie = createShapeTie(shape);
    if (this.avoidCrowds) {
      rebuildPathFinder();
    } else
      rebuildGraphPathLookup();
    refreshDensityMap();
    return tie;
  }

  /**
   * Obstacles are built before routing because the routing builders read them. Wall and extra tie
   * groups are registered with the configuration, then the density map is set up from the finished
   * obstacles.
   */
  @Override
  void onFactStartup()
  {
    rebuildObstacles();

    if (this.avoidCrowds) {
      rebuildPathFinder();
    } else {
      rebuildGraphPathLookup();
    }
    presentationGroup.setPos(0.0D, 0.0D);

    if (this.walls != null) {
      this.configuration.addEnvShape(this.walls);
    }
    if (this.additionalTies != null) {
      this.configuration.addEnvShape(this.additionalTies);
    }
    refreshDensityMap();
  }

  /**
   * Number of pedestrians on this ground; the presentation uses it for the fill color and the
   * label text.
   */
  @Override
  public int size()
  {
    return this.peds.size();
  }

  /**
   * Collects every tie that tieVisibleToTie accepts from the given tie, in tie list order.
   */
  private List<Tie> visibleTiesFrom(Tie tieFrom)
  {
    List<Tie> result = new ArrayList<>();
    for (Tie tieTo : this.ties) {
      if (tieVisibleToTie(tieTo, tieFrom)) {
        result.add(tieTo);
      }
    }
    return result;
  }

  /**
   * Visible only if all four end-to-end lines between the two ties clear every enabled segment.
   * As in the path finder's tie links, only a real crossing counts: a tie's end lying on a wall
   * (a line drawn wall to wall) does not hide it. The test is symmetric, so swapping the arguments
   * does not change the result.
   */
  private boolean tieVisibleToTie(Tie from, Tie to)
  {
    boolean visible = true;

    for (GroundSegment segment : this.obstacles) {
      if (!segment.enabled)
        continue;
      if (GeometryUtils.isIntersectedLine(from.x0, from.y0, 
        to.x0, to.y0, segment.x1, 
        segment.y1, segment.x2, 
        segment.y2, true))
      {
        visible = false;
        break;
      }if (GeometryUtils.isIntersectedLine(from.x0, from.y0, 
        to.x1, to.y1, segment.x1, 
        segment.y1, segment.x2, 
        segment.y2, true))
      {
        visible = false;
        break;
      }if (GeometryUtils.isIntersectedLine(from.x1, from.y1, 
        to.x0, to.y0, segment.x1, 
        segment.y1, segment.x2, 
        segment.y2, true))
      {
        visible = false;
        break;
      }if (GeometryUtils.isIntersectedLine(from.x1, from.y1, 
        to.x1, to.y1, segment.x1, 
        segment.y1, segment.x2, 
        segment.y2, true))
      {
        visible = false;
        break;
      }
    }

    return visible;
  }

  /**
   * A point sees a tie only if the lines from it to both tie ends and the tie's midpoint all clear
   * every enabled segment. Line2D.linesIntersect also counts touching, so a line ending on a wall
   * counts as blocked.
   */
  private boolean isTieVisibleAt(Tie tie, double x, double y)
  {
    boolean visible = true;
    for (GroundSegment segment : this.obstacles) {
      if (segment.enabled && (Line2D.linesIntersect(tie.x0, tie.y0, x, y, segment.x1, segment.y1, segment.x2, segment.y2)
        || Line2D.linesIntersect((tie.x0 + tie.x1) * 0.5D, (tie.y0 + tie.y1) * 0.5D, x, y, segment.x1, segment.y1,
        segment.x2, segment.y2)
        || Line2D.linesIntersect(tie.x1, tie.y1, x, y, segment.x1, segment.y1, segment.x2, segment.y2))) {
        visible = false;
        break;
      }
    }
    return visible;
  }

  /**
   * Full rebuild from the current obstacles: a new grid, the tie network, the routing structure,
   * debug shapes and density map. rebuildObstacles must have run first.
   */
  final void rebuildAll()
  {
    this.grid = new PedLinkContext(3.0D, this.obstacles);
    rebuildTieNetwork();
    if (this.avoidCrowds) {
      rebuildPathFinder();
    } else
      rebuildGraphPathLookup();
    refreshPresentation();
    refreshDensityMap();
  }

  /**
   * Appended after the wall range, so rebuildObstacles keeps these segments and puts them back
   * after the new wall segments.
   */
  final void addObstacles(Collection<GroundSegment> postList)
  {
    this.obstacles.addAll(postList);
  }

  /**
   * Creates internode ties between node pairs closer than maximumTieLength that do not share an
   * enabled wall and are not already tied, when no wall crosses the line away from both nodes'
   * gap.
   */
  private void connectNodesByTies() {
    double maxDistSq = this.maximumTieLength * this.maximumTieLength;
    for (PedGround.TieNode start : this.tieNodes) {
      for (PedGround.TieNode end : this.tieNodes) {
        if ((start == end) || 
          (GeometryMath.squaredDistance(start.x, start.y, end.x, end.y) >= maxDistSq)) {
          continue;
        }
        GroundSegment shared = null;
        for (GroundSegment segment : start.segments) {
          if ((segment.enabled) && (end.segments.contains(segment))) {
            shared = segment;
            break;
          }
        }
        if (shared != null) {
          continue;
        }
        boolean exists = false;
        for (Tie t : this.ties) {
          if (((t instanceof PedGround.ShapeTie)) && (((start.equals(((ShapeTie)t).start)) && (end.equals(((ShapeTie)t).end))) || ((start
            .equals(((ShapeTie)t).end)) && (end.equals(((ShapeTie)t).start))))) {
            exists = true;
            break;
          }
        }
        if (exists) {
          continue;
        }
        double angle = Math.atan2(end.y - start.y, end.x - start.x);
        PedPosition seenWalls = acquirePoint();
        boolean canConnect = true;
        for (GroundSegment segment : this.obstacles) {
          PedPosition pos = GeometryMath.segmentIntersection(seenWalls, segment.x1, segment.y1, segment.x2, segment.y2, 
            start.x, start.y, end.x, end.y);
          if (pos != null) {
            double a1 = getDistance(pos.x, pos.y, start.x, start.y);
            double a2 = getDistance(pos.x, pos.y, end.x, end.y);

            if ((a1 <= this.gapBetweenTieAndWall) || 
              (a2 <= this.gapBetweenTieAndWall))
              continue;
            canConnect = false;
            break;
          }
        }
        releasePoint(seenWalls);
        if (!canConnect) {
          continue;
        }
        ShapeTie t = tryCreateTie(start.x, start.y, angle, 
          getLength(end.x - start.x, end.y - start.y));

        if (t != null) {
          t.type = Tie.INTERNODE;
          t.start = start;
          t.end = end;
        }
      }
    }
  }

  /**
   * For each internode tie, compares it with later ties in the list and deletes it when it crosses
   * a later internode tie; the later tie stays.
   */
  private void removeCrossingInternodeTies()
  {
    Set<Tie> tiesToDelete = new HashSet<>();
    for (Tie first : this.ties) {
      if (first.type != Tie.INTERNODE) {
        continue;
      }
      boolean foundps = false;
      for (Tie second : this.ties) {
        if (!foundps) {
          if (first == second)
            foundps = true;
        }
        else if ((second.type == Tie.INTERNODE) && (Line2D.linesIntersect(first.x0, first.y0, first.x1, first.y1, second.x0, second.y0, second.x1, second.y1)))
        {
          tiesToDelete.add(first);
          break;
        }
      }
    }
    this.ties.removeAll(tiesToDelete);
  }

  /**
   * Drops node directions that nearly repeat an internode tie: at the start node the tie's own
   * angle, at the end node the reverse angle, each within minimumAngleBetweenTies.
   */
  private void trimTieAngles() {
    for (Tie tie : this.ties) {
      if (tie.type != Tie.INTERNODE) {
        continue;
      }
      PedGround.TieNode node = ((ShapeTie)tie).start;

      double lineAngle = Math.atan2(((ShapeTie)tie).end.y - node.y, 
        ((ShapeTie)tie).end.x - node.x);

      Set<Double> toDelete = new HashSet<>();
      // Example: with a limit of 0.3 and a tie angle of 0.0, a start node with angles 0.1 and 1.5
      // keeps only 1.5.
      for (Double angle : node.angles) {
        double difference = GeometryMath.angleDifference(lineAngle, angle);
        if (difference >= this.minimumAngleBetweenTies)
          continue;
        toDelete.add(angle);
      }
      // Angles are removed after the loop so the list is not changed while it is iterated.
      node.angles.removeAll(toDelete);

      node = ((ShapeTie)tie).end;

      // Adding pi gives the direction seen from the end node; for a tie angle of 0.0 it is 3.14,
      // so an end-node angle of 3.0 differs by about 0.14 and is dropped at a limit of 0.3.
      lineAngle += 3.141592653589793D;

      toDelete.clear();
      for (Double angle : node.angles) {
        double difference = GeometryMath.angleDifference(lineAngle, angle);
        if (difference >= this.minimumAngleBetweenTies)
          continue;
        toDelete.add(angle);
      }
      node.angles.removeAll(toDelete);
    }
  }

  /**
   * Tries one tie of maximumTieLength from each node along each of its stored directions; walls
   * may shorten or reject each one.
   */
  private void createTiesFromNodeAngles()
  {
    for (PedGround.TieNode node : this.tieNodes)
      for (Double angle : node.angles) {
        Tie t = tryCreateTie(node.x, node.y, angle.doubleValue(), this.maximumTieLength);

        if (t != null)
          t.type = Tie.CORNER;
      }
  }

  /**
   * Each shape in additionalTies becomes a space tie; every shape in the group must be a
   * ShapeLine, or the cast during iteration fails.
   */
  private void createAdditionalShapeTies()
  {
    if (this.additionalTies != null)
      for (ShapeLine line : (List<ShapeLine>)(List)this.additionalTies.getShapes()) {
        createShapeTie(line);
      }
  }

  /**
   * Adds a debug layer's shapes only when its flag is on and its list is empty, and removes them
   * only when the flag is off and the list is full, so shapes are never added twice. Existing
   * shapes keep their old geometry and colors until the layer is switched off and on.
   */
  private void refreshPresentation()
  {
    if (this.avoidCrowds) {
      if ((this.renderNodes) && (this.nodeShapes.isEmpty())) {
        for (PedGround.TieNode tieNode : this.tieNodes)
        {
          ShapeOval oval = new ShapeOval();
          oval.setPos(toScreenLength(tieNode.x), toScreenLength(tieNode.y));
          oval.setLineColor(this.nodeColor);
          oval.setRadius(2.0D);

          this.nodeShapes.add(oval);

          ShapeText titleShape = new ShapeText();
          titleShape.setPos(toScreenLength(tieNode.x) + 5.0D, 
            toScreenLength(tieNode.y) + 5.0D);
          titleShape.setColor(this.nodeColor);
          // The label next to a node is the number of its remaining free directions.
          titleShape.setText(format(tieNode.angles.size()));
          this.nodeShapes.add(titleShape);
        }
        for (Shape nodeShape : this.nodeShapes)
          this.configuration.shapeGroup.add(nodeShape);
      }
      else if ((!this.renderNodes) && (!this.nodeShapes.isEmpty())) {
        for (Shape nodeShape : this.nodeShapes)
          this.configuration.shapeGroup.remove(nodeShape);
        this.nodeShapes.clear();
      }

      if ((this.renderObstacles) && (this.obstacleShapes.isEmpty())) {
        for (GroundSegment obstacle : this.obstacles)
        {
          ShapeLine line = new ShapeLine();
          line.setPos(toScreenLength(obstacle.x1), toScreenLength(obstacle.y1));
          line.setEndX(toScreenLength(obstacle.x2));
          line.setEndY(toScreenLength(obstacle.y2));
          line.setLineStyle(LINE_STYLE_DASHED);
          line.setColor(this.obstacleColor);

          this.obstacleShapes.add(line);
        }
        for (Shape obstacleShape : this.obstacleShapes)
          this.configuration.shapeGroup.add(obstacleShape);
      }
      else if ((!this.renderObstacles) && (!this.obstacleShapes.isEmpty())) {
        for (Shape obstacleShape : this.obstacleShapes)
          this.configuration.shapeGroup.remove(obstacleShape);
        this.obstacleShapes.clear();
      }

      if ((this.renderEdges) && (this.edgeShapes.isEmpty())) {
        // In crowd-avoiding mode the drawn edges are those of the path-finder graph, with no
        // length labels.
        Graph localGraph = this.pathFinder.getGraph();

        new DecimalFormat("0.00");
        for (Edge edge : (Set<Edge>)(Set)localGraph.getEdges()) {
          IEdgeGeometryInfo geometry = GeometryUtils.getGeometryInfo(edge);
          ShapeLine edgeShape = new ShapeLine();
          edgeShape.setPos(toScreenLength(geometry.getSourceX()), 
            toScreenLength(geometry.getSourceY()));
          edgeShape.setEndX(toScreenLength(geometry.getTargetX()));
          edgeShape.setEndY(toScreenLength(geometry.getTargetY()));
          edgeShape.setLineStyle(LINE_STYLE_DOTTED);
          edgeShape.setColor(this.edgeColor);

          this.edgeShapes.add(edgeShape);
        }
        for (Shape edgeShape : this.edgeShapes)
          this.configuration.shapeGroup.add(edgeShape);
      }
      else if ((!this.renderEdges) && (!this.edgeShapes.isEmpty())) {
        for (Shape edgeShape : this.edgeShapes)
          this.configuration.shapeGroup.remove(edgeShape);
        this.edgeShapes.clear();
      }

      if ((this.renderTies) && (this.tieShapes.isEmpty())) {
        for (Tie tie : this.ties)
        {
          ShapeLine tieShape = new ShapeLine();
          tieShape.setPos(toScreenLength(tie.x0), toScreenLength(tie.y0));
          tieShape.setEndX(toScreenLength(tie.x1));
          tieShape.setEndY(toScreenLength(tie.y1));
          tieShape.setLineStyle(LINE_STYLE_DASHED);
          tieShape.setColor(this.tieColor);

          this.tieShapes.add(tieShape);
        }
        for (Shape tieShape : this.tieShapes)
          this.configuration.shapeGroup.add(tieShape);
      }
      else if ((!this.renderTies) && (!this.tieShapes.isEmpty())) {
        for (Shape tieShape : this.tieShapes)
          this.configuration.shapeGroup.remove(tieShape);
        this.tieShapes.clear();
      }
    }
    else
    {
      if ((this.renderNodes) && (this.nodeShapes.isEmpty())) {
        for (PedGround.TieNode tieNode : this.tieNodes)
        {
          ShapeOval oval = new ShapeOval();
          oval.setPos(toScreenLength(tieNode.x), toScreenLength(tieNode.y));
          oval.setLineColor(this.nodeColor);
          oval.setRadius(2.0D);

          this.nodeShapes.add(oval);

          ShapeText titleShape = new ShapeText();
          titleShape.setPos(toScreenLength(tieNode.x) + 5.0D, 
            toScreenLength(tieNode.y) + 5.0D);
          titleShape.setColor(this.nodeColor);
          titleShape.setText(format(tieNode.angles.size()));
          this.nodeShapes.add(titleShape);
        }
        for (Shape nodeShape : this.nodeShapes)
          this.configuration.shapeGroup.add(nodeShape);
      }
      else if ((!this.renderNodes) && (!this.nodeShapes.isEmpty())) {
        for (Shape nodeShape : this.nodeShapes)
          this.configuration.shapeGroup.remove(nodeShape);
        this.nodeShapes.clear();
      }

      // Without crowd avoidance the edges are the tie pairs, each labelled at its midpoint with
      // its length to two decimals.
      if ((this.renderEdges) && (this.edgeShapes.isEmpty())) {
        DecimalFormat format = new DecimalFormat("0.00");
        for (PedGround.TiePair pair : this.tieEdges) {
          ShapeLine edgeShape = new ShapeLine();
          edgeShape.setPos(toScreenLength(pair.startX), toScreenLength(pair.startY));
          edgeShape.setEndX(toScreenLength(pair.endX));
          edgeShape.setEndY(toScreenLength(pair.endY));
          edgeShape.setLineStyle(LINE_STYLE_DOTTED);
          edgeShape.setColor(this.edgeColor);

          this.edgeShapes.add(edgeShape);

          ShapeText textShape = new ShapeText();
          textShape.setPos(toScreenLength((pair.startX + 
            pair.endX) / 2.0D), toScreenLength((pair.startY + 
            pair.endY) / 2.0D));
          textShape.setColor(this.edgeColor);
          textShape.setAlignment(ALIGNMENT_CENTER);
          textShape.setText(format.format(pair.length));

          this.edgeShapes.add(textShape);
        }
        for (Shape edgeShape : this.edgeShapes)
          this.configuration.shapeGroup.add(edgeShape);
      }
      else if ((!this.renderEdges) && (!this.edgeShapes.isEmpty())) {
        for (Shape edgeShape : this.edgeShapes)
          this.configuration.shapeGroup.remove(edgeShape);
        this.edgeShapes.clear();
      }

      if ((this.renderTies) && (this.tieShapes.isEmpty())) {
        for (Tie tie : this.ties)
        {
          ShapeLine tieShape = new ShapeLine();
          tieShape.setPos(toScreenLength(tie.x0), toScreenLength(tie.y0));
          tieShape.setEndX(toScreenLength(tie.x1));
          tieShape.setEndY(toScreenLength(tie.y1));
          tieShape.setLineStyle(LINE_STYLE_DASHED);
          tieShape.setColor(this.tieColor);

          this.tieShapes.add(tieShape);
        }
        for (Shape tieShape : this.tieShapes)
          this.configuration.shapeGroup.add(tieShape);
      }
      else if ((!this.renderTies) && (!this.tieShapes.isEmpty())) {
        for (Shape tieShape : this.tieShapes)
          this.configuration.shapeGroup.remove(tieShape);
        this.tieShapes.clear();
      }

      if ((this.renderObstacles) && (this.obstacleShapes.isEmpty())) {
        for (GroundSegment obstacle : this.obstacles)
        {
          ShapeLine line = new ShapeLine();
          line.setPos(toScreenLength(obstacle.x1), toScreenLength(obstacle.y1));
          line.setEndX(toScreenLength(obstacle.x2));
          line.setEndY(toScreenLength(obstacle.y2));
          line.setLineStyle(LINE_STYLE_DASHED);
          line.setColor(this.obstacleColor);

          this.obstacleShapes.add(line);
        }
        for (Shape obstacleShape : this.obstacleShapes)
          this.configuration.shapeGroup.add(obstacleShape);
      }
      else if ((!this.renderObstacles) && (!this.obstacleShapes.isEmpty())) {
        for (Shape obstacleShape : this.obstacleShapes)
          this.configuration.shapeGroup.remove(obstacleShape);
        this.obstacleShapes.clear();
      }
    }
  }

  final Shape firstWallShape()
  {
    // Requires walls to be set and to hold at least one shape.
    return (Shape)this.walls.get(0);
  }

  /**
   * A pedestrian is registered in three places, the set, the density layer and the grid; removePed
   * undoes them in reverse order.
   */
  final void addPed(Ped ped)
  {
    this.peds.add(ped);
    this.densityLayer.addPedestrian(ped);
    this.grid.insertPedestrian(ped);
  }

  final void removePed(Ped ped)
  {
    PedLinkContext.removePedestrian(ped);
    this.densityLayer.removePedestrian(ped);
    this.peds.remove(ped);
  }

  final void locate(Ped ped) {
    this.grid.addPedestrian(ped);
  }

  public Collection<Ped> getPeds() {
    // Read-only view of the set, so it reflects later additions and removals.
    return Collections.unmodifiableSet(this.peds);
  }

  @Override
  public String toString()
  {
    return Messages.get("GROUND_TOSTRING", getFullName(), Integer.valueOf(size()));
  }

  /**
   * After deserialization, each pedestrian is pointed back at this ground and put into the grid
   * again, and the density map's stored matrix is pointed at the layer's grid.
   */
  public void readCustomData(ObjectInputStream stream)
  {
    for (Ped ped : this.peds) {
      ped.ground = this;
      this.grid.insertPedestrian(ped);
    }
    PedDensityMap.GroundEntry cache = this.pedDensityMap.getEntry(this);
    if (cache != null) {
      PedCell.CellDensity.DensityMatrix matrix = cache.getGrid();

      matrix.setGrid(this.densityLayer.getDensityGrid());
    }
  }

  /**
   * Rebuilds everything that depends on the walls during a run and reroutes pedestrians walking
   * here.
   */
  public void resetWalls_xjal()
  {
    Set<PedGoTo> affectedHandles = new HashSet<>();

    // Handles are collected before the rebuild; a set keeps each handle once even when several of
    // its pedestrians are here.
    for (Ped ped : this.peds) {
      if ((ped.model instanceof PedCmdGoTo)) {
        Agent owner = ((PedCmdGoTo)ped.model).getOwner();
        if ((owner instanceof PedGoTo))
          affectedHandles.add((PedGoTo)owner);
      }
    }
    // The grid gets the new segment list so its cells match the rebuilt walls.
    rebuildObstacles();
    this.grid.setWalls(this.obstacles);

    rebuildTieNetwork();
    if (this.avoidCrowds) {
      rebuildPathFinder();
    } else {
      rebuildGraphPathLookup();
    }
    // Rerouting runs after the routing rebuild so new routes use the new ties.
    for (PedGoTo handle : affectedHandles) {
      handle.rerouteOnGround(this);
    }
    boolean isRenderNodes = this.renderNodes;
    boolean isRenderEdges = this.renderEdges;
    boolean isRenderTies = this.renderTies;
    boolean isRenderObstacles = this.renderObstacles;

    // clear the rendered shapes first so that they are recreated for the new geometry
    if ((isRenderNodes) || (isRenderEdges) || (isRenderTies) || (isRenderObstacles)) {
      this.renderObstacles = (this.renderTies = this.renderEdges = this.renderNodes = false);
      refreshPresentation();
      this.renderNodes = isRenderNodes;
      this.renderEdges = isRenderEdges;
      this.renderTies = isRenderTies;
      this.renderObstacles = isRenderObstacles;
      refreshPresentation();
    }
    refreshDensityMap();
  }

  /**
   * Returns the zAt value of an area of this ground whose shape contains the point, the first
   * found in the map's iteration order, or the ground's z when none does. Coordinates are
   * converted to screen length because shapes are tested in those units.
   */
  final double toDensityCoordinate(double x, double y)
  {
    double pixelX = toScreenLength(x);
    double pixelY = toScreenLength(y);
    Iterator iterator = this.configuration.areasByShape.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      PedArea area = (PedArea)entry.getValue();
      if (area.ground() == this && ((Shape)entry.getKey()).contains(pixelX, pixelY)) {
        return area.zAt(x, y);
      }
    }
    return this.z;
  }

  /**
   * The static PedSettings.useVisibilityGraph flag picks the builder; the other branch refills
   * tieEdges first. The new state replaces the old one, and with it the old path cache.
   */
  private void rebuildPathFinder()
  {
    Graph graph;
    if (PedSettings.useVisibilityGraph) {
      graph = new PedNavGraphBuilder(this, this.obstacles, this.ties).buildGraph();
    } else {
      buildTieEdges();
      graph = new TieGraphBuilder(this.grid, this.ties, this.tieEdges).build();
    }
    this.pathFinder = new TieGraphState(graph, this.grid);
  }

  /**
   * Picks the shortest cached or computed path over all start and end vertex pairs, adding the
   * walk from the point to the start vertex and, when the end vertex is not the target's tie, the
   * walk to the target's centre. End vertices must carry TieGeometryInfo; null means no pair was
   * joined.
   */
  private GraphPath searchPathBetweenVertices(double x, double y, Shape target, IGraphNodeFilter filter,
      List<Vertex> startVertices, List<Vertex> endVertices)
  {
    Tie tie = this.configuration.getTieHandler().getTie(target);
    GraphPath shortest = null;
    double shortestLength = Double.MAX_VALUE;
    for (Vertex startVertex : startVertices) {
      for (Vertex endVertex : endVertices) {
        GraphPath path = cachedPath(startVertex, endVertex, filter);
        if (path != null) {
          double length = GeometryUtils.getPathLength(path);
          IVertexGeometryInfo startGeometry = GeometryUtils.getGeometryInfo(startVertex);
          length += getLength(startGeometry.getX() - x, startGeometry.getY() - y);
          TieGeometryInfo endGeometry = (TieGeometryInfo)GeometryUtils.getGeometryInfo(endVertex);
          if (endGeometry.getTie() != tie) {
            length += getLength(endGeometry.getX() - tie.centerX, endGeometry.getY() - tie.centerY);
          }
          if (shortestLength > length) {
            shortest = path;
            shortestLength = length;
          }
        }
      }
    }
    return shortest;
  }

  /**
   * Paths are taken from the cache when present; otherwise A* with geometry costs computes one,
   * and only a found path is stored, so a failed pair is searched again on each call.
   */
  private GraphPath cachedPath(Vertex startVertex, Vertex endVertex, IGraphNodeFilter filter)
  {
    PathCache cache = this.pathFinder.getCache();
    GraphPath path = cache.getPath(startVertex, endVertex);
    if (path != null) {
      return path;
    }
    Graph graph = this.pathFinder.getGraph();
    AStarAlgorithm algorithm = new AStarAlgorithm(graph, PedPathCosts.geometryCosts, filter);
    GraphPath computed = algorithm.compute(startVertex, endVertex);
    if (computed != null) {
      cache.addPath(computed);
    }
    return computed;
  }

  /**
   * Adds a temporary start vertex joined to every start vertex, and uses the target tie's own
   * vertex as the end or, if it has none, a temporary end vertex joined to every end vertex. A*
   * then runs with costs for this pedestrian.
   */
  private GraphPath searchPathFromPoint(double x, double y, Tie tie, final IGraphNodeFilter filter,
      List<Vertex> startVertices, List<Vertex> endVertices, Ped ped)
  {
    Graph graph = this.pathFinder.getGraph();
    final Vertex startVertex = addTemporaryVertex(x, y);
    final Set<Edge> startEdges = connectTemporaryVertex(startVertex, startVertices);
    Vertex tieVertex = this.pathFinder.getTieVertices().get(tie);
    final Vertex endVertex = tieVertex != null ? tieVertex : addTemporaryVertex(tie.centerX, tie.centerY);
    final Set<Edge> endEdges = tieVertex != null ? (Set<Edge>)tieVertex.getIncidents() : connectTemporaryVertex(endVertex, endVertices);
    AStarAlgorithm algorithm = new AStarAlgorithm(graph,
      new PedPathCosts.LocalPathCosts(this.configuration, getEngine(), ped),
      new IGraphNodeFilter() {
        public boolean accept(Vertex vertex)
        {
          // temporary vertices of other searches are never passed through
          if (vertex == startVertex || vertex == endVertex) {
            return true;
          }
          return !pathFinder.getVertices().contains(vertex) && (filter == null || filter.accept(vertex));
        }

        // Edges of this search are always allowed; other edges registered with the path finder are
        // refused.
        public boolean accept(Edge edge)
        {
          return startEdges.contains(edge) || endEdges.contains(edge) || !pathFinder.getEdges().contains(edge);
        }
      });
    GraphPath path = algorithm.compute(startVertex, endVertex);
    // The temporary vertices go whether or not a path was found.
    removeTemporaryVertex(startVertex);
    if (tieVertex == null) {
      removeTemporaryVertex(endVertex);
    }
    if (path == null) {
      return null;
    }
    // the temporary end points are not part of the returned path
    LinkedList<Vertex> vertices = new LinkedList<>((List<Vertex>)(List)path.getVertices());
    if (path.getSourceVertex() == startVertex) {
      vertices.removeFirst();
    }
    if (tieVertex == null && path.getTargetVertex() == endVertex) {
      vertices.removeLast();
    }
    // A new path is built only when an end point was removed. Example: vertices [temporary start,
    // v1, v2, temporary end] become [v1, v2].
    if (path.getVertices().size() != vertices.size()) {
      path = new GraphPath(graph, vertices);
    }
    return path;
  }

  /**
   * Returns an empty list when no enabled wall lies between the point and the target centre, null
   * when no path exists, and otherwise the shape of each vertex's tie in route order.
   */
  private List<Shape> searchShortPathAvoidingCrowds(double x, double y, Shape target, Ped ped)
  {
    Tie tie = this.configuration.getTieHandler().getTie(target);
    boolean noWallBetween = true;
    for (GroundSegment segment : this.obstacles) {
      if (segment.enabled && Line2D.linesIntersect(x, y, tie.centerX, tie.centerY, segment.x1, segment.y1,
        segment.x2, segment.y2)) {
        noWallBetween = false;
        break;
      }
    }
    if (noWallBetween) {
      return new ArrayList<>();
    }

    List<Vertex> sourceVertices = visibleVerticesAt(x, y);
    List<Vertex> targetVertices = verticesForTie(tie);

    IGraphNodeFilter filter = this.pathFinder.getFilter();
    GraphPath shortPath = searchPathFromPoint(x, y, tie, filter, sourceVertices, targetVertices, ped);

    if (shortPath == null) {
      return null;
    }
    List<Shape> result = new LinkedList<>();
    for (Vertex vertex : (List<Vertex>)(List)shortPath.getVertices()) {
      // Every vertex in the path must carry TieGeometryInfo for the cast below; a null vertex ends
      // the search with an exception.
      if (vertex == null) {
        throw new RuntimeException();
      }
      TieGeometryInfo geometry = (TieGeometryInfo)GeometryUtils.getGeometryInfo(vertex);
      result.add(geometry.getTie().getShape());
    }
    return result;
  }

  /**
   * Ties visible from the point that have no vertex in the graph are skipped.
   */
  private List<Vertex> visibleVerticesAt(double x, double y)
  {
    List<Vertex> result = new LinkedList<>();
    for (Tie tie : visibleTiesAt(x, y)) {
      Vertex vertex = this.pathFinder.getTieVertices().get(tie);
      if (vertex != null) {
        result.add(vertex);
      }
    }
    return result;
  }

  /**
   * A target tie that has its own vertex ends routes there; otherwise the vertices of ties that
   * see it are used.
   */
  private List<Vertex> verticesForTie(Tie tie)
  {
    List<Vertex> result = new LinkedList<>();
    List<Tie> tiesToCheck;
    if (this.pathFinder.getTieVertices().containsKey(tie)) {
      tiesToCheck = new LinkedList<>();
      tiesToCheck.add(tie);
    } else {
      tiesToCheck = visibleTiesFrom(tie);
    }
    for (Tie visibleTie : tiesToCheck) {
      Vertex vertex = this.pathFinder.getTieVertices().get(visibleTie);
      if (vertex != null) {
        result.add(vertex);
      }
    }
    return result;
  }

  /**
   * The vertex gets its position through the "X" and "Y" properties and is registered with the
   * path finder, which is how other searches' filters recognise it.
   */
  private Vertex addTemporaryVertex(double x, double y)
  {
    Graph graph = this.pathFinder.getGraph();
    Vertex vertex = graph.addVertex();
    Map<String, Object> properties = new HashMap<>();
    properties.put("X", x);
    properties.put("Y", y);
    GeometryUtils.addGeometryInfo(vertex, PedestrianGeometryInfoFactory.INSTANCE, properties);
    this.pathFinder.getVertices().add(vertex);
    return vertex;
  }

  private Vertex addTieVertex(Tie tie)
  {
    Graph graph = this.pathFinder.getGraph();
    Vertex vertex = graph.addVertex();
    HashMap<String, Object> properties = new HashMap<>();
    properties.put("Tie", tie);
    GeometryUtils.addGeometryInfo(vertex, PedestrianGeometryInfoFactory.INSTANCE, properties);
    this.pathFinder.getVertices().add(vertex);
    return vertex;
  }

  /**
   * The edge is registered with the path finder as well, so the edge filter of other searches
   * refuses it.
   */
  private Edge addTemporaryEdge(Vertex source, Vertex target)
  {
    Graph graph = this.pathFinder.getGraph();
    Edge edge = graph.addEdge(source, target);
    GeometryUtils.addGeometryInfo(edge, PedestrianGeometryInfoFactory.INSTANCE, Collections.emptyMap());
    GroundInfoHelper.create(edge, this.grid);
    this.pathFinder.getEdges().add(edge);
    return edge;
  }

  /**
   * A LinkedHashSet keeps the edges in creation order, one edge from the vertex to each target.
   */
  private Set<Edge> connectTemporaryVertex(Vertex vertex, Collection<Vertex> targets)
  {
    Set<Edge> edges = new LinkedHashSet<>();
    for (Vertex target : targets) {
      edges.add(addTemporaryEdge(vertex, target));
    }
    return edges;
  }

  private void removeTemporaryVertex(Vertex vertex)
  {
    // The incident edges are copied before the vertex leaves the graph so they can still be
    // dropped from the path finder's registry afterwards.
    HashSet<Edge> incidents = new HashSet<>(vertex.getIncidents());
    this.pathFinder.getGraph().removeVertex(vertex);
    this.pathFinder.getVertices().remove(vertex);
    this.pathFinder.getEdges().removeAll(incidents);
  }

  /**
   * Same tie steps as rebuildTieNetwork, run through separate methods and in the same order.
   */
  private void buildTies()
  {
    connectNodesByTies();
    if (this.deleteCrossingInternodeTies) {
      removeCrossingInternodeTies();
    }
    createTiesFromNodeAngles();
    trimTieAngles();
    createAdditionalShapeTies();
  }

  private void collectTieNodes()
  {
    // Appends nodes without clearing, so callers must clear tieNodes first, as recreateTies does.
    GroundPointBuilder builder = new GroundPointBuilder(this.configuration, this.obstacles);
    List points = builder.buildGroundPoints();
    this.tieNodes.addAll(points);
  }

  private void recreateTies()
  {
    this.tieNodes.clear();
    this.ties.clear();
    collectTieNodes();
    buildTies();
  }

  /**
   * Uses pathFinder, so it needs crowd-avoiding mode to have been built.
   */
  final void drawGraph(boolean showVertices, boolean showEdges, boolean showTies)
  {
    drawGraph(this.pathFinder.getGraph(), showVertices, showEdges, showTies);
  }

  private void drawGraph(Graph graph, boolean showVertices, boolean showEdges, boolean showTies)
  {
    // Tie vertices are marked red and other vertices cyan; graph edges are drawn green.
    if (showVertices || showTies) {
      for (Vertex vertex : (Set<Vertex>)(Set)graph.getVertices()) {
        Tie tie = null;
        IVertexGeometryInfo geometry = GeometryUtils.getGeometryInfo(vertex);
        if (geometry instanceof TieGeometryInfo) {
          tie = ((TieGeometryInfo)geometry).getTie();
        }
        if (showVertices) {
          this.configuration.addMarkupDot(geometry.getX(), geometry.getY(), 0.0D, tie == null ? Color.CYAN : Color.RED);
        }
        if (showTies && tie != null) {
          this.configuration.addMarkupLine(tie.x0, tie.y0, 0.0D, tie.x1, tie.y1, 0.0D, Color.RED);
        }
      }
    }
    if (showEdges) {
      for (Edge edge : (Set<Edge>)(Set)graph.getEdges()) {
        IEdgeGeometryInfo geometry = GeometryUtils.getGeometryInfo(edge);
        this.configuration.addMarkupLine(geometry.getSourceX(), geometry.getSourceY(), 0.0D, geometry.getTargetX(),
          geometry.getTargetY(), 0.0D, Color.GREEN);
      }
    }
  }

  private void drawTieEdges()
  {
    for (Tie tie : this.ties) {
      this.configuration.addMarkupDot(tie.centerX, tie.centerY, 0.0D, Color.RED);
    }
    for (PedGround.TiePair pair : this.tieEdges) {
      this.configuration.addMarkupLine(pair.startX, pair.startY, 0.0D, pair.endX, pair.endY, 0.0D, Color.GREEN);
    }
  }

  private List<Tie> getTies()
  {
    return this.ties;
  }

  /**
   * Every ordered pair of distinct, mutually visible ties becomes a TiePair, so both directions
   * are stored. Three ties that all see each other give 6 pairs.
   */
  private void buildTieEdges()
  {
    this.tieEdges.clear();
    for (Tie from : this.ties) {
      for (Tie to : this.ties) {
        if (!from.equals(to) && tieVisibleToTie(from, to)) {
          this.tieEdges.add(new TiePair(from, to));
        }
      }
    }
  }

  /**
   * Switching mode builds only the structure the new mode needs; the other one is left as it was.
   */
  public void setAvoidCrowds_xjal(boolean avoidCrowds)
  {
    if (this.avoidCrowds == avoidCrowds) {
      return;
    }
    this.avoidCrowds = avoidCrowds;
    if (avoidCrowds) {
      rebuildPathFinder();
    } else {
      rebuildGraphPathLookup();
    }
    refreshPresentation();
    refreshDensityMap();
  }

  protected final boolean isPointVisibleToTie(double x, double y, Tie tieTo)
  {
    // Only walls held in the grid cells along the line are tested; the set holds a segment once
    // even when it lies in several cells.
    Set cells = this.grid.cellsTouching(x, y, tieTo.centerX, tieTo.centerY);

    Set<GroundSegment> localObstacles = new LinkedHashSet<>();
    for (GridCell cell : (Set<GridCell>)cells) {
      for (Object segment : cell.walls) {
        localObstacles.add((GroundSegment)segment);
      }
    }
    for (GroundSegment segment : localObstacles) {
      if (Line2D.linesIntersect(x, y, tieTo.centerX, tieTo.centerY, segment.x1, 
        segment.y1, segment.x2, segment.y2))
      {
        return false;
      }
    }
    return true;
  }

  private void refreshDensityMap()
  {
    // The ground is detached first so attaching again replaces its old entry.
    if (this.enableDensityMap) {
      this.pedDensityMap.detachGround(this);
      PedGrid area;
      // With a density area the grid follows its bounds; otherwise it covers the bounding box of
      // all obstacle segments.
      if (this.densityMapArea != null) {
        double[] bounds = densityMapAreaBounds();
        area = new PedGrid(bounds[0], bounds[1], bounds[2], bounds[3], 0.5D, 1);
      } else {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        // Example: segments (0, 0)-(10, 0) and (10, 0)-(10, 8) give the box 0, 0, 10, 8. With no
        // obstacles the box is a single point at the origin.
        if (!this.obstacles.isEmpty()) {
          for (GroundSegment segment : this.obstacles) {
            if (segment.x1 < minX) {
              minX = segment.x1;
            }
            if (segment.y1 < minY) {
              minY = segment.y1;
            }
            if (segment.x2 < minX) {
              minX = segment.x2;
            }
            if (segment.y2 < minY) {
              minY = segment.y2;
            }
            if (segment.x1 > maxX) {
              maxX = segment.x1;
            }
            if (segment.y1 > maxY) {
              maxY = segment.y1;
            }
            if (segment.x2 > maxX) {
              maxX = segment.x2;
            }
            if (segment.y2 > maxY) {
              maxY = segment.y2;
            }
          }
        } else {
          minX = 0.0D;
          minY = 0.0D;
          maxX = 0.0D;
          maxY = 0.0D;
        }
        area = new PedGrid(minX, minY, maxX, maxY, 0.5D, 6);
      }
      this.densityLayer.setArea(area);
      this.densityLayer.setEnabled(true);
      this.pedDensityMap.attachGround(this);
      this.pedDensityMap.setGroundEnabled(this, this.showDensityMap);
      return;
    }
    // When disabled the ground is detached and the layer stops counting and drops its area.
    this.pedDensityMap.detachGround(this);
    this.densityLayer.setEnabled(false);
    this.densityLayer.setArea((PedGrid)null);
  }

  final CellNeighbourhood getDensityGrid()
  {
    return this.densityLayer.getDensityGrid();
  }

  private PedGrid getDensityArea()
  {
    return this.densityLayer.getArea();
  }

  final void updateDensity()
  {
    this.densityLayer.update();
  }

  /**
   * Returns [x0, y0, x1, y1] in model units: the rectangle's corners are scaled and moved by each
   * shape up through its groups, then converted. Rotation at any level is reported as an error.
   */
  private double[] densityMapAreaBounds()
  {
    double[] bounds = {0.0D, 0.0D, this.densityMapArea.getWidth(), this.densityMapArea.getHeight()};
    Shape shape = this.densityMapArea;
    Shape group;
    // transform the rectangle up through all enclosing groups
    do {
      if (shape.getRotation() != 0.0D) {
        error("Illegal rotation state for 'densityMapArea'");
      }
      // Example: a 100 x 50 rectangle at (20, 10) gives [20, 10, 120, 60]; a group scaled by 2 at
      // (5, 5) then gives [45, 25, 245, 125].
      for (int index = 0; index < bounds.length; index += 2) {
        bounds[index] *= shape.getScaleX();
        bounds[index + 1] = bounds[index + 1] * shape.getScaleY();
      }
      for (int index = 0; index < bounds.length; index += 2) {
        bounds[index] += shape.getX();
        bounds[index + 1] = bounds[index + 1] + shape.getY();
      }
      group = shape.getGroup();
      shape = group;
    } while (group != null);
    for (int index = 0; index < bounds.length; index++) {
      bounds[index] = toModelLength(bounds[index]);
    }
    return bounds;
  }

  /**
   * Arguments are in screen units and converted to model length before the map is queried.
   */
  public double currentDensity(double x, double y)
  {
    return this.pedDensityMap.getSecondaryValueAt(this, toModelLength(x), toModelLength(y));
  }

  public double maximumDensity(double x, double y)
  {
    return this.pedDensityMap.getDensityAt(this, toModelLength(x), toModelLength(y));
  }

  @AnyLogicInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  @AnyLogicInternalCodegenAPI
  private static double[] newPolyline2PointsDx()
  {
    return new double[]{0.0D, -5.0D, 0.0D, 30.0D, 35.0D, 30.0D};
  }

  @AnyLogicInternalCodegenAPI
  private static double[] newPolyline2PointsDy()
  {
    return new double[]{0.0D, 10.0D, 20.0D, 20.0D, 10.0D, 0.0D};
  }

  @AnyLogicInternalCodegenAPI
  private static double[] newPolylinePointsDx()
  {
    return new double[]{0.0D, 0.0D, 20.0D, 20.0D};
  }

  @AnyLogicInternalCodegenAPI
  private static double[] newPolylinePointsDy()
  {
    return new double[]{0.0D, -10.0D, -10.0D, 0.0D};
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean onShapeClick(int shape, int index, double clickX, double clickY)
  {
    // Clicks on shape 1 are consumed here; other shapes go to the superclass.
    switch (shape) {
      case 1:
        return true;
      default:
        return super.onShapeClick(shape, index, clickX, clickY);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public int[] getShapeGroupContent(int shape)
  {
    switch (shape) {
      case -1:
        return presentationContent;
      default:
        return super.getShapeGroupContent(shape);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public String getNameOfShape(int shape)
  {
    switch (shape) {
      case 1:
        return "polyline2";
      case 2:
        return "polyline";
      case 3:
        return "oval";
      case 4:
        return "text3";
      default:
        return super.getNameOfShape(shape);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public ShapeType getShapeType(int shape)
  {
    switch (shape) {
      case -1:
        return SHAPE_GROUP;
      case 1:
        return SHAPE_POLYLINE;
      case 2:
        return SHAPE_POLYLINE;
      case 3:
        return SHAPE_OVAL;
      case 4:
        return SHAPE_TEXT;
      default:
        return super.getShapeType(shape);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeX(int shape, int index)
  {
    switch (shape) {
      case 1:
        return 255.0D;
      case 2:
        return 260.0D;
      case 3:
        return 270.0D;
      case 4:
        return 270.0D;
      default:
        return super.getShapeX(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeY(int shape, int index)
  {
    switch (shape) {
      case 1:
        return 200.0D;
      case 2:
        return 215.0D;
      case 3:
        return 210.0D;
      case 4:
        return 220.0D;
      default:
        return super.getShapeY(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Color getShapeLineColor(int shape, int index)
  {
    switch (shape) {
      case 1:
        return getColor();
      case 2:
        return UtilitiesColor.black;
      case 3:
        return null;
      default:
        return super.getShapeLineColor(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Color getShapeFillColor(int shape, int index)
  {
    switch (shape) {
      case 1:
        // Shape 1 has no fill while the ground holds no pedestrians, and a yellow-green fill
        // otherwise.
        if (size() == 0) {
          return null;
        }
        return UtilitiesColor.YELLOW_GREEN;
      case 3:
        return UtilitiesColor.darkOliveGreen;
      case 4:
        return UtilitiesColor.black;
      default:
        return super.getShapeFillColor(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shape, int index)
  {
    switch (shape) {
      case 1:
        return LINE_STYLE_SOLID;
      case 2:
        return LINE_STYLE_SOLID;
      case 3:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeLineWidth(int shape, int index)
  {
    switch (shape) {
      case 1:
        return getLevel();
      default:
        return super.getShapeLineWidth(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeWidth(int shape, int index)
  {
    switch (shape) {
      case 3:
        return 6.0D;
      default:
        return super.getShapeWidth(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeHeight(int shape, int index)
  {
    switch (shape) {
      case 3:
        return 6.0D;
      default:
        return super.getShapeHeight(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeRadiusX(int shape, int index)
  {
    switch (shape) {
      case 3:
        return 3.0D;
      default:
        return super.getShapeRadiusX(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double getShapeRadiusY(int shape, int index)
  {
    switch (shape) {
      case 3:
        return getShapeRadiusX(shape, index);
      default:
        return super.getShapeRadiusY(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public int getShapeNPoints(int shape, int index)
  {
    switch (shape) {
      case 1:
        return 6;
      case 2:
        return 4;
      default:
        return super.getShapeNPoints(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean isShapeClosed(int shape, int index)
  {
    switch (shape) {
      case 1:
        return true;
      case 2:
        return true;
      default:
        return super.isShapeClosed(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double[] getShapePointsDx(int shape, int index)
  {
    switch (shape) {
      case 1:
        return polyline2PointsDx;
      case 2:
        return polylinePointsDx;
      default:
        return super.getShapePointsDx(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public double[] getShapePointsDy(int shape, int index)
  {
    switch (shape) {
      case 1:
        return polyline2PointsDy;
      case 2:
        return polylinePointsDy;
      default:
        return super.getShapePointsDy(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Object getShapeText(int shape, int index)
  {
    switch (shape) {
      case 4:
        // The label shows the current number of pedestrians on the ground.
        return format(size());
      default:
        return super.getShapeText(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Font getShapeFont(int shape, int index)
  {
    switch (shape) {
      case 4:
        return text3Font;
      default:
        return super.getShapeFont(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shape, int index)
  {
    switch (shape) {
      case 4:
        return ALIGNMENT_CENTER;
      default:
        return super.getShapeTextAlignment(shape, index);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public Object getPersistentShape(int shape)
  {
    switch (shape) {
      case 0:
        return presentationGroup;
      default:
        return super.getPersistentShape(shape);
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape)
  {
    if (shape == null) {
      return null;
    }
    // Any exception while matching the presentation group gives null instead of falling through to
    // the superclass.
    try {
      String name = checkNameOfShape_xjal(shape, presentationGroup, "presentation");
      if (name != null) {
        return name;
      }
    } catch (Exception exception) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D graphics, boolean isPublic, boolean allLevels)
  {
    super.drawModelElements(panel, graphics, isPublic, true);
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean isPublic, boolean allLevels)
  {
    return super.onClickModelAt(panel, x, y, clickCount, isPublic, true);
  }

  /**
   * The embedded agents are created here only when isTopLevelClass_xjal reports PedGround.
   */
  public PedGround(Engine engine, Agent owner, AgentList<? extends PedGround> collection)
  {
    super(engine, owner, collection);
    if (isTopLevelClass_xjal(PedGround.class)) {
      instantiateBaseStructure_xjal();
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    // Creates the embedded lookup and density map; create() configures and initialises them later,
    // so this must run first.
    super.instantiateBaseStructure_xjal();
    this.graphPathLookup = createGraphPathLookup();
    this.pedDensityMap = createPedDensityMap();
  }

  @AnyLogicInternalCodegenAPI
  private static void setupStatics() {}

  public PedGround() {}

  public PedGround(ShapeGroup walls, double wallsTouchTolerance, ShapeGroup additionalTies, double z,
      boolean enableDensityMap, boolean showDensityMap, ShapeRectangle densityMapArea, boolean enableAttenuation,
      double transparency, double criticalDensity, PedDensityMap.PedColorScheme colorScheme, boolean showAdvanced,
      double gapBetweenTieAndWall, double maximumTieLength, double minimumAngleBetweenTies,
      boolean deleteCrossingInternodeTies, boolean renderNodes, Color nodeColor, boolean renderTies,
      Color tieColor, boolean renderEdges, Color edgeColor, boolean renderObstacles, Color obstacleColor)
  {
    // Parameters are written directly, without setters or refreshes, after marking them as set.
    markParametersAreSet();
    this.walls = walls;
    this.wallsTouchTolerance = wallsTouchTolerance;
    this.additionalTies = additionalTies;
    this.z = z;
    this.enableDensityMap = enableDensityMap;
    this.showDensityMap = showDensityMap;
    this.densityMapArea = densityMapArea;
    this.enableAttenuation = enableAttenuation;
    this.transparency = transparency;
    this.criticalDensity = criticalDensity;
    this.colorScheme = colorScheme;
    this.showAdvanced = showAdvanced;
    this.gapBetweenTieAndWall = gapBetweenTieAndWall;
    this.maximumTieLength = maximumTieLength;
    this.minimumAngleBetweenTies = minimumAngleBetweenTies;
    this.deleteCrossingInternodeTies = deleteCrossingInternodeTies;
    this.renderNodes = renderNodes;
    this.nodeColor = nodeColor;
    this.renderTies = renderTies;
    this.tieColor = tieColor;
    this.renderEdges = renderEdges;
    this.edgeColor = edgeColor;
    this.renderObstacles = renderObstacles;
    this.obstacleColor = obstacleColor;
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void create()
  {
    // Plain variables come first so avoidCrowds and densityLayer exist; the lookup receives the
    // tie lists before its own create() runs, and the density map receives its parameters before
    // being created.
    super.create();
    initPlainVariables();
    this.presentationGroup = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[0]);
    configureGraphPathLookup(this.graphPathLookup);
    initGraphPathLookup(this.graphPathLookup);
    configureDensityMap(this.pedDensityMap);
    initDensityMap(this.pedDensityMap);
    setupInitialConditions_xjal(PedGround.class);
    if (isTopLevelClass_xjal(PedGround.class)) {
      onCreate();
    }
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void start()
  {
    super.start();
    this.graphPathLookup.start();
    this.pedDensityMap.start();
    if (isTopLevelClass_xjal(PedGround.class)) {
      onStartup();
    }
  }

  @AnyLogicInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    initPlainVariables();
  }

  @AnyLogicInternalCodegenAPI
  private void initPlainVariables()
  {
    this.trace = false;
    // The sentinel tells the first rebuildObstacles to adopt the current list size as the wall
    // range.
    this.obstacleStartIndex = Integer.MAX_VALUE;
    this.obstacleEndIndex = Integer.MAX_VALUE;
    this.avoidCrowds = true;
    this.densityLayer = new DensityLayer();
  }

  public PedConfiguration get_PedConfiguration()
  {
    Agent owner = getOwner();
    if (owner instanceof PedConfiguration) {
      return (PedConfiguration)owner;
    }
    return null;
  }

  @Override
  public List<Object> getEmbeddedObjects()
  {
    List<Object> embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null) {
      embeddedObjects = new LinkedList<>();
    }
    embeddedObjects.add(this.graphPathLookup);
    embeddedObjects.add(this.pedDensityMap);
    return embeddedObjects;
  }

  @Override
  public AgentList<? extends PedGround> getPopulation()
  {
    return (AgentList<? extends PedGround>)super.getPopulation();
  }

  @Override
  public List<? extends PedGround> agentsInRange(double distance)
  {
    return (List<? extends PedGround>)super.agentsInRange(distance);
  }

  @Override
  @AnyLogicInternalCodegenAPI
  public void onDestroy()
  {
    // Embedded agents are destroyed before the lists are cleared; the grid is checked because it
    // exists only after rebuildAll.
    this.graphPathLookup.onDestroy();
    this.pedDensityMap.onDestroy();
    this.peds.clear();
    this.obstacles.clear();
    this.subGrounds.clear();
    this.tieNodes.clear();
    this.ties.clear();
    this.tieEdges.clear();
    if (this.grid != null) {
      this.grid.clearAll();
    }
    super.onDestroy();
  }

  @Override
  final void initContext(CallContext check)
  {
    // Grounds owned by a configuration skip the check. Otherwise the nesting level may not exceed
    // 60.
    if (getOwner() instanceof PedConfiguration) {
      return;
    }
    if (++check.level > 60) {
      throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_TOO_DEEP)));
    }
    // Counts grounds per check: the first finds no entry and stores 1, a second reaches 2, sets
    // hasError and throws.
    Integer count = check.counts.get(PedGround.class);
    if (count == null) {
      count = 0;
    }
    Integer newCount = count.intValue() + 1;
    // only one ground is allowed outside of a configuration
    if (newCount.intValue() > 1) {
      this.hasError = true;
      throw wrapException(new RuntimeException(Messages.get(Messages.TOO_MANY_INSTANCES, Integer.valueOf(1), PedGround.class.getSimpleName())));
    }
    check.counts.put(PedGround.class, newCount);
  }

  /**
   * Directed link between two ties with the centre-to-centre length fixed at construction; later
   * changes to the ties do not update it. Centres (0, 0) and (3, 4) give a length of 5.
   */
  final class TiePair
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    Tie first;
    Tie second;
    double length;
    double startX;
    double endX;
    double startY;
    double endY;

    TiePair(Tie tie1, Tie tie2)
    {
      this.first = tie1;
      this.second = tie2;

      this.startX = tie1.centerX;
      this.startY = tie1.centerY;

      this.endX = tie2.centerX;
      this.endY = tie2.centerY;

      this.length = PedGround.getLength(this.endX - this.startX, this.endY - this.startY);
    }
  }

  /**
   * Point where ties may start, with its free directions in radians and the wall segments it
   * touches; the segments keep nodes on the same wall from being tied.
   */
  static final class TieNode
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    double x;
    double y;
    List<Double> angles;
    List<GroundSegment> segments;

    TieNode(double x, double y)
    {
      this.x = x;
      this.y = y;
      this.angles = new ArrayList<>();
      this.segments = new ArrayList<>();
    }

    final boolean matches(double x2, double y2)
    {
      // Matches points closer than 0.2, compared as a squared distance against 0.04. (0, 0) and
      // (0.1, 0.1) are 0.02 apart squared and match.
      return GeometryMath.squaredDistance(this.x, this.y, x2, y2) < 0.04D;
    }
  }

  /**
   * Internode ties get their start and end nodes set; corner and space ties leave them null.
   */
  static final class ShapeTie extends Tie
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    PedGround.TieNode start;
    PedGround.TieNode end;

    ShapeTie(PedConfiguration sc)
    {
      super(sc);
    }
  }
}
