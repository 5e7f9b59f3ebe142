package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Security permission allowing elements to be rolled back to a previous version.
 */
public class RollbackPermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // The bundle key is tied to the fully qualified class name, so a package move requires
        // updating the bundle.
        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.RollbackPermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // The visitor receives this instance so that the check can tell which permission asked.
        return v.checkRollback(n, this);
	}
}
