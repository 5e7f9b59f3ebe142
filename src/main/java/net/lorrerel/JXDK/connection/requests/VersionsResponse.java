/*
 * File-workflow response wrapping one NodeCollection, which must be non-null.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.NodeCollection;

public class VersionsResponse implements FileWorkflowResponse {
    private final NodeCollection collection;

    protected VersionsResponse(NodeCollection collection) {
        // Checked here so that collection() never returns null; the exception message names the
        // parameter.
        if (collection == null) {
            throw new NullPointerException("collection");
        }
        this.collection = collection;
    }

    public NodeCollection collection() {
        return collection;
    }
}
