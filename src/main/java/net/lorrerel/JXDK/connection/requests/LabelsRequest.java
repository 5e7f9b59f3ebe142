package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class LabelsRequest implements Request<LabelsResponse>
{
	/**
	 * Defaults to false.
	 */
	private boolean fullList;
	
	/**
	 * Sets the fullList property
	 * 
	 * @return a reference to this builder
	 */
	public LabelsRequest fullList(boolean fullList)
	{
		this.fullList = fullList;
		return this;
	}
	
	/**
	 * Returns the fullList property
	 */
	public boolean fullList()
	{
		return fullList;
	}
}
