package net.lorrerel.GUI.persist;

/**
 * Stored settings could not be read back in the expected form.
 */
public class IncompatibleFormatException extends Exception {

    public IncompatibleFormatException(Throwable cause) {
        super(cause);
    }
}
