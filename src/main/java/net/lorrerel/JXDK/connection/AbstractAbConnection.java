/*
 * Keeps a client connection to a server as a swappable state object (disconnected, failed, or a
 * live state from createConnectionState) guarded by a fair read-write lock. Commands take the read
 * lock and run through the current state, while open, close and reconnect take the write lock and
 * replace the state, so they wait for running commands and hold off new ones. When a command fails
 * with AbServerConnectionFailedException, runServerCommand calls reconnect, which retries
 * createConnectionState with random sleeps until the configured timeout and then reruns the
 * command once. Registered ConnectionListeners hear before and after each open, close and
 * reconnect.
 */
package net.lorrerel.JXDK.connection;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.exception.NonAtomarCommandException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ToStringHelper;

import org.jetbrains.annotations.NonNls;

/**
 * Internal implementation of a connection.
 *
 * @see Connection
 */
abstract class AbstractAbConnection implements Connection
{
    private static final Logger LOG = Logger.getLogger(AbstractAbConnection.class.getName());

    /**
     * Growth factor for the wait between reconnect attempts, read once when the class loads; the
     * default 0 keeps every wait at a random 0 to 1000 ms.
     */
    private static final float RECONNECT_PROGRESSION
        = Configuration.getInstance().getFloat("net.lorrerel.JXDK.GenericProjectConnection.ReconnectProgression", 0f);
    /**
     * Fair mode, so a waiting open, close or reconnect is served in turn and is not held off by a
     * stream of commands taking the read lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * Never null: it starts as DisconnectedState and setConnectionState rejects null.
     */
    private AbConnectionState connectionState;
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Non-null only while internalReconnect runs its retry loop, and getStatus reports
     * RECONNECTING whenever it is set.
     */
    private Thread reconnectThread;
    /**
     * Volatile because reconnect reads it without holding any lock; it is true only while close()
     * is closing the current state.
     */
    private volatile boolean isClosing;

    /** Creates the connection. */
    public AbstractAbConnection()
    {
        isClosing = false;
        connectionState = new DisconnectedState();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // close() does nothing unless the status is CONNECTED, so collecting an unopened or
        // already closed connection has no effect.
        close();
        super.finalize();
    }

    /**
     * Opens the connection.
     * <p>
     * After a new Connection object is created, the Connection is not yet
     * connected to any server. If not already connected, this method
     * establishes a connection. If this method is called on an already
     * connected Connection, no effect will occur.
     *
     * @throws CommandFailedException Thrown if connection to server cannot be established.
     */
    public void open() throws CommandFailedException
    {
        acquireWriteLock();
        try
        {
            // Only a DISCONNECTED connection opens. If createConnectionState throws, the state
            // stays disconnected and connectionOpened is not fired, although connectionWillOpen
            // already was.
            if (getStatus() == Status.DISCONNECTED)
            {
                fireConnectionWillOpen();
                setConnectionState(createConnectionState());
                fireConnectionOpened();
            }
        }
        finally
        {
            releaseWriteLock();
        }
    }

    /**
     * Closes the connection.
     * <p>
     * This method closes the connection the server. If the connection is
     * already closed, no effect will occur.
     */
    public void close() throws CommandFailedException
    {
        acquireWriteLock();
        try
        {
            // Only CONNECTED is closed; a ConnectionFailedState counts as DISCONNECTED, so it is
            // left as is.
            if (getStatus() == Status.CONNECTED)
            {
                fireConnectionWillClose();
                try
                {
                    // A command failing while the state is being closed then rethrows in
                    // reconnect() instead of starting a reconnect. The finally resets the flag
                    // even if close throws, in which case connectionClosed is not fired.
                    isClosing = true;
                    getConnectionState().close();
                    setConnectionState(new DisconnectedState());
                }
                finally
                {
                    isClosing = false;
                }
                fireConnectionClosed();
            }
        }
        finally
        {
            releaseWriteLock();
        }
    }

    private void checkReconnect() throws TransactionAbortedException
    {
        // During a reconnect the retrying thread holds the write lock, so the Swing event thread
        // would freeze waiting for the read lock; it gets TransactionAbortedException at once
        // instead.
        if (getStatus() == Status.RECONNECTING
            && isEventDispatchThread())
        {
            throw new TransactionAbortedException();
        }
    }

