/*
 * Creates presentation shapes through one shared instance chosen when the class loads. The static
 * block tries to load a set of engine 3D shape classes and then a 3D implementation class by name,
 * and uses that subclass instance only if every step succeeds, otherwise a plain Shape3DFactory.
 * Static create methods delegate to the overridable new methods of that instance. The base
 * versions build 2D shapes, discard the parameters those shapes do not take and print a missing-3D
 * warning at most once.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Locatable2D;
import com.xj.anylogic.engine.Locatable3D;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;

class Shape3DFactory {
  /**
   * Assigned once in the static block and never null, because of the fallback to the base class.
   */
  private static final Shape3DFactory INSTANCE;

  static {
    Shape3DFactory impl = null;
    // Any missing class or failing instantiation, including Errors, leaves impl null; the loaded
    // class must extend Shape3DFactory and have an accessible no-argument constructor, or
    // newInstance or the cast fails and the failure is swallowed.
    try {

      // Проверяем наличие 3D-классов движка
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DPolyLine");
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DRectangle");
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DLine");
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DOval");
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DObject");
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DImage");
      Class.forName("com.xj.anylogic.engine.presentation.Shape3DText");

      // 3D-реализация загружается через reflection
      Class implClass = Class.forName("com.xj.anylogic.libraries.pedestrian6.Utils3DImpl_xjal");

      // Create instance
      impl = (Shape3DFactory) implClass.newInstance();
    } catch (ClassNotFoundException e) {
      // ignore
    } catch (NoClassDefFoundError e) {
      // ignore
    } catch (Throwable t) {
      // ignore
    }

    // Both outcomes give the static create methods the same entry point, so callers never check
    // which one was chosen.
    INSTANCE = impl != null ? impl : new Shape3DFactory();
  }

  // -----------------------------------------------------------------------------------------------------------
  private void warnMissing3D() {
    // warningShown starts true and means the message is still pending; the first call clears it,
    // so each instance prints the warning at most once.
    if (warningShown) {
      warningShown = false;
      System.err.println(Messages.getString("WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND"));
    }
  }

  private boolean warningShown = true;

  // -------------------------------------------------------------------------------------------------------------
  // Helpers
  // -------------------------------------------------------------------------------------------------------------
  private static double getAbsoluteZ(final Locatable2D location) {
    // Non-3D locations count as ground level; 3D ones add the offset to z.
    if (!(location instanceof Locatable3D)) {
      return 0;
    }

    final Locatable3D location3d = (Locatable3D) location;

    return location3d.getZ() + location3d.getZOffset();
  }

  // -------------------------------------------------------------------------------------------------------------
  // Makers
  // -------------------------------------------------------------------------------------------------------------
  static ShapePolyLine createPolyLine(
      final boolean closed,
      final double x,
      final double y,
      final double scale,
      final Color strokeColor,
      final Color fillColor,
      final int pixelWidth,
      final double[] xarray, final double[] yarray, final double[] zarray,
      final boolean visible,
      final double width, final double rotation, final LineStyle lineStyle) {
    return INSTANCE.newPolyLine(closed, x, y, scale, strokeColor, fillColor, pixelWidth, xarray, yarray, zarray, visible, width, rotation, lineStyle);
  }

  ShapePolyLine newPolyLine(
      final boolean closed,
      final double x,
      final double y,
      final double scale,
      final Color strokeColor,
      final Color fillColor,
      final int pixelWidth,
      final double[] xarray, final double[] yarray, final double[] zarray,
      final boolean visible,
      final double width, final double rotation, final LineStyle lineStyle) {
    warnMissing3D();
    // The base version drops scale, zarray and width and keeps only the 2D outline arguments.
    return new ShapePolyLine(
        closed,
        x, y,
        strokeColor, fillColor,
        pixelWidth,
        xarray,
        yarray,
        visible,
        rotation, lineStyle);
  }

  static ShapeOval createOval(final boolean visible, final double width, final double height, final double lineWidth, final double elevationZ, final Color fillColor, final Color strokeColor, final double scaleX, final double scaleY, final double expansionScale, final double sweepAngle, final LineStyle lineStyle) {
    return INSTANCE.newOval(visible, width, height, lineWidth, elevationZ, fillColor, strokeColor, scaleX, scaleY, expansionScale, sweepAngle, lineStyle);
  }

  ShapeOval newOval(final boolean visible, final double width, final double height, final double lineWidth, final double elevationZ, final Color fillColor, final Color strokeColor, final double scaleX, final double scaleY, final double expansionScale, final double sweepAngle, final LineStyle lineStyle) {
    warnMissing3D();
    // lineWidth and expansionScale are not passed on; elevationZ is.
    return new ShapeOval(visible, width, height, elevationZ, fillColor, strokeColor, scaleX, scaleY, sweepAngle, lineStyle);
  }

  static ShapeOval createDefaultOval(final double z, final double zHeight) {
    return INSTANCE.newDefaultOval(z, zHeight);
  }

  ShapeOval newDefaultOval(final double z, final double zHeight) {
    warnMissing3D();
    // z and zHeight are ignored and a default oval is returned.
    return new ShapeOval();
  }

  static ShapeLine createLine(final double z, final double dz, final double zHeight) {
    return INSTANCE.newLine(z, dz, zHeight);
  }

  ShapeLine newLine(final double z, final double dz, final double zHeight) {
    warnMissing3D();
    // z, dz and zHeight are ignored and a default line is returned.
    return new ShapeLine();
  }

  static private ShapeRectangle createRectangle(final double z, final double zHeight) {
    return INSTANCE.newRectangle(z, zHeight);
  }

  ShapeRectangle newRectangle(final double z, final double zHeight) {
    warnMissing3D();
    // z and zHeight are ignored and a default rectangle is returned.
    return new ShapeRectangle();
  }

  // -----------------------------------------------------------------------------------------------------------
  // Vis
  // -----------------------------------------------------------------------------------------------------------
  static boolean isShape3D(Shape node) {
    return INSTANCE.isShape3DNode(node);
  }

  boolean isShape3DNode(Shape node) {
    // Top-level presentation groups are excluded even when their draw mode includes 3D.
    return node.getDrawMode().has3D() && !(node instanceof ShapeTopLevelPresentationGroup);
  }
}
