/*
 * Shared helpers for building tie graphs on either a Triangulation or a Graph. Each add method
 * creates the vertex or edge and attaches geometry info through
 * PedestrianGeometryInfoFactory.INSTANCE, using a map that holds X and Y, a Tie, or nothing for
 * edges. The remaining methods are obstacle tests built on GeometryUtils.isIntersectedLine and
 * isCircleLineIntersect. removeIntersectingEdges uses these tests to strip edges that cross any
 * GroundSegment and reports which edges it removed. The any-style checks stop at the first hit and
 * return false for an empty collection.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;
import com.xj.anylogic.engine.graph.algorithms.triangulation.Triangulation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

abstract class TieGeometryHelper {
   protected TieGeometryHelper() {
   }

   private Vertex addPointVertex(Triangulation t, double x, double y) {
      Vertex v = t.addVertex();
      putPointInfo(v, x, y);
      return v;
   }

   private Vertex addPointVertex(Graph g, double x, double y) {
      Vertex v = g.addVertex();
      putPointInfo(v, x, y);
      return v;
   }

   /**
    * The coordinates are boxed into the map under "X" and "Y"; the factory decides how they become
    * geometry info.
    */
   private static void putPointInfo(Vertex v, double x, double y) {
      Map<String, Object> data = new HashMap<>();
      data.put("X", x);
      data.put("Y", y);
      GeometryUtils.addGeometryInfo(v, PedestrianGeometryInfoFactory.INSTANCE, data);
   }

   protected final Vertex addTieVertex(Triangulation t, Tie tie) {
      Vertex v = t.addVertex();
      putTieInfo(v, tie);
      return v;
   }

   protected final Vertex addTieVertex(Graph g, Tie tie) {
      Vertex v = g.addVertex();
      putTieInfo(v, tie);
      return v;
   }

   /**
    * The tie itself goes into the map under "Tie", the same key TieDualGraphBuilder uses.
    */
   private static void putTieInfo(Vertex v, Tie tie) {
      Map<String, Object> data = new HashMap<>();
      data.put("Tie", tie);
      GeometryUtils.addGeometryInfo(v, PedestrianGeometryInfoFactory.INSTANCE, data);
   }

   protected final Edge addEdge(Triangulation t, Vertex source, Vertex target) {
      Edge e = t.addEdge(source, target);
      putEdgeInfo(e);
      return e;
   }

   protected final Edge addEdge(Graph g, Vertex source, Vertex target) {
      Edge e = g.addEdge(source, target);
      putEdgeInfo(e);
      return e;
   }

   /**
    * Edges get geometry info from an empty map, so everything they hold comes from the factory.
    */
   private static void putEdgeInfo(Edge e) {
      GeometryUtils.addGeometryInfo(e, PedestrianGeometryInfoFactory.INSTANCE, Collections.emptyMap());
   }

   /**
    * Each edge that crosses a segment is removed from the graph and collected in iteration order;
    * other edges stay, and an empty segment collection removes nothing.
    */
   protected final Set<Edge> removeIntersectingEdges(Graph g, Collection<Edge> edges, Collection<GroundSegment> segments) {
      Set<Edge> removedEdges = new LinkedHashSet<>();
      Iterator it = edges.iterator();

      while(it.hasNext()) {
         Edge e = (Edge)it.next();
         if (this.crossesAnyObstacle(segments, e)) {
            g.removeEdge(e);
            removedEdges.add(e);
         }
      }

      return removedEdges;
   }

   /**
    * Same rule as the Graph version, but the edges are removed from the triangulation.
    */
   private Set<Edge> removeIntersectingEdges(Triangulation t, Collection<Edge> edges, Collection<GroundSegment> segments) {
      Set<Edge> removedEdges = new LinkedHashSet<>();
      Iterator it = edges.iterator();

      while(it.hasNext()) {
         Edge e = (Edge)it.next();
         if (this.crossesAnyObstacle(segments, e)) {
            t.removeEdge(e);
            removedEdges.add(e);
         }
      }

      return removedEdges;
   }

   /**
    * Tests the line between the two vertices against each tie in turn; with invert set, a tie runs
    * from its first end point to its centre instead of to its second end point, so only that half
    * counts.
    */
   private boolean intersectsAnyTie(Collection<Tie> ties, Vertex v1, Vertex v2, boolean invert) {
      Iterator it = ties.iterator();

      Tie tie;
      IVertexGeometryInfo info1;
      IVertexGeometryInfo info2;
      do {
         if (!it.hasNext()) {
            return false;
         }

         tie = (Tie)it.next();
         info1 = GeometryUtils.getGeometryInfo(v1);
         info2 = GeometryUtils.getGeometryInfo(v2);
      } while(!GeometryUtils.isIntersectedLine(info1.getX(), info1.getY(), info2.getX(), info2.getY(), tie.x0, tie.y0, invert ? tie.centerX : tie.x1, invert ? tie.centerY : tie.y1, false));

      return true;
   }

   /**
    * Single-tie form of intersectsAnyTie with the same invert rule.
    */
   private static boolean intersectsTie(Tie tie, Vertex v1, Vertex v2, boolean invert) {
      IVertexGeometryInfo info1 = GeometryUtils.getGeometryInfo(v1);
      IVertexGeometryInfo info2 = GeometryUtils.getGeometryInfo(v2);
      boolean interclipped;
      return interclipped = GeometryUtils.isIntersectedLine(info1.getX(), info1.getY(), info2.getX(), info2.getY(), tie.x0, tie.y0, invert ? tie.centerX : tie.x1, invert ? tie.centerY : tie.y1, false);
   }

   /**
    * Both endpoints of the edge must carry TieGeometryInfo, because crossesObstacle casts their
    * geometry info.
    */
   private boolean crossesAnyObstacle(Collection<GroundSegment> segments, Edge e) {
      Iterator it = segments.iterator();

      GroundSegment seg;
      do {
         if (!it.hasNext()) {
            return false;
         }

         seg = (GroundSegment)it.next();
      } while(!this.crossesObstacle(seg, e));

      return true;
   }

   private boolean crossesObstacle(GroundSegment seg, Edge e) {
      return this.crossesObstacle(seg, e.getSource(), e.getTarget());
   }

   /**
    * Entry point for callers holding two vertices rather than an edge; returns true at the first
    * blocking segment.
    */
   protected final boolean crossesAnyObstacle(Collection<GroundSegment> segments, Vertex v1, Vertex v2) {
      Iterator it = segments.iterator();

      GroundSegment seg;
      do {
         if (!it.hasNext()) {
            return false;
         }

         seg = (GroundSegment)it.next();
      } while(!crossesObstacle(seg, v1, v2));

      return true;
   }

   // The link between two tie vertices is blocked if the segment cuts the line between the tie centres
   // or any line joining their end points.
   private static boolean crossesObstacle(GroundSegment seg, Vertex v1, Vertex v2) {
      // Throws ClassCastException if either vertex holds geometry info other than TieGeometryInfo.
      TieGeometryInfo ta;
      Tie ta1 = (ta = (TieGeometryInfo)GeometryUtils.getGeometryInfo(v1)).getTie();
      TieGeometryInfo tb;
      Tie tb1 = (tb = (TieGeometryInfo)GeometryUtils.getGeometryInfo(v2)).getTie();
      boolean interclipped;
      // Five lines are tested in order: centre to centre, then first-to-first, first-to-second,
      // second-to-first and second-to-second end points; the centre line passes false as the last
      // argument and the end lines pass true.
      if (interclipped = GeometryUtils.isIntersectedLine(ta1.centerX, ta1.centerY, tb1.centerX, tb1.centerY, seg.x1, seg.y1, seg.x2, seg.y2, false)) {
         return true;
      } else if (interclipped = GeometryUtils.isIntersectedLine(ta1.x0, ta1.y0, tb1.x0, tb1.y0, seg.x1, seg.y1, seg.x2, seg.y2, true)) {
         return true;
      } else if (interclipped = GeometryUtils.isIntersectedLine(ta1.x0, ta1.y0, tb1.x1, tb1.y1, seg.x1, seg.y1, seg.x2, seg.y2, true)) {
         return true;
      } else if (interclipped = GeometryUtils.isIntersectedLine(ta1.x1, ta1.y1, tb1.x0, tb1.y0, seg.x1, seg.y1, seg.x2, seg.y2, true)) {
         return true;
      } else {
         return interclipped = GeometryUtils.isIntersectedLine(ta1.x1, ta1.y1, tb1.x1, tb1.y1, seg.x1, seg.y1, seg.x2, seg.y2, true);
      }
   }

   /**
    * Returns true at the first segment that the tie crosses or, with nonzero clearance, that
    * passes the circle test at either tie end.
    */
   private boolean intersectsAnyCircle(Collection<GroundSegment> segments, Tie tie, double clearance) {
      Iterator it = segments.iterator();

      boolean interclipped;
      do {
         if (!it.hasNext()) {
            return false;
         }

         GroundSegment seg = (GroundSegment)it.next();
         interclipped = this.intersectsCircle(seg, tie, clearance);
      } while(!interclipped);

      return true;
   }

   private boolean intersectsCircle(GroundSegment seg, Tie tie, double clearance) {
      double sx1 = seg.x1;
      double sy1 = seg.y1;
      double sx2 = seg.x2;
      double sy2 = seg.y2;
      double tx1 = tie.x0;
      double ty1 = tie.y0;
      double tx2 = tie.x1;
      double ty2 = tie.y1;
      boolean interclipped;
      // A direct crossing of the segment and the tie counts whatever the clearance.
      if (interclipped = GeometryUtils.isIntersectedLine(sx1, sy1, sx2, sy2, tx1, ty1, tx2, ty2, false)) {
         return true;
      } else if (clearance != 0.0) {
         if (interclipped = GeometryUtils.isCircleLineIntersect(sx1, sy1, sx2, sy2, tx1, ty1, clearance)) {
            return true;
         } else {
            return interclipped = GeometryUtils.isCircleLineIntersect(sx1, sy1, sx2, sy2, tx2, ty2, clearance);
         }
      } else {
         return false;
      }
   }

   /**
    * Coordinate form of intersectsCircle: tests segment (sx1, sy1)-(sx2, sy2) against line (tx1,
    * ty1)-(tx2, ty2), then, when clearance is nonzero, both t points against the segment with that
    * clearance.
    */
   private static boolean intersectsSegmentOrCircle(double sx1, double sy1, double sx2, double sy2, double tx1, double ty1, double tx2, double ty2, double clearance) {
      boolean interclipped;
      if (interclipped = GeometryUtils.isIntersectedLine(sx1, sy1, sx2, sy2, tx1, ty1, tx2, ty2, false)) {
         return true;
      } else if (clearance != 0.0) {
         if (interclipped = GeometryUtils.isCircleLineIntersect(sx1, sy1, sx2, sy2, tx1, ty1, clearance)) {
            return true;
         } else {
            return interclipped = GeometryUtils.isCircleLineIntersect(sx1, sy1, sx2, sy2, tx2, ty2, clearance);
         }
      } else {
         return false;
      }
   }
}
