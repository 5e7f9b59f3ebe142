package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response for the associations of a mob node
 */
public class MobAssociationsResponse implements Response {

    /**
     * the node collection in use
     */
    private final NodeCollection collection;

    /**
     * constructor
     * @param collection the node collection in use
     */
    public MobAssociationsResponse(NodeCollection collection) {
        // Rejects null, so collection() always returns a non-null value.
        if(collection == null) {
            throw new NullPointerException("collection");
        }
        // The reference is kept as given, without a defensive copy.
        this.collection = collection;
    }

    /**
     * get the nodes associated with a mob node
     * @return the nodes associated with a mob node
     */
    public NodeCollection collection() {
        // Never null, because of the constructor check.
        return collection;
    }
}
