/*
 * Produces the root of the favorites tree: a container node bound to the cached project, whose
 * child structure is served by an AbFavoriteStructureCache.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FavoriteContainerNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.appdata.AbFavoriteStructureCache;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetFavoriteRootRequest;
import net.lorrerel.JXDK.connection.requests.GetFavoriteRootResponse;

public class AbGetFavoriteRootRequest extends GetFavoriteRootRequest {

  private final AbRequestFactory requests;

  public AbGetFavoriteRootRequest(AbRequestFactory requests) {
    this.requests = requests;
  }

  @Override
  public GetFavoriteRootResponse execute() throws CommandFailedException {
    return new AbGetFavoriteRootResponse(
        new AbFavoriteContainerNode(requests.cached(ProjectNode.class)));
  }

  private static class AbFavoriteContainerNode extends FavoriteContainerNode {

    public AbFavoriteContainerNode(ProjectNode project) {
      super(project);
      // The cache is attached only after super returns, so it receives a node whose base part is
      // already built; each root gets its own cache.
      setStructureCache(new AbFavoriteStructureCache(this));
    }
  }
}
