package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * A capability permission that checks if a delete
 * operation is allowed for the node being checked.
 * 
 */
public class DeletePermission extends AbstractNodePermission {
    public String getName(Locale locale) {
        JXDKLocalization l = JXDKLocalization.getInstance();
        return l.getString(locale, "net.lorrerel.JXDK.security.DeletePermission.Name");
    }

    public boolean accept(Node n, NodePermissionVisitor v)
            throws CommandFailedException {
        // Routes to the visitor's delete rule, so the decision lives in the visitor, not in this
        // permission.
        return v.checkDelete(n, this);
    }
}
