/*
 * Wraps the node collection found by AbGetUserPropertiesRequest in the generic user properties
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesResponse;

public class AbGetUserPropertiesResponse extends GetUserPropertiesResponse {
    public AbGetUserPropertiesResponse(NodeCollection nodes) {
        super(nodes);
    }
}
