/*
 * Holds the NodeCollection returned for a referenced-assets request.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

public class ReferencedAssetsResponse implements Response{
	
	private final NodeCollection collection;
	
	protected ReferencedAssetsResponse(NodeCollection collection) {
		// Null is rejected, so collection() always returns a value.
		if(collection == null) throw new NullPointerException("collection");
		this.collection = collection;
	}
	
	public NodeCollection collection() {
		return this.collection;
	}

}
