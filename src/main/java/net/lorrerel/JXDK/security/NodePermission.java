package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * A object that represents a permission from perspective of a given node. Use
 * the {@link NodeSecurityManager} class to validate permission to access a
 * {@link Node} instance.
 * 
 */
public interface NodePermission {
    /**
     * Gets a brief description of this permission.
     * 
     * @return the description string.
     * @see #getName(Locale)
     */
    String getName();

    /**
     * Gets a brief description of this permission using a given locale.
     * 
     * @param locale
     *            the locale to create the namestring.
     * @return the name of the permission destined for output to the user.
     * @see #getName()
     */
    String getName(Locale locale);

    /**
     * Processes a permission visitor.
     * 
     * @param n
     *            the node.
     * @param v
     *            the visitor.
     * @return <code>true</code> if the current system capabilities and
     *         permissions allow this method to be executed on the specified
     *         node.
     * @throws CommandFailedException
     *             on security failure.
     */
    boolean accept(Node n, NodePermissionVisitor v)
            throws CommandFailedException;
}
