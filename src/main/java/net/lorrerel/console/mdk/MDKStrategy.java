package net.lorrerel.console.mdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.common.Log;
import net.lorrerel.console.AbstractConsoleStrategy;
import net.lorrerel.console.Bridge;
import net.lorrerel.console.ConsoleLocalization;
import net.lorrerel.console.ExitHandler;
import net.lorrerel.console.PropertyFile;
import net.lorrerel.console.ShutdownEvent;
import net.lorrerel.console.ShutdownListener;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.console.mdk.requests.MDKRequestConnect;
import net.lorrerel.console.mdk.requests.MDKRequestFactory;
import net.lorrerel.console.mdk.requests.MDKRequestNotification;
import net.lorrerel.io.nxntp.NxNTPConnection;

/**
 * The strategy for the MDK
 */
public class MDKStrategy
    extends AbstractConsoleStrategy
    implements ShutdownListener
{
    private final ExitHandler exitHandler;

    /**
     * The contract for shutting down this server:<br>
     * When the last client for this server has disconnected, the server waits the
     * timeout until it shuts down.
     * If a client gets accepted, the timeout mechanism is removed.
     */
    private long shutdownTimeout;


    /**
     * Constructor method of the class. Sets up the strategy object to start shutting down the server after
     * a specific delay. The delay can be adjusted through the <code>JXDKBridgeTimeout</code> property.
     * Sets the shutdown-timeout to the timeout read from the property file.
     * @param bridge the bridge to use for bridging shutdown events
     */
    public MDKStrategy(Bridge bridge)
    {
        this(bridge, ExitHandler.DEFAULT);
    }

    /**
     * Internal constructor
     */
    MDKStrategy(Bridge bridge, ExitHandler exitHandler)
    {
        super(bridge);
        // This check runs before the listener is registered, so a rejected handler leaves nothing
        // attached to the bridge.
        if(exitHandler == null)
            throw new NullPointerException("exitHandler");

        getBridge().addShutdownListener(this);

        this.exitHandler = exitHandler;
        setShutdownTimeout(getDefaultTimeout());
    }

    /**
     * Sets the timeout value in milliseconds.
     */
    public synchronized void setShutdownTimeout(long sto)
    {
        shutdownTimeout = sto;
    }


    /**
     * @return timeout value in milliseconds
     */
    public synchronized long getShutdownTimeout()
    {
        return shutdownTimeout;
    }


    /**
     * Increments the number of connected clients, cancelling the timer if it
     * is waiting to shut down
     */
    public synchronized void incrementMdkClients()
    {
        // new client accepted!
        incrementCount();

        // A client arriving while the shutdown timer is pending keeps the server alive.
        cancelShutdownTask();
    }

    /**
     * Decrements the number of connected clients, starting the timer if it
     * has no clients and client shutdown is expected afterwards.
     * @param shutdown whether a shutdown should be scheduled when no clients are left
     */
    public void decrementMdkClients(boolean shutdown)
    {
        // The timeout is read under the lock, and the overload then takes the lock again
        // separately.
        decrementMdkClients(getShutdownTimeout(), shutdown);
    }


    /**
     * Decrements the number of connected clients, starting the timer if it
     * has no clients and client shutdown is expected afterwards.
     * @param timeoutMillis time to wait for client connections before shutting down
     * @param shutdown whether a shutdown should be scheduled when no clients are left
     */
    public synchronized void decrementMdkClients(long timeoutMillis, boolean shutdown)
    {
        int jobCount = decrementCount();
        // The test is <= 0 rather than == 0, so a count that has gone below zero still schedules
        // the shutdown.
        if( shutdown && jobCount <= 0 )
        {
            // a shutdown task is expected and a timeout should be considered
            scheduleShutdownTask(timeoutMillis, exitHandler);
        }
    }

    public void shutdownRequested(ShutdownEvent event) throws OperationVetoException
    {
        // Shutdown is vetoed while any client is counted.
        if(getCount() > 0)
        {
            throw new OperationVetoException(ConsoleLocalization.getInstance()
                    .getString("net.lorrerel.console.mdk.shutdownFailed"));
        }
    }

    public void shutdownPerformed(ShutdownEvent event)
    {
        getBridge().removeShutdownListener(this);
    }


	public void execute(InputStream in, OutputStream out)
    {
        try
        {
            NxNTPConnection connection  = new NxNTPConnection(in, out);
			MDKRequest      request     = MDKRequestFactory.getInstance().createRequest(connection);

			// Only a connect request counts as a client, and it is counted before its reader
			// starts. Other request types are ignored without being counted.
			if (request instanceof MDKRequestConnect)
			{
                incrementMdkClients();

                MDKSessionManager sessionManager = MDKSessionManager.getInstance();
				// create a new reader
				MDKReader mdkReader = new MDKReader(connection, this, String.valueOf(sessionManager.getUniqueID()));

				mdkReader.start();
			}
			else if (request instanceof MDKRequestNotification)
			{
				MDKConnection mdkConnection = new MDKConnection(connection, this);
                int sessionID = mdkConnection.determineSessionId();
                // A notification connection is attached to the session whose ID it reports.
                MDKSession session = MDKSessionManager.getInstance().getSession(Integer.valueOf(sessionID));

                session.setEventConnection(mdkConnection);

				Log.writeDebug("MDK event connection started.");
			}
		}
        catch(IOException e)
        {
			// Failures are only logged and never reach the caller.
			Log.write(e);
		}
        catch(InvalidSessionIdException e)
        {
            Log.write(e);
        }
	}

    @Override
    public String toString()
    {
        return "MDKStrategy";
    }

    /**
     * Gets the default time out value for when shutting down the server.  This value
     * is determined from the property file.  A default value of 15 minutes is returned
     * is the property is not set.
     * @return the timeout milliseconds
     */
    private static int getDefaultTimeout()
    {
        String bridgeTimeout = null;
        // 15 * 60 * 1000 = 900000 ms.
        int delay = 15 * 60 * 1000; // initialize to default 15-minutes
        try
        {
            PropertyFile propFile = PropertyFile.getInstance();
            bridgeTimeout = propFile.readProperty("JXDKBridgeTimeout");
        }
        catch(IOException e)
        {
            // If the property file cannot be read, the default is kept.
            delay = 15*60*1000; // initialize to default 15 minutes
        }

        // The property is in seconds, so "60" gives 60000 ms. A missing or empty value keeps the
        // default. A non-numeric value throws NumberFormatException out of the constructor.
        if (bridgeTimeout != null && bridgeTimeout.length() > 0)
            delay = Integer.parseInt(bridgeTimeout) * 1000;
        return delay;
    }
}
