/*
 * Retrieves a ProjectInfo, which holds a project's database and data locations, through a server.
 * The visitor from internalCommand acts on a server node: it issues a project info request for the
 * project stored by setProjectNode, passes the visited server along, and stores the returned info
 * as the command result.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;

public class ProjectInfoCommand extends AbstractCommand<ProjectInfo> {

	private ProjectNode projectNode = null;

	public static ProjectInfoCommand create() {		
		CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam(ProjectInfoCommand.class);		
	}
	
	public void setProjectNode(ProjectNode projectNode) {		
		this.projectNode = projectNode;
	}
	
	public ProjectNode getProjectNode() {
		return projectNode;
	}

	public ProjectInfo executeProjectInfo(ResponseHandler respHandler, Node node) throws CommandFailedException, OperationVetoException {
		return super.execute( respHandler, node );
	}

  protected AbstractVisitorCommand<ProjectInfo> internalCommand() {
        return new AbstractVisitorCommand<ProjectInfo>() {

      public void visitServer(ServerNode node) throws CommandFailedException, OperationVetoException {        

				// The project comes from the command's field, not from the visited node, so
				// setProjectNode has to be called before executing.
				ProjectNode projectNode = ProjectInfoCommand.this.getProjectNode();
				ProjectInfo info = getNodeAccessor().requests(projectNode).projectInfo()
					.setServerNode( node ).execute().getInfo();              
				setResult( info );
      }        
    };
  }
}
