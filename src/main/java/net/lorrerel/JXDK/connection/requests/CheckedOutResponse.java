/*
 * Wraps the NodeCollection returned for a CheckedOutRequest.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * @see CheckedOutRequest
 */
public class CheckedOutResponse implements Response {
	private final NodeCollection collection;
	
	protected CheckedOutResponse(NodeCollection collection) {
		// Null is rejected when the object is built, so collection() never returns null.
		if (collection == null) throw new NullPointerException("collection");
		this.collection = collection;
	}

	public NodeCollection collection() { return collection; }
}
