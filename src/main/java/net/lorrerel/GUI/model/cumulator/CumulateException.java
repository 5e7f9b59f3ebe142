package net.lorrerel.GUI.model.cumulator;

/**
 * This exception is thrown if cumulate is impossible.
 */
public class CumulateException extends Exception {

    /**
     * Creates a new <code>CumulateException</code>.
     */
    public CumulateException() {
        // Checked exception, so callers of cumulate must handle a failed merge.
        super();
    }

    /**
     * Creates a new <code>CumulateException</code> with an additional
     * message. 
     * 
     * @param msg The message of this exception.
     */
    public CumulateException(final String msg) {
        super(msg);
    }
}
