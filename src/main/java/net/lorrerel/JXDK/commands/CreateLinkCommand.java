/*
 * Creates a link node that points to an existing FileNode. The name and target are fixed at
 * creation, and the one-argument create reuses the target's own name. Execution passes this
 * command to a visitor, lets the given node accept it, and returns the visitor's new link.
 * appendParams adds the target to the parameters the superclass reports.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.LocalCreateParam;
import net.lorrerel.JXDK.visitors.CreateLinkVisitor;
import net.lorrerel.common.ToStringHelper;

public class CreateLinkCommand extends LocalCreateParam implements Command {

  /**
   * Never null once init has run, because setTarget rejects null.
   */
  private FileNode targetNode;

  /** use {@link #create(String, FileNode)} or {@link #create(net.lorrerel.JXDK.FileNode)} */
  protected CreateLinkCommand() {
  }

  void init(String name, FileNode theTargetNode) {
    // The superclass name is set first, and then the target is validated.
    super.init(name);
    setTarget(theTargetNode);
  }

  public static CreateLinkCommand create(String name, FileNode targetNode) {
		final CreateLinkCommand cmd = CommandFactory.getInstance().createParam(CreateLinkCommand.class);
		cmd.init(name, targetNode);
		return cmd;
	}

  public static CreateLinkCommand create(FileNode targetNode) throws CommandFailedException {
		// The target's name is read once here, so a later rename of the target does not change
		// this command's name; getName may itself throw CommandFailedException.
		return create(targetNode.getName(), targetNode);
	}

  /**
   * Sets the node the link points to.
   * @param targetNode the target node, never <code>null</code>.
   */
  public void setTarget(FileNode targetNode) {
    if(targetNode == null) {
      throw new NullPointerException("targetNode == null");
    }
    this.targetNode = targetNode;
  }

  public FileNode getTarget() {
    return targetNode;
  }

  // JXDK.Command

  public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    // Command is used as a raw type, so the typed LinkNode is only available from
    // executeCreateLink.
    return executeCreateLink(handler, node);
  }

  public LinkNode executeCreateLink(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		final CreateLinkVisitor visitor = CommandVisitorAccessor.instance().createCreateLinkVisitor(handler, this);
		node.accept(visitor);
		return visitor.getNewLink();
	}

  protected void appendParams(final ToStringHelper s) {
    super.appendParams(s);
    // Appended after the superclass parameters.
    s.append("target", targetNode);
  }
}
