/*
 * Wraps the NodeCollection returned for a ChildrenRequest.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * @see ChildrenRequest
 */
public class ChildrenResponse implements Response {
	private final NodeCollection collection;
	
	protected ChildrenResponse(NodeCollection collection) {
		// Null is rejected here, so callers of collection() need no null check.
		if (collection == null) throw new NullPointerException("collection");
		this.collection = collection;
	}
	
	public NodeCollection collection() { return collection; }
}
