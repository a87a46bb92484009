package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Density layer of one ground: the pedestrians standing on the ground, the area grid (PedGrid)
 * they are sorted into and, while the layer is enabled, the cell neighbourhood over that grid that
 * turns them into densities.
 *
 * @see PedGround
 * @see PedDensityMap
 */
final class DensityLayer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Neighbourhood radius passed to CellNeighbourhood.
	 */
	private static final int RADIUS = 4;

	/**
	 * Pedestrians on the ground. Kept even without an area, so that a new area starts with all of
	 * them.
	 */
	private Set<Ped> peds = new LinkedHashSet<Ped>();

	/**
	 * Grid over the density area; null while the ground has no density map.
	 */
	private PedGrid area;

	/**
	 * Neighbourhood over the grid; exists only while the layer is enabled and has an area.
	 */
	private CellNeighbourhood grid;

	private boolean enabled;


	DensityLayer() {
	}

	final void addPedestrian(Ped ped) {
		peds.add(ped);
		if (area != null) {
			area.addPed(ped);
		}
	}

	final void removePedestrian(Ped ped) {
		peds.remove(ped);
		if (area != null) {
			area.removePed(ped);
		}
	}

	final PedGrid getArea() {
		return area;
	}

	/**
	 * The previous grid and its neighbourhood are released. The pedestrians of the layer enter the
	 * new grid and get their cells on the next update.
	 */
	final void setArea(PedGrid area) {
		releaseGrid();
		if (this.area != null) {
			this.area.clear();
		}
		this.area = area;
		if (area != null) {
			for (Ped ped : peds) {
				area.addPed(ped);
			}
		}
		createGrid();
	}

	final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) {
			createGrid();
		} else {
			releaseGrid();
		}
	}

	/**
	 * Null while the layer is disabled or has no area.
	 */
	final CellNeighbourhood getDensityGrid() {
		return grid;
	}

	/**
	 * Moves every pedestrian into the cell of its current position; the densities of the cells
	 * left and entered follow.
	 */
	final void update() {
		if (!enabled || area == null) return;
		for (Ped ped : peds) {
			area.updatePed(ped);
		}
	}

	private void createGrid() {
		if (enabled && area != null && grid == null) {
			grid = new CellNeighbourhood(area, RADIUS, true);
		}
	}

	private void releaseGrid() {
		if (grid != null) {
			grid.release();
			grid = null;
		}
	}

	/**
	 * The neighbourhood does not serialize its grid, so it is attached to the restored one again.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (grid != null) {
			grid.attachGrid(area);
		}
	}
}
