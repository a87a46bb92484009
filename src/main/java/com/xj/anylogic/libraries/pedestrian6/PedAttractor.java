/*
 * Defines a pedestrian-library agent that supplies a target point on a shape for a pedestrian to
 * walk to. attractTo first checks that the shape for the current mode is set. It then takes
 * attractorShape in SINGLE mode, or asks attractor(...) to pick one from attractorShapes
 * otherwise. It measures that shape, asks attractionPointOffset(...) for a distance along it,
 * clamps the distance and turns it into a point written into the caller's PedPosition. The three
 * parameters change through the set_* setters or setParameter. The rest of the class serves the
 * engine: defaults, startup registration of the shape, a recursion-depth guard and a fixed icon
 * built from six static shapes.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * 表示吸引点，行人向它移动。每根据其{@link #mode}吸引点可以是单一的或是多重的。当
 * {@link #mode} = {@link #SINGLE}时，用单一个吸引点：
 * <ul><li>用{@link #attractorShape}定义吸引点</li>
 * <li>使用{@link #attractionPointOffset(Ped, double, Shape)}来确定吸引点在形状上的偏移。默认实现为{@code uniform(0, shapeLen)}（即从
 * 形状的起点开始的随机偏移）。
 * </li>
 * </ul>
 * 当{@link #mode} = {@link #MULTIPLE}时，将使用多个吸引点：
 * <ul>
 * <li>{@link #attractorShapes}确定吸引点（因此吸引形状的数量是吸引点的数量）。</li>
 * <li>使用{@link #attractor(Ped, ShapeGroup)}来选择形状。默认实现是
 * {@code (ped, shapes) -> uniform_discr(shapes.size() - 1)}
 * （可以选择形状组中的任一形状）
 * </li>
 * <li>该组中选定的形状用作吸引点 -
 * 行为方式与{@link #SINGLE}模式中的{@link #attractorShape}类似。</li>
 * </ul>
 */
