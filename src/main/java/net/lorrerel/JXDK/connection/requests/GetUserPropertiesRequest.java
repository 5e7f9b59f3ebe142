package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetUserPropertiesRequest implements Request<GetUserPropertiesResponse>
{
	
	/**
	 * A null prefix means no prefix filter is applied.
	 */
	private String propertyNamePrefix;
	
	private boolean retrieveEnabledAndDisabled = false;
	
	private boolean retrieveHasCustomAttributeValue = false;
	
	/**
	 * The optional prefix that a search must begin with.
	 */
	public String getPropertyNamePrefix()
	{
		return propertyNamePrefix;
	}
	
	/**
	 * Sets the optional prefix that a search must begin with.
	 */
	public GetUserPropertiesRequest setPropertyNamePrefix(String propertyNamePrefix)
	{
		this.propertyNamePrefix = propertyNamePrefix;
		return this;
	}
	
	/**
	 * Defaults to false
	 */
	public boolean isRetrieveEnabledAndDisabled()
	{
		return retrieveEnabledAndDisabled;
	}
	
	/**
	 * Defaults to false
	 */
	public GetUserPropertiesRequest setRetrieveEnabledAndDisabled(boolean retrieveEnabledAndDisabled)
	{
		this.retrieveEnabledAndDisabled = retrieveEnabledAndDisabled;
		return this;
	}
	
	/**
	 * Defaults to false.
	 */
	public boolean isRetrieveHasCustomAttributeValue()
	{
		return retrieveHasCustomAttributeValue;
	}
	
	/**
	 * If true, specifies that only users with a Custom attribute value are retrieved
	 */
	public GetUserPropertiesRequest setRetrieveHasCustomAttributeValue(boolean retrieveHasCustomAttributeValue)
	{
		this.retrieveHasCustomAttributeValue = retrieveHasCustomAttributeValue;
		return this;
	}
	
}
