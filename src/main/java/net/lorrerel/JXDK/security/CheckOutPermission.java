/*
 * Permission to check out a resource. accept delegates the decision for the node to the visitor's
 * checkCheckOut, and getName returns the localized name stored under a fixed resource key.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to check-out a resource.
 * 
 */
public class CheckOutPermission extends AbstractNodePermission {

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.CheckOutPermission.Name");
  }

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkCheckOut(n, this);
  }
}
