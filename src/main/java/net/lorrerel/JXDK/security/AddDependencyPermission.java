/*
 * Permission for adding a dependency. accept hands this object to the visitor's
 * checkAddDependency, which decides for the given node, and getName looks up a localized name by a
 * fixed resource key.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to add a dependency to a resource.
 * 
 */
public class AddDependencyPermission extends AbstractNodePermission {

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkAddDependency(n, this);
  }

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.AddDependencyPermission.Name");
  }
}
