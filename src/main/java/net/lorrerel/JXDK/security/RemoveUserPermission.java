/*
 * Permission to remove a user, decided by the visitor through double dispatch rather than by this
 * class.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Permission to remove a user.
 */
public class RemoveUserPermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // Localized display name looked up by its class-qualified key.
        return JXDKLocalization.getInstance().
            getString( locale, "net.lorrerel.JXDK.security.RemoveUserPermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // Result comes from the visitor's user-removal check.
        return v.checkRemoveUser(n, this);
	}
}
