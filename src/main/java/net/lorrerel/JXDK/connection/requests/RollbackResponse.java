package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileDownloadParam;
import net.lorrerel.JXDK.connection.Handle;

/**
 * Data container for the response of a {@link RollbackRequest}.
 */
public abstract class RollbackResponse extends FileDownloadParam
        implements FileWorkflowResponse {

    /**
     * Retrieves the {@link Handle handle} to the Version that resulted from
     * the rollback operation.
     * @see #version(net.lorrerel.JXDK.connection.Handle)
     */
    public Handle version() {
        return version;
    }

    /**
     * Returns this so the handle can be set in a chain; the same setter pattern is used elsewhere
     * for responses.
     */
    public RollbackResponse version(Handle version) {
        this.version = version;
        return this;
    }

    /**
     * Null until version(Handle) is called.
     */
    private Handle version;
}
