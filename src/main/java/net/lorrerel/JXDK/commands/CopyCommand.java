/*
 * Holds the parameters for copying a node into a folder: the target parent, an optional new name
 * and a comment. create sets the parent through init. execute delegates to executeCopy, which
 * builds a copy request through a NodeAccessor, runs it and returns the copied node. A failure
 * caused by a veto is re-thrown as the veto itself.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

public class CopyCommand implements Command<Node>, Param {

  /**
   * Required target folder; it is set by create through init and can never be replaced by null.
   */
  private FolderNode parent;
  /**
   * Null by default and passed unchanged to the request's newName.
   */
  private String name;
  private String comment;

  /**
   * Defaults are no new name and an empty comment.
   */
  protected CopyCommand() {
    setName(null);
    setComment("");
  }

  public static CopyCommand create(FolderNode newParent) {
    final CopyCommand cmd = CommandFactory.getInstance().createParam(
            CopyCommand.class);
    cmd.init(newParent);
    return cmd;
  }

  void init(FolderNode theParent) {
    setParent(theParent);
  }

  public void setParent(FolderNode parent) {
    if (parent == null) {
      throw new NullPointerException("parent == null");
    }
    this.parent = parent;
  }

  public FolderNode getParent() {
    return parent;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setComment(String comment) {
    if (comment == null) {
      throw new NullPointerException("comment == null");
    }
    this.comment = comment;
  }

  public String getComment() {
    return comment;
  }

  /**
   * Shallow copy: the clone shares the same parent FolderNode.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      // impossible
      throw new AssertionError(ex);
    }
  }

  public String toString() {
    return new ToStringHelper(this)
        .append("parent", parent)
        .append("comment", comment)
        .append("name", name).toString();
  }

  // JXDK.Command

  public Node execute(ResponseHandler handler, Node node) throws
      CommandFailedException, OperationVetoException {
    return executeCopy(handler, node);
  }

  public Node executeCopy(ResponseHandler handler, Node node) throws
      CommandFailedException, OperationVetoException {
    try {
       // The node must be a DbNode, or the cast throws ClassCastException. The request chain sets
       // handler, target, name and comment before execute, and then reads the copied node.
       final Node newNode = new NodeAccessor() {
      }
				.requests((DbNode) node).copy()
				.responseHandler(handler)
				.target(getParent())
				.newName(getName())
				.newComment(getComment())
				.execute()
				.copiedNode();
       return newNode;
    } catch (CommandFailedException e) {
      // Unwraps a veto so callers can catch OperationVetoException directly; other failures are
      // re-thrown unchanged.
      if (e.getCause() instanceof OperationVetoException) {
        throw (OperationVetoException) e.getCause();
      } else {
        throw e;
      }
    }
  }

}
