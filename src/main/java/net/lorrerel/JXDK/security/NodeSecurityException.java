package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates that a security violation has occurred while trying to access the
 * specified node.
 * 
 */
public class NodeSecurityException extends CommandFailedException {
    private String path;

    private NodePermission permission;

    /**
     * Creates a security exception with a default reason message.
     * 
     * The security exception message is written to indicate:
     * 
     * <ul>
     * <li>that a security exception was lodged
     * <li>the type of permission that was in question
     * <li>the item with which the operation was to be performed on
     * </ul>
     * 
     * @param n
     *            the node that threw the exception.
     * @param p
     *            the permission an operation was attempted on.
     * @throws NullPointerException
     *             if the permission is null.
     */
    public NodeSecurityException(Node n, NodePermission p) {
        super(JXDKLocalization.getInstance(),
            "net.lorrerel.JXDK.security.NodeSecurityException.Message", (Object[]) null);

        // Java requires super to run first, so a null permission is caught only after the base
        // exception is built.
        if (p == null)
            throw new NullPointerException("p");
        // The path is captured as text now, so the message shows the node as it was when thrown. A
        // null node throws NullPointerException here.
        this.path = n.toString();
        this.permission = p;
    }

    @Override
    public Object[] getMessageParams(Locale locale) {
        // Order matters: permission name first, then path, to match the placeholders in the
        // localized message.
        return new Object[] { permission.getName(locale), path };
    }
}
