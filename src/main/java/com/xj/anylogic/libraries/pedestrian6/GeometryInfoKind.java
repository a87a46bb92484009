/*
 * Single enum constant Ground whose getDescription returns "GroundInfo"; the integer constructor
 * argument is not stored.
 */
package com.xj.anylogic.libraries.pedestrian6;

enum GeometryInfoKind {
   Ground(0, "GroundInfo");

   private String description;

   private GeometryInfoKind(int num, String description) {
      this.description = description;
   }

   public final String getDescription() {
      return this.description;
   }
}
