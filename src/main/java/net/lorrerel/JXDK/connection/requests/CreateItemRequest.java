/*
 * Shared settings for requests that create an item: name, comment, MIME type and a property map.
 * Each is set through a chainable setter that returns this and read through a getter of the same
 * name.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

public abstract class CreateItemRequest<T extends CreateItemResponse> implements Request<T> {

	private String name;
	private String comment;
	private String mimeType;
	/**
	 * Starts as an empty immutable map, so properties() does not return null before a map is set.
	 */
	private Map<PropertyKey, Object> properties = Collections.emptyMap();
	
	public CreateItemRequest<T> name(String name) { 
		this.name = name; 
		return this;
	}

	public String name() { return name; }
	
	public CreateItemRequest<T> comment(String comment) {
		this.comment = comment;
		return this;
	}
	
	public String comment() { return comment; }

	public CreateItemRequest<T> mimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}
	
	public String mimeType() { return mimeType; }
	
	public CreateItemRequest<T> properties(Map<PropertyKey, Object> properties) {
		// Stores a read-only view of the caller's map, not a copy. Later changes the caller makes
		// still show through, and a null map throws NullPointerException.
		this.properties = Collections.unmodifiableMap(properties);
		return this;
	}
	
	public Map<PropertyKey, Object> properties() {
		return properties;
	}
}
