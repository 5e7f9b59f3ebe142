/*
 * Request to write a property through an output stream, identified by a PropertyKey that a chained
 * setter fills in and that stays null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

public abstract class PropertyOutputStreamRequest implements Request<PropertyOutputStreamResponse>{
	
	private PropertyKey key;
	
	public PropertyOutputStreamRequest key(PropertyKey key) {
		this.key = key;
		return this;
	}
	
	public PropertyKey key() {
		return this.key;
	}

}
