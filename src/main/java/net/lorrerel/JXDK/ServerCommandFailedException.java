/*
 * Carries a failure reported by the server: the server's own message, its numeric error code and
 * the ParamList that came with it, alongside the localized message built by
 * CommandFailedException. The three-argument constructor builds a localized message from the
 * server text and the hex error code, then attaches a localized hint. The wrapping constructor
 * copies all three server values from an earlier instance under a new message and chains that
 * instance as the cause. Both delegate to the six-argument constructor, which stores the values.
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

/**
 * Indicates that a command sent to the server failed.
 * @see CommandFailedException
 */
public class ServerCommandFailedException extends CommandFailedException {
    private int errorCode;
    private ParamList paramList;    

    private final String serverErrorMessage;

    public ServerCommandFailedException(String errorMessage, int errorCode, ParamList paramList) {
        this(
                JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ErrorMessage.FormattedServerError",
                new Object[] {
                    errorMessage,
                    Integer.toHexString(errorCode)
                },
                errorMessage,
                errorCode,
                paramList);
        
        // The hint shows the code in hexadecimal, e.g. errorCode 255 appears as ff; a negative
        // code such as -1 becomes ffffffff through Integer.toHexString.
        initHint(JXDKLocalization.getInstance().formatMessage("net.lorrerel.JXDK.ErrorMessage.FormattedServerErrorHint",
                new Object[] {Integer.toHexString(errorCode)}));
    }
    public ServerCommandFailedException(Localization localization, @NonNls String key, Object[] args,
            ServerCommandFailedException original) {
        this(
                localization,
                key,
                args,
                original.getServerErrorMessage(),
                original.getErrorCode(),
                original.getParamList());
        
        // The server values are already copied into this instance; chaining keeps the wrapped
        // exception reachable through getCause as well.
        initCause(original);
    }
    public ServerCommandFailedException(Localization localization, @NonNls String key, Object[] params, String errorMessage, int errorCode, ParamList paramList) {
        super(localization, key, params);
        // Only the server message is required here; paramList is stored as given and may be null.
        if (errorMessage == null) throw new NullPointerException("errorMessage");
        
        this.errorCode=errorCode;
        this.paramList=paramList;
        this.serverErrorMessage = errorMessage;
    }

    public ParamList getParamList() {
        return paramList;
    }

    public int getErrorCode() {
        return errorCode;
    }
    
    /** Gets the server's error message. */
    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
      
}
