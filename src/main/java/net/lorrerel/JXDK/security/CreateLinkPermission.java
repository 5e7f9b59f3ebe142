/*
 * Permission to create a link to a particular file node. accept passes the node and this
 * permission to the visitor's checkCreateLink, and the linked file is available through getTarget.
 * getName resolves a localized name, and toString reports the target.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to create a link to a particular resource.
 * 
 */
public class CreateLinkPermission extends AbstractNodePermission {

  private final FileNode targetNode;

  /**
   * The parameter type limits targets to file nodes, and null is rejected at once.
   */
  public CreateLinkPermission(FileNode targetNode) {
    if (targetNode == null) {
      throw new NullPointerException("targetNode");
    }
    this.targetNode = targetNode;
  }

  public FileNode getTarget() {
    return targetNode;
  }

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.CreateLinkPermission.Name");
  }

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkCreateLink(n, this);
  }

  @Override
  public String toString() {
    // Output looks like CreateLinkPermission [target=...], with the file node shown through its
    // own string form.
    StringBuffer s = new StringBuffer();
    s.append("CreateLinkPermission [");
    s.append("target=");
    s.append(targetNode);
    s.append("]");
    return s.toString();
  }
}
