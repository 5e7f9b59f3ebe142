/*
 * Favorites response for this connection type, handing the node collection to its parent
 * unchanged.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.GetFavoritesResponse;

public class AbGetFavoritesResponse extends GetFavoritesResponse {

  public AbGetFavoritesResponse(NodeCollection favorites) {
    super(favorites);
  }

}
