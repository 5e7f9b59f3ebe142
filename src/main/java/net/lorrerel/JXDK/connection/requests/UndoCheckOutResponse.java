package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.platform.PlatformFile;

public abstract class UndoCheckOutResponse implements FileWorkflowResponse {
    /**
     * Both fields stay null until set; setters return this for chaining.
     */
    private Handle parent;
    private PlatformFile localPath;

    /**
     * Returns the local path.
     *
     * @return The local path.
     */
    public PlatformFile localPath() {
        return localPath;
    }

    public UndoCheckOutResponse localPath(PlatformFile localPath) {
        this.localPath = localPath;
        return this;
    }

    /**
     * Returns a handle to the node's parent.
     *
     * @return A handle to the node's parent.
     */
    public Handle parent() {
        return parent;
    }

    public UndoCheckOutResponse parent(Handle parent) {
        this.parent = parent;
        return this;
    }
}
