/*
 * A command failure signalling that a streaming server already exists, with a constructor without
 * arguments and one taking a cause.
 */
package net.lorrerel.JXDK.commands.refmedia;

import net.lorrerel.JXDK.CommandFailedException;

public class StreamingServerAlreadyExistsException extends CommandFailedException {

	private static final long serialVersionUID = -1500634760282908905L;

	public StreamingServerAlreadyExistsException() {
		super();
	}

	public StreamingServerAlreadyExistsException(Throwable cause) {
		super(cause);
	}
	
}
