/*
 * Produces one ProjectNode for each project a server reports and runs a command over them. Each
 * foreach call queries the server again with the EnumAllProjects command. It stamps each returned
 * project with the server's display name, address and server type, then turns each project into a
 * ProjectNode through the shared node accessor. The resulting set goes to Algorithms.foreach.
 */
package net.lorrerel.JXDK.collections;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectList;
import net.lorrerel.common.ToStringHelper;

/**
 * Resolves all projects of an AlienBrain server.
 */
public class ProjectGenerator extends AbstractNodeGenerator {

  private final ServerNode server;

  /**
   * Rejects a null server at once, since every later step reads it.
   */
  public ProjectGenerator(ServerNode server) {
    if (server == null) {
      throw new NullPointerException("server == null");
    }
    this.server = server;
  }

  @Override
  public GeneratorResult foreach(ResponseHandler handler, Command command) throws CommandFailedException, OperationVetoException {
    return Algorithms.foreach(getProjectCollection().iterator(), handler, command);
  }

  public ServerNode getServerNode() {
    return server;
  }

  private Collection getProjectCollection() throws CommandFailedException {
    ProjectList list = getProjectList();
    // A HashSet drops nodes that are equal to one already added and visits the rest in no fixed
    // order.
    Set nodeSet = new HashSet(list.length());
    for (int i = 0; i < list.length(); i++) {
      ProjectNode node = createProject(list.get(i));
      nodeSet.add(node);
    }
    return nodeSet;
  }

  private ProjectList getProjectList()
          throws CommandFailedException {
    ServerNode serverNode = getServerNode();
    // The command is sent with an empty parameter list, and the projects are read from the
    // ProjectList entry of the response.
    ParamList outParams = getNodeAccessor().runCommand(serverNode, "EnumAllProjects", new ParamList());
    ProjectList list = (ProjectList) outParams.getRequired("ProjectList");
    String serverName = serverNode.getDisplayName();
    InetAddress serverAddress = serverNode.getAddress();
    // Updates the entries in place before getProjectCollection builds nodes from them.
    for (int i = 0; i < list.length(); i++) {
      list.get(i).setServerName(serverName);
      list.get(i).setServerAddress(serverAddress);
      list.get(i).setServerType(Project.ServerType.ALIENBRAIN);
    }
    return list;
  }

  private ProjectNode createProject(Project project) {
    return getNodeAccessor().createProject(getServerNode(), project);
  }

  private NodeAccessor getNodeAccessor() {
    return CollectionsNodeAccessor.instance();
  }

  public String toString() {
    return new ToStringHelper(this)
            .append("server", server)
            .toString();
  }
}
