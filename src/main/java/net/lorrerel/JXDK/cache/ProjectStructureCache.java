/*
 * Extends the versionable folder structure cache for a project node with two messenger children
 * and a node-cache reset that keeps the project reachable.
 */
package net.lorrerel.JXDK.cache;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class ProjectStructureCache extends VersionableFolderStructureCache {
  public ProjectStructureCache(final ProjectNode project) {
    super(project);
  }

  protected List<Node> createVirtualNodes() throws CommandFailedException {
    final List<Node> virtualNodes = super.createVirtualNodes();
    // CMS projects get no messenger nodes. Otherwise one is created with true and one with false,
    // and both are appended after the inherited virtual nodes.
    if(!getParentProject().isCMSProject()) {
      final NodeAccessor accessor = CacheNodeAccessor.instance;
      final ProjectNode projectNode = (ProjectNode) getParent();
      virtualNodes.add(accessor.createMessengerNode(projectNode,true));
      virtualNodes.add(accessor.createMessengerNode(projectNode,false));
    }
    return virtualNodes;
  }

  protected void flushNodeCache() {
    final ProjectNode project = getParentProject();
    final ProjectConnection connection = project.getConnection();
    if(connection != null) {
      final NodeCache cache = connection.getNodeCache();
      // After clearing, the project is added back, and so is the current user when one is cached,
      // so lookups by their handles still succeed. With no connection, nothing is flushed.
      cache.clear();
      cache.add(project.getHandle(), project);
      final NodeAccessor accessor = CacheNodeAccessor.instance;
      final UserNode user = accessor.getCachedCurrentUser(project);
      if(user != null) cache.add(user.getHandle(), user);
    }
  }

  private ProjectNode getParentProject() {
    return (ProjectNode) getParentDbNode();
  }
}
