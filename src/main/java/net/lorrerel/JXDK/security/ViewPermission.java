/*
 * Permission to view a node's contents; the visitor decides through double dispatch.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Permission to show the contents of an element.
 */
public class ViewPermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // Resolves a locale-specific display name from the shared localization bundle.
        return JXDKLocalization.getInstance().getString(locale, "net.lorrerel.JXDK.security.ViewPermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // Result comes from the visitor's view check.
        return v.checkView(n, this);
	}
}
