/*
 * Result of a CheckOutMobRequest that carries only a success flag, fixed at construction.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class CheckOutMobResponse implements Response {
	private final boolean succeeded;
	
	public CheckOutMobResponse(boolean succeeded) {
		this.succeeded = succeeded;
	}

	/**
	 * @return true if completed successfully
	 */
	public boolean succeeded() { return succeeded; }
}
