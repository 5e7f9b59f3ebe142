package net.lorrerel.JXDK.cache;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.ProjectGenerator;

/**
 * Children are the server's projects, and the list is refreshed on every check.
 */
public class ServerStructureCache extends SimpleStructureCache {
  public ServerStructureCache(final ServerNode serverNode) {
    super(serverNode);
  }

  protected NodeGenerator createGenerator(
      final List<PropertyKey> prefetchKeys) {
    return new ProjectGenerator((ServerNode) super.getParent());
  }

  /**
   * Always updates the node list with the latest information from the
   * server.
   *
   * @param prefetchKeys the keys to prefetch.
   * @return always <code>true</code>.
   * @throws CommandFailedException if unable to update the list.
   */
  public boolean updateIfNeeded(List<PropertyKey> prefetchKeys)
      throws CommandFailedException {
    update(prefetchKeys);
    return true;
  }

  @Override
  protected List<PropertyKey> getMostCommonKeys() {
    return Collections.emptyList();
  }

  /**
   * Returns null; there is no direct collection for a server.
   */
  public NodeCollection direct() throws CommandFailedException {
    return null;
  }
}
