/*
 * Response for the mob associations request that passes the collection unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.MobAssociationsResponse;

public class AbMobAssociationsResponse extends MobAssociationsResponse {
    public AbMobAssociationsResponse(final net.lorrerel.JXDK.collections.NodeCollection collection) {
        super(collection);
    }
}
