package net.lorrerel.GUI;

import net.lorrerel.JXDK.Node;

/**
 * Identifies a DefaultApplication component that displays the child nodes of a parent Node.
 */
public interface TreeNodeComponent extends NodeComponent {
    /**
     * Sets the node whose children this component displays.
     */
    void setRootNode(Node rootNode);

    Node getRootNode();
}
