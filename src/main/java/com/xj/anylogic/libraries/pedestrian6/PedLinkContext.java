/*
 * Keeps a uniform grid of square cells over the bounding box of a set of wall segments, with an
 * extra unbounded row and column on every side so any coordinate maps to a cell. Pedestrians are
 * registered in the cell holding their position and moved when they leave it, and each cell also
 * lists the walls that cross it. Callers place a pedestrian with insertPedestrian, update it after
 * movement with addPedestrian, and read nearby pedestrians through neighbourIterator, which walks
 * the 3x3 block around a cell. clearAll detaches every pedestrian and strips the cells of their
 * lists and grid link.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

final class PedLinkContext
implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Side length of every cell; positions are divided by it to find a column or row.
     */
    final double cellSize;
    /**
     * Left and top edges of the wall bounds; column 1 and row 1 begin here, and index 0 takes
     * everything below.
     */
    private final double minX;
    private final double minY;
    /**
     * Indices of the last column and row, which reach to positive infinity; the grid has maxX+1
     * columns and maxY+1 rows.
     */
    final int maxX;
    final int maxY;
    /**
     * Indexed as cells[row][column], that is [y][x].
     */
    private final GridCell[][] cells;
    private PedPosition walls = new PedPosition();
    /**
     * Offsets of the 3x3 block around a cell, the cell itself at index 4, ordered row above, same
     * row, row below, each from left to right.
     */
    private static final int[] NEIGHBOUR_DX = new int[]{-1, 0, 1, -1, 0, 1, -1, 0, 1};
    private static final int[] NEIGHBOUR_DY = new int[]{-1, -1, -1, 0, 0, 0, 1, 1, 1};

    /**
     * Gathers every cell in row-major order into an insertion-ordered set.
     */
    private Set<GridCell> allCells() {
        LinkedHashSet<GridCell> allCells = new LinkedHashSet<GridCell>();
        GridCell[][] gridCellArray = this.cells;
        int n = this.cells.length;
        int n2 = 0;
        while (n2 < n) {
            GridCell[] gridCellArray2;
            GridCell[] gridCellArray3 = gridCellArray2 = gridCellArray[n2];
            int n3 = gridCellArray2.length;
            int n4 = 0;
            while (n4 < n3) {
                GridCell cell = gridCellArray3[n4];
                allCells.add(cell);
                ++n4;
            }
            ++n2;
        }
        return allCells;
    }

    /**
     * Returns {minX, minY, maxX, maxY} over both endpoints of every wall; with no walls it falls
     * back to a square ten cells wide from the origin.
     */
    private static double[] computeBounds(double cellSize, Collection<GroundSegment> walls) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        if (!walls.isEmpty()) {
            Iterator<GroundSegment> iterator = walls.iterator();
            while (iterator.hasNext()) {
                GroundSegment wall = iterator.next();
                if (wall.x1 < minX) {
                    minX = wall.x1;
                }
                if (wall.y1 < minY) {
                    minY = wall.y1;
                }
                if (wall.x2 < minX) {
                    minX = wall.x2;
                }
                if (wall.y2 < minY) {
                    minY = wall.y2;
                }
                if (wall.x1 > maxX) {
                    maxX = wall.x1;
                }
                if (wall.y1 > maxY) {
                    maxY = wall.y1;
                }
                if (wall.x2 > maxX) {
                    maxX = wall.x2;
                }
                if (wall.y2 > maxY) {
                    maxY = wall.y2;
                }
            }
        } else {
            minX = 0.0;
            minY = 0.0;
            maxX = cellSize * 10.0;
            maxY = cellSize * 10.0;
        }
        return new double[]{minX, minY, maxX, maxY};
    }

    PedLinkContext(double cellSize, Collection<GroundSegment> walls) {
        // Sizes the grid from the walls first, then indexes the same walls into the cells just
        // built.
        this(cellSize, PedLinkContext.computeBounds(cellSize, walls));
        this.setWalls(walls);
    }

    /**
     * Unpacks the array in the order computeBounds returns it.
     */
    private PedLinkContext(double cellSize, double[] coordinates) {
        this(cellSize, coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
    }

    private PedLinkContext(double cellSize, double bounds_left, double bounds_top, double bounds_right, double bounds_bottom) {
        this.cellSize = cellSize;
        this.minX = bounds_left;
        this.minY = bounds_top;
        // Two more cells than the bounds need: with bounds 0 to 10 and cellSize 2, ceil(5) = 5
        // inner columns plus two gives 7 columns, so maxX = 6; column 0 is below 0, columns 1 to 5
        // cover [0,2) to [8,10), and column 6 starts at 10.
        int n = 2 + (int)Math.ceil((bounds_right - bounds_left) / cellSize);
        int n2 = 2 + (int)Math.ceil((bounds_bottom - bounds_top) / cellSize);
        this.maxX = n - 1;
        this.maxY = n2 - 1;
        this.cells = new GridCell[n2][n];
        // the outermost rows and columns extend to infinity so every point falls into some cell
        int n3 = 0;
        while (n3 < this.cells.length) {
            GridCell[] row = this.cells[n3];
            // Row n3 spans [top + (n3-1)*cellSize, top + n3*cellSize), the same spans rowOf uses.
            double minY = bounds_top + cellSize * (double)(n3 - 1);
            double maxY = bounds_top + cellSize * (double)n3;
            if (n3 == 0) {
                minY = Double.NEGATIVE_INFINITY;
            }
            if (n3 == this.maxY) {
                maxY = Double.POSITIVE_INFINITY;
            }
            int n4 = 0;
            while (n4 < row.length) {
                double minX = bounds_left + cellSize * (double)(n4 - 1);
                double maxX = bounds_left + cellSize * (double)n4;
                if (n4 == 0) {
                    minX = Double.NEGATIVE_INFINITY;
                }
                if (n4 == this.maxX) {
                    maxX = Double.POSITIVE_INFINITY;
                }
                row[n4] = new GridCell(this, n4, n3, minX, minY, maxX, maxY);
                ++n4;
            }
            ++n3;
        }
    }

    /**
     * Anything left of minX, NaN included, gives column 0, and values past the last inner column
     * are capped at maxX. Example: with minX 0 and cellSize 2, x = 3 gives 1 + floor(1.5) = 2, the
     * column covering [2, 4).
     */
    private int columnOf(double x) {
        if (x >= this.minX) {
            return Math.min(this.maxX, 1 + (int)Math.floor((x - this.minX) / this.cellSize));
        }
        return 0;
    }

    /**
     * Same rule as columnOf, applied to y, minY and maxY.
     */
    private int rowOf(double y) {
        if (y >= this.minY) {
            return Math.min(this.maxY, 1 + (int)Math.floor((y - this.minY) / this.cellSize));
        }
        return 0;
    }

    final GridCell cellAt(double x, double y) {
        return this.cells[this.rowOf(y)][this.columnOf(x)];
    }

    final Iterator<Ped> neighbourIterator(int cellX, int cellY) {
        return new NeighbourIterator(cellX, cellY);
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    /**
     * Updates an already registered pedestrian: if its position still lies in its cell's half-open
     * box [minX, maxX) by [minY, maxY), nothing changes; otherwise it leaves that cell and joins
     * the cell its position maps to. Its area must not be null.
     */
    final void addPedestrian(Ped pedestrian) {
        GridCell area = pedestrian.area;
        if (pedestrian.posX >= area.minX && pedestrian.posY >= area.minY && pedestrian.posX < area.maxX && pedestrian.posY < area.maxY) {
            return;
        }
        area.removePedestrian(pedestrian);
        area = this.cells[this.rowOf(pedestrian.posY)][this.columnOf(pedestrian.posX)];
        area.addPedestrian(pedestrian);
    }

    /**
     * Only for a pedestrian in no cell yet; one that already has an area raises
     * IllegalStateException, so moves go through addPedestrian.
     */
    final void insertPedestrian(Ped pedestrian) {
        if (pedestrian.area != null) {
            throw new IllegalStateException();
        }
        GridCell area = this.cells[this.rowOf(pedestrian.posY)][this.columnOf(pedestrian.posX)];
        area.addPedestrian(pedestrian);
    }

    /**
     * Raises IllegalStateException when the cell reports the pedestrian was not in it; a
     * pedestrian with no area fails with NullPointerException.
     */
    static void removePedestrian(Ped pedestrian) {
        GridCell area = pedestrian.area;
        if (!area.removePedestrian(pedestrian)) {
            throw new IllegalStateException();
        }
    }

    /**
     * Adds one wall to each cell it crosses without clearing or trimming the lists. Only cells in
     * the wall's bounding box widened by one cell on each side, clamped to the grid, are tested.
     */
    private void indexWall(GroundSegment wall) {
        double xMin = Math.min(wall.x1, wall.x2);
        double xMax = Math.max(wall.x1, wall.x2);
        double yMin = Math.min(wall.y1, wall.y2);
        double yMax = Math.max(wall.y1, wall.y2);
        int left = Math.max(0, this.columnOf(xMin) - 1);
        int top = Math.max(0, this.rowOf(yMin) - 1);
        int right = Math.min(this.maxX, this.columnOf(xMax) + 1);
        int bottom = Math.min(this.maxY, this.rowOf(yMax) + 1);
        int yy = top;
        while (yy <= bottom) {
            int xx = left;
            while (xx <= right) {
                GridCell cell = this.cells[yy][xx];
                if (cell.crossesSegment(this.walls, wall.x1, wall.y1, wall.x2, wall.y2)) {
                    cell.walls.add(wall);
                }
                ++xx;
            }
            ++yy;
        }
    }

    /**
     * Returns, in row-major order, the cells whose rectangle GeometryMath.segmentsIntersect
     * reports as met by the segment, over the same widened box as indexWall.
     */
    final Set<GridCell> cellsTouching(double x1, double y1, double x2, double y2) {
        LinkedHashSet<GridCell> cells = new LinkedHashSet<GridCell>();
        double xMin = Math.min(x1, x2);
        double yMin = Math.min(y1, y2);
        double xMax = Math.max(x1, x2);
        double yMax = Math.max(y1, y2);
        int top = Math.max(0, this.rowOf(yMin) - 1);
        int bottom = Math.min(this.maxY, this.rowOf(yMax) + 1);
        int left = Math.max(0, this.columnOf(xMin) - 1);
        int right = Math.min(this.maxX, this.columnOf(xMax) + 1);
        int yy = top;
        while (yy <= bottom) {
            int xx = left;
            while (xx <= right) {
                GridCell gridCell = this.cells[yy][xx];
                boolean intersects = GeometryMath.segmentsIntersect(this.walls, x1, y1, x2, y2, gridCell.minX, gridCell.minY, gridCell.maxX, gridCell.maxY);
                if (intersects) {
                    cells.add(gridCell);
                }
                ++xx;
            }
            ++yy;
        }
        return cells;
    }

    /**
     * Like cellsTouching, but each cell decides with its own crossesSegment test, the one used for
     * wall indexing.
     */
    private Set<GridCell> collectCells(double x1, double y1, double x2, double y2) {
        LinkedHashSet<GridCell> cells = new LinkedHashSet<GridCell>();
        double xMin = Math.min(x1, x2);
        double yMin = Math.min(y1, y2);
        double xMax = Math.max(x1, x2);
        double yMax = Math.max(y1, y2);
        int top = Math.max(0, this.rowOf(yMin) - 1);
        int bottom = Math.min(this.maxY, this.rowOf(yMax) + 1);
        int left = Math.max(0, this.columnOf(xMin) - 1);
        int right = Math.min(this.maxX, this.columnOf(xMax) + 1);
        int yy = top;
        while (yy <= bottom) {
            int xx = left;
            while (xx <= right) {
                GridCell cell = this.cells[yy][xx];
                boolean intersects = cell.crossesSegment(this.walls, x1, y1, x2, y2);
                if (intersects) {
                    cells.add(cell);
                }
                ++xx;
            }
            ++yy;
        }
        return cells;
    }

    /**
     * Every cell's list is cleared first, so repeated calls replace the walls rather than add to
     * them; an empty collection returns right after clearing and skips the trim.
     */
    final void setWalls(Collection<GroundSegment> walls) {
        GridCell[][] gridCellArray = this.cells;
        int n = this.cells.length;
        int n2 = 0;
        while (n2 < n) {
            GridCell[] gridCellArray2;
            GridCell[] gridCellArray3 = gridCellArray2 = gridCellArray[n2];
            int n3 = gridCellArray2.length;
            int n4 = 0;
            while (n4 < n3) {
                GridCell cell = gridCellArray3[n4];
                cell.walls.clear();
                ++n4;
            }
            ++n2;
        }
        if (walls.isEmpty()) {
            return;
        }
        Iterator<GroundSegment> iterator = walls.iterator();
        while (iterator.hasNext()) {
            GroundSegment wall = iterator.next();
            double xMin = Math.min(wall.x1, wall.x2);
            double xMax = Math.max(wall.x1, wall.x2);
            double yMin = Math.min(wall.y1, wall.y2);
            double yMax = Math.max(wall.y1, wall.y2);
            // Scan range is the wall's bounding box plus one cell around it, clamped to 0..maxX
            // and 0..maxY.
            int xmin = Math.max(0, this.columnOf(xMin) - 1);
            int ymin = Math.max(0, this.rowOf(yMin) - 1);
            int xmax = Math.min(this.maxX, this.columnOf(xMax) + 1);
            int ymax = Math.min(this.maxY, this.rowOf(yMax) + 1);
            int yy = ymin;
            while (yy <= ymax) {
                int xx = xmin;
                while (xx <= xmax) {
                    GridCell cell = this.cells[yy][xx];
                    if (cell.crossesSegment(this.walls, wall.x1, wall.y1, wall.x2, wall.y2)) {
                        cell.walls.add(wall);
                    }
                    ++xx;
                }
                ++yy;
            }
        }
        // Runs once after all walls are added, so each list is shrunk to its final size.
        this.trimCells();
    }

    private void trimCells() {
        GridCell[][] gridCellArray = this.cells;
        int n = this.cells.length;
        int n2 = 0;
        while (n2 < n) {
            GridCell[] gridCellArray2;
            GridCell[] gridCellArray3 = gridCellArray2 = gridCellArray[n2];
            int n3 = gridCellArray2.length;
            int n4 = 0;
            while (n4 < n3) {
                GridCell cell = gridCellArray3[n4];
                cell.walls.trimToSize();
                ++n4;
            }
            ++n2;
        }
    }

    /**
     * After the default fields are read, points each cell's grid field back at this instance.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        GridCell[][] gridCellArray = this.cells;
        int n = this.cells.length;
        int n2 = 0;
        while (n2 < n) {
            GridCell[] gridCellArray2;
            GridCell[] gridCellArray3 = gridCellArray2 = gridCellArray[n2];
            int n3 = gridCellArray2.length;
            int n4 = 0;
            while (n4 < n3) {
                GridCell cell = gridCellArray3[n4];
                cell.grid = this;
                ++n4;
            }
            ++n2;
        }
    }

    /**
     * Unlinks each pedestrian, then drops each cell's pedestrian list, wall entries and grid link.
     * Afterwards the neighbour iterator hits a null list on the first cell in range and fails with
     * NullPointerException.
     */
    final void clearAll() {
        GridCell[][] gridCellArray = this.cells;
        int n = this.cells.length;
        int n2 = 0;
        while (n2 < n) {
            GridCell[] gridCellArray2;
            GridCell[] gridCellArray3 = gridCellArray2 = gridCellArray[n2];
            int n3 = gridCellArray2.length;
            int n4 = 0;
            while (n4 < n3) {
                GridCell cell = gridCellArray3[n4];
                // Pedestrians are unlinked before the list is cleared, since clearing loses the
                // references needed to reset their area.
                Iterator<Ped> iterator = cell.pedestrians.iterator();
                while (iterator.hasNext()) {
                    Ped ped = iterator.next();
                    ped.area = null;
                }
                cell.pedestrians.clear();
                cell.pedestrians = null;
                cell.walls.clear();
                cell.walls.trimToSize();
                cell.grid = null;
                ++n4;
            }
            ++n2;
        }
    }

    /**
     * Yields the pedestrians of the nine cells around a centre cell, skipping cells outside the
     * grid and empty ones; hasNext is true only while pedIterator has pedestrians left.
     */
    private final class NeighbourIterator
    implements Iterator {
        private int dirIndex;
        private int cellX;
        private int cellY;
        private Iterator<Ped> pedIterator;
        private PedLinkContext grid;

        private NeighbourIterator(int cellX, int cellY) {
            this.grid = PedLinkContext.this;
            this.cellX = cellX;
            this.cellY = cellY;
            // Starts before the first offset so the first advance moves to index 0.
            this.dirIndex = -1;
            this.advance();
        }

        /**
         * Does nothing while the current cell still has pedestrians; otherwise moves on to the
         * next in-range, non-empty cell, or sets pedIterator to null once all nine offsets are
         * used. dirIndex stays on the chosen cell, so the next search starts one past it.
         */
        private void advance() {
            if (this.hasNext()) {
                return;
            }
            ++this.dirIndex;
            while (this.dirIndex < NEIGHBOUR_DX.length) {
                int x = this.cellX + NEIGHBOUR_DX[this.dirIndex];
                int y = this.cellY + NEIGHBOUR_DY[this.dirIndex];
                if (x >= 0 && y >= 0 && x <= this.grid.maxX && y <= this.grid.maxY && !this.grid.cells[y][x].pedestrians.isEmpty()) {
                    this.pedIterator = this.grid.cells[y][x].pedestrians.iterator();
                    return;
                }
                ++this.dirIndex;
            }
            this.pedIterator = null;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        private Ped nextPed() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            }
            Ped n = this.pedIterator.next();
            this.advance();
            return n;
        }

        @Override
        public final boolean hasNext() {
            return this.pedIterator != null && this.pedIterator.hasNext();
        }

        @Override
        public final Object next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            }
            // Advancing right after taking an element means hasNext already reflects the following
            // cell when this returns.
            Ped n = this.pedIterator.next();
            this.advance();
            return n;
        }
    }
}
