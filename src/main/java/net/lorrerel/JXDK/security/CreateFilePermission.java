/*
 * Permission to create a file node. accept delegates to the visitor's checkCreateFile with the
 * node and this object, and getName returns the localized label stored under a fixed resource key.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to create a <code>FileNode</code> asset.
 * 
 */
public class CreateFilePermission extends AbstractNodePermission {

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.CreateFilePermission.Name");
  }

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkCreateFile(n, this);
  }
}
