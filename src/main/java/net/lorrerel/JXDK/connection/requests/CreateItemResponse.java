/*
 * Base result for item creation that holds the created DbNode.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.connection.Response;

public class CreateItemResponse implements Response {
	private DbNode node;
	
	protected CreateItemResponse(DbNode node) {
		// A null node is rejected, so node() and the narrowing overrides in subclasses return a
		// non-null node.
		if (node == null) throw new NullPointerException("node");
		this.node = node;
	}

	public DbNode node() { return node; }
}
