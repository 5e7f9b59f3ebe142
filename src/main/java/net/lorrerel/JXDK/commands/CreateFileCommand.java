/*
 * Creates a file node with a given name. create obtains the instance from CommandFactory and
 * initializes the name. executeCreateFile hands this command to a visitor from
 * CommandVisitorAccessor, lets the target node accept it, and returns the file the visitor
 * produced.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.CreateFileVisitor;

public class CreateFileCommand extends CreateParam implements Param, Command {

  /** use {@link #create(String)} */
  protected CreateFileCommand() {
  }

  public static CreateFileCommand create(String name) {
		final CreateFileCommand cmd = CommandFactory.getInstance().createParam(
				CreateFileCommand.class);
		cmd.init(name);
		return cmd;
	}

  /**
   * Command is used here as a raw type, so this returns Object; callers who want the typed
   * FileNode call executeCreateFile.
   */
  public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return executeCreateFile(handler, node);
  }

  public FileNode executeCreateFile(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		final CreateFileVisitor visitor = CommandVisitorAccessor.instance()
				.createCreateFileVisitor(handler, this);
		node.accept(visitor);
		// The visitor holds the new file only after accept has returned.
		return visitor.getNewFile();
	}
}
