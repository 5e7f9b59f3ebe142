package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.ParamList;

/**
 * This exception indicates that the server requires a merge to complete the command.
 */
public class MergeRequiredException extends ServerCommandFailedException {

    /**
     * Passes the server message, error code and parameters through unchanged.
     */
    public MergeRequiredException(String message, int errorCode, ParamList params) {
        super(message, errorCode, params);
    }
}
