/*
 * Caches graph paths by their ordered pair of end vertices. Each added path is stored along with
 * its reverse, so a lookup in either direction can hit. `getPath` rebuilds a key from two vertices
 * and reads the map. Keys compare by vertex equality, so adding another path with the same
 * endpoints replaces the stored one.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.graph.GraphPath;
import com.xj.anylogic.engine.graph.Vertex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

final class PathCache implements Serializable
{
  private static final long serialVersionUID = 1L;
  private Map<PathKey, GraphPath> pathsByEndpoints;

  protected PathCache()
  {
    this.pathsByEndpoints = new HashMap<PathKey, GraphPath>();
  }

  public final void addPath(GraphPath path)
  {
    PathKey key = new PathKey(path.getSourceVertex(), path.getTargetVertex());
    this.pathsByEndpoints.put(key, path);
    // The reversed path goes under the swapped endpoints, so `getPath(target, source)` finds it
    // without reversing on lookup; it overwrites any path already cached for that direction.
    GraphPath reversedPath = path.getReversedPath();
    key = new PathKey(reversedPath.getSourceVertex(), reversedPath.getTargetVertex());
    this.pathsByEndpoints.put(key, reversedPath);
  }

  public final GraphPath getPath(Vertex source, Vertex target)
  {
    PathKey key = new PathKey(source, target);
    // Returns null when no path was added for this ordered pair.
    return this.pathsByEndpoints.get(key);
  }

  /**
   * The hash and equality use source then target, so (a, b) and (b, a) are separate keys. A null
   * vertex is allowed and hashes as 0.
   */
  private final class PathKey
    implements Serializable
  {
    private static final long serialVersionUID = 1L;
    private Vertex source;
    private Vertex target;
    private PathCache owner;

    protected PathKey(Vertex source, Vertex target)
    {
      this.source = source;
      this.target = target;
    }

    @Override
    public final int hashCode()
    {
      int prime = 31;
      int result = 1;
      result = 31 * result + (this.source == null ? 0 : this.source.hashCode());
      result = 31 * result + (this.target == null ? 0 : this.target.hashCode());
      return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Exact class match, so only another `PathKey` can be equal.
      if (getClass() != obj.getClass()) {
        return false;
      }
      PathKey other = (PathKey)obj;
      if (this.source == null) {
        if (other.source != null)
          return false;
      } else if (!this.source.equals(other.source))
        return false;
      if (this.target == null) {
        if (other.target != null)
          return false;
      } else if (!this.target.equals(other.target))
        return false;
      return true;
    }
  }
}
