/*
 * Request for presets; the filter defaults to Filters.ACCEPT_ALL, and the chaining setter stores
 * any value, null included.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public abstract class GetPresetsRequest implements Request<GetPresetsResponse> {
    public GetPresetsRequest filter(NodeFilter filter) {
	this.filter = filter;

	return this;
    }

    public NodeFilter filter() {
	return filter;
    }

    private NodeFilter filter = Filters.ACCEPT_ALL;
}
