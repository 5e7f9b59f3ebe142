/*
 * Renames a streaming server and its share in one NxNServer_WgUpdateStreamingServer command. It
 * sends the old and new share path and server name taken from the request's accessors, and it
 * returns an empty base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RenameStreamingServerAndShareRequest;
import net.lorrerel.JXDK.connection.requests.RenameStreamingServerAndShareResponse;

public class AbRenameStreamingServerAndShareRequest extends RenameStreamingServerAndShareRequest{

	public AbRenameStreamingServerAndShareRequest(AbRequestFactory requests) {
		this.requests = requests;
	}

	private AbRequestFactory requests;
	@Override
	public RenameStreamingServerAndShareResponse execute()
	throws CommandFailedException {
		ParamList inParams = new ParamList();
		// The parameter names pair each original value with its new one, so both the share and the
		// server change in the same call.
		inParams.add("OriginalSharePath", oldSharePath());
		inParams.add("OriginalServerName", oldStreamingServer());
		inParams.add("NewSharePath", newSharePath());
		inParams.add("NewServerName", newStreamingServer());
		// Both new states are sent as 1 on every call; the request has no way to set other values.
		inParams.add("NewShareState", 1);
		inParams.add("NewServerState", 1);
		
	    requests.connection().runCommand(requests.handle(), "NxNServer_WgUpdateStreamingServer", inParams);
	    return new RenameStreamingServerAndShareResponse();
	}

}
