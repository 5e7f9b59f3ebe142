/*
 * Defines a node with no content: it has an empty name, no children and no parent, and a visitor
 * sees it as a plain node.
 */
package net.lorrerel.GUI.model;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;

/**
 * A placeholder node with an empty name, no children and no parent.
 */
public final class DummyNode extends DefaultNode {
    public String getName() {
        return "";
    }

    public Children children() {
        return Children.EMPTY_CHILDREN;
    }

    public Node getParent() {
        return null;
    }

    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        // Dispatches through the generic visitNode callback, so visitors need no case of their own
        // for it.
        visitor.visitNode(this);
    }
}
