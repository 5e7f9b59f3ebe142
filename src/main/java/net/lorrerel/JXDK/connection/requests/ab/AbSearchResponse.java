/*
 * Search response holding the AbSearchResultNodeCollection built by AbSearchRequest.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.AbSearchResultNodeCollection;
import net.lorrerel.JXDK.connection.requests.SearchResponse;

public class AbSearchResponse extends SearchResponse
{
	public AbSearchResponse(final AbSearchResultNodeCollection collection)
	{
		super(collection);
	}
}
