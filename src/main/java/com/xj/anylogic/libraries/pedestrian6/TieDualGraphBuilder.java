/*
 * Builds the dual graph of a triangulation in which each triangle may become a corner tie instead
 * of a plain centroid vertex. For each triangle it picks the longest median and lays a tie along
 * its middle part. Ties shorter than half the ground's maximumTieLength are dropped, and ties
 * longer than twice that value are shortened. Every tie created is kept in the ties set, and the
 * returned vertex carries the tie as geometry data under the "Tie" key.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IGeometryInfoFactory;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangle;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangulation;
import com.xj.anylogic.engine.graph.algorithms.triangulation.TriangulationDualGraphBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class TieDualGraphBuilder extends TriangulationDualGraphBuilder {
   private PedGround ground;
   /**
    * Insertion-ordered record of every tie this builder made; getTies returns this live set.
    */
   private Set<Tie> ties;

   public TieDualGraphBuilder(PedGround ground, Triangulation triangulation, IGeometryInfoFactory geometryInfoFactory) {
      super(triangulation, geometryInfoFactory);
      this.ground = ground;
      this.ties = new LinkedHashSet<>();
   }

   public final Set<Tie> getTies() {
      return this.ties;
   }

   /**
    * Returns null, adding no vertex, when the tie would be shorter than half of maximumTieLength.
    */
   protected final Vertex addCentroidVertex(Graph graph, Triangle triangle, double x, double y) {
      // Reads the first three vertices of the triangle as the corners that the medians are built
      // from.
      Iterator it = triangle.getVertices().iterator();
      Vertex v1 = (Vertex)it.next();
      Vertex v2 = (Vertex)it.next();
      Vertex v3 = (Vertex)it.next();

      IVertexGeometryInfo info1;
      double x1 = (info1 = GeometryUtils.getGeometryInfo(v1)).getX();
      double y1 = info1.getY();
      IVertexGeometryInfo info2;
      double x2 = (info2 = GeometryUtils.getGeometryInfo(v2)).getX();
      double y2 = info2.getY();
      IVertexGeometryInfo info3;
      double x3 = (info3 = GeometryUtils.getGeometryInfo(v3)).getX();
      double y3 = info3.getY();
      double xm1 = (x1 + x2) * 0.5;
      double ym1 = (y1 + y2) * 0.5;
      double xm2 = (x2 + x3) * 0.5;
      double ym2 = (y2 + y3) * 0.5;
      double xm3 = (x3 + x1) * 0.5;
      double ym3 = (y3 + y1) * 0.5;
      // distance of each corner to the midpoint of the opposite side
      double dist = GeometryUtils.getDistance(x1, y1, xm2, ym2);
      double dist2 = GeometryUtils.getDistance(x2, y2, xm3, ym3);
      double dist3 = GeometryUtils.getDistance(x3, y3, xm1, ym1);
      double startX;
      double startY;
      double endX;
      double endY;
      // the tie runs along the longest median, halfway between its ends and the centroid
      if (dist >= dist2 && dist >= dist3) {
         // Worked example: corners (0,0), (12,0), (0,3) with (x, y) = (4,1) give medians of about
         // 6.18, 12.09 and 6.71, so the second branch wins, with start (8, 0.5), end (2, 1.25) and
         // length about 6.05.
         startX = (x1 + x) * 0.5;
         startY = (y1 + y) * 0.5;
         endX = (xm2 + x) * 0.5;
         endY = (ym2 + y) * 0.5;
      } else if (dist2 >= dist && dist2 >= dist3) {
         startX = (x2 + x) * 0.5;
         startY = (y2 + y) * 0.5;
         endX = (xm3 + x) * 0.5;
         endY = (ym3 + y) * 0.5;
      } else {
         startX = (x3 + x) * 0.5;
         startY = (y3 + y) * 0.5;
         endX = (xm1 + x) * 0.5;
         endY = (ym1 + y) * 0.5;
      }

      // Continuing the example with maximumTieLength 2, the length 6.05 is not below 1, so the tie
      // is kept.
      if (GeometryUtils.getDistance(startX, startY, endX, endY) < this.ground.maximumTieLength * 0.5) {
         return null;
      } else {
         // pull both ends towards the centroid until the tie is short enough
         while (GeometryUtils.getDistance(startX, startY, endX, endY) > this.ground.maximumTieLength * 2.0) {
            // Moving both ends halfway towards (x, y) halves the tie length on each pass; in the
            // example, 6.05 exceeds 4, and one pass gives (6, 0.75) to (3, 1.125), about 3.02,
            // which ends the loop.
            startX = (startX + x) * 0.5;
            startY = (startY + y) * 0.5;
            endX = (endX + x) * 0.5;
            endY = (endY + y) * 0.5;
         }

         PedGround.ShapeTie tie = new PedGround.ShapeTie(this.ground.configuration);
         tie.setCoordinates(startX, startY, endX, endY);
         tie.type = Tie.CORNER;
         this.ties.add(tie);
         IGeometryInfoFactory factory = this.getGeometryInfoFactory();
         return addTieVertex(graph, factory, tie);
      }
   }

   /**
    * Uses the factory passed in, here the builder's own, and puts the tie in the data map under
    * "Tie" so the vertex's geometry info can hold it.
    */
   private static Vertex addTieVertex(Graph graph, IGeometryInfoFactory factory, Tie tie) {
      Vertex vertex = graph.addVertex();
      Map<String, Object> data = new HashMap<>();
      data.put("Tie", tie);
      GeometryUtils.addGeometryInfo(vertex, factory, data);
      return vertex;
   }
}
