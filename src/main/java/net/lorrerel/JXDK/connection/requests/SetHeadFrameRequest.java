/*
 * Holds the file for a head-frame request, set either directly or from a local path string.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public abstract class SetHeadFrameRequest implements Request<SetHeadFrameResponse> {
   
    
    public PlatformFile headframeFile() {
        return headframeFile;
    }
    
    public SetHeadFrameRequest headframeFile(PlatformFile headframeFile) {
        this.headframeFile = headframeFile;
        return this;
    }
    
    /**
     * Converts the path through PlatformManager.fileFromLocalPath; calling either overload
     * replaces the previously set file.
     */
    public SetHeadFrameRequest headframeFile(String headframePath) {
        this.headframeFile = PlatformManager.fileFromLocalPath(headframePath);
        return this;
    }
    
    private PlatformFile headframeFile;
    
}
