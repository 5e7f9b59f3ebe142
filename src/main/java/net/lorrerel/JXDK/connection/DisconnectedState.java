package net.lorrerel.JXDK.connection;

import java.net.URL;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * A state that represents a disconnected connection.
 */
class DisconnectedState implements AbConnectionState
{

    /**
     * Always fails, as the connection is not open.
     */
    public CommandList runCommand(final CommandList inCommandList) throws CommandFailedException
    {
        // Thrown without a cause, which distinguishes a never-opened connection from a failed one.
        throw new ConnectionNotOpenException();
    }

    /**
     * Does nothing.
     */
    public void close()
    {
    }

    /**
     * This {@link DisconnectedState} is never secure.
     *
     * @return false
     */
    public boolean isSecure()
    {
        return false;
    }

    public boolean isRegisteredFileTransferPath(final String path) throws CommandFailedException
    {
        throw new ConnectionNotOpenException();
    }

    public URL getPreviewServiceURL() throws ConnectionNotOpenException
    {
        throw new ConnectionNotOpenException();
    }

    public URL convertToURL(final String path) throws CommandFailedException
    {
        throw new ConnectionNotOpenException();
    }

    @Override
    public String toString()
    {
        return "DISCONNECTED_STATE";
    }
}
