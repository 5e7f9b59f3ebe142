package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A request to get the favorites root, using the given node filter.
 */
public abstract class GetFavoriteRootRequest implements Request<GetFavoriteRootResponse> {
    /**
     * Null is stored as given and replaces the ACCEPT_ALL default.
     */
    public GetFavoriteRootRequest filter(NodeFilter filter) {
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
