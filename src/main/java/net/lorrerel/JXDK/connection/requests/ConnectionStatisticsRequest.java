/*
 * Carries the ServerNode to query and a ResponseHandler for a request answered by
 * ConnectionStatisticsResponse. It uses get and set names, and the setters return this for
 * chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class ConnectionStatisticsRequest implements Request<ConnectionStatisticsResponse> {
	private ServerNode serverNode;
	/**
	 * There is no default handler; it stays null until setResponseHandler is called.
	 */
	private ResponseHandler responseHandler;

	public ServerNode getServerNode() {
		return serverNode;
	}

	public ConnectionStatisticsRequest setServerNode(ServerNode serverNode) {
		this.serverNode = serverNode;
		return this;
	}

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public ConnectionStatisticsRequest setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		return this;
	}
}
