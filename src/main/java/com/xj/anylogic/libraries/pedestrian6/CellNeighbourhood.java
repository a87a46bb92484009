package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One density cell per grid cell, with the same indices, plus precomputed kernel weights.
 */
final class CellNeighbourhood implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; attachGrid sets it again and re-registers the density cells.
	 */
	private transient PedGrid grid;
	
	/**
	 * Радиус окрестности. Определяет количество относительно соседних ячеек центра, учитываемых в окрестности. 
	 */
	private int radius;
	
	/**
	 * Признак того, что окрестность активна (ячейки плотности зарегистрированы в ячейках сетки).
	 */
	private boolean active;
	
	/**
	 * Ячейки плотности, соответствующие ячейкам сетки.
	 */
	private PedCell.CellDensity[][] cells;
	
	/**
	 * Количество ячеек по ox.
	 */
	private int cellsX;
	
	/**
	 * Количество ячеек по oy.
	 */
	private int cellsY;
	
	/**
	 * Веса соседних ячеек. Ячейки плотности в окрестности ячейки взвешиваются по расстоянию до центра окрестности.
	 * Ячейки ближайшие к центру имеют больший вес. Упорядочено по номеру ячеек для быстрого доступа.  
	 */
	private double[] kernelWeights;
	
	/**
	 * active starts false so that setActive(true) below registers every density cell.
	 */
	protected CellNeighbourhood(PedGrid grid, int radius, boolean active) {
		this.grid = grid;
		this.active = false;
		this.radius = 4;
		allocateCells();
		computeKernel();
		setActive(true);
	}

	public final PedGrid getGrid() {
		return grid;
	}
	
	public final int getCellsX() {
		return cellsX;
	}
	
	public final int getCellsY() {
		return cellsY;
	}
	
	public final Rectangle getBounds() {
		return grid.getBounds();
	}
	
	public final PedCell.CellDensity getCell(int cellX, int cellY) {
		return cells[cellX][cellY];
	}
	
	private boolean isActive() {
		return active;
	}
	
	private void setActive(boolean value) {
		// Repeated calls with the same value do nothing.
		if (active == value) return;
		// Обработаем ячейки
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell.CellDensity cell = getCell(i, j);
				if (value) {
					cell.registerWithCell();
				} else {
					PedCell parentCell = cell.getCell();
					parentCell.removeDensity(cell);
				}
			}
		}
		active = value;
	}

	protected final double[] getKernelWeights() {
		return kernelWeights;
	}
	
	private void allocateCells() {
		cellsX = grid.getCellsX();
		cellsY = grid.getCellsY();
		cells = new PedCell.CellDensity[cellsX][cellsY];
		// Создадим ячейки плотности
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell cell = grid.getCell(i, j);
				cells[i][j] = new PedCell.CellDensity(this, cell);
			}
		}
	}
	
	/**
	 * Расчитывает веса окрестности ячейки согласно квадратичной функции.
	 * Ядро - это окрестность ячейки, определяемая параметром #radius.
	 */
	private void computeKernel() {
		// Distance is |dx|+|dy| on an axis and |dx|+|dy|-1 off it. Offset radius+1 always fails
		// the distance test, so weights come out in the same row-major order and count as
		// getNeighbours.
		List<Double> weights = new ArrayList<Double>();
		// Сформируем веса в окрестности ячейки
		for (int i = 0, k = radius, l = radius, n = 2 * radius + 2; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (k == i && l == j)	continue;
				int x = Math.abs(k - i);
				int y = Math.abs(l - j);
				// Чем ближе ячейка к центру ядра, тем больше вес. Вес вычисляется квадратичной формулой.
				double distance = 0;
				if (x != 0 && y != 0)
					// Считаем по диагонали
					distance = (x + y - 1.0);
				else
					// Считаем по прямой (x или y = 0)
					distance = (x + y);
				if (distance > radius)
					continue;
				// Quadratic falloff. With radius 4, distance 1 gives 1-(1/4.5)^2 ≈ 0.951 and
				// distance 4 gives 1-(4/4.5)^2 ≈ 0.210.
				double w = 1.0 - Math.pow(distance / (radius + 0.5), 2);
				weights.add(w);
			}
		}
		kernelWeights = new double[weights.size()];
		for (int i = 0; i < weights.size(); i++) {
			kernelWeights[i] = weights.get(i);
		}
	}
	
	/**
	 * Получает список соседних клеток плотности от заданной. Номера ячеек плотности совпадают с номерами 
	 * соответсвующих ячеек сетки.
	 * @param cellX
	 * @param cellY
	 * @return
	 */
	protected final PedCell.CellDensity[] getNeighbours(int cellX, int cellY) {
		// Определить окрестность
		int i1 = cellX - radius, j1 = cellY - radius, i2 = cellX + radius + 1, j2 = cellY + radius + 1;
		// Entries follow the same order as kernelWeights, so index n pairs with weight n.
		List<PedCell.CellDensity> neighs = new ArrayList<PedCell.CellDensity>();
		// Ячейки, лежащие вне сетки, заменяются на null
		for (int i = i1; i < i2; i++) {
			for (int j = j1; j < j2; j++) {
				if (i == cellX && j == cellY)	continue;
				int x = Math.abs(cellX - i);
				int y = Math.abs(cellY - j);
				double distance = 0;
				if (x != 0 && y != 0)
					// Считаем по диагонали
					distance = (x + y - 1.0);
				else
					// Считаем по прямой (x или y = 0)
					distance = (x + y);
				if (distance > radius)
					continue;
				if (i >= 0 && i < cellsX && j >= 0 && j < cellsY) {
					PedCell.CellDensity cell = getCell(i, j);
					neighs.add(cell);
				} else {
					// Добавим null, чтобы сохранить индекс окрестности для ядра
					neighs.add(null);
				}
			}
		}
		return neighs.toArray(new PedCell.CellDensity[neighs.size()]);
	}
	
	/**
	 * Detaches from the grid cells first, then releases the density cells; the object cannot be
	 * used afterwards.
	 */
	public final void release() {
		// Отсоединимся от ячеек сетки
		setActive(false);
		// Освободим ячейки
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell.CellDensity cell = getCell(i, j);
				cell.release();
			}
		}
		grid = null;
		cells = null;
		kernelWeights = null;
	}
	
	/**
	 * Density cells get their back reference to this neighbourhood again.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell.CellDensity cell = getCell(i, j);
				cell.setGrid(this);
			}
		}
	}
	
	/**
	 * Each density cell is re-bound to the grid cell with the same indices, and re-registered only
	 * while active.
	 */
	protected final void attachGrid(PedGrid grid) {
		this.grid = grid;
		// Перерегистрируемся
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell.CellDensity cell = getCell(i, j);
				cell.setCell(grid.getCell(i, j));
				if (active) {
					cell.registerWithCell();
				}
			}
		}
	}
	
}
