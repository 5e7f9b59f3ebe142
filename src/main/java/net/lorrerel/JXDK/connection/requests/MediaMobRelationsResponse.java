package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response with the mobs related to the requested media node
 */
public class MediaMobRelationsResponse implements Response {

    /**
     * all mobs related to the media node
     */
    private NodeCollection mobs;


    /**
     * constructor
     * @param mobs the mobs related to the media node
     */
    public MediaMobRelationsResponse(NodeCollection mobs) {
        // No null check here, unlike the other collection responses, so mobs() may return null.
        this.mobs = mobs;
    }


    /**
     * get the mobs related to the media node
     * @return the mobs related to the media node
     */
    public NodeCollection mobs() {
        // Returns the stored collection itself, not a copy.
        return mobs;
    }

}
