/*
 * Permission to copy a node into a given target node. accept passes both the node and this
 * permission to the visitor's checkCopy, where the target is available through getTarget. The name
 * is localized by resource key, and toString shows the target.
 */
package net.lorrerel.JXDK.security;

import java.util.Locale;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;

/**
 * Indicates permission to copy a particular resource to a target folder.
 * 
 */
public class CopyPermission extends AbstractNodePermission {

  private final Node target;

  /**
   * The target is required; null fails here rather than later inside the visitor.
   */
  public CopyPermission(Node target) {
    if (target == null) {
      throw new NullPointerException("target");
    }
    this.target = target;
  }

  public String getName(Locale locale) {
    return JXDKLocalization.getInstance().getString(locale,
        "net.lorrerel.JXDK.security.CopyPermission.Name");
  }

  public Node getTarget() {
    return target;
  }

  public boolean accept(Node n, NodePermissionVisitor v) throws CommandFailedException {
    return v.checkCopy(n, this);
  }

  @Override
  public String toString() {
    // Output looks like CopyPermission [target=...], with the target shown through its own string
    // form.
    StringBuffer s = new StringBuffer();
    s.append("CopyPermission [");
    s.append("target=");
    s.append(target);
    s.append("]");
    return s.toString();
  }
}
