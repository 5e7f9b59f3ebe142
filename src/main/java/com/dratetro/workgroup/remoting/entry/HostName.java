package com.dratetro.workgroup.remoting.entry;

import net.jini.core.entry.Entry;

/**
 * Lookup attribute of a workgroup service: the host it runs on.
 */
public class HostName implements Entry
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null acts as a wildcard when this entry is used in a lookup template.
	 */
	public String m_hostName;

	public HostName()
	{
	}

	public HostName(String hostName)
	{
		m_hostName = hostName;
	}
}
