package com.dratetro.workgroup.abplugins.filter;

/**
 * Tells a PropertyViewFilter whether to hide nodes for which the named property is true.
 */
public interface PropertyFilterModel
{
	
	/**
	 * Returns <strong>false</strong>, if all filter rules for the given
	 * propertyName are deactivated; otherwise <strong>true</strong>.
	 *
	 * @param propertyName
	 * @return <strong>false</strong>, if this nodes should not be filtered; otherwise <strong>true</strong>.
	 */
	public boolean isPropertyFiltered(String propertyName);
	
}
