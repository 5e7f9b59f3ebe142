package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.connection.Request;

/**
 * the object representing the request of mobs related to a media node
 */
public abstract class MediaMobRelationsRequest implements Request<MediaMobRelationsResponse> {

    /**
     * the media node to request for
     */
    private MediaNode mediaNode;


    /**
     * get the node
     * @return the currently set node
     */
    public MediaNode getMediaNode() {
        // Null until setMediaNode has been called, since the field has no default.
        return mediaNode;
    }

    /**
     * set the node
     * @param mediaNode the node to set
     * @return this request to accommodate chaining
     */
    public MediaMobRelationsRequest setMediaNode(MediaNode mediaNode) {
        // Stored without a null check and returned for chaining, so calls can be strung together.
        this.mediaNode = mediaNode;
        return this;
    }
}
