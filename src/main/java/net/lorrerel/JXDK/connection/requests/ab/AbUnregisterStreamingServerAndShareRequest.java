/*
 * Unregisters a streaming server and its share on the server. It sends the share path and server
 * name as one command against the factory's handle. The response it returns carries no data.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.UnregisterStreamingServerAndShareRequest;

public class AbUnregisterStreamingServerAndShareRequest extends UnregisterStreamingServerAndShareRequest {
	private AbRequestFactory requests;
	
	public AbUnregisterStreamingServerAndShareRequest(AbRequestFactory requests) {
		this.requests = requests;
	}
	
	@Override
	public AbUnregisterStreamingServerAndShareResponse execute() throws CommandFailedException {
		ParamList inParams = new ParamList();
		inParams.add("SharePath", sharePath());
		inParams.add("ServerName", streamingServer());
		
		// Any output parameters are ignored. Failure can only surface as a CommandFailedException
		// thrown by runCommand.
		requests.connection().runCommand(requests.handle(), "NxNServer_WgUnRegisterStreamingServer", inParams);
		return new AbUnregisterStreamingServerAndShareResponse();	
	}
}
