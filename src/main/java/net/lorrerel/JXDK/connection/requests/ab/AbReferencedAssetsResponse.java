/*
 * Response for referenced-assets requests that hands the prepared node collection unchanged to the
 * shared base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.ReferencedAssetsResponse;

public class AbReferencedAssetsResponse extends ReferencedAssetsResponse {
    protected AbReferencedAssetsResponse(NodeCollection collection) {
        super(collection);
    }

}
