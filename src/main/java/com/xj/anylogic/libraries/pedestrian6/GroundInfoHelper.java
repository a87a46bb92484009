/*
 * Attaches an EdgeCrowdInfo to a graph edge under the Ground info key and reads it back; get
 * throws unless create was called for that edge first.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Edge;

import java.util.Collection;

final class GroundInfoHelper
{

    private GroundInfoHelper() {
        super();
        throw new UnsupportedOperationException();
    }

    /**
     * The EdgeCrowdInfo constructor reads the grid at once to find the edge's cells; grid is not
     * null-checked here.
     */
    public static <T extends EdgeCrowdInfo> T create( final Edge edge, final PedLinkContext grid )
    {
       if ( edge == null ) {
            throw new IllegalArgumentException( "Argument 'edge' is null" );
        }

        final EdgeCrowdInfo vi = new EdgeCrowdInfo( edge, grid );

        edge.addInfo( GeometryInfoKind.Ground.getDescription(), vi );

        return (T) vi;
    }
    
    public static <T extends EdgeCrowdInfo> T get( final Edge edge )
    {
        if ( edge == null ) {
            throw new IllegalArgumentException( "Argument 'edge' is null" );
        }

        if ( !edge.isSupportedInfo( GeometryInfoKind.Ground.getDescription() ) )
        {
            throw new IllegalArgumentException( "Argument 'edge' not supported ground info" );
        }

        return (T) edge.getInfo( GeometryInfoKind.Ground.getDescription() );
    }
    
    private static double cellDensity(PedLinkContext grid, GridCell cell) {
    	// Divides the count by the cell size itself, not its square; e.g. 3 pedestrians with cell
    	// size 0.5 give 6.
    	return cell.pedestrians.size() / grid.cellSize;
    }
    
    private static double totalDensity(PedLinkContext grid, Collection<GridCell> cells) {
    	int density = 0;
    	    	    	
    	for (GridCell cell: cells) {
    		density += cell.pedestrians.size();
    	}
    	
    	// Counts are summed over all cells before one division; an empty collection gives 0.
    	return density / grid.cellSize;
    }

}
