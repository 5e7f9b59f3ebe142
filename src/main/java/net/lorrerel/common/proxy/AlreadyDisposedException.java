/*
 * Unchecked exception for a call reaching an already disposed component; the message appends that
 * component.
 */
package net.lorrerel.common.proxy;

public class AlreadyDisposedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlreadyDisposedException(Object disposedComponent) {
        super("A component was called that has been disposed already before. " + disposedComponent);
    }

}
