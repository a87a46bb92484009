/*
 * Keeps each grid cell's set of pedestrians and turns each addPed into start, and each removePed
 * into stop, on every CellDensity registered with the cell. A CellDensity spreads one pedestrian
 * over its own cell and its neighbours. It adds 1/norm to itself and a kernel weight divided by
 * norm to each present neighbour, then passes every changed value to its DensityMatrix listeners.
 * A DensityMatrix holds one value per cell that only rises on visit and that reduceBy lowers, but
 * never below the cell's current density. Transient links are rebuilt after deserialization by
 * readObject and the protected setters.
 */
package com.xj.anylogic.libraries.pedestrian6;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Инкапсулирует ячейку пешеходного грида.
 * Позволяет эффективно производить операции с локальной плотностью вблизи ячейки.
 */
final class PedCell implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient PedGrid model;
    private int cellX;
    private int cellY;
    private Rectangle bounds;
    /**
     * Created lazily by getPeds, which also recreates it after deserialization; LinkedHashSet
     * keeps insertion order.
     */
    private transient Set<Ped> peds;
    /**
     * Filled through addDensity, normally by CellDensity.registerWithCell; each entry is told of
     * every pedestrian added or removed.
     */
    private transient List<CellDensity> densities;


    protected PedCell(PedGrid model, int cellX, int cellY, Rectangle bounds) {
        this.model = model;
        this.cellX = cellX;
        this.cellY = cellY;
        this.bounds = bounds;
        this.densities = new ArrayList<CellDensity>(0);
    }

    
    public final PedGrid getModel() {
        return model;
    }

    public final int getCellX() {
        return cellX;
    }

    public final int getCellY() {
        return cellY;
    }

    public final Rectangle getBounds() {
        return bounds;
    }

    public final Set<Ped> getPeds() {
        if (peds == null) {
            peds = new LinkedHashSet<Ped>();
        }
        return peds;
    }

    public final void addPed(Ped ped) {
        getPeds().add(ped);
        firePedAdded(ped);
    }

    public final void removePed(Ped ped) {
        getPeds().remove(ped);
        firePedRemoved(ped);
    }

    /**
     * The pedestrian itself is not passed on: each CellDensity counts one arrival, whichever
     * pedestrian it is.
     */
    private void firePedAdded(Ped ped) {
        for (CellDensity cd : densities) {
            cd.start();
        }
    }

    private void firePedRemoved(Ped ped) {
        for (CellDensity cd : densities) {
            cd.stop();
        }
    }

    public final void addDensity(CellDensity density) {
        densities.add(density);
    }

    public final void removeDensity(CellDensity density) {
        densities.remove(density);
    }

    /**
     * Also drops the grid and bounds, so getBounds returns null and getModel returns null until
     * setModel runs again.
     */
    public final void clear() {
        densities.clear();
        if (peds != null) {
            peds.clear();
        }
        model = null;
        bounds = null;
    }

    /**
     * Registrations are transient, so an empty list is restored, and setModel must supply the grid
     * again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        densities = new ArrayList<CellDensity>(0);
    }

    protected final void setModel(PedGrid model) {
        this.model = model;
    }


    /**
     * Хранит распределение плотности вблизи ячейки.
     * Обеспечивает эффективную реакцию на добавление и удаление пешеходов из ячеек.
     *
     * @see PedCell#addPed(Ped)
     * @see PedCell#removePed(Ped)
     *
     * @see PedCell.CellDensity.DensityMatrix
     */
    static final class CellDensity implements Lifecycle, Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * After rounding, densities at or below this threshold are stored as 0.
         */
        private static final double EPS = .001;
        private transient CellNeighbourhood grid;
        private transient PedCell cell;
        private double density;
        /**
         * -1 marks a norm not yet computed; the field is serialized, so a computed norm survives
         * deserialization.
         */
        private double norm;
        /**
         * Transient cache filled by getNeighbors; position i matches grid.getKernelWeights()[i],
         * and null marks a missing neighbour.
         */
        private transient CellDensity[] neighbors;
        private transient List<DensityMatrix> listeners;


        protected CellDensity(CellNeighbourhood grid, PedCell cell){
            this.grid = grid;
            this.cell = cell;
            this.norm = -1;
            this.density = 0;
            this.listeners = new ArrayList<DensityMatrix>(0);
        }

        private CellNeighbourhood getGrid() {
            return grid;
        }

        public final PedCell getCell() {
            return cell;
        }

        public final int getX() {
            return cell.getCellX();
        }

        public final int getY() {
            return cell.getCellY();
        }

        public final Rectangle getBounds() {
            return cell.getBounds();
        }

        public final double getDensity() {
            return density;
        }

        /**
         * Rounds to three decimals before comparing, so a change that rounds away sends no
         * notification. For example, 0.4444 is stored as 0.444, while 0.0008 rounds to 0.001,
         * which EPS then turns into 0.
         */
        private void setDensity(double density) {
            density = roundDensity(density);
            if (this.density == density) {
                return;
            }
            double old = this.density;
            this.density = density <= EPS ? 0 : density;
            notifyListeners(old, this.density);
        }

        private static double roundDensity(double v) {
            return ((double)Math.round(v * 1000))/1000;
        }

        private CellDensity[] getNeighbors(){
            if (neighbors == null){
                neighbors = grid.getNeighbours(cell.getCellX(), cell.getCellY());
            }
            return neighbors;
        }

        /**
         * Computed once as (present neighbours + 1) times the cell size squared: 8 neighbours and
         * cell size 0.5 give 9 * 0.25 = 2.25. This reads the cell's model, so the model must be
         * set.
         */
        private double getNorm(){
            if (norm == -1){
                int ncount = 0;
                for (CellDensity cd : getNeighbors()) {
                    if (cd != null) {
                        ncount++;
                    }
                }
                norm = (ncount + 1) * Math.pow(this.cell.getModel().getCellSize(),2);
            }
            return norm;
        }

        @Override
        public final void start(){
            // One pedestrian adds 1/norm to this cell (with norm 2.25 that is 0.444 after
            // rounding), and each present neighbour gains its kernel weight divided by the same
            // norm; stop subtracts the same amounts.
            setDensity(this.density + 1.0d / getNorm());
            CellDensity[] nb = getNeighbors();
            for (int i = 0; i < nb.length; i++) {
                if (nb[i] != null) {
                    nb[i].setDensity(nb[i].density + grid.getKernelWeights()[i] / getNorm());
                }
            }
        }

        @Override
        public final void stop(){
            setDensity(this.density - 1.0d / getNorm());
            CellDensity[] nb = getNeighbors();
            for (int i = 0; i < nb.length; i++) {
                if (nb[i] != null) {
                    nb[i].setDensity(nb[i].density - grid.getKernelWeights()[i] / getNorm());
                }
            }
        }

        /**
         * Until this is called, the cell's addPed and removePed never reach this density.
         */
        protected final void registerWithCell(){
            cell.addDensity(this);
        }

        protected final void unregisterFromCell(){
            cell.removeDensity(this);
        }

        public final void addListener(DensityMatrix listener){
            listeners.add(listener);
        }

        public final void removeListener(DensityMatrix listener){
            listeners.remove(listener);
        }

        /**
         * oldDensity is not forwarded; each listener receives only the new value.
         */
        private void notifyListeners(double oldDensity, double newDensity) {
            for (DensityMatrix l : listeners) {
                l.visit(this, newDensity);
            }
        }

        /**
         * Afterwards the density has no cell or grid, so getX, getY, start and stop cannot be
         * used.
         */
        public final void release() {
            listeners.clear();
            neighbors = null;
            grid = null;
            cell = null;
        }

        /**
         * Listeners are recreated empty; DensityMatrix.setGrid registers the matrix again.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            this.listeners = new ArrayList<DensityMatrix>(0);
        }

        protected final void setGrid(CellNeighbourhood grid) {
            this.grid = grid;
        }

        protected final void setCell(PedCell cell) {
            this.cell = cell;
        }


        /**
         * Хранит информацию о плотности по всей сетке.
         *
         * @see CellDensity#addListener(DensityMatrix)
         * @see CellDensity#removeListener(DensityMatrix)
         */
        static final class DensityMatrix implements CellVisitor, Serializable {

            private static final long serialVersionUID = 1L;

            private transient CellNeighbourhood grid;
            /**
             * Indexed [cellsX][cellsY] and serialized, unlike grid, which setGrid restores
             * together with listener registration.
             */
            private double[][] values;


            /**
             * The values array must exist before registering, because visit writes into it.
             */
            protected DensityMatrix(CellNeighbourhood grid) {
                this.grid = grid;
                initValues();
                registerListeners();
            }

            public final CellNeighbourhood getGrid() {
                return grid;
            }

            public final int getRows() {
                return grid.getCellsX();
            }

            public final int getCols() {
                return grid.getCellsY();
            }
            
            public final Rectangle getBounds() {
                return grid.getBounds();
            }

            public final Rectangle getCell(int i, int j) {
                return grid.getCell(i, j).getBounds();
            }

            public final double getValue(int i, int j) {
                return values[i][j];
            }

            private void setValue(int i, int j, double value) {
                values[i][j] = roundValue(value);
            }

            /**
             * Here grid.getCell yields a CellDensity, whereas getCell above returns only its
             * bounds.
             */
            protected final double getCellDensity(int i, int j) {
                return grid.getCell(i, j).getDensity();
            }

            private static double roundValue(double v) {
                return ((double)Math.round(v * 1000))/1000;
            }

            /**
             * Уменьшает значения во всех ячейках карты на указанную величину,
             * но не ниже текущей плотности ячейки.
             *
             * @param delta уменьшение плотности во всех ячейках
             */
            public final void reduceBy(double delta){
                // For example, a value of 0.9 with cell density 0.4 and delta 0.2 becomes 0.7,
                // then 0.5, then stops at 0.4 on the third call.
                for (int i = 0; i < grid.getCellsX(); i++) {
                    for (int j = 0; j < grid.getCellsY(); j++) {
                        double v = getValue(i, j) - delta;
                        double d = getCellDensity(i, j);
                        setValue(i, j, v < d ? d : v);
                    }
                }
            }

            @Override
            public final void visit(CellDensity cell, double density) {
                // Keeps the highest density seen: a lower one is ignored, and only reduceBy brings
                // the value down.
                final double d = getValue(cell.getX(),cell.getY());
                if (d > density) {
                    return;
                }
                setValue(cell.getX(),cell.getY(), density);
            }

            private void registerListeners() {
                for (int i = 0; i < grid.getCellsX(); i++) {
                    for (int j = 0; j < grid.getCellsY(); j++) {
                        grid.getCell(i, j).addListener(this);
                    }
                }
            }

            private void unregisterListeners() {
                for (int i = 0; i < grid.getCellsX(); i++) {
                    for (int j = 0; j < grid.getCellsY(); j++) {
                        grid.getCell(i, j).removeListener(this);
                    }
                }
            }

            private void initValues() {
                values = new double[grid.getCellsX()][grid.getCellsY()];
                for (int i = 0; i < grid.getCellsX(); i++) {
                    for (int j = 0; j < grid.getCellsY(); j++) {
                        setValue(i, j, grid.getCell(i, j).getDensity());
                    }
                }
            }

            /**
             * Removes this matrix from every cell's listeners before dropping the grid and values.
             */
            public final void dispose() {
                for (int i = 0; i < grid.getCellsX(); i++) {
                    for (int j = 0; j < grid.getCellsY(); j++) {
                        grid.getCell(i, j).removeListener(this);
                    }
                }
                grid = null;
                values = null;
            }

            /**
             * Each call adds this matrix to every cell's listener list again, since those lists
             * are ArrayLists that allow duplicates.
             */
            protected final void setGrid(CellNeighbourhood grid) {
                this.grid = grid;
                registerListeners();
            }
        }
    }
}
