/*
 * Base for nodes that holds a replaceable security manager and checks permissions against it. It
 * builds slash-separated paths from the parent chain, and supplies empty properties and
 * dependencies plus generic visitor dispatch for subclasses to override.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.security.DefaultNodeSecurityManager;
import net.lorrerel.JXDK.security.NodePermission;
import net.lorrerel.JXDK.security.NodeSecurityException;
import net.lorrerel.JXDK.security.NodeSecurityManager;

public abstract class DefaultNode implements Node {
  private NodeSecurityManager securityManager;

  protected DefaultNode() {
    // Assigns the default manager through the null-rejecting setter, so getSecurityManager never
    // returns null.
    setSecurityManager(createSecurityManager());
  }

  private NodeSecurityManager createSecurityManager() {
    return DefaultNodeSecurityManager.getInstance();
  }

  public NodeSecurityManager getSecurityManager() {
    return securityManager;
  }

  public void setSecurityManager(final NodeSecurityManager securityManager) {
    if (securityManager == null)
      throw new NullPointerException("securityManager");
    this.securityManager = securityManager;
  }

  public void checkPermission(final NodePermission permission) throws CommandFailedException {
    if (permission == null)
      throw new NullPointerException("permission");

    // A false result from the manager is turned into a NodeSecurityException.
    if (!getSecurityManager().check(this, permission))
      throw new NodeSecurityException(this, permission);
  }

  public String getPath() throws CommandFailedException {
    // The cast requires every parent to be a DefaultNode or null.
    DefaultNode parentNode = (DefaultNode) getParent();
    StringBuilder path = new StringBuilder();
    if (parentNode != null) {
      path.append(parentNode.getPath());
      // Adds a slash only when needed. Example: parent path "/" gives "/a", parent path "/r" gives
      // "/r/a", and a node with no parent gives just "a".
      if (path.length() == 0 || path.charAt(path.length() - 1) != '/')
        path.append("/");
    }
    return path.append(getName()).toString();
  }

  public String getDisplayName() throws CommandFailedException {
    return getName();
  }

  public boolean isParentOf(final Node node) throws CommandFailedException {
    // Passes the other node first and this node second.
    return JXDKUtilities.isParentOf(node, this);
  }

  public void accept(final NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
    visitor.visitNode(this);
  }

  public NodeProperties properties() {
    return NodeProperties.EMPTY_PROPERTIES;
  }

  public NodeProperties properties(final NodePropertiesContext context) {
    return NodeProperties.EMPTY_PROPERTIES;
  }

  public NodeDependencies dependencies() {
    return NodeDependencies.EMPTY_DEPENDENCIES;
  }
}