    /**
     * Uninterruptible read lock without the reconnect check, for short reads such as isSecure; the
     * caller must call releaseLock in a finally.
     */
    protected void acquireLockNoInterrupt()
    {
        lock.readLock().lock();
    }

    /**
     * Read lock for running commands: an interrupt while waiting becomes
     * InterruptedCommandException, and the Swing thread is refused during a reconnect.
     */
    protected void acquireLock() throws CommandFailedException
    {
        checkReconnect();
        try
        {
            lock.readLock().lockInterruptibly();
        }
        catch (InterruptedException ex)
        {
            throw new InterruptedCommandException(ex);
        }
    }

    protected void releaseLock()
    {
        lock.readLock().unlock();
    }

    /**
     * Exclusive lock for changing the state; it waits until every command holding the read lock
     * has finished. The lock is reentrant, so its holder may also take the read lock.
     */
    protected void acquireWriteLock() throws CommandFailedException
    {
        try
        {
            lock.writeLock().lockInterruptibly();
        }
        catch (InterruptedException ex)
        {
            throw new InterruptedCommandException(ex);
        }
    }

    protected void releaseWriteLock()
    {
        lock.writeLock().unlock();
    }

    /**
     * Builds a live state by contacting the server, called by open and by each reconnect attempt
     * under the write lock. During a reconnect, AbServerConnectionFailedException means try again
     * and any other CommandFailedException ends the attempts.
     */
    protected abstract AbConnectionState createConnectionState() throws CommandFailedException;

