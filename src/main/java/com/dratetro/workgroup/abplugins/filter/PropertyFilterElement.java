/*
 * A filter element that turns filtering on or off for a single node property and carries a display
 * name for it.
 */
package com.dratetro.workgroup.abplugins.filter;

import com.dratetro.workgroup.abplugins.filter.model.ViewFilterElement;

import net.lorrerel.JXDK.PropertyKey;

public final class PropertyFilterElement implements ViewFilterElement
{
	
	private final String name;
	private final PropertyKey propKey;
	private boolean isActive;
	
	public PropertyFilterElement(String name, PropertyKey propKey)
	{
		if(name == null)
			throw new NullPointerException("name");
		if(propKey == null)
			throw new NullPointerException("propKey");
		
		this.name = name;
		this.propKey = propKey;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPropertyName()
	{
		return propKey.getPropertyName();
	}
	
	public PropertyKey getPropertKey()
	{
		return propKey;
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}
	
	public Object clone()
	{
		try
		{
			// When this succeeds, the copy shares the same name and key objects.
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
	
	public boolean equals(Object obj)
	{
		if(!(obj instanceof PropertyFilterElement))
			return false;
		
		// The display name is ignored, so elements are equal when they have the same property name
		// and active state; hashCode uses the same two fields.
		return propKey.getPropertyName().equals(((PropertyFilterElement) obj).propKey.getPropertyName())
		       && isActive == ((PropertyFilterElement) obj).isActive;
	}
	
	public int hashCode()
	{
		// For example, an active element hashes to 37 plus the hash of the property name, and an
		// inactive one hashes to the name's hash alone.
		return 37 * (isActive ? 1 : 0) + propKey.getPropertyName().hashCode();
	}
	
}
