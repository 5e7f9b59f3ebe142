package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.ParamList;

/**
 * This exception is thrown in case of attempt to use an object with incorrect version.
 */
public class NoSuchVersionException extends ServerCommandFailedException {

    /**
     * Uses an empty message, a fixed error code and no parameters.
     */
    public NoSuchVersionException() {
        this("", -1986461130, null);
    }

    public NoSuchVersionException(final String errorMessage, final int errorCode, final ParamList params) {
        super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.NoSuchVersionException.Message", null, errorMessage, errorCode, params);
    }
}
