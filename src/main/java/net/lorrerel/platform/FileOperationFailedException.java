package net.lorrerel.platform;

import java.io.IOException;

/**
 * Thrown when a file operation fails and there is no more specific
 * exception type for the failure.
 */
public class FileOperationFailedException extends IOException {
    public FileOperationFailedException(String message) {
        super(message);
    }

    /**
     * The cause is attached via initCause, which may be called only once, so it cannot be set
     * again later.
     */
    public FileOperationFailedException(String message, Throwable thrown) {
        super(message);
        initCause(thrown);
    }
}
