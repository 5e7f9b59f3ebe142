/*
 * Creates a project on a server when a ServerNode is visited. createProjectNoEvents builds a
 * parameter list from the CreateProjectCommand, runs the server's "CreateProject" command through
 * the shared node accessor and wraps the result in a ProjectNode. createProject then adds that
 * node to the server's children and stores it for getNewProject. Pre- and post-operation events
 * bracket the work, and the post event fires even when creation throws. The stored result is
 * cleared at the start of every visit, so after a failed visit getNewProject returns null.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.CreateProjectCommand;
import net.lorrerel.JXDK.connection.ParamList;

public class CreateProjectVisitor extends CreateItemVisitor
{

  /**
   * Creates a new CreateProjectVisitor
   *
   * @param param the CreateProjectCommand parameter containing information about
   *              the project to be created
   */
  protected CreateProjectVisitor(ResponseHandler res, CreateProjectCommand param)
  {
    super(res);
    // A null command is rejected here, so getParam never returns null and later calls need no
    // check.
    if (param == null)
      throw new IllegalArgumentException("param == null");
    this.param = param;
    resetResults();
  }

  /**
   * Creates the project on the given server.
   * @param node the ServerNode on which the project is to be created
   */
  public void visitServer(ServerNode node)
          throws CommandFailedException, OperationVetoException
  {
    resetResults();
    createProject(node);
  }

  protected void resetResults()
  {
    setNewProject(null);
  }

  private void createProject(ServerNode server)
          throws CommandFailedException, OperationVetoException
  {
    ResponseHandler responseHandler = getResponseHandler();
    // Fire pre-operation event
    responseHandler.fireOperationEvent(server, "CreateProject", true, null, 3);
    try {
      // The project is added to the server's children and recorded only after the server command
      // and node creation both return normally; an exception skips both steps.
      ProjectNode project = createProjectNoEvents(server);
      server.children().add(project);
      setNewProject(project);
    } finally {
      // Fire post-operation event
      responseHandler.fireOperationEvent(server, "CreateProject", false, null, 0);
    }
  }

  /**
   * This method creates the project, but does not fire add/failed events
   */
  private ProjectNode createProjectNoEvents(ServerNode server)
          throws CommandFailedException
  {
    ParamList inParams = new ParamList();
    String name = getParam().getName();
    String comment = getParam().getComment();

    // Set Params on Request
    // - Comment (i.e. ProjectDescription) (optional)
    inParams.add("ProjectDescription", comment);
    // - ProjectFilePath (i.e. ProjectName) (req'd)
    String fileStoragePath = getParam().getFileStoragePath();
    // Without a storage path the bare name is sent as ProjectName; with one, calculatePath builds
    // a full path to a .pro file.
    inParams.add("ProjectName", calculatePath(server, fileStoragePath, name));
    // - ProjectStoragePath (i.e. DatabaseFolderPath) (optional)
    String databasePath = getParam().getProjectPath();
    // DatabaseFolderPath is left out of the request entirely when the command has no project path.
    if (databasePath != null)
    {
      inParams.add("DatabaseFolderPath", databasePath);
    }

    NodeAccessor accessor = getNodeAccessor();
    accessor.runCommand(server, "CreateProject", inParams);

    // The local Project description takes the server's address and display name together with the
    // requested name and comment, and is marked as the ALIENBRAIN server type.
    Project serverInfo = new Project(server.getAddress(), server.getDisplayName(), name, comment);
    serverInfo.setServerType(Project.ServerType.ALIENBRAIN);
    ProjectNode project = accessor.createProject(server, serverInfo);
    
    return project;
  }

  private String calculatePath(ServerNode server, String path, String name) throws CommandFailedException
  {
    final String uncPathSeparator = "\\";

    // The path is validated with the accessor only when one is given; a null path skips validation
    // and returns the name unchanged.
    if (path == null)
    {
        return name;
    }
    NodeAccessor accessor = getNodeAccessor();
    accessor.validateFileTransferPath(server, path);

    // Builds <path>\<name>\<name>.pro
    StringBuffer sb = new StringBuffer(path.length() + name.length() + 4);
    sb.append(path);
    // A separator is appended only if the path lacks one, so "D:\Data" and "D:\Data\" with name
    // "Demo" both give "D:\Data\Demo\Demo.pro".
    if (!path.endsWith(uncPathSeparator))
    {
        sb.append(uncPathSeparator);
    }
    sb.append(name);
    sb.append(uncPathSeparator);
    sb.append(name);
    sb.append(".pro");
    return sb.toString();
  }

  protected CreateProjectCommand getParam()
  {
    return param;
  }

  public ProjectNode getNewProject()
  {
    return newProject;
  }

  private void setNewProject(ProjectNode newProject)
  {
    this.newProject = newProject;
  }
  private CreateProjectCommand param;
  private ProjectNode newProject;
}
