/*
 * Holds a caller-supplied list of property names, rejecting a null list or null elements, and
 * returns a read-only view of it.
 */
package net.lorrerel.GUI.search;

import java.util.Collections;
import java.util.List;

public class DefaultPropertyListProxy implements PropertyListProxy {
	private List<String> properties;

	public DefaultPropertyListProxy(List<String> properties) {
		if (properties == null)
			throw new NullPointerException("properties");
		if (properties.contains(null))
			throw new NullPointerException("properties contais null element");				
		this.properties = properties;
	}
	
	/**
	 * forceUpdate is ignored; the view is not a copy, so changes the caller makes to its list
	 * later show through.
	 */
	public List<String> getPropertyListy(boolean forceUpdate) {
		return Collections.unmodifiableList(properties);		
	}
	
}
