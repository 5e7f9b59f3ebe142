/*
 * Response that hands the resolved target node from AbSetProToolsDependencyRequest to the
 * SetProToolsDependencyResponse base unchanged.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.requests.SetProToolsDependencyResponse;

public class AbSetProToolsDependencyResponse extends
        SetProToolsDependencyResponse
{
    public AbSetProToolsDependencyResponse(Node targetNode)
    {
        super( targetNode );
    }
}
