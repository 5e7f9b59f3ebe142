/*
 * Carries the saved search nodes found by AbGetSearchesRequest to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.GetSearchesResponse;

public class AbGetSearchesResponse extends GetSearchesResponse
{
    public AbGetSearchesResponse(NodeCollection searches)
    {
        super(searches);
    }
}
