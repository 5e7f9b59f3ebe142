/*
 * Permission to undo a checkout on a node, granted or refused by the visitor via double dispatch.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Security permission to undo a checkout. 
 */
public class UndoCheckOutPermission extends AbstractNodePermission {

    /** {@inheritDoc} */
	public String getName(final Locale locale) {

        // Localized display name from the shared bundle, keyed by this class's qualified name.
        return JXDKLocalization.getInstance().
            getString(locale, "net.lorrerel.JXDK.security.UndoCheckOutPermission.Name");
	}

    /** {@inheritDoc} */
	public boolean accept(final Node n, final NodePermissionVisitor v) throws CommandFailedException {

        // The visitor's undo-checkout check decides.
        return v.checkUndoCheckOut(n, this);
	}
}
