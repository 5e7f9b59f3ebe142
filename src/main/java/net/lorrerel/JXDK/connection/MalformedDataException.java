/*
 * CommandFailedException subtype whose constructors forward a plain message, a message with a
 * cause, or a localization key with arguments to the superclass.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

import org.jetbrains.annotations.NonNls;

public class MalformedDataException
    extends CommandFailedException {

    public MalformedDataException() {
    }

    public MalformedDataException(String errorMessage) {
        super(errorMessage);
    }

    public MalformedDataException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Passes the shared JXDKLocalization instance along with the key and values; protected, so
     * subclasses or this package supply the keys.
     */
    protected MalformedDataException(@NonNls String key, Object[] values) {
        super(JXDKLocalization.getInstance(), key, values);
    }

}
