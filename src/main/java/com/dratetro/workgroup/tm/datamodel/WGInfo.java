package com.dratetro.workgroup.tm.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transfer configuration of a workgroup as the transfer manager settings store it: per transfer
 * cache server its transfer engines, <code>cache=host/studio/wgtransfer,host/...;cache2=...</code>
 * (studio 1 or 0).
 */
public class WGInfo
{
	private final String name;
	private final Map<String, List<TMInfo>> engines = new LinkedHashMap<String, List<TMInfo>>();

	/**
	 * @throws IllegalArgumentException if an engine entry is malformed
	 */
	public WGInfo(String name, String configuration)
	{
		this.name = name;
		if (configuration == null)
			return;
		for (String server : configuration.split(";"))
		{
			int equals = server.indexOf('=');
			// Entries without '=' or with an empty server name (equals at 0) are skipped without
			// error.
			if (equals <= 0)
				continue;
			List<TMInfo> list = new ArrayList<TMInfo>();
			for (String engine : server.substring(equals + 1).split(","))
			{
				if (engine.trim().length() == 0)
					continue;
				String[] fields = engine.trim().split("/");
				if (fields.length != 3)
					throw new IllegalArgumentException("Not a transfer engine: " + engine);
				// Studio is true only for exactly "1". A non-numeric third field throws
				// NumberFormatException, itself an IllegalArgumentException.
				list.add(new TMInfo(fields[0], "1".equals(fields[1]), Integer.parseInt(fields[2])));
			}
			// A repeated server name replaces the earlier engine list but keeps its first position
			// in the iteration order.
			engines.put(server.substring(0, equals).trim(), list);
		}
	}

	public String getName()
	{
		return name;
	}

	/** The names of the transfer cache servers. */
	public Iterator<String> cacheServerIterator()
	{
		return engines.keySet().iterator();
	}

	/** The transfer engines of the cache server, or null. */
	public List<TMInfo> getTMList(String cacheServer)
	{
		return engines.get(cacheServer);
	}
}
