/*
 * Disconnected state that remembers why the connection was lost, so every call fails with
 * ConnectionNotOpenException carrying that cause; internalReconnect installs it when reconnecting
 * ends without a live state.
 */
package net.lorrerel.JXDK.connection;

import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * A {@link DisconnectedState} which has the cause for the disconnect.
 */
class ConnectionFailedState extends DisconnectedState
{
    private final CommandFailedException disconnectCause;

    /**
     * @param disconnectCause The cause for the disconnect.
     */
    public ConnectionFailedState(final CommandFailedException disconnectCause)
    {
        // A cause is required, so getDisconnectCause never returns null.
        if (disconnectCause == null)
        {
            throw new NullPointerException("disconnectCause");
        }
        this.disconnectCause = disconnectCause;
    }

    /**
     * Always fails with the cause for the disconnect.
     */
    @Override
    public CommandList runCommand(final CommandList inCommandList) throws CommandFailedException
    {
        throw new ConnectionNotOpenException(getDisconnectCause());
    }

    @Override
    public boolean isRegisteredFileTransferPath(final String path) throws CommandFailedException
    {
        throw new ConnectionNotOpenException(getDisconnectCause());
    }

    @Override
    public URL getPreviewServiceURL() throws ConnectionNotOpenException
    {
        throw new ConnectionNotOpenException(getDisconnectCause());
    }

    @Override
    public String toString()
    {
        // Being a DisconnectedState, it makes getStatus report DISCONNECTED; this label tells it
        // apart from a plain disconnect in logs.
        return "CONNECTION_FAILED_STATE";
    }

    CommandFailedException getDisconnectCause()
    {
        return disconnectCause;
    }
}
