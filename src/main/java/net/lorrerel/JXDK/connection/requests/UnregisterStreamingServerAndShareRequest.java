/*
 * Request holding a streaming server name and a share path, both strings set through fluent
 * setters that return this.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class UnregisterStreamingServerAndShareRequest
        implements Request<UnregisterStreamingServerAndShareResponse> {
    private String streamingServer;
    private String sharePath;

    public UnregisterStreamingServerAndShareRequest streamingServer(String streamingServer) {
        this.streamingServer = streamingServer;
        return this;
    }

    /**
     * The setter's name differs from its getter: share(String) writes the field that sharePath()
     * reads.
     */
    public UnregisterStreamingServerAndShareRequest share(String share) {
        sharePath = share;
        return this;
    }

    public String streamingServer() {
        return streamingServer;
    }

    public String sharePath() {
        return sharePath;
    }

}
