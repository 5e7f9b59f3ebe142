/*
 * Response that carries the node returned by setDataNode in AbSetSearchRequest, passed unchanged
 * to the SetSearchResponse constructor.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.SetSearchResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetSearchResponse}.
 */
public class AbSetSearchResponse extends SetSearchResponse
{
    public AbSetSearchResponse
        (
            Node search
        )
    {
        super( search );
    }
}
