/*
 * A command failure for a streaming server that is not set up. Only the cause constructor supplies
 * the fixed message; the constructor without arguments passes none.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.CommandFailedException;

public class StreamingServerNotConfiguredException extends CommandFailedException {

	private static final long serialVersionUID = -1500634760282908905L;

	public StreamingServerNotConfiguredException() {
		super();
	}

	public StreamingServerNotConfiguredException(Throwable cause) {
		super("Streaming server is not configured. Please contact the administrator.", cause);
	}
	
}
