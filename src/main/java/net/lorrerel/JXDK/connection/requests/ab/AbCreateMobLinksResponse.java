/*
 * Carries the LinkNodes from AbCreateMobLinksRequest. The list is empty when only MOB IDs, not
 * nodes, were given.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksResponse;

public class AbCreateMobLinksResponse extends CreateMobLinksResponse
{
    public AbCreateMobLinksResponse(List<LinkNode> linkNodes)
    {
        super(linkNodes);
    }
}
