/*
 * Holds the InputStream produced for a property read, and only this package or subclasses can
 * construct it.
 */
package net.lorrerel.JXDK.connection.requests;

import java.io.InputStream;

import net.lorrerel.JXDK.connection.Response;

public class PropertyInputStreamResponse implements Response{
	
	private final InputStream stream;
	
	protected PropertyInputStreamResponse(InputStream stream) {
		// Null is rejected here, so stream() never returns null.
		if(stream == null) throw new NullPointerException("stream");
		this.stream = stream;
	}
	
	public InputStream stream() {
		return this.stream;
	}

}
