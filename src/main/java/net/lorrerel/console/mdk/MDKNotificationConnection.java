package net.lorrerel.console.mdk;

import java.util.concurrent.Callable;

/**
 * This class provides access to the notification connection
 * that is used by a response listener in order to send
 * notifications.
 */
public class MDKNotificationConnection
{
	private static final ThreadLocal<MDKConnection> notificationConnection = new ThreadLocal<MDKConnection>();

	/**
	 * Execute a piece of logic with the notification connection set.  The previous
	 * value of the notification connection is overrode and reset when the closure
	 * returns.
	 * @param <T> return type of the closure
	 * @param connection notification connection to use
	 * @param closure the code to execute
	 * @return result of the closure
	 * @throws Exception whatever was thrown inside of the closure
	 */
	public static <T> T withConnection(MDKConnection connection, Callable<T> closure) throws Exception
	{
		MDKConnection oldValue = notificationConnection.get();

		// The previous value is restored in finally, so nested calls get their outer connection
		// back even when the closure throws.
		notificationConnection.set(connection);
		try
		{
			return closure.call();
		}
		finally
		{
			notificationConnection.set(oldValue);
		}
	}

	/**
	 * Retrieves the current notification connection from the thread local
	 * variable.
	 * @return the connection, or <code>null</code> if none has been
	 * set
	 */
	public static MDKConnection getNotificationConnection()
	{
		// Returns null on a thread that is outside withConnection.
		return notificationConnection.get();
	}
}
