package com.dratetro.workgroup.remoting.entry;

import net.jini.core.entry.Entry;

/**
 * Lookup attribute of a workgroup service: the name of the product it is, for display.
 */
public class SimpleProductType implements Entry
{
	private static final long serialVersionUID = 1L;

	/**
	 * WorkgroupNode shows this name and falls back to the service ID when it is missing.
	 */
	public String m_displayName;

	public SimpleProductType()
	{
	}

	public SimpleProductType(String displayName)
	{
		m_displayName = displayName;
	}
}
