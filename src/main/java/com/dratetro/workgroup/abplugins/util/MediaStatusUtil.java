package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.dratetro.workgroup.abplugins.commands.MasterMobInfoBulkResultGet;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.metadata.mob;

import net.lorrerel.JXDK.connection.PropertyList;

/**
 * Computes the media status of the mobs of a check-in from the online state of their media files
 * (a mob without files of its own from those of the mobs it depends on) and keeps it on each mob
 * as the internal attribute "_MEDIASTATUS", a property list to write.
 */
public class MediaStatusUtil
{
	static final String MEDIA_STATUS_ATTRIBUTE = "_MEDIASTATUS";

	public void computeMediaStatus(List<mob> mobs, Map<String, MasterMobInfoBulkResultGet.MasterMobInfoResultGet> existing)
	{
		for (mob m : mobs)
		{
			PropertyList status = new PropertyList();
			status.put(AvPropertyKeys.MEDIA_STATUS, coverage(m).getServerValue());
			m.addAttribute('I', MEDIA_STATUS_ATTRIBUTE, status);
		}
	}

	private static MediaCoverage coverage(mob m)
	{
		List<Boolean> online = new ArrayList<Boolean>();
		// Locator status 1 counts as offline, and any other value counts as online.
		for (Iterator<locator> it = m.locatorIterator(); it.hasNext();)
			online.add(it.next().getStatus() != 1);
		// Only a mob with no locators looks at its dependencies. A mob's own locators always take
		// precedence.
		if (online.isEmpty())
		{
			for (mob dependency : m.getDependencyList())
			{
				MediaCoverage coverage = coverage(dependency);
				// A partial dependency makes the whole mob partial at once.
				if (coverage == MediaCoverage.PARTIAL)
					return coverage;
				online.add(coverage == MediaCoverage.ONLINE);
			}
		}
		// No locators and no dependencies give OFFLINE. For example, two locators with one at
		// status 1 give PARTIAL.
		if (online.isEmpty() || !online.contains(Boolean.TRUE))
			return MediaCoverage.OFFLINE;
		return online.contains(Boolean.FALSE) ? MediaCoverage.PARTIAL : MediaCoverage.ONLINE;
	}
}
