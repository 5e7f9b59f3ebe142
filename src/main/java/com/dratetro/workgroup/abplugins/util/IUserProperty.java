package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.PropertyNode;

/**
 * A user-defined property, as shown in menus and column titles.
 */
public interface IUserProperty {
	/**
	 * Returns a short description of this user property, suitable for
	 * use in a menu or column title
	 *
	 * @return a description (not null).
	 */
	public String getDisplayName();

	/**
	 * Returns the name of this property.
	 *
	 * @return a property name (can be null).
	 */
	public String getPropertyName();

	/**
	 * Returns the property node corresponding to this property.
	 *
	 * @return a property node (can be null).
	 */
	public PropertyNode getPropertyNode();
}
