/*
 * Builds a localized failure for a handle that was modified by another transaction, and attaches a
 * second localized message as its cause.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

public class ConcurrentTransactionException extends CommandFailedException {
    private static final long serialVersionUID = 1L;
    private final static String LOCAL_KEY = "net.lorrerel.JXDK.ExceptionMessage.ConcurrentTransactionException";
    /**
     * handle and modTransaction must be non-null, while currentTransaction is not checked and may
     * be null. The cause message uses key LOCAL_KEY plus .cause and receives handle,
     * modTransaction and currentTransaction, in that order, as format arguments.
     */
    public ConcurrentTransactionException(Handle handle, Transaction currentTransaction, Transaction modTransaction) {
        super(JXDKLocalization.getInstance(), LOCAL_KEY);
        if (handle == null) {
            throw new NullPointerException("handle");
        }
        if (modTransaction == null) {
            throw new NullPointerException("modTransaction");
        }
        final String key = LOCAL_KEY + ".cause";
        final Object[] objects = new Object[]{handle, modTransaction, currentTransaction};
        CommandFailedException cause = CommandFailedException.format(JXDKLocalization.getInstance(), key, objects);
        initCause(cause);
    }
}
