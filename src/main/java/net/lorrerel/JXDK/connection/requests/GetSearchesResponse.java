/*
 * Wraps the NodeCollection of searches a request matched, storing and returning the same instance
 * without copying it.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

public class GetSearchesResponse implements Response
{
	private final NodeCollection searches;
	
	public GetSearchesResponse(NodeCollection searches)
	{
		this.searches = searches;
	}
	
	/**
	 * Returns the collection of searches.
	 */
	public NodeCollection searches()
	{
		return searches;
	}
}