    public boolean isSecure()
    {
        acquireLockNoInterrupt();
        try
        {
            return getConnectionState().isSecure();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Decides whether a lost connection is reconnected or the failure goes straight back to the
     * command's caller.
     */
    private void reconnect(final AbServerConnectionFailedException e) throws CommandFailedException
    {
        if (isClosing)
        {
            throw e;
        }

        // A configured timeout of 0 turns reconnecting off.
        if (getReconnectTimeout() == 0)
        {
            throw e;
        }

        // The Swing event thread must not sit in the retry loop for up to the whole timeout.
        if (isEventDispatchThread())
        {
            throw new TransactionAbortedException();
        }

        internalReconnect(e);
    }

    private void internalReconnect(final AbServerConnectionFailedException reconnectCause)
        throws CommandFailedException
    {
        acquireWriteLock();
        try
        {
            // The state that failed, stamped on the exception by
            // DefaultConnectionState.runCommand.
            assert reconnectCause.getConnectionState() != null;
            final AbConnectionState oldConnectionState = getConnectionState();
            // Another thread already replaced the failed state while this one waited for the write
            // lock; returning lets runServerCommand retry the command on the new state without a
            // second reconnect.
            if (reconnectCause.getConnectionState() != oldConnectionState)
            {
                LOG.log(Level.FINE, "Returning because of successful reconnect: "
                    + reconnectCause.getConnectionState() + "!=" + oldConnectionState);
                return;
            }
            // A nested failure on the thread already reconnecting, for example a listener running
            // a command while the reentrant write lock is held, is rethrown rather than starting a
            // reconnect inside the reconnect.
            if (reconnectThread == Thread.currentThread())
            {
                throw reconnectCause;
            }
            // Starts as a failed state, which is a DisconnectedState, so the loop below makes at
            // least one attempt while the timeout allows.
            AbConnectionState newConnectionState = new ConnectionFailedState(reconnectCause);
            CommandFailedException exception = reconnectCause;
            try
            {
                LOG.log(Level.INFO, "Starting reconnect.", reconnectCause);
                reconnectThread = Thread.currentThread();

                try
                {
                    // Any listener can veto with OperationVetoException; the original cause is
                    // then rethrown and the old state stays installed.
                    fireConnectionWillReconnect();
                }
                catch (final OperationVetoException e)
                {
                    LOG.log(Level.FINE, "Reconnect vetoed by listener");
                    throw reconnectCause;
                }

                final long reconnectTimeout = getReconnectTimeout();
                final long t = System.currentTimeMillis();

                // Loops until a state that is not a DisconnectedState is created, the timeout
                // elapses, or without end when the timeout is -1.
                while (((System.currentTimeMillis() - t  < reconnectTimeout)
                            || (reconnectTimeout == -1))
                        && (newConnectionState instanceof DisconnectedState))
                {
                    try
                    {
                        final long timeReconnecting = System.currentTimeMillis() - t;
                        // Random wait below 1000 + elapsed × RECONNECT_PROGRESSION ms; for
                        // example, with a factor of 0.01 after 60000 ms elapsed, the cap is 1600
                        // ms.
                        Thread.sleep((long) ((1000f + timeReconnecting * RECONNECT_PROGRESSION) * Math.random()));
                    }
                    catch (final InterruptedException ie)
                    {
                        LOG.log(Level.FINE, "Reconnect was interrupted.");
                        // Leaves the old state installed and unclosed; the outer finally still
                        // clears reconnectThread.
                        throw new InterruptedCommandException(ie);
                    }
                    LOG.log(Level.INFO, "Trying reconnect to server: " + toString());
                    try
                    {
                        newConnectionState = createConnectionState();
                    }
                    catch (final AbServerConnectionFailedException e)
                    {
                        // Connection-level failure: keep looping and try again after the next
                        // sleep.
                        LOG.log(Level.INFO, "Reconnect to server: " + toString() + " failed with: "
                            + e + " - retrying");
                    }
                    catch (final InterruptedCommandException e)
                    {
                        LOG.log(Level.INFO, "Reconnect to server: " + toString() + " was interrupted: "
                            + e + " - next call will retry");
                        // Rethrown with the old state still installed, so the next failing command
                        // starts a fresh reconnect.
                        throw e;
                    }
                    catch (final CommandFailedException e)
                    {
                        LOG.log(Level.INFO, "Reconnect to server: " + toString() + " failed with: "
                            + e);
                        // Any other failure ends the loop, and this exception replaces the
                        // original cause as the one thrown below.
                        exception = e;
                        newConnectionState = new ConnectionFailedState(e);
                        break;
                    }
                }
                // The old state is closed after the loop whether or not a live state was obtained.
                oldConnectionState.close();
                setConnectionState(newConnectionState);
            }
            finally
            {
                // Cleared before listeners are notified, so getStatus already reports the outcome
                // to them.
                reconnectThread = null;
            }
            // On failure the failed state is installed, listeners get connectionClosed, and the
            // caller gets the last cause.
            if (newConnectionState instanceof DisconnectedState)
            {
                fireConnectionClosed();
                assert getStatus() == Status.DISCONNECTED;
                throw exception;
            }
            LOG.log(Level.INFO, "Reconnect successful");
            assert getStatus() == Status.CONNECTED;
            fireConnectionReconnected();
        }
        finally
        {
            releaseWriteLock();
        }
    }

    boolean isEventDispatchThread()
    {
        // Headless is checked first, so Swing is never queried in a headless runtime.
        return !GraphicsEnvironment.isHeadless()
            && SwingUtilities.isEventDispatchThread();
    }


    public Status getStatus()
    {
        // RECONNECTING takes precedence; ConnectionFailedState extends DisconnectedState and so
        // reports DISCONNECTED.
        if (reconnectThread != null)
        {
            return Status.RECONNECTING;
        }
        else if (!(getConnectionState() instanceof DisconnectedState))
        {
            return Status.CONNECTED;
        }
        else
        {
            return Status.DISCONNECTED;
        }
    }

    protected AbConnectionState getConnectionState()
    {
        return connectionState;
    }

    protected void setConnectionState(final AbConnectionState connectionState)
    {
        if (connectionState == null)
        {
            throw new NullPointerException("connectionState");
        }
        this.connectionState = connectionState;
    }

    protected CommandInfo runServerCommand(@NonNls final String opCode, final ParamList params)
        throws CommandFailedException
    {
        // Wraps one command in a list of one and returns the single result at index 0.
        final CommandList inCommandList = new CommandList(1);
        inCommandList.add(new CommandInfo(opCode, params));
        final CommandList outCommandList = runServerCommand(inCommandList);
        return outCommandList.get(0);
    }

    protected CommandList runServerCommand(final CommandList inCommandList) throws CommandFailedException
    {
        CommandList result;
        try
        {
            result = runServerCommandProtocol(inCommandList);
        }
        catch (final AbServerConnectionFailedException e)
        {
            // reconnect either installs a new state, returns because another thread already did,
            // or throws. The command is then run once more, and a second connection failure is not
            // retried here.
            reconnect(e);
            result = retryCommandAfterReconnect(inCommandList);
        }
        return result;
    }

    /**
     * Retry the given command.
     *
     * @param inCommandList The Command to retry.
     * @return The result of calling the command.
     * @throws CommandFailedException If an error occurs.
     */
    protected CommandList retryCommandAfterReconnect(final CommandList inCommandList)
        throws CommandFailedException
    {
        // Hook for subclasses; by default it reruns the same list on whatever state is now
        // installed.
        return runServerCommandProtocol(inCommandList);
    }

    private CommandList runServerCommandProtocol(final CommandList inCommandList) throws CommandFailedException
    {
        // Commands must not run on the GUI thread, and the read lock keeps the state from being
        // swapped mid-command.
        DebugUtilities.assertIsNotGuiThread();
        acquireLock();
        try
        {
            return getConnectionState().runCommand(inCommandList);
        }
        finally
        {
            releaseLock();
        }
    }

    private static long getReconnectTimeout()
    {
        // Milliseconds, read again on every call; -1 retries without limit and 0 disables
        // reconnecting.
        return Configuration.getInstance().getLong("net.lorrerel.JXDK.GenericProjectConnection.ReconnectTimeout",
            60 * 60 * 1000 /* One hour */);
    }

    public void addConnectionListener(final ConnectionListener l)
    {
        listenerList.add(ConnectionListener.class, l);
    }

    public void removeConnectionListener(final ConnectionListener l)
    {
        listenerList.remove(ConnectionListener.class, l);
    }

    private void fireConnectionWillOpen()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Lazily create the event:
        ConnectionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
            {
                if (event == null)
                {
                    event = new ConnectionEvent(this);
                }
                ((ConnectionListener) listeners[i + 1]).connectionWillOpen(event);
            }
        }
    }

