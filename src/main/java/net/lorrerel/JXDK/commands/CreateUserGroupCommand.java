/*
 * Creates a user group with a given name. create obtains the instance from CommandFactory and sets
 * the name. executeCreateUserGroup passes this command to a visitor and lets the node accept it.
 * The visitor's result is returned between a start event and an end event, and the end event is
 * fired in finally.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.params.BasicCreateParam;
import net.lorrerel.JXDK.visitors.CreateUserGroupVisitor;

/**
 * Creates a user group.
 *
 * @see CreateUserGroupVisitor
 */
public class CreateUserGroupCommand extends BasicCreateParam implements Command<UserGroupNode> {

  protected CreateUserGroupCommand() {
  }

  /**
   * Creates a command for making a new user group.
   * @param name The name of the group.
   * @return The new command.
   */
  public static CreateUserGroupCommand create(String name) {
    // init comes from BasicCreateParam and stores the group name.
    final CreateUserGroupCommand cmd = CommandFactory.getInstance().createParam(CreateUserGroupCommand.class);
    cmd.init(name);
    return cmd;
  }

  public UserGroupNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return executeCreateUserGroup(handler, node);
  }

  public UserGroupNode executeCreateUserGroup(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    // The visitor is built outside the try block, so a failure here fires no events at all.
    final CreateUserGroupVisitor visitor =
        CommandVisitorAccessor.instance().createCreateUserGroupVisitor(handler, this);
    try {
      handler.fireOperationEvent(node, getOperationId(), true, null, 1);
      node.accept(visitor);
      return visitor.getResults();
    } finally {
      // Runs whether accept succeeds or throws, pairing every start event with an end event.
      handler.fireOperationEvent(node, getOperationId(), false, null, 0);
    }
  }

  protected String getOperationId() {
    // The runtime class name, so a subclass reports its own id.
    return this.getClass().getName();
  }
}
