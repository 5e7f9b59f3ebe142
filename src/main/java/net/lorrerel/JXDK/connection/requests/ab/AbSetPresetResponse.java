/*
 * Response that carries the node returned by setDataNode in AbSetPresetRequest, passed unchanged
 * to the SetPresetResponse constructor.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.SetPresetResponse;

/**
 * An Avid Bridge implementation of {@link net.lorrerel.JXDK.connection.requests.SetPresetResponse}.
 */
public class AbSetPresetResponse extends SetPresetResponse
{
    public AbSetPresetResponse
        (
            Node preset
        )
    {
        super( preset );
    }
}
