/*
 * Permission for adding a synced project. accept passes the node and this object to the visitor's
 * checkAddSyncedProject for the decision, while getName resolves a localized label from a fixed
 * resource key.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to add a synced project to a resource.
 * 
 */
public class AddSyncedProjectPermission extends AbstractNodePermission {

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.AddSyncedProjectPermission.Name");
  }

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkAddSyncedProject(n, this);
  }
}
