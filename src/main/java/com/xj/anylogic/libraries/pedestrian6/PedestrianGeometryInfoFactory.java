/*
 * Supplies vertex geometry info for pedestrian graphs, building a TieGeometryInfo either from a
 * Tie object or from X and Y coordinates in the params map; other factory methods are inherited
 * from GeometryInfoFactoryImpl.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.impl.GeometryInfoFactoryImpl;

import java.util.Map;

final class PedestrianGeometryInfoFactory extends GeometryInfoFactoryImpl {

    public static final IGeometryInfoFactory INSTANCE = new PedestrianGeometryInfoFactory();

    @SuppressWarnings("unchecked")
    @Override
    public final <T extends IVertexGeometryInfo> T createVertexInfo( final Vertex vertex, final Map<String, Object> params ) {
        final TieGeometryInfo tvi;

        // A Tie entry wins when both forms are present; X and Y are read only without it.
        if ( params.containsKey( "Tie" ) )
        {
            final Tie tie = (Tie) params.get( "Tie" );

            tvi = new TieGeometryInfo( vertex, tie );
        }
        else if ( params.containsKey( "X" ) )
        {
            // X without Y fails here; Y without X falls through to the final error.
            if ( !params.containsKey( "Y" ) ) {
                throw new IllegalArgumentException( "Argument 'params' not contains 'Y' property" );
            }

            // Values must be Double instances, so an Integer coordinate fails the cast with
            // ClassCastException.
            final Double x = (Double) params.get( "X" );
            final Double y = (Double) params.get( "Y" );

            tvi = new TieGeometryInfo( vertex, x, y );
        }
        else
        {
            throw new IllegalArgumentException( "Argument 'params' not contains 'Tie' or 'X', 'Y' properties" );
        }

        return (T) tvi;
    }
}
