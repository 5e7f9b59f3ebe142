/*
 * Permission to create abstract assets. accept hands the node and this object to the visitor's
 * checkCreateAbstractAsset for the decision, and getName reads the localized name from a fixed
 * resource key.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to create abstract assets.
 * 
 */
public class CreateAbstractAssetPermission extends AbstractNodePermission {

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.CreateAbstractAssetPermission.Name");
  }

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkCreateAbstractAsset(n, this);
  }
}
