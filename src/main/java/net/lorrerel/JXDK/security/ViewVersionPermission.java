/*
 * Permission to view a particular version of a node, decided by the visitor via double dispatch.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Permission to view a specific version of an element.
 */
public class ViewVersionPermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // Display name is looked up per locale in the shared localization bundle.
        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.ViewVersionPermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // Delegates to the visitor's version-view check.
        return v.checkViewVersion(n, this);
	}
}
