package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * The node collection may be null, as stated for nodes().
 */
public class GetUserPropertiesResponse implements Response
{
	/**
	 * Provides the collection of nodes retrieved matching the request
	 */
	private NodeCollection nodes;
	
	/**
	 * Stores the collection as given, without a copy.
	 */
	public GetUserPropertiesResponse(NodeCollection nodes)
	{
		this.nodes = nodes;
	}
	
	/**
	 * may be null
	 */
	public NodeCollection nodes()
	{
		return nodes;
	}
}
