package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.connection.PropertyList;

/**
 * The properties to write on the file mob with the given id.
 */
public class FileMobInfoSet
{
	private final String mobId;
	private final PropertyList properties;

	/**
	 * Both values are kept as given; the property list is not copied.
	 */
	public FileMobInfoSet(String mobId, PropertyList properties)
	{
		this.mobId = mobId;
		this.properties = properties;
	}

	public String getMobId()
	{
		return mobId;
	}

	public PropertyList getProperties()
	{
		return properties;
	}
}
