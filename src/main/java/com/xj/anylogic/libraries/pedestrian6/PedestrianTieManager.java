/*
 * Keeps a registry of pedestrians and mirrors it onto an optional PedGrid, so pedestrians added
 * before any grid exists are placed on one when setGround runs. An active flag governs a
 * CellNeighbourhood tie network built over the current grid, and setActive creates or releases it
 * only when the flag actually changes. Switching grids first deactivates, clears and drops the old
 * grid, then re-adds every registered pedestrian and restores the flag. completeAll pushes an
 * updatePed call for each registered pedestrian to the grid.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

final class PedestrianTieManager implements Serializable {
   private static final long serialVersionUID = 1L;
   private PedGrid ground;
   private CellNeighbourhood tieNetwork;
   private boolean active;
   /**
    * Insertion-ordered, so re-adding to a new grid and completeAll follow registration order;
    * registering the same pedestrian twice keeps one entry.
    */
   private Set<Ped> pedestrians;

   protected PedestrianTieManager() {
      this.pedestrians = new LinkedHashSet<>();
      this.ground = null;
      this.tieNetwork = null;
      this.active = false;
   }

   public final PedGrid getGround() {
      return this.ground;
   }

   // Moves all registered pedestrians to the new grid, keeping the active state.
   public final void setGround(PedGrid ground) {
      if (this.ground != ground) {
         // Captured before setActive(false) overwrites it, so the caller's state can be restored
         // once the new grid is in place.
         boolean active = this.active;
         Iterator it;
         if (this.ground != null) {
            // The tie network is released while the old grid still exists, before clear() empties
            // that grid.
            this.setActive(false);
            this.ground.clear();
            this.ground = null;
         }

         this.ground = ground;
         if (ground != null) {
            it = this.pedestrians.iterator();

            while(it.hasNext()) {
               Ped pedestrian = (Ped)it.next();
               ground.addPed(pedestrian);
            }

            this.setActive(active);
         }

      }
   }

   public final CellNeighbourhood getTieNetwork() {
      return this.tieNetwork;
   }

   private boolean isActive() {
      return this.active;
   }

   public final void setActive(boolean active) {
      if (this.active != active) {
         this.active = active;
         if (active) {
            // Built over whatever grid is current at the moment the flag turns true.
            this.tieNetwork = new CellNeighbourhood(this.ground, 4, true);
         } else {
            this.tieNetwork.release();
            this.tieNetwork = null;
         }

      }
   }

   public final void addPedestrian(Ped pedestrian) {
      this.pedestrians.add(pedestrian);
      if (this.ground != null) {
         this.ground.addPed(pedestrian);
      }
   }

   public final void removePedestrian(Ped pedestrian) {
      this.pedestrians.remove(pedestrian);
      if (this.ground != null) {
         this.ground.removePed(pedestrian);
      }
   }

   public final void update() {
      if (this.ground != null) {
         ;
      }
   }

   public final void completeAll() {
      // With no grid nothing happens, even if pedestrians are registered.
      if (this.ground != null) {
         Iterator it = this.pedestrians.iterator();

         while(it.hasNext()) {
            Ped pedestrian = (Ped)it.next();
            this.ground.updatePed(pedestrian);
         }

      }
   }

   private void release() {
      this.setActive(false);
      this.ground.clear();
      this.ground = null;
      this.pedestrians.clear();
   }

   private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
      s.defaultReadObject();
      // After the default fields are read, hands the restored grid to the restored tie network;
      // skipped when inactive, because setActive(false) leaves tieNetwork null.
      if (this.tieNetwork != null) {
         this.tieNetwork.attachGrid(this.ground);
      }

   }
}
