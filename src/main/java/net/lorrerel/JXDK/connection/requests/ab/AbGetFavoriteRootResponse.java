/*
 * Favorites-root response for this connection type, passing the root node to its parent unchanged.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.GetFavoriteRootResponse;

public class AbGetFavoriteRootResponse extends GetFavoriteRootResponse {

  public AbGetFavoriteRootResponse(Node root) {
    super(root);
  }

}
