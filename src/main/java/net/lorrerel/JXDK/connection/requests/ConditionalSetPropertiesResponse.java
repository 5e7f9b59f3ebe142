/*
 * Result of a conditional property update: the PropertyMap returned and a failure count, both set
 * once at construction.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.connection.Response;

/**
 * @see ConditionalSetPropertiesRequest
 */
public class ConditionalSetPropertiesResponse implements Response {
	private PropertyMap properties;
	private int failures;
	
	public ConditionalSetPropertiesResponse(PropertyMap properties, int failures) {
		// properties is required; failures is stored as passed, with no range check.
		if (null == properties) throw new NullPointerException("properties must not be null");
		this.properties = properties;
		this.failures = failures;
	}

	public PropertyMap properties() { return properties; }

	public int failures() { return failures; }
}
