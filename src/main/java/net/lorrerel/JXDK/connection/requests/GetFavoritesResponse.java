/*
 * Wraps the favorites collection as passed; the field is final, and the constructor neither copies
 * the collection nor checks for null.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

public class GetFavoritesResponse implements Response {
    public GetFavoritesResponse(NodeCollection favorites) {
	this.favorites = favorites;
    }

    public NodeCollection favorites() {
	return favorites;
    }

    private final NodeCollection favorites;
}
