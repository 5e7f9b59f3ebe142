package net.lorrerel.JXDK;

import net.lorrerel.JXDK.security.NodeSecurityManager;

public interface Node {

    /**
     * Gets this node's children.
     *
     * @return the node's children
     */
    Children children();

    /**
     * Get the parent of the node.
     *
     * @return the parent of the node
     */
    Node getParent() throws CommandFailedException;

    /**
     * Get the name of the node.
     * The machine-readable name of the node.
     *
     * @return the node name
     * @throws net.lorrerel.JXDK.CommandFailedException if the name cannot be returned
     */
    String getName() throws CommandFailedException;

    /**
     * Get the display name of the node.
     * The human-readable name of the node.
     *
     * @return the display name
     * @throws CommandFailedException if the display name cannot be returned
     */
    String getDisplayName() throws CommandFailedException;

    /**
     * Accept visitor
     *
     * @param visitor visitor object to call
     * @throws net.lorrerel.JXDK.CommandFailedException in case of errors
     * @throws net.lorrerel.JXDK.OperationVetoException in case if operation in visitor was vetoed
     */
    void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException;

    /**
     * Gives the security manager that applies to this node.
     */
    NodeSecurityManager getSecurityManager();

    /**
     * Get properties object for this node.
     *
     * @return properties object for this node
     */
    NodeProperties properties();

    /**
     * Get properties object for this node within given context.
     *
     * @param context properties context
     * @return properties object for this node
     */
    NodeProperties properties(NodePropertiesContext context);

    /**
     * Get dependencies object for this node.
     *
     * @return dependencies object for this node
     */
    NodeDependencies dependencies();
}
