/*
 * Asks the server for its registered streaming servers and returns one StreamingServerInfo per
 * entry, pairing each share path with the server name at the same position. The reply's Servers
 * list is required; share and server state and the id are read from it but not used in the result.
 * The list is returned inside an AbEnumStreamingServersAndSharesResponse.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.EnumStreamingServersAndSharesRequest;

public class AbEnumStreamingServersAndSharesRequest extends EnumStreamingServersAndSharesRequest {

    private static final String SERVERS_LIST_PARAM = "Servers";
    private static final String SERVER_NAME_PARAM = "ServerName";
    private static final String SHARE_PATH_PARAM = "SharePath";
    private static final String SERVER_STATE_PARAM = "ServerState";
    private static final String SHARE_STATE_PARAM = "ShareState";
    private static final String ID_PARAM = "Id";

    private AbRequestFactory requests;

    public AbEnumStreamingServersAndSharesRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public AbEnumStreamingServersAndSharesResponse execute() throws CommandFailedException {

        List<StreamingServerInfo> resultList = new ArrayList<>();

        ParamList outParams = requests.connection().runCommand(requests.handle(), "NxNServer_WgGetRegisteredStreamingServers", new ParamList());

        ParamList servers = (ParamList) outParams.getRequired(SERVERS_LIST_PARAM);

        // The share paths and server names are two parallel lists matched by index.
        List<Object> sharePaths = servers.getAll(SHARE_PATH_PARAM);
        List<Object> streamingServers = servers.getAll(SERVER_NAME_PARAM);
        servers.getAll(SHARE_STATE_PARAM);
        servers.getAll(SERVER_STATE_PARAM);
        servers.getAll(ID_PARAM);

        // The loop runs over the share paths, so the server name list must be at least as long;
        // each value must be a String or the cast fails.
        for (int i = 0; i < sharePaths.size(); i++) {
            String sharePath = (String) sharePaths.get(i);
            String streamingServer = (String) streamingServers.get(i);
            resultList.add(StreamingServerInfo.valueOf(sharePath, streamingServer));
        }

        return new AbEnumStreamingServersAndSharesResponse(resultList);
    }
}
