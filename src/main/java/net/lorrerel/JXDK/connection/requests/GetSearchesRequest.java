package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Returns a request which retrieves a collection of searches matching the given {@link NodeFilter}.
 */
public abstract class GetSearchesRequest implements Request<GetSearchesResponse>
{
	
	/**
	 * Defaults to accepting every search when no filter is set.
	 */
	private NodeFilter filter = Filters.ACCEPT_ALL;
	
	/**
	 * Sets the filter property
	 * 
	 * @return a reference to this builder
	 */
	public GetSearchesRequest filter(NodeFilter filter)
	{
		this.filter = filter;
		return this;
	}
	
	/**
	 * Returns the value of the filter property
	 */
	public NodeFilter filter()
	{
		return filter;
	}
	
}
