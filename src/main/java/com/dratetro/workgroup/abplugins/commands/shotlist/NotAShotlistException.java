package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Thrown when a sequence is read as a shot list but is none; with a cause when it looks like a
 * shot list of an older client that lacks the shot list flag.
 */
public class NotAShotlistException extends CommandFailedException
{
	private static final long serialVersionUID = 1L;

	public NotAShotlistException(String message)
	{
		super(message);
	}

	public NotAShotlistException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
