/*
 * Holds the OutputStream a caller writes a property value into, and only this package or
 * subclasses can construct it.
 */
package net.lorrerel.JXDK.connection.requests;

import java.io.OutputStream;

import net.lorrerel.JXDK.connection.Response;

public class PropertyOutputStreamResponse implements Response{

	private final OutputStream stream;
	
	protected PropertyOutputStreamResponse(OutputStream stream) {
		// Null is rejected at construction, so stream() never returns null. The exception carries
		// an empty message.
		if(stream == null) throw new NullPointerException("");
		this.stream = stream;
	}
	
	public OutputStream stream() {
		return this.stream;
	}
}
