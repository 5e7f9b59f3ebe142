package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.Request;

/**
 * abstract request to request lock state
 */
public abstract class LockStateRequest implements Request<LockStateResponse> {
	
	
	/**
	 * the node to request a lock for
	 */
	private ServerNode serverNode;

	/**
	 * get the node to request a lock for
	 * @return the server node representing the node
	 */
	public ServerNode getServerNode() {
		// May be null until setServerNode is called; nothing here sets a default.
		return serverNode;
	}

	/**
	 * set the node to request the lock state for
	 * @param serverNode the node to set
	 * @return this request object
	 */
	public LockStateRequest setServerNode(ServerNode serverNode) {
		// No null check, so a null node is stored as given and shows up only when the request is
		// used.
		this.serverNode = serverNode;
		return this;
	}
	
	
	
}
