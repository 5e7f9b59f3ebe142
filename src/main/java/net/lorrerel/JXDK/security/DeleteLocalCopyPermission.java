package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * A capability permission that checks if a delete local copy
 * operation is allowed for the node being checked.
 * 
 */
public class DeleteLocalCopyPermission extends AbstractNodePermission {
    public String getName(Locale locale) {
        JXDKLocalization l = JXDKLocalization.getInstance();
        // The name comes from a localization key. Renaming the key without updating the resources
        // breaks this lookup.
        return l.getString(locale,
            "net.lorrerel.JXDK.security.DeleteLocalCopyPermission.Name");
    }

    public boolean accept(Node n, NodePermissionVisitor v)
            throws CommandFailedException {
        // Routes to the visitor's delete-local-copy rule, so the decision lives in the visitor,
        // not in this permission.
        return v.checkDeleteLocalCopy(n, this);
    }
}
