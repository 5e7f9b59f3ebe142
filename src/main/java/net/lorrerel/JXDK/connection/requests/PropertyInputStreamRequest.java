/*
 * Request to read a property as an input stream, identified by a PropertyKey that a chained setter
 * fills in and that is null until then.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

public abstract class PropertyInputStreamRequest implements Request<PropertyInputStreamResponse>{
	
	private PropertyKey key;
	
	public PropertyInputStreamRequest key(PropertyKey key) {
		this.key = key;
		return this;
	}
	
	public PropertyKey key() {
		return this.key;
	}

}
