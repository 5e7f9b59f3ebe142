package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response to the MessageAttachmentsRequest Request
 */
public class MessageAttachmentsResponse implements Response {


    /**
     * the node collection being used
     */
    private final NodeCollection collection;

    /**
     * constructor
     * @param collection the node collection to use
     */
    protected MessageAttachmentsResponse(NodeCollection collection) {
        // Fails fast here, so collection() never returns null.
        if(collection == null) {
            throw new NullPointerException("collection");
        }
        // The reference is kept as given, so later changes by the caller show through
        // collection().
        this.collection = collection;
    }

    /**
     * get the object collection used
     * @return the object collection used
     */
    public NodeCollection collection() {
        // Never null, because the constructor rejects null.
        return collection;
    }
}
