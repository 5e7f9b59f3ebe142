package net.lorrerel.platform;

/**
 * Thrown when a file could not be deleted; it names the file.
 */
public class CouldNotDeleteFileException extends FileOperationFailedException {
    private final String path;

    public CouldNotDeleteFileException(String message, String path, Throwable cause) {
        super(message, cause);
        this.path = path;
    }

    /** The absolute path of the file that could not be deleted. */
    public String getPath() {
        return path;
    }

    public String getMessage() {
        // The path is appended to every message, e.g. "Delete failed: /tmp/a"; a null path shows
        // as "null".
        return super.getMessage() + ": " + path;
    }
}
