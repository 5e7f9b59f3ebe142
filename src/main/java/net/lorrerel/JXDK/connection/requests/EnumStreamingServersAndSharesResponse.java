/*
 * Response holding a list of StreamingServerInfo entries. The constructor stores the caller's list
 * itself, and the getter returns that same list, so changes made by either side show to the other.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.Response;

public class EnumStreamingServersAndSharesResponse implements Response {

    public EnumStreamingServersAndSharesResponse(List<StreamingServerInfo> streamingServerAndShareInfos) {
        this.streamingServerAndShareInfos = streamingServerAndShareInfos;
    }

    public List<StreamingServerInfo> getStreamingServerAndShareInfos() {
        return streamingServerAndShareInfos;
    }

    private final List<StreamingServerInfo> streamingServerAndShareInfos;
}
