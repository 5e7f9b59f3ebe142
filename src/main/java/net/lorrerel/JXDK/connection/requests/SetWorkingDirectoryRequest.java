/*
 * Request carrying one PlatformFile, set through a fluent setter that returns this so calls can
 * chain, and answered by SetWorkingDirectoryResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.platform.PlatformFile;

/**
 * Request that sets the working directory.
 */
public abstract class SetWorkingDirectoryRequest implements Request<SetWorkingDirectoryResponse> {
    /**
     * Stays null until the setter is called.
     */
    private PlatformFile file;

    public PlatformFile file() {
        return file;
    }

    public SetWorkingDirectoryRequest file(PlatformFile file) {
        this.file = file;
        return this;
    }
}
