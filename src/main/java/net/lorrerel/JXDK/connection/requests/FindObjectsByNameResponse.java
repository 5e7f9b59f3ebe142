/*
 * Maps an id to the nodes found for it, plus an invisible flag; the map is kept as passed rather
 * than copied, so later changes by its owner show through.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Map;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.Response;

/**
 * Response to {@link FindObjectsByNameRequest} request. <br/>
 *
 */
public class FindObjectsByNameResponse implements Response {
    private final Map<String, NodeCollection> nodeCollections;

    private final boolean invisible;

    /**
     * Delegates with invisible set to false.
     */
    public FindObjectsByNameResponse(final Map<String, NodeCollection> nodeCollections) {
        this(nodeCollections, false);
    }

    public FindObjectsByNameResponse(final Map<String, NodeCollection> nodeCollections,
            boolean invisible) {
        if (nodeCollections == null) {

            throw new IllegalArgumentException("nodeCollections");
        }
        this.nodeCollections = nodeCollections;
        this.invisible = invisible;
    }

    /**
     * Returns null when the map has no entry for id.
     */
    public NodeCollection nodes(final String id) {
        return nodeCollections.get(id);
    }

    public boolean invisible() {
        return invisible;
    }
}
