/*
 * Resolves a project GUID into a Project by asking the server that is visited for the project's
 * name and its host server's name. create builds the command through the factory and init stores
 * the GUID. executeResolveProjectGUID passes to the inherited execute, and the visitor from
 * internalCommand overrides only visitServer. visitServer fires an operation event, calls
 * resolveGUID and stores the Project as the command result.
 */
package net.lorrerel.JXDK.commands;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.ParamList;

public class ResolveProjectGUIDCommand extends AbstractCommand<Project> {
  private ProjectGUID projectGUID;

  protected ResolveProjectGUIDCommand() {
  }

  /**
   * The constructor is protected, so the factory path is how callers get an instance, and init
   * must run before execution so a GUID is present.
   */
  public static ResolveProjectGUIDCommand create(ProjectGUID guid) {
    CommandFactory factory = CommandFactory.getInstance();
    ResolveProjectGUIDCommand cmd = factory.createParam(ResolveProjectGUIDCommand.class);
    cmd.init(guid);
    return cmd;
  }

  void init(ProjectGUID guid) {
    setProjectGUID(guid);
  }

  /**
   * A null GUID is rejected here rather than later, where resolveGUID would fail on
   * guid.toString().
   */
  public void setProjectGUID(ProjectGUID guid) {
    if (guid == null) {
      throw new NullPointerException("projectGUID");
    }
    this.projectGUID = guid;
  }

  public ProjectGUID getProjectGUID() {
    return projectGUID;
  }

  public Project executeResolveProjectGUID(ResponseHandler handler,
                                           Node node)
          throws CommandFailedException, OperationVetoException {
    return this.execute(handler, node);
  }

  @Override
  protected AbstractVisitorCommand<Project> internalCommand() {
    return new AbstractVisitorCommand<Project>() {
      @Override
      public void visitServer(ServerNode node)
              throws CommandFailedException, OperationVetoException {
        getHandler().fireOperationEvent(node, "ResolveProjectGUID", true, null, 1);

        // The outer command's GUID is read at visit time, so a setProjectGUID call made before
        // execution takes effect.
        Project project = resolveGUID(node, ResolveProjectGUIDCommand.this.getProjectGUID());
        setResult(project);
      }
    };
  }

  private Project resolveGUID(ServerNode server, ProjectGUID guid)
          throws CommandFailedException {
    ParamList inParams = new ParamList();
    inParams.set("ProjectGUID", guid.toString());
    // The GUID is sent as its string form, and the reply is expected to carry "ProjectName" and
    // "ServerName".
    ParamList outParams = this.accessor().runCommand(server, "ResolveProjectGUID", inParams);
    String project = outParams.getString("ProjectName");
    String serverName = outParams.getString("ServerName");
    try {
      // The returned server name is resolved to an address by host lookup. The Project keeps both
      // the address and the name.
      InetAddress address = InetAddress.getByName(serverName);
      Project p = new Project(address, serverName, project);
      // The server type is copied from the node that answered the request, not read from the
      // reply.
      p.setServerType(server.getServerType());
      return p;
    } catch (UnknownHostException e) {
      // A failed host lookup is wrapped so callers only need to handle CommandFailedException.
      throw new CommandFailedException(e);
    }
  }
}
