/*
 * Wraps the node collection produced by a search; only subclasses or this package can construct
 * it.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.SearchResultNodeCollection;
import net.lorrerel.JXDK.connection.Response;

public class SearchResponse implements Response {
    
    protected SearchResponse(SearchResultNodeCollection collection) {
        // Null is rejected with NullPointerException, so collection() never returns null.
        if (collection == null) {
            throw new NullPointerException("collection");
        }
        this.collection = collection;
    }
    
    public SearchResultNodeCollection collection() {
        return collection;
    }
    
    private final SearchResultNodeCollection collection;
}