    private void fireConnectionWillClose()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Lazily create the event:
        ConnectionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
            {
                if (event == null)
                {
                    event = new ConnectionEvent(this);
                }
                ((ConnectionListener) listeners[i + 1]).connectionWillClose(event);
            }
        }
    }

    private void fireConnectionOpened()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Lazily create the event:
        ConnectionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
            {
                if (event == null)
                {
                    event = new ConnectionEvent(this);
                }
                ((ConnectionListener) listeners[i + 1]).connectionOpened(event);
            }
        }
    }

    private void fireConnectionClosed()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Lazily create the event:
        ConnectionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
            {
                if (event == null)
                {
                    event = new ConnectionEvent(this);
                }
                ((ConnectionListener) listeners[i + 1]).connectionClosed(event);
            }
        }
    }

    /**
     * An OperationVetoException from a listener skips the remaining listeners, and
     * internalReconnect treats it as a veto.
     */
    private void fireConnectionWillReconnect() throws OperationVetoException
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Lazily create the event:
        ConnectionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
            {
                if (event == null)
                {
                    event = new ConnectionEvent(this);
                }
                ((ConnectionListener) listeners[i + 1]).connectionWillReconnect(event);
            }
        }
    }

    /**
     * A NonAtomarCommandException from a listener propagates out of internalReconnect after the
     * new state is already installed.
     */
    protected void fireConnectionReconnected() throws NonAtomarCommandException
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Lazily create the event:
        ConnectionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
            {
                if (event == null)
                {
                    event = new ConnectionEvent(this);
                }
                ((ConnectionListener) listeners[i + 1]).connectionReconnected(event);
            }
        }
    }

    @Override
    public String toString()
    {
        final ToStringHelper helper = new ToStringHelper(this);
        helper.append("connectionState", connectionState);
        return helper.toString();
    }
}
