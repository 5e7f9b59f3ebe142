/*
 * Carries two strings, a streaming server and a share path, set by chained setters and read by
 * getters of the same names. Both are null until set, and nothing here checks their form.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class RegisterStreamingServerAndShareRequest implements Request<RegisterStreamingServerAndShareResponse>{
	
	private String streamingServer;
	private String sharePath;
	
	public RegisterStreamingServerAndShareRequest streamingServer(String streamingServer) {
		this.streamingServer = streamingServer;
		return this;
	}
	
	public RegisterStreamingServerAndShareRequest sharePath(String sharePath) {
		this.sharePath = sharePath;
		return this;
	}
	
	public String streamingServer() {
		return this.streamingServer;
	}
	
	public String sharePath() {
		return this.sharePath;
	}

}
