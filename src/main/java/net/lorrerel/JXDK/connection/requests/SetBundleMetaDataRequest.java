/*
 * Holds an original platform file and a list of related files for a bundle metadata request within
 * the file workflow request family.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.platform.PlatformFile;

public abstract class SetBundleMetaDataRequest
        implements FileWorkflowRequest<SetBundleMetaDataResponse> {
    
    public PlatformFile originalFile() {
        return originalFile;
    }
    
    public SetBundleMetaDataRequest originalFile(PlatformFile originalFile) {
        this.originalFile = originalFile;
        return this;
    }
    
    public List<PlatformFile> files() {
        return files;
    }
    
    /**
     * Keeps the given list itself, not a copy.
     */
    public SetBundleMetaDataRequest files(List<PlatformFile> files) {
        this.files = files;
        return this;
    }
    
    private PlatformFile originalFile;
    private List<PlatformFile> files;
    
}
