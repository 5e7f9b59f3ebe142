/*
 * A permission that carries the destination node of a move; accept routes it to the visitor's
 * checkMove, which reads the destination through getTarget.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * A capability permission that checks if a move operation to the given target is
 * allowed for the node being checked.
 * 
 */
public class MovePermission extends AbstractNodePermission {
    private Node target;

    public MovePermission(final Node target) {
        // A null target is rejected here, so getTarget never hands null to a visitor.
        if (target == null)
            throw new NullPointerException("target");
        this.target = target;
    }

    public String getName(Locale locale) {
        JXDKLocalization l = JXDKLocalization.getInstance();
        return l.getString(locale, "net.lorrerel.JXDK.security.MovePermission.Name");
    }

    public Node getTarget() {
        return target;
    }

    public boolean accept(Node n, NodePermissionVisitor v)
            throws CommandFailedException {
        // Passing this lets the visitor reach the target while deciding.
        return v.checkMove(n, this);
    }

    @Override
    public String toString() {
        // Output reads "MovePermission [target=...]", using the target's own toString.
        StringBuffer s = new StringBuffer();

        s.append("MovePermission [");
        s.append("target=");
        s.append(target);
        s.append("]");

        return s.toString();
    }
}
