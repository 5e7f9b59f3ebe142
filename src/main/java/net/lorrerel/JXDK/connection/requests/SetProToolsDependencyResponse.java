/*
 * Wraps the resulting target node, fixed at construction; it is typed Node, while the request's
 * target is a DbNode.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public class SetProToolsDependencyResponse implements Response {
    
    public SetProToolsDependencyResponse(Node targetNode) {
        this.targetNode = targetNode;
    }
    
    public Node targetNode() {
        return targetNode;
    }
    
    private final Node targetNode;
}
