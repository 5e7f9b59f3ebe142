/*
 * Wraps a lookup service item so that tree and list renderers show it by its product name and
 * host, taken from its attribute entries.
 */
package com.dratetro.workgroup.ui.components.discoverytree;

import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

/**
 * A workgroup service found in the lookup, shown in the discovery tree by product and host.
 */
public class WorkgroupNode
{
	private final ServiceItem serviceItem;

	public WorkgroupNode(ServiceItem serviceItem)
	{
		this.serviceItem = serviceItem;
	}

	public ServiceItem getServiceItem()
	{
		return serviceItem;
	}

	@Override
	public String toString()
	{
		String product = null;
		String host = null;
		if (serviceItem.attributeSets != null)
			for (Entry attribute : serviceItem.attributeSets)
			{
				if (attribute instanceof SimpleProductType && product == null)
					product = ((SimpleProductType) attribute).m_displayName;
				if (attribute instanceof HostName && host == null)
					host = ((HostName) attribute).m_hostName;
			}
		// The first SimpleProductType and first HostName win. A product "Server" on host "edit1"
		// gives "Server (edit1)"; with neither attribute, only the service ID is shown.
		return (product != null ? product : String.valueOf(serviceItem.serviceID)) + (host != null ? " (" + host + ")" : "");
	}
}
