package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A request to get the favorites, using the given node filter.
 */
public abstract class GetFavoritesRequest implements Request<GetFavoritesResponse> {
    /**
     * Null replaces the ACCEPT_ALL default.
     */
    public GetFavoritesRequest filter(NodeFilter filter) {
        this.filter = filter;

        return this;
    }

    public NodeFilter filter() {
        return filter;
    }

    /**
     * By default every node passes the filter.
     */
    private NodeFilter filter = Filters.ACCEPT_ALL;
}
