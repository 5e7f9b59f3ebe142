/*
 * Exception reporting a failed server connection, built either from a server error code and
 * parameters or from a local IO failure or plain message. The IO and message constructors go
 * through a private constructor that fills in a localized message, a fixed error code and a
 * localized hint. A connection state can be attached afterwards through package-level accessors.
 */
package net.lorrerel.JXDK.connection;

import java.io.IOException;

import net.lorrerel.JXDK.AbLocalization;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.common.l10n.Localization;

import org.jetbrains.annotations.NonNls;

public class AbServerConnectionFailedException extends ServerCommandFailedException {

    /**
     * No constructor sets this; it stays null unless setConnectionState is called.
     */
    private AbConnectionState connectionState;

    public AbServerConnectionFailedException(String errorMessage, int errorCode, ParamList paramList) {
        super(errorMessage, errorCode, paramList);
    }

    public AbServerConnectionFailedException(Localization localization, @NonNls String key, Object[] params,
                                             String errorMessage, int errorCode, ParamList paramList) {
        super(localization, key, params, errorMessage, errorCode, paramList);
    }

    /**
     * The IO failure is passed both as a message parameter and as the recorded cause.
     */
    public AbServerConnectionFailedException(IOException e) {
        this("net.lorrerel.JXDK.ServerConnectionFailedException.Message", new Object[]{e});
        initCause(e);
    }

    public AbServerConnectionFailedException(String serverName, IOException e) {
        this("net.lorrerel.JXDK.ServerConnectionFailedException.MessageHost", new Object[]{serverName, e});
        initCause(e);
    }

    public AbServerConnectionFailedException(String msg) {
        this("net.lorrerel.JXDK.ServerConnectionFailedException.Message", new Object[]{msg});
    }

    /**
     * Uses an empty server message, a fixed error code and no parameter list, and attaches the
     * advanced localized text as a hint for the user.
     */
    private AbServerConnectionFailedException(String key, Object[] params) {
        super(AbLocalization.getInstance(), key, params, "", -2147467259, null);
        initHint(AbLocalization.getInstance().getString(
            "net.lorrerel.JXDK.ServerConnectionFailedException.MessageAdvanced"));
    }


    void setConnectionState(AbConnectionState state) {
        this.connectionState = state;
    }

    AbConnectionState getConnectionState() {
        return connectionState;
    }
}
