/*
 * Registers a streaming server and its share path on the server after confirming that no existing
 * entry already uses the same streaming server. The enumeration and the registration command are
 * separate calls on the same request factory.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerAlreadyExistsException;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RegisterStreamingServerAndShareRequest;

public class AbRegisterStreamingServerAndShareRequest extends RegisterStreamingServerAndShareRequest {
    private AbRequestFactory requests;
    public AbRegisterStreamingServerAndShareRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    public AbRegisterStreamingServerAndShareResponse execute() throws CommandFailedException {
        List<StreamingServerInfo> existingStreamingServersAndShares = requests.enumStreamingServersAndShares().execute().getStreamingServerAndShareInfos();
        for(StreamingServerInfo info : existingStreamingServersAndShares) {
            // Only the streaming server is compared, so a known server is rejected even when a
            // different share path is requested.
            if (info.getStreamingServer().equals(streamingServer())) {
                throw new StreamingServerAlreadyExistsException();
            }
        }

        ParamList inParams = new ParamList();
        inParams.add("SharePath", sharePath());
        inParams.add("ServerName", streamingServer());
        // Runs only after the duplicate check; the command takes its inputs from the share path
        // and server name parameters.
        requests.connection().runCommand(requests.handle(), "NxNServer_WgRegisterStreamingServer", inParams);
        return new AbRegisterStreamingServerAndShareResponse();
    }

}
