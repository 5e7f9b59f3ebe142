package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * the response to the MessagesRequest Request
 */
public class MessagesResponse implements Response {


    /**
     * the node collection being used
     */
    private final NodeCollection collection;

    /**
     * constructor
     * @param collection the node collection to use
     */
    protected MessagesResponse(NodeCollection collection) {
        // Fails fast here, so collection() never returns null.
        if(collection == null) {
            throw new NullPointerException("collection");
        }
        // The reference is kept as given and is not copied.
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
