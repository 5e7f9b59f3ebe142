/*
 * Wraps the node found for a path; the protected constructor limits creation to subclasses and
 * this package.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public class GetNodeByPathResponse implements Response {

    protected GetNodeByPathResponse(Node node) {
        this.node = node;
    }

    /** Result. */
    public Node node() {
        return node;
    }

    private final Node node;
}