public class PedAttractor<T extends Ped>
    extends AgentBase
{
    /**
     * 定义使用单一的吸引点
     */
    public static final int SINGLE = 0;
    /**
     * 定义使用多个吸引点—属于一个形状组的多个作为吸引点。
     */
    public static final int MULTIPLE = 1;

    /**
     * Selects where the attractor comes from: SINGLE (0) uses attractorShape. attractTo,
     * onFactStartup and toString treat any other value as the group mode, not only MULTIPLE.
     */
    public int mode; // = SINGLE

    /**
     * Shape used in SINGLE mode; attractTo reports an error if it is null while mode is SINGLE.
     */
    public Shape attractorShape; // = null 吸引点形状

    /**
     * Group used outside SINGLE mode; the chosen element is cast to Shape by attractor, so its
     * members are expected to be shapes.
     */
    public ShapeGroup attractorShapes; // = null

    public void set_mode(int v) {
        // The equality check skips onChange when the value is unchanged, so setting the same mode
        // again fires no change notification.
        if(v == mode) return;

        this.mode = v;
        onChange();
    }

    @AnyLogicInternalCodegenAPI
    private static void initStaticDefaults() {
    }

    @AnyLogicInternalCodegenAPI
    private static void resetStaticDefaults() {
    }

    public void set_attractorShape(Shape v){
        // Reference comparison: passing the same Shape instance does nothing, while a different
        // instance, even one with the same geometry, is stored and triggers onChange.
        if(v == attractorShape) return;

        this.attractorShape = v;
        onChange();
    }

    @AnyLogicInternalCodegenAPI
    private static void resetShapeStatics() {
    }

    public void set_attractorShapes(ShapeGroup v){
        // Same rule as the other setters: only a different ShapeGroup reference is stored and
        // announced through onChange.
        if(v == attractorShapes) return;

        this.attractorShapes = v;
        onChange();
    }

    @AnyLogicInternalCodegenAPI
    private static void clearStaticCaches() {
    }

    public PedAttractor(Engine engine, Agent owner, AgentList<? extends PedAttractor> ownerPopulation) {
        super(engine, owner, ownerPopulation);
        // Builds the base structure here only when isTopLevelClass_xjal reports PedAttractor as
        // the top-level class for this instance.
        if( isTopLevelClass_xjal(PedAttractor.class) ) instantiateBaseStructure_xjal();
    }

    @AnyLogicInternalCodegenAPI
    private static void clearStaticState() {
    }

    public PedAttractor() {
    }

    public PedAttractor(int mode, Shape attractorShape,
                        ShapeGroup attractorShapes)
    {
        // Marks the parameters as already set, then writes the three values directly; the set_*
        // methods are bypassed, so no onChange fires for them.
        markParametersAreSet();
        this.mode = mode;
        this.attractorShape = attractorShape;
        this.attractorShapes = attractorShapes;
    }

    @AnyLogicInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @AnyLogicInternalCodegenAPI
    public int _mode_DefaultValue_xjal() {
        // Default mode is SINGLE. Together with the null shape defaults below, an attractor left
        // unconfigured stops in attractTo with the not-specified message.
        return SINGLE;
    }

    private void initModeBindings(){
    }

    @AnyLogicInternalCodegenAPI
    public Shape _attractorShape_DefaultValue_xjal() {
        return null;
    }

    private void initAttractorShapeBindings(){
    }

    @AnyLogicInternalCodegenAPI
    public ShapeGroup _attractorShapes_DefaultValue_xjal() {
        return null;
    }

    private void initAttractorShapesBindings(){
    }

    /**
     * 计算吸引点在形状上的偏移。
     *
     * @param ped
     * 行人前往该吸引点
     * @param shapeLen
     * 所用形状的长度
     * @param shape
     * 长度为{@code shapeLen}得吸引形状
     * @return 吸引点在形状上的偏移
     */
    public double attractionPointOffset(T ped, double shapeLen, Shape shape) {
        // The default draws a distance uniformly between 0 and the shape length, e.g. shapeLen 12
        // gives a value in [0, 12]. Overrides may return any value; attractTo clamps the result
        // before using it.
        return uniform(0, shapeLen);
    }

    /**
     * 选择行人使用的拜访吸引点来自的吸引点形状
     *
     * @param ped
     * 行人前往吸引点
     * @param shapes
     * 吸引点形状组（所有形状都是博爱选择的）
     * @return 由行人选择的形状
     */
    public Shape attractor(T ped, ShapeGroup shapes) {
        // With one argument uniform_discr gives an integer from 0 to that bound inclusive. For a
        // group of 4 shapes, uniform_discr(3) picks index 0 to 3, each equally likely, and the
        // element is cast to Shape.
        return (Shape) shapes.get(uniform_discr(shapes.size()-1));
    }

    @Override
    public void setParametersToDefaultValues() {
        // Superclass defaults are applied first. The three own parameters are then reset to
        // SINGLE, null and null through their default-value methods, bypassing the setters.
        super.setParametersToDefaultValues();
        mode = _mode_DefaultValue_xjal();
        attractorShape = _attractorShape_DefaultValue_xjal();
        attractorShapes = _attractorShapes_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameterName, Object newValue, boolean isCalledFromSetter) {
        // Each known name is handled in its own branch that returns true; only names not matched
        // here fall through to the superclass.
        if( "mode".equals(parameterName) )
        {
            if( isCalledFromSetter )
            {
                // On the setter path the value goes through set_mode, so onChange fires on a real
                // change. Any Number is accepted and truncated by intValue, e.g. 1.0 becomes
                // MULTIPLE.
                set_mode(((Number)newValue).intValue());
            }
            else
            {
                // Direct assignment with no change notification, used when the call does not come
                // from a setter.
                mode = ((Number)newValue).intValue();
            }
            return true;
        }
        if( "attractorShape".equals(parameterName) )
        {
            if( isCalledFromSetter )
            {
                // newValue must be a Shape or null, otherwise the cast throws ClassCastException;
                // the same holds for ShapeGroup below.
                set_attractorShape((Shape)newValue);
            }
            else
            {
                attractorShape = (Shape)newValue;
            }
            return true;
        }
        if( "attractorShapes".equals(parameterName) )
        {
            if( isCalledFromSetter )
            {
                set_attractorShapes((ShapeGroup)newValue);
            }
            else
            {
                attractorShapes = (ShapeGroup)newValue;
            }
            return true;
        }
        // Unknown parameter names are delegated, and the superclass decides the result for them.
        return super.setParameter(parameterName, newValue, isCalledFromSetter);
    }

    /**
     * 将{@link PedPosition}移动到吸引点，该吸引点属于所选吸引形状
     * （单一模式下为{@link #attractorShape}，多重模式下由
     * {@link #attractor(Ped, ShapeGroup)}从组中选择）。
     *
     * @param rval
     * 将被修改的{@link PedPosition}
     * @param ped
     * 行人
     * @return 沿所选形状得到的到达点
     */
    final PedPosition attractTo(PedPosition rval, T ped) {
        // Checks that the shape for the active mode is set before any shape is used; error reports
        // the localized message looked up in Messages.
        if( mode==SINGLE && attractorShape == null)
            error(Messages.get("PEDATTRACTOR_P_ATTRACTORNOTSPECIFIED"));
        if( mode==MULTIPLE && attractorShapes == null)
            error(Messages.get("PEDATTRACTOR_P_ATTRACTORSNOTSPECIFIED"));

        // Selection happens on every call, so in group mode different pedestrians, or repeated
        // calls for the same one, can get different members through attractor(...).
        Shape shape = mode == SINGLE ?
                attractorShape : attractor(ped, attractorShapes);

        // Length is measured by PedShapes with this agent as context and given to both the offset
        // hook and the clamp, so they work with the same length.
        double shapeLen = PedShapes.shapeLength(shape, this);
        double offset = attractionPointOffset(ped, shapeLen, shape);

        // An overridden attractionPointOffset may return any double, so the value passes through
        // clampOffset with shapeLen before it becomes a point.
        offset = PedShapes.clampOffset(this, ped, offset, shapeLen);
        // pointAlongShape receives rval to fill with the point at that distance along the shape;
        // its result is returned to the caller.
        return PedShapes.pointAlongShape(rval, shape, offset, this);
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    final void initContext(AgentBase.CallContext cc) {
        // Each nested call raises cc.level by one. Reaching level 61 throws a wrapped
        // RuntimeException carrying the recursion-too-deep message, which stops runaway chains of
        // calls through this element.
        if( ++cc.level > 60 )
            throw wrapException(new RuntimeException(Messages.get(Messages.RECURSION_TOO_DEEP)));
    }

    @Override
    void onFactStartup() {
        // Registers the single shape in SINGLE mode and the whole group in any other mode with the
        // configuration's environment shapes.
        configuration.addEnvShape(mode==SINGLE?attractorShape : attractorShapes);
    }

    @Override
    public java.lang.String toString() {
        // Formats the full name with a localized label: the single label only for SINGLE, the
        // multiple label for every other mode value.
        return Messages.get("ATTRACTOR_TOSTRING",
                getFullName(),
                Messages.get(mode == SINGLE ? "ATTRACTOR_SINGLE" : "ATTRACTOR_MULTIPLE"));
    }

    @AnyLogicInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    /**
     * 显示用的形状
     */
    @AnyLogicInternalCodegenAPI
    private static final short shapeIdGroup = 0;

    /**
     * Ids 0 to 6 name the icon parts, and each lookup method below switches on them; nextShapeId
     * starts at 7, just past the last one.
     */
    private static final int shapeIdPolyline2 = 1;
    private static final int shapeIdOval = 2;
    private static final int shapeIdLine = 3;
    private static final int shapeIdPolyline = 4;
    private static final int shapeIdPolyline1 = 5;
    private static final int shapeIdLine1 = 6;
    @AnyLogicInternalCodegenAPI
    private static int nextShapeId = 7;

    @AnyLogicInternalCodegenAPI
    private static final int[] emptyShapeGroupContent;

    static{
        // Returned for group id 0, which therefore lists no children.
        emptyShapeGroupContent = new int[0];
    }
    private static final int zeroValue = 0;

    @AnyLogicInternalCodegenAPI
    private static int[] shapeGroupContent;

    static{
        // Lists all six icon parts; getShapeGroupContent returns this array for undefinedShapeId
        // (-1).
        shapeGroupContent = new int[6];
        shapeGroupContent[0] = shapeIdPolyline2;
        shapeGroupContent[1] = shapeIdOval;
        shapeGroupContent[2] = shapeIdLine;
        shapeGroupContent[3] = shapeIdPolyline;
        shapeGroupContent[4] = shapeIdPolyline1;
        shapeGroupContent[5] = shapeIdLine1;
    }

    /**
     * getShapeType treats id -1 as a group, and getShapeGroupContent maps it to the six-part
     * content.
     */
    private static final int undefinedShapeId = -1;

    @AnyLogicInternalCodegenAPI
    private static final double[] attractionPointDx;
    @AnyLogicInternalCodegenAPI
    private static final double[] attractionPointDy;

    @AnyLogicInternalCodegenAPI
    private static double[] defaultShapePointsDx() {
        // Vertices of the closed outline relative to its origin at (105, 0). x runs from -5 to 35
        // and y from 0 to 20, a hexagon 40 wide and 20 high. Its centre is at local (15, 10), i.e.
        // (120, 10), where the oval is placed.
        double[] points = new double[6];
        points[0] = 0;
        points[1] = -5;
        points[2] = 0;
        points[3] = 30;
        points[4] = 35;
        points[5] = 30;
        return points;
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultShapePointsDy() {
        double[] points = new double[6];
        points[0] = 0;
        points[1] = 10;
        points[2] = 20;
        points[3] = 20;
        points[4] = 10;
        points[5] = 0;
        return points;
    }

    static{
        attractionPointDx = defaultShapePointsDx();
        attractionPointDy = defaultShapePointsDy();
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPolylineDx() {
        // The points (0,0), (5,4), (0,8) form a chevron pointing toward +x. Placed at (110, 6),
        // its tip lands at (115, 10), the middle height of the icon.
        double[] points = new double[3];
        points[0] = 0;
        points[1] = 5;
        points[2] = 0;
        return points;
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPolylineDy() {
        double[] points = new double[3];
        points[0] = 0;
        points[1] = 4;
        points[2] = 8;
        return points;
    }

    @AnyLogicInternalCodegenAPI
    private static double[] polylineDx;

    @AnyLogicInternalCodegenAPI
    private static double[] polylineDy;

    static{
        polylineDx = defaultPolylineDx();
        polylineDy = defaultPolylineDy();
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPolylineDx1() {
        // Mirror of the previous chevron: the tip at dx -5 points toward -x. At (130, 6) it
        // reaches (125, 10), facing the oval from the right.
        double[] points = new double[3];
        points[0] = 0;
        points[1] = - 5;
        points[2] = 0;
        return points;
    }

    @AnyLogicInternalCodegenAPI
    private static double[] defaultPolylineDy1() {
        double[] points = new double[3];
        points[0] = 0;
        points[1] = 4;
        points[2] = 8;
        return points;
    }

    @AnyLogicInternalCodegenAPI
    private static double[] polylineDx1;

    @AnyLogicInternalCodegenAPI
    private static double[] polylineDy1;

    static{
        polylineDx1 = defaultPolylineDx1();
        polylineDy1 = defaultPolylineDy1();
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int modelBindingIndex, double dx, double dy) {
        switch( shapeId ) {
            // A click on the outline polygon is reported as handled; clicks on other parts go to
            // the superclass.
            case shapeIdPolyline2:         return true;
        }
        return super.onShapeClick(shapeId, modelBindingIndex, dx, dy);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        // A request for the root (-1) yields all six parts; group id 0 yields an empty array.
        if( shapeId == undefinedShapeId ) return shapeGroupContent;
        if( shapeId == shapeIdGroup ) return emptyShapeGroupContent;
        return super.getShapeGroupContent(shapeId);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return "polyline2";
            case shapeIdOval:         return "oval";
            case shapeIdLine:             return "line";
            case shapeIdPolyline:             return "polyline";
            case shapeIdPolyline1:             return "polyline1";
            case shapeIdLine1:             return "line1";
        }
        return super.getNameOfShape(shapeId);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return SHAPE_POLYLINE;
            case shapeIdOval:         return SHAPE_OVAL;
            case shapeIdLine:             return SHAPE_LINE;
            case shapeIdPolyline:             return SHAPE_POLYLINE;
            case shapeIdPolyline1:             return SHAPE_POLYLINE;
            case shapeIdLine1:             return SHAPE_LINE;
            case shapeIdGroup:         return SHAPE_GROUP;
            case undefinedShapeId:     return SHAPE_GROUP;
        }
        return super.getShapeType(shapeId);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeX(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // The outline sits at (105, 0) and the oval at (120, 10). The dashed lines start at x
            // 105 and 128, and the chevrons at 110 and 130, so the parts are arranged around y 10.
            case shapeIdPolyline2:            return 105.0;
            case shapeIdOval:         return 120.0;
            case shapeIdLine:             return 105.0;
            case shapeIdPolyline:             return 110.0;
            case shapeIdPolyline1:             return 130.0;
            case shapeIdLine1:             return 128.0;
        }
        return super.getShapeX(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeY(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return 0.0;
            case shapeIdOval:         return 10.0;
            case shapeIdLine:             return 10.0;
            case shapeIdPolyline:             return 6.0;
            case shapeIdPolyline1:             return 6.0;
            case shapeIdLine1:             return 10.0;
        }
        return super.getShapeY(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // The outline's stroke takes getColor() and its width takes getLevel(), so both follow
            // this agent's state; the other parts use fixed colors.
            case shapeIdPolyline2:            return getColor();
            case shapeIdOval:         return UtilitiesColor.royalBlue;
            case shapeIdLine:             return UtilitiesColor.darkOliveGreen;
            case shapeIdPolyline:             return UtilitiesColor.darkOliveGreen;
            case shapeIdPolyline1:             return UtilitiesColor.darkOliveGreen;
            case shapeIdLine1:             return UtilitiesColor.darkOliveGreen;
        }
        return super.getShapeLineColor(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return UtilitiesColor.yellowGreen;
        }
        return super.getShapeFillColor(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return LINE_STYLE_SOLID;
            case shapeIdOval:         return LINE_STYLE_SOLID;
            case shapeIdLine:             return LINE_STYLE_DASHED;
            case shapeIdPolyline:             return LINE_STYLE_SOLID;
            case shapeIdPolyline1:             return LINE_STYLE_SOLID;
            case shapeIdLine1:             return LINE_STYLE_DASHED;
        }
        return super.getShapeLineStyle(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return getLevel();
        }
        return super.getShapeLineWidth(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // Each dashed line runs 7 units along x from its start: 105 to 112 on the left and 128
            // to 135 on the right, each meeting its chevron.
            case shapeIdLine:             return 7.0;
            case shapeIdLine1:             return 7.0;
        }
        return super.getShapeLineDx(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdLine:             return 0.0;
            case shapeIdLine1:             return 0.0;
        }
        return super.getShapeLineDy(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeWidth(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdOval:         return 6.0;
        }
        return super.getShapeWidth(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeHeight(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdOval:         return 6.0;
        }
        return super.getShapeHeight(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // Radius 3 matches the width and height of 6; getShapeRadiusY reuses this value, so
            // the oval stays a circle.
            case shapeIdOval:         return 3.0;
        }
        return super.getShapeRadiusX(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdOval:         return getShapeRadiusX(shapeId, modelBindingIndex);
        }
        return super.getShapeRadiusY(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // These counts match the lengths of the dx/dy arrays returned below: 6 for the outline
            // and 3 for each chevron.
            case shapeIdPolyline2:            return 6;
            case shapeIdPolyline:             return 3;
            case shapeIdPolyline1:             return 3;
        }
        return super.getShapeNPoints(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean isShapeClosed(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // Only the outline is closed, which joins its last vertex (30, 0) back to (0, 0) and
            // gives the yellow-green fill a closed area.
            case shapeIdPolyline2:            return true;
        }
        return super.isShapeClosed(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            // The static arrays are returned directly, so every instance shares them; changing an
            // element would change the icon for all attractors.
            case shapeIdPolyline2:            return attractionPointDx;
            case shapeIdPolyline:             return polylineDx;
            case shapeIdPolyline1:             return polylineDx1;
        }
        return super.getShapePointsDx(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int modelBindingIndex) {
        switch( shapeId ) {
            case shapeIdPolyline2:            return attractionPointDy;
            case shapeIdPolyline:             return polylineDy;
            case shapeIdPolyline1:             return polylineDy1;
        }
        return super.getShapePointsDy(shapeId, modelBindingIndex);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        switch( shapeId ) {
            // Group id 0 has no persistent shape object; other ids are resolved by the superclass.
            case shapeIdGroup:     return null;
            default:                return super.getPersistentShape(shapeId);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean facePresentationNeeded, boolean locationPresentationNeeded) {
        // Ignores the caller's locationPresentationNeeded and always passes true to the
        // superclass; onClickModelAt below does the same.
        super.drawModelElements(panel, g, facePresentationNeeded, true);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int modelBindingIndex, boolean facePresentationNeeded, boolean locationPresentationNeeded) {
        return super.onClickModelAt(panel, x, y, modelBindingIndex, facePresentationNeeded, true);
    }

    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 767902901205303046L;

    @Override
    @AnyLogicInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    public AgentList<? extends PedAttractor> getPopulation() {
        // Narrows the superclass population to a list of PedAttractor through an unchecked cast.
        return (AgentList<? extends PedAttractor> )super.getPopulation();
    }

    @Override
    public List<? extends PedAttractor> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void create() {
        super.create();
        // Initial conditions for this class are set up after the superclass has created its part.
        // onCreate runs only when PedAttractor is reported as the top-level class.
        setupInitialConditions_xjal(PedAttractor.class);
        if( isTopLevelClass_xjal(PedAttractor.class) ) onCreate();
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void start() {
        super.start();
        // onStartup follows the same top-level rule as onCreate and runs after the superclass has
        // started.
        if( isTopLevelClass_xjal(PedAttractor.class) ) onStartup();
    }

}
