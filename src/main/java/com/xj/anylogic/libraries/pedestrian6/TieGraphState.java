/*
 * Wraps a finished tie graph with the working state used to query it: a PathCache, sets of
 * excluded vertices and edges, a filter that rejects them, and a map from each Tie to its vertex.
 * initialize builds all of this from the graph, reading TieGeometryInfo off the vertices and
 * calling GroundInfoHelper.create on every edge with the link context. The filter holds the same
 * set objects that getVertices and getEdges return, so adding to those sets changes what the
 * filter accepts without any further call.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicCustomSerialization;
import com.xj.anylogic.engine.graph.Edge;
import com.xj.anylogic.engine.graph.Graph;
import com.xj.anylogic.engine.graph.IGraphNodeFilter;
import com.xj.anylogic.engine.graph.Vertex;
import com.xj.anylogic.engine.graph.algorithms.GeometryUtils;
import com.xj.anylogic.engine.graph.algorithms.IVertexGeometryInfo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class TieGraphState implements Serializable {
   private static final long serialVersionUID = 1L;
   private Graph graph;
   @AnyLogicCustomSerialization
   private transient PedLinkContext context;
   private PathCache cache;
   @AnyLogicCustomSerialization
   private transient Set<Vertex> vertices;
   @AnyLogicCustomSerialization
   private transient Set<Edge> edges;
   private IGraphNodeFilter filter;
   @AnyLogicCustomSerialization
   private transient Map<Tie, Vertex> tieVertices;

   /**
    * context is assigned before initialize runs, because the edge pass hands it to
    * GroundInfoHelper.create.
    */
   protected TieGraphState(Graph graph, PedLinkContext context) {
      this.graph = graph;
      this.context = context;
      this.initialize();
   }

   /**
    * Creates a new cache and new empty exclusion sets, so earlier exclusions and cached paths do
    * not carry over.
    */
   private void initialize() {
      this.cache = new PathCache();
      this.vertices = new LinkedHashSet<>();
      this.edges = new LinkedHashSet<>();
      this.filter = new ExclusionFilter(this.vertices, this.edges);
      this.tieVertices = new LinkedHashMap<>();
      Iterator it = this.graph.getVertices().iterator();

      while(true) {
         Vertex v;
         IVertexGeometryInfo info;
         // index the graph's vertices by the tie they stand for
         while(it.hasNext()) {
            v = (Vertex)it.next();
            // Vertices whose geometry info is not TieGeometryInfo are skipped; if two vertices
            // carry the same tie, the one seen later in iteration wins.
            if ((info = GeometryUtils.getGeometryInfo(v)) instanceof TieGeometryInfo) {
               Tie tie = ((TieGeometryInfo)info).getTie();
               this.tieVertices.put(tie, v);
            }
         }

         Iterator it2 = this.graph.getEdges().iterator();

         while(it2.hasNext()) {
            Edge e = (Edge)it2.next();
            GroundInfoHelper.create(e, this.context);
         }

         return;
      }
   }

   public final Graph getGraph() {
      return this.graph;
   }

   private PedLinkContext getContext() {
      return this.context;
   }

   public final PathCache getCache() {
      return this.cache;
   }

   public final Set<Vertex> getVertices() {
      return this.vertices;
   }

   public final Set<Edge> getEdges() {
      return this.edges;
   }

   public final IGraphNodeFilter getFilter() {
      return this.filter;
   }

   /**
    * Filled once in initialize, so vertices added to the graph later do not appear here.
    */
   public final Map<Tie, Vertex> getTieVertices() {
      return this.tieVertices;
   }

   // Rejects every vertex and edge held in the excluded sets.
   private final class ExclusionFilter implements IGraphNodeFilter, Serializable {
      private static final long serialVersionUID = 1L;
      @AnyLogicCustomSerialization
      private transient Set<Vertex> vertices;
      @AnyLogicCustomSerialization
      private transient Set<Edge> edges;
      private TieGraphState owner;

      protected ExclusionFilter(Set<Vertex> vertices, Set<Edge> edges) {
         this.vertices = vertices;
         this.edges = edges;
      }

      @Override
      public final boolean accept(Vertex v) {
         // A vertex passes only when it is absent from the shared exclusion set; an empty set
         // accepts every vertex.
         return !this.vertices.contains(v);
      }

      @Override
      public final boolean accept(Edge e) {
         // Edges follow the same rule against the shared edge set.
         return !this.edges.contains(e);
      }
   }
}
