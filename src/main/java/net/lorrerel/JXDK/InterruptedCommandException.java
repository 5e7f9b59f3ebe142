/*
 * Command failure for interrupted threads. Its localized message names the thread that built the
 * exception. One constructor also records a cause, and another takes a ready-made message and
 * cause.
 */
package net.lorrerel.JXDK;

/**
 * An exception thrown by commands whose threads are interrupted
 */
public class InterruptedCommandException extends CommandFailedException 
	{
	public InterruptedCommandException()
		{
		super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.InterruptedCommandException.Message", new Object[] { Thread.currentThread().getName() });
		}

	public InterruptedCommandException(final Throwable cause)
		{
		super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.InterruptedCommandException.Message", new Object[] { Thread.currentThread().getName() });
		initCause(cause);
		}

	public InterruptedCommandException(String s, Throwable cause)
		{
		super(s, cause);
		}
	}
