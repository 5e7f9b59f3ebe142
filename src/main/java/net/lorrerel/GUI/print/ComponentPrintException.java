package net.lorrerel.GUI.print;

/**
 * Checked exception for failures while printing a component; the no-argument constructor is
 * private, so a message or cause is always given.
 */
public class ComponentPrintException extends Exception {

    private ComponentPrintException() {
        super();
    }

    /**
     * construct exception with a message.
     */
    public ComponentPrintException(String message) {
        super(message);
    }

    /**
     * construct exception with a message and root throwable.
     */
    public ComponentPrintException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * construct exception with a context-specific throwable.
     */
    public ComponentPrintException(Throwable cause) {
        super(cause);
    }
}
