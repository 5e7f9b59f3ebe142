/*
 * Response that holds the list of LinkNode results from a check-in.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.connection.Response;

public class CheckInMobResponse
        implements Response {
    private List<LinkNode> linkNodes;

    protected CheckInMobResponse(List<LinkNode> linkNodes) {
        // Rejects null. The list is kept uncopied, and linkNodes() returns a read-only view that
        // shows any later change to it.
        if (linkNodes == null) {
            throw new NullPointerException("linkNodes");
        }
        this.linkNodes = linkNodes;
    }

    public List<LinkNode> linkNodes() {
        return Collections.unmodifiableList(this.linkNodes);
    }
}
