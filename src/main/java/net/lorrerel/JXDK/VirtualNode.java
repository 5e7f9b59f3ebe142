package net.lorrerel.JXDK;

import net.lorrerel.common.ToStringHelper;

/**
 * A virtual node is a node that can't be retrieved from the repository.
 *
 */
public abstract class VirtualNode extends DefaultNode {

  /**
   * The parent node.
   */
  protected final Node parent;

  /**
   * Creates a node without a parent.
   */
  protected VirtualNode() {
    // Only a root node has no parent; getParent then returns null.
    parent = null;
  }

  /**
   * Connects this node to the given parent node.
   *
   *
   * @param  parent the parent node.
   */
  protected VirtualNode(Node parent) {
    this.parent = parent;
  }

  /**
   * Accepts a visitor.
   *
   *
   * @param visitor NodeVisitor visitor to accept
   * @exception CommandFailedException when visitation fails
   * @throws OperationVetoException
   */
  public void accept(NodeVisitor visitor)
    throws CommandFailedException, OperationVetoException {
    visitor.visitVirtual(this);
  }

  /**
   * Gets the parent node.
   *
   * @return the parent node or null for the root node.
   */
  public Node getParent() {
    return parent;
  }

  /**
   * Gets the children of this node.
   *
   * @return the children node.
   */
  public abstract Children children();

  /**
   * Returns the name of this node.
   * @return the name label.
   * @throws CommandFailedException when fails
   */
  public abstract String getName() throws CommandFailedException;

  /**
   * Returns the display name of this node.
   *
   * @return the display name label.
   * @throws CommandFailedException when fails
   */
  public abstract String getDisplayName() throws CommandFailedException;

  /**
   * Returns a String representation of the virtual node.
   *
   * @return String
   */
  public String toString() {
    // Prints the parent only; subclasses must not rely on this for their own state.
    return new ToStringHelper(this).append("parent", parent).toString();
  }

}
