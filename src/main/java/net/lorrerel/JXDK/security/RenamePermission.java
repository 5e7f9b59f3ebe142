package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Security permission to check the possibility of an element being renamed.
 */
public class RenamePermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // The localized name is resolved for the given locale on every call, and the key must
        // match the bundle entry.
        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.RenamePermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // The visitor's checkRename decides, and this class only routes the node to that method.
        return v.checkRename(n, this);
	}
}
