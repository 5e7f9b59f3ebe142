package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.connection.Response;

/**
 * the mob media response
 */
public class MobMediaResponse implements Response {

    /**
     * all media nodes assigned to a mob node
     */
    private final List<? extends MediaNode> media;

    /**
     * constructor
     * @param media list of the media node
     */
    public MobMediaResponse(List<? extends MediaNode> media) {
        // No null check, so media() can return null.
        this.media = media;
    }


    /**
     * get all media related to a mob
     * @return all media related to a mob
     */
    public List<? extends MediaNode> media() {
        // Returns the stored list, which is not copied.
        return media;
    }
}
