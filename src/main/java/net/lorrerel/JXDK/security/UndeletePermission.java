/*
 * Permission to undelete a node; whether it is granted is left to the visitor through double
 * dispatch.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Permission to undelete an element.
 */
public class UndeletePermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // Name is localized from the shared bundle for the caller's locale.
        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.UndeletePermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // Delegates to the visitor's undelete check.
        return v.checkUndelete(n, this);
	}
}
