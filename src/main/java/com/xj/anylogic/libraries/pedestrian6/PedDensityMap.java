/*
 * Maintains a pedestrian density heat map for one or more ground areas and turns each cell's
 * density value into a display color. attachGround builds a density matrix and a curve shape for a
 * ground and inserts the shape into the owner's presentation group; detachGround reverses this.
 * Two cyclic events drive the map: coolingEvent lowers every attached grid by 0.001 every 5
 * seconds when attenuation is on, and refreshEvent asks each attached ground to update its
 * density. Colors come from getDensityColor and, for the linear and logarithmic schemes, are
 * cached per density value; any change to transparency, critical density or scheme clears that
 * cache and notifies registered legend listeners.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeCurve;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.pedestrian6.PedCell.CellDensity.DensityMatrix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PedDensityMap extends AgentBase {
    /** Alpha factor applied to the density colors. */
    public double transparency;

    /** The critical density value, for which the red color must be displayed. */
    public double criticalDensity;

    /** Enables or disables density attenuation. */
    public boolean enableAttenuation;

    /** Density mapping scheme. */
    public PedColorScheme colorScheme;

    /**
     * Period of refreshEvent in seconds; evaluateTimeoutOf reads this field, and create and
     * setupPlainVariables_xjal set it to 1.0.
     */
    private double refreshTimeout;

    /**
     * One entry per attached ground, holding its density matrix and shape; insertion order fixes
     * the order in which the cooling and refresh events visit grounds.
     */
    private LinkedHashMap< PedGround, GroundEntry > groundEntries = new LinkedHashMap<PedGround, GroundEntry>();

    /**
     * Memoized colors keyed by exact density value, shared by the linear and logarithmic schemes;
     * valid only for the current transparency, critical density and scheme, so every setter for
     * these clears it.
     */
    private HashMap< Double, Color > colorCache = new HashMap<Double, Color>();

    /**
     * Transient, so it is not serialized; readObject gives a deserialized map a new empty list.
     */
    private transient ArrayList<LegendChangeListener> legends = new ArrayList<LegendChangeListener>();
    public EventTimeout coolingEvent = new EventTimeout(this);
    public EventTimeout refreshEvent = new EventTimeout(this);
    @AnyLogicInternalCodegenAPI
    public double _transparency_DefaultValue_xjal() { return 0.75; }
    /**
     * Returns early on an equal value, so legends and onChange fire only on a real change;
     * otherwise the cache is cleared before onChange so new colors use the new alpha.
     */
    public void set_transparency(double newTransparency) {
        if (this.transparency == newTransparency)
            return;

        double oldTransparency = transparency;
        transparency = newTransparency;
        updateTransparency(oldTransparency);
        onChange();
    }
    private void applyTransparency() {
        updateTransparency(transparency);
    }
    @AnyLogicInternalCodegenAPI
    private void updateTransparency(double oldTransparency) {
        colorCache.clear();

        final double newTransparency = transparency;
        final PedDensityMap me = this;
        for (LegendChangeListener legendListener : legends) {
            legendListener.transparencyChanged();
        }
    }
    @AnyLogicInternalCodegenAPI
    private static short shortZero=0;
    private static int valueOne=1;
    @AnyLogicInternalCodegenAPI
    private static int valueTwo=2;
    @AnyLogicInternalCodegenAPI
    private static int valueThree=3;
    @AnyLogicInternalCodegenAPI
    private static int valueFour=4;
    @AnyLogicInternalCodegenAPI
    private static int valueFive=5;
    @AnyLogicInternalCodegenAPI
    private static int valueZero=0;
    @AnyLogicInternalCodegenAPI
    public double _criticalDensity_DefaultValue_xjal() { return 1.5; }
    /**
     * Same pattern as set_transparency: skip equal values, clear cached colors through
     * updateCriticalDensity, notify legends, then signal the change.
     */
    public void set_criticalDensity(double newCriticalDensity) {
        if (this.criticalDensity == newCriticalDensity)
            return;

        double oldDensity = criticalDensity;
        criticalDensity = newCriticalDensity;
        updateCriticalDensity(oldDensity);
        onChange();
    }
    private void applyCriticalDensity() {
        updateCriticalDensity(criticalDensity);
    }
    @AnyLogicInternalCodegenAPI
    private void updateCriticalDensity(double oldCriticalDensity) {
        colorCache.clear();

        final double newCriticalDensity = criticalDensity;
        final PedDensityMap me = this;
        for (LegendChangeListener legendListener : legends) {
            legendListener.criticalDensityChanged();
        }
    }
    @AnyLogicInternalCodegenAPI
    public boolean _enableAttenuation_DefaultValue_xjal() { return true; }
    /**
     * Attenuation has no effect on colors, only on whether coolingEvent decays the grids, so the
     * cache is left as it is.
     */
    public void set_enableAttenuation(boolean newEnableAttenuation) {
        if (this.enableAttenuation == newEnableAttenuation)
            return;

        enableAttenuation = newEnableAttenuation;
        onChange();
    }
    private void doNothing() { }
    @AnyLogicInternalCodegenAPI
    private static void placeholderStatic() { }
    @AnyLogicInternalCodegenAPI
    public PedColorScheme _colorScheme_DefaultValue_xjal() { return LOGARITHMIC_COLOR_SCHEME; }
    /**
     * Switching scheme must clear the cache because linear and logarithmic colors share it under
     * the same density keys.
     */
    public void set_colorScheme(PedColorScheme newColorScheme) {
        if (this.colorScheme == newColorScheme)
            return;

        PedColorScheme oldColorScheme = colorScheme;
        colorScheme = newColorScheme;
        onColorSchemeChanged(oldColorScheme);
        onChange();
    }
    private void applyColorScheme() {
        onColorSchemeChanged(colorScheme);
    }
    @AnyLogicInternalCodegenAPI
    private void onColorSchemeChanged(PedColorScheme oldColorScheme) {
        colorCache.clear();

        final PedColorScheme newColorScheme = colorScheme;
        final PedColorScheme oldScheme = oldColorScheme;
        final PedDensityMap me = this;
        for (LegendChangeListener legendListener : legends) {
            legendListener.colorSchemeChanged();
        }
    }
    public static final PedColorScheme LINEAR_COLOR_SCHEME = PedColorScheme.Linear;

    public static final PedColorScheme LOGARITHMIC_COLOR_SCHEME = PedColorScheme.Logaritmic;

    public static final PedColorScheme CUSTOM_COLOR_SCHEME = PedColorScheme.Custom;

    /**
     * Selects which function getDensityColor uses; the enum constants are also published as the
     * static fields above.
     */
    public enum PedColorScheme {
        Linear,
        Logaritmic,
        Custom
    }

    /**
     * Two-color threshold scheme that bypasses the cache: with the default critical density 1.5
     * the cutoff is 1.05, so 1.05 gives transparent and 1.06 gives red.
     */
    public Color getCustomColor(double density) {
        if (density > (criticalDensity * 0.7))
            return UtilitiesColor.red;
        else
            return UtilitiesColor.transparent;
    }


    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        transparency = _transparency_DefaultValue_xjal();
        criticalDensity = _criticalDensity_DefaultValue_xjal();
        enableAttenuation = _enableAttenuation_DefaultValue_xjal();
        colorScheme = _colorScheme_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String variable, Object value, boolean withListeners) {
        if ("transparency".equals(variable)) {
            // The value is cast to Number, so any numeric box such as Integer or Double is
            // accepted.
            if (withListeners)
                set_transparency(((Number)value).doubleValue());
            else
                transparency = ((Number)value).doubleValue();
            return true;
        }
        if ("criticalDensity".equals(variable)) {
            if (withListeners)
                set_criticalDensity(((Number)value).doubleValue());
            else
                criticalDensity = ((Number)value).doubleValue();
            return true;
        }
        if ("enableAttenuation".equals(variable)) {
            if (withListeners)
                set_enableAttenuation((Boolean)value);
            else
                enableAttenuation = (Boolean)value;
            return true;
        }
        if ("colorScheme".equals(variable)) {
            if (withListeners)
                set_colorScheme((PedColorScheme)value);
            else
                colorScheme = (PedColorScheme)value;
            return true;
        }

        return super.setParameter(variable, value, withListeners);
    }


    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOf(EventTimeout event) {
        if (event == coolingEvent)
            return "coolingEvent";
        if (event == refreshEvent)
            return "refreshEvent";
        return super.getNameOf(event);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout event) {
        // Both events repeat cyclically and fire first at time 0, as the next method returns.
        if (event == coolingEvent) return EVENT_TIMEOUT_MODE_CYCLIC;
        if (event == refreshEvent) return EVENT_TIMEOUT_MODE_CYCLIC;
        return super.getModeOf(event);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout event) {
        if (event == coolingEvent) return 0;
        if (event == refreshEvent) return 0;
        return super.getFirstOccurrenceTime(event);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout event) {
        // Cooling runs every 5 model seconds; refresh uses the current refreshTimeout, so a
        // timeout of 0.5 means two refreshes per second.
        if (event == coolingEvent)  return 5 * second();
        if (event == refreshEvent)  return refreshTimeout * second();
        return super.evaluateTimeoutOf(event);
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public void executeActionOf(EventTimeout event) {
        if (event == coolingEvent) {
            // With attenuation off the event keeps firing but does nothing, so enabling it later
            // takes effect at the next 5-second tick.
            if (!enableAttenuation)
                return;

            // N.B. Don't check for density map enabled status.
            for (GroundEntry entry : groundEntries.values())
                entry.getGrid().reduceBy(0.001);

            return;
        }
        // Runs every refreshTimeout seconds from time 0, with refreshTimeout 1.0 after create, and
        // updates each attached ground's density layer.
        if (event == refreshEvent) {
            for (PedGround ground : groundEntries.keySet())
                ground.updateDensity();

            return;
        }
        super.executeActionOf(event);
    }




/**
 * Wraps the ground's density grid in a new DensityMatrix and a DensityMapShape, places the shape
 * in persistent shape 0 of the configuration's owner, and records both in groundEntries under the
 * ground.
 */
final void attachGround(PedGround ground) {
        CellNeighbourhood grid = ground.getDensityGrid();
        DensityMatrix data = new DensityMatrix(grid);
        DensityMapShape curve = new DensityMapShape(this, data, ground);

        // The owner's persistent shape 0 is assumed to be a ShapeGroup; the cast fails otherwise.
        ShapeGroup presentation = (ShapeGroup)ground.configuration.getOwner().getPersistentShape(0);
        if (ground.configuration.pedAnimator != null) {
            // Insert the new shape right before the animator's shape
            int idx = presentation.indexOf(ground.configuration.pedAnimator.getShape2());
            // An index of -1 (animator shape not in the group) falls back to
            // appending at the end.
            if (idx >= 0)
                presentation.insert(idx, curve.getShape());
            else
                presentation.add(curve.getShape());
        }
        else {
            presentation.add(curve.getShape());
        }

        // Registration comes last, so the cooling and refresh events see the ground only after its
        // shape is in the group.
        groundEntries.put(ground, new GroundEntry(data, curve));
    }

    /**
     * Unknown grounds are ignored, so calling this twice in a row is harmless.
     */
    final void detachGround(PedGround ground) {
        if (!groundEntries.containsKey(ground))
            return;

        GroundEntry gridEntry = groundEntries.get(ground);
        // The curve is fetched before dispose, because dispose sets the entry's grid and curve to
        // null.
        DensityMapShape curve = gridEntry.getCurve();
        ((ShapeGroup)ground.configuration.getOwner().getPersistentShape(0)).remove(curve.getShape());

        groundEntries.remove(ground);

        gridEntry.dispose();
    }

    /**
     * Relinks each entry's curve to its ground and to this map after loading, and points the
     * matrix back at the ground's current density grid when that ground still has a density map;
     * the stream argument is not read.
     */
    public void readCustomData(ObjectInputStream in) {
        for (Map.Entry< PedGround, GroundEntry > gridEntry : groundEntries.entrySet()) {
            PedGround ground = gridEntry.getKey();

            GroundEntry entry = gridEntry.getValue();
            entry.getCurve().setGround(ground);
            entry.getCurve().setColorMap(this);
            if (ground.pedDensityMap != null)
                entry.getGrid().setGrid(ground.getDensityGrid());
        }
    }

    /**
     * Returns null for a ground that is not attached; setGroundEnabled relies on that to ignore
     * unknown grounds.
     */
    final GroundEntry getEntry(PedGround ground) {
        return groundEntries.get(ground);
    }


    /**
     * Maps density to hue 160 (empty) down to 0 (at or above critical density) on a straight line,
     * then converts to a color with full saturation and value; results are cached per density.
     */
    private Color linearColor(double density) {
        // Was the color already cached?
        Color result = colorCache.get(density);
        if (result != null)
            return result;

        // With criticalDensity 1.5: density 0 gives hue 160, density 0.75 gives 80, and 1.5 or
        // more gives 0 or less and is clamped to 0.
        float hue = (float)(160.0 * (1.0 - density / criticalDensity));
        if (hue < 0)
            hue = 0;
        else if (hue > 160)
            hue = 160;

        // hsvToColor expects hue as a fraction, so 255 is the full circle here; 160 ends up near
        // 0.63 of the circle.
        float normalizedHue = hue / 255.0f;

        float transparency = (float)this.transparency;
        // Between hues 150 and 160 alpha falls linearly to zero, so nearly empty cells fade out:
        // hue 155 keeps half the transparency, hue 160 gives alpha 0.
        if (hue > 150) {
            // Attenuate the color to transparent
            transparency *= (160.0f - hue) / 10.0f;
        }

        result = hsvToColor(normalizedHue, 1, 1, transparency);
        colorCache.put(density, result);

        return result;
    }

    /**
     * Converts a fractional hue with saturation and value in 0..1 to an RGB color; the hue circle
     * is split into six sectors and the 0.5 added before truncation rounds each channel.
     */
    private static Color hsvToColor(float h, float s, float v, float a) {
        float r = 0, g = 0, b = 0;
        // Only the fractional part of the hue is used
        float sector = (h - (float) Math.floor(h)) * 6;
        // i selects the sector 0..5 and f is the position inside it; for h = 80/255, sector is
        // about 1.88, so case 1 gives red about 30, green 255, blue 0.
        float i = (float) Math.floor(sector);
        float f = sector - i;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        switch ((int) i) {
            case 0:
                r = v*255.0f + 0.5f;
                g = t*255.0f + 0.5f;
                b = p*255.0f + 0.5f;
                break;
            case 1:
                r = q*255.0f + 0.5f;
                g = v*255.0f + 0.5f;
                b = p*255.0f + 0.5f;
                break;
            case 2:
                r = p*255.0f + 0.5f;
                g = v*255.0f + 0.5f;
                b = t*255.0f + 0.5f;
                break;
            case 3:
                r = p*255.0f + 0.5f;
                g = q*255.0f + 0.5f;
                b = v*255.0f + 0.5f;
                break;
            case 4:
                r = t*255.0f + 0.5f;
                g = p*255.0f + 0.5f;
                b = v*255.0f + 0.5f;
                break;
            case 5:
                r = v*255.0f + 0.5f;
                g = p*255.0f + 0.5f;
                b = q*255.0f + 0.5f;
                break;
        }
        // Alpha is truncated without the 0.5 rounding, so a = 0.75 gives 191.
        return new Color((int)r, (int)g, (int)b, (int)(a*255.0f));
    }

    /**
     * Spreads colors on an exponential curve, hue = 240 raised to (1 - density / (1.5 *
     * criticalDensity)), clamped to 0..160, and caches the result per density.
     */
    private Color logarithmicColor(double density) {
        // Was the color already cached?
        Color result = colorCache.get(density);
        if (result != null)
            return result;

        // With criticalDensity 1.5: density 0 gives 240, density 1.125 gives about 15.5, density
        // 2.25 gives 1, and larger densities give values below 1 that approach 0.
        float tmp = (float)Math.pow(240.0, 1.0 - density / (1.5 * criticalDensity));

        float hue = tmp;
        float transparency = (float)this.transparency;
        if (hue < 0)
            hue = 0;
        else if (hue > 160)
            hue = 160;

        hue /= 255.0f;

        // Attenuation uses the unclamped value, so alpha falls from full at 180 to zero at 240;
        // density 0 gives exactly 240 and a fully transparent color.
        if (tmp > 180)
            // Attenuate the color to transparent
            transparency *= (240.0f - tmp) / 60.0;

        result = hsvToColor(hue, 1, 1, transparency);
        colorCache.put(density, result);

        return result;
    }


    /**
     * Dispatches on the current scheme; the null after the switch is reached only if colorScheme
     * is null-free but matches no case, and a null colorScheme makes the switch throw.
     */
    protected final Color getDensityColor(double density) {
        switch (colorScheme) {
            case Linear: return this.linearColor(density);
            case Logaritmic: return this.logarithmicColor(density);
            case Custom: return this.getCustomColor(density);
        }

        return null;
    }

    /**
     * Listeners are kept in the transient legends list and receive every later transparency,
     * critical density and scheme notification.
     */
    protected final void addLegend(LegendChangeListener legend) {
        legends.add(legend);
    }
    private void registerLegend(LegendChangeListener legend) {
        legends.add(legend);
    }

    private void onDensityRangeChanged(double oldValue, double newValue) {
        for (LegendChangeListener legendListener : legends) {
            legendListener.transparencyChanged();
        }
    }

    private void refreshLegends(double oldCriticalDensity, double newCriticalDensity) {
        for (LegendChangeListener legendListener : legends) {
            legendListener.criticalDensityChanged();
        }
    }

    private void updateLegendScheme(PedColorScheme oldScheme, PedColorScheme newScheme) {
        for (LegendChangeListener legendListener : legends) {
            legendListener.colorSchemeChanged();
        }
    }

    /**
     * Adapts the callbacks to a legend: a transparency change is ignored, while critical density
     * and scheme changes redraw the legend through updateLegend.
     */
    static final class LegendChangeListener implements Callbacks {
        private PedDensityMapLegend legend;

        LegendChangeListener(PedDensityMapLegend legend) {
            this.legend = legend;
        }
        @Override
        public final void transparencyChanged() { }

        @Override
        public final void criticalDensityChanged() {
            legend.updateLegend();
        }

        @Override
        public final void colorSchemeChanged() {
            legend.updateLegend();
        }
    }


    @Override
    public int size() {
        return 0;
    }

    @Override
    void onFactStartup() {
    }
    /**
     * The new value is read by evaluateTimeoutOf; create sets the field to 1.0, so a value set
     * before create is overwritten.
     */
    public void setRefreshTimeout(double refreshTimeout) {
        this.refreshTimeout = refreshTimeout;
    }

    public double getRefreshTimeout() {
        return refreshTimeout;
    }
    /**
     * Shows or hides the ground's density shape without detaching it; its grid keeps being cooled
     * and refreshed.
     */
    protected final void setGroundEnabled(PedGround ground, boolean isEnabled) {
        GroundEntry entry = getEntry(ground);
        if (entry != null)
            entry.getCurve().setVisible(isEnabled);
    }

    /**
     * Converts a point to cell indices with the ground's grid and returns the matrix value there;
     * it returns 0.0 for an unattached ground or a point whose X or Y index is negative.
     */
    final double getDensityAt(PedGround ground, double prmx, double prmy) {
        GroundEntry entry = groundEntries.get(ground);
        if (entry == null)
            return 0.0;

        DensityMatrix data = entry.getGrid();
        PedGrid grid = data.getGrid().getGrid();
        int cx = grid.getCellIndexX(prmx);
        int cy = grid.getCellIndexY(prmy);
        if (cx < 0 || cy < 0)
            return 0.0;

        return data.getValue(cx, cy);
    }

    /**
     * Same lookup as getDensityAt but reads getCellDensity from the matrix instead of getValue.
     */
    final double getSecondaryValueAt(PedGround ground, double prmx, double prmy) {
        GroundEntry entry = groundEntries.get(ground);
        if (entry == null)
            return 0.0;

        DensityMatrix data = entry.getGrid();
        PedGrid grid = data.getGrid().getGrid();
        int cx = grid.getCellIndexX(prmx);
        int cy = grid.getCellIndexY(prmy);
        if (cx < 0 || cy < 0)
            return 0.0;

        return data.getCellDensity(cx, cy);
    }
    /**
     * Pairs a ground's density matrix with its shape; dispose releases both and nulls them, so an
     * entry must not be used after detachGround.
     */
    final class GroundEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        private DensityMatrix grid;
        private DensityMapShape curve;
        private PedDensityMap owner;

        protected GroundEntry(DensityMatrix grid, DensityMapShape curve) {
            this.grid = grid;
            this.curve = curve;
        }

        public final DensityMatrix getGrid() {
            return grid;
        }

        public final DensityMapShape getCurve() {
            return curve;
        }

        public final void dispose() {
            grid.dispose();
            curve.dispose();
            grid = null;
            curve = null;
        }

        /**
         * After default deserialization the curve is pointed at the restored matrix again, so both
         * fields must be read before the call.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            curve.setDensities(grid);
        }
    }
    @AnyLogicInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }
    /**
     * Vertex offsets of the six-point closed polyline that is shape index 1; they are kept in the
     * static polylineDx and polylineDy arrays.
     */
    @AnyLogicInternalCodegenAPI
    private static double[] defaultPolylineDx() { return new double[]{0.0, -5.0, 0.0, 30.0, 35.0, 30.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] defaultPolylineDy() { return new double[]{0.0, 10.0, 20.0, 20.0, 10.0, 0.0}; }
    /**
     * The curve offset arrays below feed initShapeCurves, which builds the yellow, orange and red
     * icon curves.
     */
    @AnyLogicInternalCodegenAPI
    private static double[] yellowCurveDx() { return new double[]{0.0, 18.0, 1.0, -14.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] yellowCurveDy() { return new double[]{0.0, 6.0, 15.0, 4.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] emptyCurveDx() { return new double[]{0.0, 0.0, 0.0, 0.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] orangeCurveDx() { return new double[]{0.0, 16.0, 2.0, -8.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] orangeCurveDy() { return new double[]{0.0, 4.0, 8.0, 2.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] emptyCurveDy() { return new double[]{0.0, 0.0, 0.0, 0.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] redCurveDx() { return new double[]{0.0, 4.0, 10.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] redCurveDy() { return new double[]{0.0, 3.0, 1.0, 0.0}; }
    @AnyLogicInternalCodegenAPI
    private static double[] blankCurveDx() { return new double[]{0.0, 0.0, 0.0, 0.0}; }
    /**
     * A click on shape index 1, the polyline, is consumed by returning true; other indexes go to
     * the superclass.
     */
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onShapeClick(int shapeIndex, int shapePath, double cursorX, double cursorY) {
        switch (shapeIndex) {
            case 1:
                return true;
            default:
                return super.onShapeClick(shapeIndex, shapePath, cursorX, cursorY);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeIndex) {
        switch (shapeIndex) {
            case -1:
                return shapeGroupContent;
            default:
                return super.getShapeGroupContent(shapeIndex);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape(int shapeIndex) {
        switch (shapeIndex) {
            case 1:
                return "polyline2";
            default:
                return super.getNameOfShape(shapeIndex);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public ShapeType getShapeType(int shapeIndex) {
        switch (shapeIndex) {
            case -1:
                return SHAPE_GROUP;
            case 1:
                return SHAPE_POLYLINE;
            default:
                return super.getShapeType(shapeIndex);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeX(int shapeIndex, int shapePath) {
        // The polyline is anchored at (-15, -10), so with its offsets it spans x from -20 to 20
        // and y from -10 to 10.
        switch (shapeIndex) {
            case 1:
                return -15.0;
            default:
                return super.getShapeX(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double getShapeY(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return -10.0;
            default:
                return super.getShapeY(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeLineColor(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return UtilitiesColor.darkOliveGreen;
            default:
                return super.getShapeLineColor(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public Color getShapeFillColor(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return UtilitiesColor.yellowGreen;
            default:
                return super.getShapeFillColor(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public int getShapeNPoints(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return 6;
            default:
                return super.getShapeNPoints(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public boolean isShapeClosed(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return true;
            default:
                return super.isShapeClosed(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDx(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return polylineDx;
            default:
                return super.getShapePointsDx(shapeIndex, shapePath);
        }
    }

    @Override
    @AnyLogicInternalCodegenAPI
    public double[] getShapePointsDy(int shapeIndex, int shapePath) {
        switch (shapeIndex) {
            case 1:
                return polylineDy;
            default:
                return super.getShapePointsDy(shapeIndex, shapePath);
        }
    }
    private static int minusOne=-1;
    @AnyLogicInternalCodegenAPI
    private static int[] shapeGroupContent = {1, 2, 3, 4};
    @AnyLogicInternalCodegenAPI
    private static double[] polylineDx = defaultPolylineDx();
    @AnyLogicInternalCodegenAPI
    private static double[] polylineDy = defaultPolylineDy();

    private ShapeCurve yellowCurve;
    private ShapeCurve orangeCurve;
    private ShapeCurve redCurve;
    private ShapeTopLevelPresentationGroup presentationGroup;

    @AnyLogicInternalCodegenAPI
    private void initShapeCurves() {
        yellowCurve = new ShapeCurve(true, -1, -7, UtilitiesColor.darkOliveGreen, UtilitiesColor.yellow, 5, false, yellowCurveDx(), yellowCurveDy(), false, 1.0, LINE_STYLE_SOLID);
        orangeCurve = new ShapeCurve(true, -3, -4, UtilitiesColor.darkOliveGreen, UtilitiesColor.orange, 5, false, orangeCurveDx(), orangeCurveDy(), false, 1.0, LINE_STYLE_SOLID);
        redCurve = new ShapeCurve(true, -4, -1, UtilitiesColor.darkOliveGreen, UtilitiesColor.red, 4, false, redCurveDx(), redCurveDy(), false, 1.0, LINE_STYLE_SOLID);
    }
    @AnyLogicInternalCodegenAPI
    private static void placeholderStaticTwo() { }
    @Override
    @AnyLogicInternalCodegenAPI
    public Object getPersistentShape(int shapePath) {
        switch (shapePath) {
            case 0:
                return presentationGroup;
            case 2:
                return yellowCurve;
            case 3:
                return orangeCurve;
            case 4:
                return redCurve;
            default:
                return super.getPersistentShape(shapePath);
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {
        // Compares the shape with each own shape in turn and returns the first matching name; any
        // exception while checking yields null instead of the superclass lookup.
        if (shape == null) return null;
        try {
            String result;
            if ((result = checkNameOfShape_xjal(shape, presentationGroup, "presentation")) != null) return result;
            if ((result = checkNameOfShape_xjal(shape, yellowCurve, "curve")) != null) return result;
            if ((result = checkNameOfShape_xjal(shape, orangeCurve, "curve1")) != null) return result;
            if ((result = checkNameOfShape_xjal(shape, redCurve, "curve2")) != null) return result;
        } catch (Exception ex) {
            return null;
        }

        return super.getNameOfShape_xjal(shape);
    }
    /**
     * Stores the four parameters directly after marking them as set, so no cache clearing, legend
     * notification or onChange happens here.
     */
    public PedDensityMap(double transparency, double criticalDensity,
                         boolean enableAttenuation, PedColorScheme colorScheme) {
        initShapeCurves();
        markParametersAreSet();
        this.transparency = transparency;
        this.criticalDensity = criticalDensity;
        this.enableAttenuation = enableAttenuation;
        this.colorScheme = colorScheme;
    }
    @AnyLogicInternalCodegenAPI
    private void drawDensityLabels(Panel panelFigure, Graphics2D g, boolean enhancedG) {
        // Draws the maximumDensity and currentDensity labels at (700, 320) and (700, 340) only
        // when enhanced graphics are off.
        if (!enhancedG) drawFunction(panelFigure, g, 700, 320, 10, 0, "maximumDensity");
        if (!enhancedG) drawFunction(panelFigure, g, 700, 340, 10, 0, "currentDensity");
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public void drawModelElements(Panel panelFigure, Graphics2D g, boolean enhancedG, boolean print) {
        // print is forced to true whatever the caller passes, and the two density labels are drawn
        // after the superclass has drawn its elements.
        print = true;
        super.drawModelElements(panelFigure, g, enhancedG, print);
        if (!enhancedG) drawFunction(panelFigure, g, 700, 320, 10, 0, "maximumDensity");
        if (!enhancedG) drawFunction(panelFigure, g, 700, 340, 10, 0, "currentDensity");
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double panelX, double panelY, int activePathLengthSelected, boolean enhancedOutput, boolean validateOnly) {
        // validateOnly is overridden to true before delegating, so the superclass is always called
        // in validate-only mode.
        validateOnly = true;
        return super.onClickModelAt(panel, panelX, panelY, activePathLengthSelected, enhancedOutput, validateOnly);
    }
    public PedDensityMap(Engine engine, Agent owner, AgentList<? extends PedDensityMap> owningList) {
        super(engine, owner, owningList);
        initShapeCurves();
        // Only the most derived class builds the base structure, so a subclass does not have it
        // built twice.
        if (isTopLevelClass_xjal(PedDensityMap.class)) {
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
    private static void placeholderStaticThree() { }
    public PedDensityMap() {
        initShapeCurves();
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public void create() {
        // Sets the default refresh period and creates the presentation group before
        // setupInitialConditions_xjal and onCreate can touch them.
        super.create();
        PedDensityMap thisAgent = this;
        refreshTimeout = 1.0;
        presentationGroup = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
        setupInitialConditions_xjal(PedDensityMap.class);
        if (isTopLevelClass_xjal(PedDensityMap.class)) {
            onCreate();
        }
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public void start() {
        // Both events start here, so neither cooling nor refreshing happens before start is
        // called.
        super.start();
        coolingEvent.start();
        refreshEvent.start();
        if (isTopLevelClass_xjal(PedDensityMap.class)) {
            onStartup();
        }
    }

    @AnyLogicInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        PedDensityMap thisAgent = this;
        refreshTimeout = 1.0;
    }
    @AnyLogicInternalCodegenAPI
    private void resetRefreshTimeout() {
        refreshTimeout = 1.0;
    }
    /**
     * Returns the owning ground, or null when the owner is missing or of another type.
     */
    public PedGround get_PedGround() {
        Agent owner = getOwner();
        if (owner instanceof PedGround) return (PedGround)owner;
        return null;
    }
    /**
     * Follows owner to ground to configuration and yields null if either link is missing.
     */
    public PedConfiguration get_PedConfiguration() {
        PedGround owner = get_PedGround();
        PedConfiguration configuration;
        if (owner != null && (configuration = owner.get_PedConfiguration()) != null) return configuration;
        return null;
    }
    @Override
    public AgentList<? extends PedDensityMap> getPopulation() {
        return super.getPopulation();
    }
    @Override
    public List<? extends PedDensityMap> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }
    @Override
    @AnyLogicInternalCodegenAPI
    public void onDestroy() {
        // Events are cleaned up before the superclass so they no longer fire for a destroyed
        // agent.
        coolingEvent.onDestroy();
        refreshEvent.onDestroy();
        super.onDestroy();
    }
    @Override
    final void initContext(CallContext callContext) {
        // A map owned by a ground returns at once; otherwise each call raises the context level
        // and throws once it passes 60.
        if (getOwner() instanceof PedGround) return;
        if (++callContext.level <= 60) return;
        throw wrapException(new RuntimeException(Messages.get(Messages.CALL_DEPTH_EXCEEDED)));
    }



    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 2891358867555513208L;

    /**
     * The legend list is transient and would be null after loading, so a fresh empty list is
     * created; listeners must register again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        legends = new ArrayList<LegendChangeListener>();
    }
}
