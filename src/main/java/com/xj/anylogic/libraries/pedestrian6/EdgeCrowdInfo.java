/*
 * Keeps crowd measures for one graph edge, computed from the pedestrian grid cells that its
 * straight source-to-target segment touches. The constructor reads the edge geometry once, storing
 * the touching cells, the edge's absolute unit direction and the covered area. Each setX call
 * stores a new scale and recomputes capacity, density, speed factor and signed flow, and the
 * Positioned getters report these values.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicCustomSerialization;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IEdgeGeometryInfo;

import java.io.Serializable;
import java.util.Set;

final class EdgeCrowdInfo implements Positioned, Serializable  {
	private static final long serialVersionUID = 1;
	
	
	@AnyLogicCustomSerialization
	private transient Edge edge;
	
	@AnyLogicCustomSerialization
	private transient PedLinkContext grid;
	
	
	@AnyLogicCustomSerialization
	private transient Set<GridCell> cells;
	private double area;
	/**
	 * Absolute components of the edge's unit vector, so both lie in [0, 1] whatever the direction;
	 * e.g. an edge from (0,0) to (-3,4) gives 0.6 and 0.8.
	 */
	private double unitX;
	private double unitY;
	private double capacity;
	private double density;
	private double speedFactor;
	private double flow;
	private double scale;
	
	
	protected EdgeCrowdInfo(final Edge edge, final PedLinkContext grid)    {       
        this.edge = edge;
        this.grid = grid;
        this.scale = 0;
        initGeometry();
    }

	private void initGeometry() {
		final IEdgeGeometryInfo geometryInfo = GeometryUtils.getGeometryInfo(edge);

		final double minX = geometryInfo.getSourceX(); 
		final double minY = geometryInfo.getSourceY();		 
		final double maxX = geometryInfo.getTargetX();
		final double maxY = geometryInfo.getTargetY();
		final double length = geometryInfo.getLength();
		
		cells = grid.cellsTouching(minX, minY, maxX, maxY);
		
		final double dX = Math.abs(minX - maxX);
		final double dY = Math.abs(minY - maxY);
		unitX = dX / length;
		unitY = dY / length;
		
		final double cellSize = grid.cellSize;
		// Whole cells are counted, so 4 cells of size 0.5 give 4 × 0.25 = 1.0 even if the edge
		// only grazes some of them.
		area = cells.size() * Math.pow(cellSize, 2);
	}
	
    private Edge getEdge() { return edge; };
    private PedLinkContext getGrid() { return grid; }
	
	/* --------------------------------------------------------------------------------
     * Интеграция с пешеходной базой
     * -------------------------------------------------------------------------------- */

	@Override
	public final double getX() { return density;     }
	/**
	 * The Positioned coordinates carry the computed measures: X is the density, Y the speed
	 * factor, width the flow and height the last scale.
	 */
	@Override
	public final double getY() { return speedFactor; }	
	@Override
	public final double getWidth()  { return flow;  }
	@Override
	public final double getHeight() { return scale; }
	
	/* --------------------------------------------------------------------------------
     * Управление ресурсами
     * -------------------------------------------------------------------------------- */
    
    public final void dispose()
    {
        edge = null;
        grid = null;
        cells.clear();
    }
    
    @Override
    public final void setX(final double newScale)
    {
    	this.scale = newScale;
	    
	    // Order matters: density reads the capacity and the speed factor reads the density; flow
	    // depends on neither.
	    updateCount();
	    updateDensity();
	    updateSpeedFactor();
	    updateFlow();	    
    }
    
    /* --------------------------------------------------------------------------------
     * Параметры участка
     * -------------------------------------------------------------------------------- */
    
    private void updateCount() {
    	capacity = 0;
	    for (GridCell cell: cells) 
	    {
	    	int curPed = cell.pedestrians.size();
	    	if (curPed > capacity)
	    		capacity = curPed;
	    }		    
	    
	    // Capacity is the fullest cell's count times the number of cells, e.g. 3 cells whose
	    // largest holds 2 pedestrians give 6; with no cells density becomes 0/0, which the speed
	    // factor maps to 3.
	    capacity = capacity * cells.size();
    }
    
    private void updateDensity() {
    	density = capacity / area;
    }
    
    private void updateFlow() {
    	double dirX = 0;
    	double dirY = 0;
    	int count = 0;
    	
    	for (GridCell cell: cells)
    		for (Ped pedestrian: cell.pedestrians) {
    			dirX += pedestrian.dirX;
    			dirY += pedestrian.dirY;
    			count++;
    		}
    	
    	if (count > 0) {
    		dirX /= count;
    		dirY /= count;
    	}
    	
    	double sX = dirX * unitX;
	    double sY = dirY * unitY;
	    flow = Utilities.getLength(sX, sY);
	    
	    // The sign comes from sX·unitY + sY·unitX; e.g. unit (0.6, 0.8) and average direction (-1,
	    // 0) give sX = -0.6, sY = 0, so the flow is -0.6.
	    double angle = sX*unitY + sY*unitX;
	    if (angle < 0)
	    	flow = -flow;
    }
    
    private void updateSpeedFactor() {
	    // Density 0.5 gives 1/0.875 - 1 ≈ 0.143, density 1 gives 1 from both middle formulas, 1.2
	    // gives 1/0.32 - 1 = 2.125; 1.5 and above, negative or NaN give 3.
	    if (density == 0)        	
	    	speedFactor = 0;       
	    else if (density > 0 && density <= 1)        	
	    	speedFactor = 1 / (-0.5 * Math.pow(density, 2) + 1) - 1;        	
	    else if (density > 1 && density < 1.5)           	
	    	speedFactor = 1 / (0.5 * Math.pow(density, 2) - 2 * density + 2) - 1;        	   
	    else
	    	speedFactor = 3;
    }
    
}
