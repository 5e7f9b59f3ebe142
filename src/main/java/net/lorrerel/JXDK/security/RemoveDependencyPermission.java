/*
 * Permission to remove a node's dependency, decided by the visitor through double dispatch.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Permits element dependencies to be removed.
 */
public class RemoveDependencyPermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // The visitor's dependency-removal check gives the result.
        return v.checkRemoveDependency(n, this);
	}

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // Display name comes from the shared localization bundle for the given locale.
        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.RemoveDependencyPermission.Name");
	}
}
