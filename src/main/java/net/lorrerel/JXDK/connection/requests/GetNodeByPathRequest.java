package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

/**
 * A request for getting node by specified path.
 *
 */
public abstract class GetNodeByPathRequest implements Request<GetNodeByPathResponse> {

    /**
     * @param parentPath the parentPath to set
     * @return always this instance
     */
    public GetNodeByPathRequest parentPath(String parentPath) {
        // Null is accepted; no check is made on the path format.
        this.parentPath = parentPath;
        return this;
    }

    /**
     * @return the parentPath
     */
    public String parentPath() {
        return parentPath;
    }

    /**
     * @param path the path to set
     * @return always this instance
     */
    public GetNodeByPathRequest path(String path) {
        this.path = path;
        return this;
    }

    /**
     * @return the path
     */
    public String path() {
        return path;
    }

    /**
     * @param prefetchProperties the prefetchProperties to set
     */
    public GetNodeByPathRequest prefetchProperties(Collection<PropertyKey> prefetchProperties) {
        // Stored without copying, so the caller's collection is shared with this request.
        this.prefetchProperties = prefetchProperties;
        return this;
    }

    /**
     * @return the prefetchProperties
     */
    public Collection<PropertyKey> prefetchProperties() {
        // Null if never set.
        return prefetchProperties;
    }

    // #################################
    private String parentPath;

    private String path;

    private Collection<PropertyKey> prefetchProperties;
    // #################################
}
