/*
 * Signals use of a connection that is not open. It carries either a generic localized message, a
 * message naming the project and the server, or another CommandFailedException it was built from.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

@SuppressWarnings("serial")
public class ConnectionNotOpenException extends CommandFailedException {
    public ConnectionNotOpenException() {
        super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ConnectionNotOpenException.Message");
    }

    public ConnectionNotOpenException(String projectName, String serverName) {
        super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ConnectionNotOpenException.ExtendedMessage", projectName, serverName);
    }

    public ConnectionNotOpenException(CommandFailedException cause) {
        super(cause);
    }
}
