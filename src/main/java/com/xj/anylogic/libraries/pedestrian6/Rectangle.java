/*
 * Axis-aligned box with normalized corners: setBounds swaps reversed coordinates, so width and
 * height are never negative, and the containment tests include the edges. The default constructor
 * gives a zero-size box at the origin.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.Serializable;

final class Rectangle implements Serializable {
   private static final long serialVersionUID = 1L;
   private double minX;
   private double minY;
   private double maxX;
   private double maxY;

   public Rectangle() {
      this.setBounds(0.0, 0.0, 0.0, 0.0);
   }

   public Rectangle(double minX, double minY, double maxX, double maxY) {
      this.setBounds(minX, minY, maxX, maxY);
   }

   // Stores the corners so that min is never greater than max on either axis.
   private void setBounds(double minX, double minY, double maxX, double maxY) {
      // Example: new Rectangle(5, 1, 2, 3) stores minX 2, maxX 5, minY 1, maxY 3, giving width 3
      // and height 2; equal values take the else branch with the same result.
      if (minX < maxX) {
         this.minX = minX;
         this.maxX = maxX;
      } else {
         this.minX = maxX;
         this.maxX = minX;
      }

      if (minY < maxY) {
         this.minY = minY;
         this.maxY = maxY;
      } else {
         this.minY = maxY;
         this.maxY = minY;
      }

   }

   public final double getMinX() {
      return this.minX;
   }

   public final double getMinY() {
      return this.minY;
   }

   public final double getMaxX() {
      return this.maxX;
   }

   public final double getMaxY() {
      return this.maxY;
   }

   public final double getHeight() {
      return this.maxY - this.minY;
   }

   public final double getWidth() {
      return this.maxX - this.minX;
   }

   /**
    * True only when both axis tests pass, so for the default box only the point (0, 0) is inside.
    */
   private boolean contains(double x, double y) {
      return this.containsX(x) && this.containsY(y);
   }

   public final boolean containsX(double x) {
      // Both ends count, so a point lying exactly on an edge, such as x equal to maxX, is inside.
      return x >= this.minX && x <= this.maxX;
   }

   public final boolean containsY(double y) {
      return y >= this.minY && y <= this.maxY;
   }
}
