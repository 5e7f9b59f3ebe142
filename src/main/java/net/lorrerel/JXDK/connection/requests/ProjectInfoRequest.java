/*
 * Request for project information that carries only the target ServerNode, set by a chained setter
 * and null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class ProjectInfoRequest implements Request<ProjectInfoResponse>{
	
	private ServerNode serverNode;
	
	public ServerNode getServerNode() {
		return this.serverNode;
	}

	public ProjectInfoRequest setServerNode(ServerNode node) {
		this.serverNode = node;
		return this;
	}
	
}
