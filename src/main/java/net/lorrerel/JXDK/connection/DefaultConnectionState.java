/*
 * Wraps a ProtocolConnectionState. Before forwarding a command list it writes this connection's
 * client handle into the ClientHandle parameter of every command, and it tags any
 * AbServerConnectionFailedException with itself. AbstractAbConnection.internalReconnect compares
 * that tag with the current state to tell whether the failed state is still the installed one.
 * Closing, security and path or URL queries are passed straight through.
 */
package net.lorrerel.JXDK.connection;

import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.common.ToStringHelper;

/**
 * The default implementation of a connection state. This class
 * wraps an {@link ProtocolConnectionState}, which talks to the server.
 */
class DefaultConnectionState implements AbConnectionState
{
    private static final Logger LOG = Logger.getLogger(DefaultConnectionState.class.getName());

    private final int clientHandle;
    private final AbConnectionState inner;

    /**
     * @param inner The connection state that actually talks to the server.
     * @param clientHandle The clientHandle key to use.
     */
    public DefaultConnectionState(final ProtocolConnectionState inner, final int clientHandle)
    {
        super();
        if (inner == null)
        {
            throw new NullPointerException("inner");
        }
        // Zero is accepted; only negative handles are rejected.
        if (clientHandle < 0)
        {
            throw new IllegalArgumentException("clientHandle");
        }
        this.clientHandle = clientHandle;
        this.inner = inner;
    }

    private int getClientHandle()
    {
        return clientHandle;
    }

    public final CommandList runCommand(final CommandList inCommandList) throws CommandFailedException
    {
        try
        {
            // Changes the caller's ParamList objects in place, so when a list is retried after a
            // reconnect its handle is overwritten by whichever DefaultConnectionState runs it
            // next.
            setClientHandle(inCommandList);
            return inner.runCommand(inCommandList);
        }
        catch (final AbServerConnectionFailedException scfe)
        {
            // Marks which state failed, so a reconnect started from a state that was already
            // replaced can be recognized and skipped.
            scfe.setConnectionState(this);
            throw scfe;
        }
    }

    public void close()
    {
        // Closing is delegated to the wrapped state; the handle is only logged.
        inner.close();
        LOG.log(Level.FINE, "Closed connection with client handle " + clientHandle);
    }

    public boolean isSecure()
    {
        return inner.isSecure();
    }

    public boolean isRegisteredFileTransferPath(final String path) throws CommandFailedException
    {
        return inner.isRegisteredFileTransferPath(path);
    }

    public URL getPreviewServiceURL() throws ConnectionNotOpenException
    {
        return inner.getPreviewServiceURL();
    }

    public URL convertToURL(final String path) throws CommandFailedException
    {
        return inner.convertToURL(path);
    }

    private void setClientHandle(final CommandList inCommandList)
    {
        final Enumeration e = inCommandList.elements();
        while (e.hasMoreElements())
        {
            final CommandInfo commandInfo = (CommandInfo) e.nextElement();
            final ParamList inParams = commandInfo.getParams();
            inParams.set("ClientHandle", getClientHandle());
        }
    }

    @Override
    public String toString()
    {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.append("clientHandle", clientHandle);
        helper.append("inner", inner);
        return helper.toString();
    }
}
