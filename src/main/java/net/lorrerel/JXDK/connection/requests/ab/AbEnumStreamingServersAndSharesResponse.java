/*
 * Wraps the streaming server and share list built by AbEnumStreamingServersAndSharesRequest in the
 * generic EnumStreamingServersAndSharesResponse type.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;
import net.lorrerel.JXDK.connection.requests.EnumStreamingServersAndSharesResponse;

public class AbEnumStreamingServersAndSharesResponse extends EnumStreamingServersAndSharesResponse {

    public AbEnumStreamingServersAndSharesResponse(List<StreamingServerInfo> streamingServerAndShareInfos) {
        super(streamingServerAndShareInfos);
    }
}
