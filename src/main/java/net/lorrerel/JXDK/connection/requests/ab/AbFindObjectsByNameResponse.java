/*
 * Carries the per-name node collections and the server's were-invisible flag from
 * AbFindObjectsByNameRequest to the shared response constructor.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Map;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;

public class AbFindObjectsByNameResponse extends FindObjectsByNameResponse {

    public AbFindObjectsByNameResponse(final Map<String, NodeCollection> sourceNodeCollections, final boolean wereInvisible) {
        super(sourceNodeCollections, wereInvisible);
    }
}
