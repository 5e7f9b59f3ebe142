/*
 * Wraps the favorites root node; the field is final and set once, with no null check.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public class GetFavoriteRootResponse implements Response {
    public GetFavoriteRootResponse(Node root) {
	this.root = root;
    }

    public Node root() {
	return root;
    }

    private final Node root;
}
