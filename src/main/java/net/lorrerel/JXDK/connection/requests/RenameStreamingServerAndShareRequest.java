/*
 * Holds four strings describing a rename: the old and new streaming server and the old and new
 * share path. Each fluent setter overwrites one field and returns this, so callers can chain all
 * four in any order; the matching no-argument methods read them back.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class RenameStreamingServerAndShareRequest
        implements Request<RenameStreamingServerAndShareResponse> {
   
    public RenameStreamingServerAndShareRequest oldStreamingServer
            (String streamingServer) {
        oldStreamingServer = streamingServer;
        return this;
    }
    
    public RenameStreamingServerAndShareRequest oldSharePath(String sharePath) {
        oldSharePath = sharePath;
        return this;
    }
    
    public RenameStreamingServerAndShareRequest newStreamingServer
            (String streamingServer) {
        newStreamingServer = streamingServer;
        return this;
    }
    
    public RenameStreamingServerAndShareRequest newSharePath
            (String sharePath) {
        newSharePath = sharePath;
        return this;
    }
    
    public String oldStreamingServer()          { return oldStreamingServer;    }
    public String oldSharePath()                { return oldSharePath;          }
    public String newStreamingServer()          { return newStreamingServer;    }
    public String newSharePath()                { return newSharePath;          }
    
    /**
     * All four start null; nothing here checks that old and new values are set or that they
     * differ.
     */
    private String oldStreamingServer;
    private String oldSharePath;
    private String newStreamingServer;
    private String newSharePath;
}
