/*
 * Answers a versions request by wrapping the factory in a lazily shaped version node collection.
 * No server command is sent here.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.AbVersionNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.VersionsRequest;
import net.lorrerel.JXDK.connection.requests.VersionsResponse;

public class AbVersionsRequest extends VersionsRequest {
	private AbRequestFactory node;
	public AbVersionsRequest(AbRequestFactory node) {
		this.node = node;
	}

	@Override
	public VersionsResponse execute() throws CommandFailedException {
		// The collection gets the factory, so any server access happens when the collection is
		// used, not at this call.
		return new AbVersionsResponse(new AbVersionNodeCollection(node)); 
	}
}
