package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Uniform grid of PedCell plus a map from each pedestrian to its current cell.
 */
final class PedGrid implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Ячейки грида, элементами которых выступают ячейки PedCell.
	 */
	private PedCell[][] cells;
	
	private int cellsX;
	
	private int cellsY;
	
	/**
	 * Границы грида с учетом отступа в заданное число ячеек с каждой стороны.
	 * Определяет положение грида на плоскости.
	 */
	private Rectangle bounds;
	
	/**
	 * Длина ячейки грида.
	 */
	private double cellSize;
	
	/**
	 * Ячейки, содержащие пьедестриана. Запоминается для ускорения поиска ячейки при его перемещении.
	 */
	private Map<Ped, PedCell> pedCells = new HashMap<Ped, PedCell>();

	/**
	 * frame is the number of extra margin cells added on each side.
	 */
	public PedGrid(double x1, double y1, double x2, double y2, double cellSize, int frame) {
		Rectangle bounds = new Rectangle(x1, y1, x2, y2);
		initGrid(cellSize, bounds, frame);
	}
	
	public final int getCellsX() {
		return cellsX;
	}
	
	public final int getCellsY() {
		return cellsY;
	}
	
	public final Rectangle getBounds() {
		return bounds;
	}

	public final double getCellSize() {
		return cellSize;
	}

	public final PedCell getCell(int cellX, int cellY) {
		return cells[cellX][cellY];
	}

	private PedCell findCell(double x, double y) {
		int cellX = getCellIndexX(x);
		if (cellX == -1) return null;
		int cellY = getCellIndexY(y);
		if (cellY == -1) return null;
		return getCell(cellX, cellY);
	}
	
	/**
	 * Возвращает номер ячейки грида по оси X для заданной координаты.
	 * @param x Координата.
	 * @return Если грид пуст или x выходит за границы грида, возвращает -1. 
	 */
	public final int getCellIndexX(double x) {
		if (bounds.getWidth() == 0) return -1;
		if (!bounds.containsX(x)) return -1;
		// Example: minX 0 and cellSize 2 put x = 5 in column 2.
		// A point on the upper edge falls in the last cell.
		return Math.min(cellsX - 1, (int) Math.floor((x - bounds.getMinX()) / cellSize));
	}
	
	/**
	 * Возвращает номер ячейки грида по оси Y для заданной координаты.
	 * @param y Координата.
	 * @return Если грид пуст или y выходит за границы грида, возвращает -1. 
	 */
	public final int getCellIndexY(double y) {
		if (bounds.getHeight() == 0) return -1;
		if (!bounds.containsY(y)) return -1;
		return Math.min(cellsY - 1, (int) Math.floor((y - bounds.getMinY()) / cellSize));
	}
	
	public final void addPed(Ped ped) {
		// A new pedestrian has no cell until the first updatePed.
		pedCells.put(ped, null);
	}
	
	public final void removePed(Ped ped) {
		PedCell cell = pedCells.get(ped);
		if (cell != null) {
			cell.removePed(ped);
		}
		pedCells.remove(ped);
	}
	
	/**
	 * Перемещает ped в ячейку, соответствующую его текущим координатам (null, если он вне грида).
	 * @param ped
	 */
	public final void updatePed(Ped ped) {
	    double x = ped.posX, y = ped.posY;
		PedGrid grid = this;
		PedCell cell = null;
		{
			int i = grid.getCellIndexX(x);
			if (i != -1) {
				int j = grid.getCellIndexY(y);
				if (j != -1) cell = grid.getCell(i, j);
			}
		}
		PedCell oldCell = pedCells.get(ped);
		// Nothing to do when the cell is unchanged, including when the pedestrian stays outside
		// the grid (both null).
		if (cell == oldCell) return;
		if (oldCell != null) {
			oldCell.removePed(ped);
		}
		if (cell != null) {
			cell.addPed(ped);
		}
		// Pedestrians outside the grid stay in the map with a null cell.
		pedCells.put(ped, cell);
	}
	
	/**
	 * Возвращает все ячейки, которые пересекает отрезок между (x1,y1) и (x2,y2).
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	private Set<PedCell> collectCells(double x1, double y1, double x2, double y2) {
		Set<PedCell> cells = new LinkedHashSet<PedCell>();
		// Вычислим ячейки
		double x = Math.min(x1, x2), y = Math.min(y1, y2);
		double x3 = Math.max(x1, x2), y3 = Math.max(y1, y2);
		// An index of -1 for a start point outside the grid is clamped to column 0.
		int i = Math.max(0, getCellIndexX(x));						// Начальная ячейка по X
		int j = x3 > bounds.getMaxX() ? cellsX - 1 : getCellIndexX(x3);	// Конечная ячейка по X
		int k = Math.max(0, getCellIndexY(y));						// Начальная ячейка по Y
		int l = y3 > bounds.getMaxY() ? cellsY - 1 : getCellIndexY(y3);	// Конечная ячейка по Y
		// Переберем все ячейки
		PedPosition p = new PedPosition();
		for (; i <= j; i++) {
			for (int n = k; n <= l; n++) {
				PedCell cell = getCell(i, n);
				Rectangle b = cell.getBounds();
				if (GeometryMath.segmentsIntersect(p, x1, y1, x2, y2,
						b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY())) {
					cells.add(cell);
				}
			}
		}
		return cells;
	}
	
	private void initGrid(double cellSize, Rectangle bounds, int margin) {
		// Вычислим количество ячеек
		this.cellSize = cellSize;
		// Example: width 10, cellSize 3 and margin 1 give ceil(3.33) + 2 = 6 cells.
		this.cellsX = (int) Math.ceil(bounds.getWidth() / cellSize) + margin * 2;
		this.cellsY = (int) Math.ceil(bounds.getHeight() / cellSize) + margin * 2;
		cells = new PedCell[cellsX][cellsY];
		this.bounds = bounds;
		// Если грид вырожден - не инициализируем ячейки
		if (cellsX == 0 || cellsY == 0) 
			return;
		// Вычислим границы грида, учитывая отступ в #margin
		double x0 = bounds.getMinX() - margin * cellSize;
		double y0 = bounds.getMinY() - margin * cellSize;
		double x1 = x0 + cellsX * cellSize;
		double y1 = y0 + cellsY * cellSize;
		this.bounds = new Rectangle(x0, y0, x1, y1);
		// Инициализируем ячейки
		for (int i = 0; i < cellsX; i++) {
			double cx0 = x0 + i * cellSize;
			double cx1 = x0 + (i + 1) * cellSize; 
			for (int j = 0; j < cellsY; j++) {
				double cy0 = y0 + j * cellSize;
				double cy1 = y0 + (j + 1) * cellSize;
				Rectangle r = new Rectangle(cx0, cy0, cx1, cy1);
				cells[i][j] = new PedCell(this, i, j, r);
			}
		}
	}
	
	/**
	 * Leaves cells and bounds null, so the grid cannot be used afterwards.
	 */
	public final void clear() {
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell cell = cells[i][j];
				cell.clear();
			}
		}
		pedCells.clear();
		cells = null;
		bounds = null;
	}
	
	/**
	 * Restores each cell's back reference, then rebuilds each cell's pedestrian set from pedCells.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Инициализация
		for (int i = 0; i < cellsX; i++) {
			for (int j = 0; j < cellsY; j++) {
				PedCell cell = cells[i][j];
				cell.setModel(this);
			}
		}
    // Наполним пьедестрианами
		for (Map.Entry<Ped, PedCell> entry: pedCells.entrySet()) {
			Ped ped = entry.getKey();
			PedCell cell = entry.getValue();
			if (cell != null) {
				cell.getPeds().add(ped);
			}
		}
	}	
	
}
