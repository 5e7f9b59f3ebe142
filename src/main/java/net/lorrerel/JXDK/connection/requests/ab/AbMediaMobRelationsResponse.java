/*
 * Response for the media mob relations request that passes the collection unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.MediaMobRelationsResponse;

public class AbMediaMobRelationsResponse extends MediaMobRelationsResponse {
    public AbMediaMobRelationsResponse(final net.lorrerel.JXDK.collections.NodeCollection mobs) {
        super(mobs);
    }
}
