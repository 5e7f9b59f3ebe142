/*
 * Creates a project with a given name. A project path and a file storage path are optional; both
 * are null by default and the setters accept null. executeCreateProject fires a start event, lets
 * the node accept a visitor built from this command, and returns the new project. The end event is
 * fired in a finally block, so it also follows a failure.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.BasicCreateParam;
import net.lorrerel.JXDK.visitors.CreateProjectVisitor;
import net.lorrerel.common.ToStringHelper;

public class CreateProjectCommand extends BasicCreateParam implements Command {

  /**
   * No check is made here, so null is passed on to the visitor as is.
   */
  private String projectPath;
  private String fileStoragePath;

	/** use {@link #create(String)} */
	protected CreateProjectCommand() {
	}

	public static CreateProjectCommand create(String name) {
		final CreateProjectCommand cmd = CommandFactory.getInstance().createParam(CreateProjectCommand.class);
		cmd.init(name);
		return cmd;
	}

  public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    return executeCreateProject(handler, node);
  }

  public ProjectNode executeCreateProject(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
		// The visitor is built before the try block, so a failure while creating it fires neither
		// event.
		final CreateProjectVisitor visitor = CommandVisitorAccessor.instance().createCreateProjectVisitor(handler, this);
    try {
      handler.fireOperationEvent(node, getOperationId(), true, null, 3);
  		node.accept(visitor);
      return visitor.getNewProject();
    } finally {
      // Runs on success and on exception alike, so every start event fired above is paired with an
      // end event.
      handler.fireOperationEvent(node, getOperationId(), false, null, 0);
    }
	}

  protected String getOperationId() {
    // The id is the runtime class name, so a subclass reports its own name in events.
    return this.getClass().getName();
  }

  public String getProjectPath() {
    return projectPath;
  }

  public void setProjectPath(String projectPath) {
    this.projectPath = projectPath;
  }

  public String getFileStoragePath() {
    return fileStoragePath;
  }

  public void setFileStoragePath(String fileStoragePath) {
    this.fileStoragePath = fileStoragePath;
  }

  protected void appendParams(final ToStringHelper s) {
    super.appendParams(s);
    s.append("projectPath", projectPath);
    s.append("fileStoragePath", fileStoragePath);
  }
}
