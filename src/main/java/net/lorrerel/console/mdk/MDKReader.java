package net.lorrerel.console.mdk;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.connection.InvalidSessionIdException;
import net.lorrerel.console.mdk.requests.MDKCommandResult;
import net.lorrerel.console.mdk.requests.MDKRequest;
import net.lorrerel.console.mdk.requests.MDKRequestParams;
import net.lorrerel.io.nxntp.NxNTPConnection;

/**
 * The socket is wrapped by MDKConnection where the protocol is executed and code is evaluated.
 */
public class MDKReader extends Thread
{
    private static final Logger LOG = Logger.getLogger(MDKReader.class.getName());

    /**
     * Marks a reader with no session. Set at construction and again when this reader was the last
     * thread of its session.
     */
    private static final int INVALID_SESSION = -1;

    // JXDK-Protocol version of this console
    private static final int MDK_PROTOCOL_MAJOR_VERSION = 1;
    private static final int MDK_PROTOCOL_MINOR_VERSION = 0;

    /**
     * The object wrapping the socket connection.
     */
    private MDKConnection mdkConnection;

    /**
     * The session's ID for the accepted client that is kept after the MDKConnection is closed.
     */
    private int internalSessionID;

    /**
     * The strategy object
     */
    private final MDKStrategy strategy;


    /**
     * Constructs an MDKReader with a new internal {@link MDKConnection MDKConnection}
     * with the given unique name.
     * @param connection the network connection to wrap
     * @param strategy the associated strategy
     * @param uniqueID name
     */
    public MDKReader(NxNTPConnection connection, MDKStrategy strategy, String uniqueID)
    {
        // The unique ID keeps reader thread names distinct, for example "MDKReader 0", "MDKReader
        // 1".
        super("MDKReader " + uniqueID);

        if(strategy == null)
            throw new NullPointerException("strategy");
        
        this.strategy = strategy;

        this.mdkConnection = new MDKConnection(connection, strategy);
        this.internalSessionID = INVALID_SESSION; // initially not connected
    }


    /**
     * Main processing loop.
     * <br>
     * Sends a <code>connect</code>-message (with current protocol version numbers) to the client
     * after that all requests from the socket get processed by MDKConnection's
     * {@link MDKConnection#processRequestLoop processRequestLoop}-method.
     * <br>
     * When the loop ends, {@link #shutdownThread shutdownThread}() gets called; a shutdown is
     * requested unless a socket error occurred.
     */
    @Override
    public void run()
    {
        // Decides the shutdown flag passed to shutdownThread. Only an IOException clears it.
        boolean gotSocketException = false;
                
        // Process wrapped socket
        try
        {
            try
            {
                // The connect reply with the protocol version is sent before any client request is
                // read, so the client sees the version first.
                MDKRequestParams paramList = new MDKRequestParams();
                paramList.set(Params.PROTOCOLMAJORVERSION, MDK_PROTOCOL_MAJOR_VERSION);
                paramList.set(Params.PROTOCOLMINORVERSION, MDK_PROTOCOL_MINOR_VERSION);

                MDKRequest reply = new MDKRequest(OpCodes.CONNECT, paramList, MDKCommandResult.success());
                reply.reply(mdkConnection.getConnection());

                mdkConnection.processRequestLoop();
            }
            catch(IOException ex)
            {
                // A socket failure means no immediate shutdown: the session is killed after its
                // delay, and the strategy schedules no server shutdown.
                gotSocketException = true;
            }
            catch(Exception ex)
            {
                // Any other failure is logged and still counts as a regular end, so shutdown stays
                // requested.
                LOG.log(Level.SEVERE, "", ex);
            }

            // determine internal session id before MDKConnection is deleted!
            internalSessionID = this.mdkConnection.getSessionID();
        }

        // executed in any case (regardless of "return", "break", "continue" in try block!)
        finally
        {
            // success at this point only if error case is false
            shutdownThread(!gotSocketException);
        }
    }

       
    /**
     * Cleans up and prepares the last MDKReader thread of a session for removal from the manager.
     * <br>
     * <h1>Clean-up:</h1>
     * <br>
     * At first the number of other active MDKReader clients for this session is determined. If no one else
     * is connected we assume that the last client (namely this one) has quit and the session shuts down
     * its event connection and gets killed. If our client was not the last client, we only clean-up this MDKReader.
     */
    private synchronized void shutdownThread(boolean shutdown) 
    {
        // An ID that was never registered makes getSession throw. The catch below then only cleans
        // up this reader.
        try
        {
            MDKSession session = MDKSessionManager.getInstance().getSession(internalSessionID);
            // Passes the shutdown flag on: true kills the session at once, false after the
            // session's delay.
            int threadCount = session.decreaseThreadCount(shutdown);
            // removed thread was the last one?
            if(threadCount == 0)
                internalSessionID = INVALID_SESSION;
        }
        catch(InvalidSessionIdException ex)
        {
            // session not linked to this client, so shut down this thread
        }
        finally
        {
            // cleanup resources
            this.dispose();
            // Balances the increment made when the connect request was accepted. A server shutdown
            // is scheduled only if the flag is set and no client is left.
            strategy.decrementMdkClients(strategy.getShutdownTimeout(), shutdown);
        }
    }


    /**
     * Closes the network connection and disposes all class members.
     */
    public void dispose()
    {
        try
        {
            // If cleanUp throws, the connection reference is kept and the error is only logged.
            mdkConnection.cleanUp();
            mdkConnection = null;
        }
        catch(IOException ioe)
        {
            LOG.log(Level.SEVERE, "", ioe);
        }
    }
}
