/*
 * Lists the favorite data nodes of the cached project. They are taken from its "Favorites"
 * application-data area and limited to the favorite MIME type plus any caller-supplied filter.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.appdata.AbAppDataUtil;
import net.lorrerel.JXDK.appdata.AppDataConstants;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.GetFavoritesRequest;
import net.lorrerel.JXDK.connection.requests.GetFavoritesResponse;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

public class AbGetFavoritesRequest extends GetFavoritesRequest {

  /**
   * This filter is configured once in the static block below and shared by all instances, so it
   * must not be changed per request.
   */
  private static final MimeTypeNodeFilter FAVORITE_MIME_TYPE_FILTER = new MimeTypeNodeFilter();

  static {
    FAVORITE_MIME_TYPE_FILTER.accept(InterplayMimeType.FAVORITE);
  }

  private AbRequestFactory requests;

  public AbGetFavoritesRequest(AbRequestFactory requests) {
    this.requests = requests;
  }

  @Override
  public GetFavoritesResponse execute() throws CommandFailedException {
    // Filters.and narrows the result, so a node must pass both the MIME check and filter().
    NodeCollection searches = AbAppDataUtil.getDataNodes(
        requests.cached(ProjectNode.class),
        "Favorites",
        Filters.and(FAVORITE_MIME_TYPE_FILTER, filter()),
        AppDataConstants.PREFETCH_KEYS);

    return new AbGetFavoritesResponse(searches);
  }
}
