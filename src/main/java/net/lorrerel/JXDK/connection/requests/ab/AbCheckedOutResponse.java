/*
 * Wraps the search result collection built by AbCheckedOutRequest in the generic checked-out
 * response type and adds no state of its own.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.CheckedOutResponse;

public class AbCheckedOutResponse extends CheckedOutResponse
{
    public AbCheckedOutResponse(NodeCollection searchResultNodeCollection)
    {
        super(searchResultNodeCollection);
    }

}
