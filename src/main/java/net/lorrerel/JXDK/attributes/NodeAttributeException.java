/*
 * A command failure that also carries the node and attribute involved.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public class NodeAttributeException extends CommandFailedException {
    /**
     * Kept for handlers that call getNode and getAttribute; either may be null if the thrower
     * passed null.
     */
    private Node node;
    private NodeAttribute attribute;

    public NodeAttributeException(String message, Node node, NodeAttribute attribute) {
        super(message);
        this.node = node;
        this.attribute = attribute;
    }

    public NodeAttributeException(String message, Throwable cause, Node node, NodeAttribute attribute) {
        super(message, cause);
        this.node = node;
        this.attribute = attribute;
    }

    public Node getNode() {
        return node;
    }

    public NodeAttribute getAttribute() {
        return attribute;
    }
}
