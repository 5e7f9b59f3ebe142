package com.dratetro.workgroup.abplugins.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * Whether the media file of a file mob is online: it has a location and is not marked offline
 * ("1" in the file mob status).
 */
public final class FileMobOnlineStatus
{
	public static final List<PropertyKey> KEYS = Collections.unmodifiableList(Arrays.asList(AvPropertyKeys.FILE_MOB_LOCATORDIRECT,
		AvPropertyKeys.FILEMOBSTATUS));

	private FileMobOnlineStatus()
	{
	}

	public static boolean isOnline(PropertyMap valueMap)
	{
		// A missing status counts as online, but a missing locator does not. The caller must have
		// fetched KEYS.
		return valueMap.getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "").length() > 0
			&& !"1".equals(valueMap.getString(AvPropertyKeys.FILEMOBSTATUS, ""));
	}

	public static boolean isOnline(AbstractAssetFileNode fileMob) throws CommandFailedException
	{
		// Both keys are flushed first, so the answer reflects the server and not cached values.
		fileMob.properties().flushAll(KEYS);
		return fileMob.properties().getString(AvPropertyKeys.FILE_MOB_LOCATORDIRECT, "").length() > 0
			&& !"1".equals(fileMob.properties().getString(AvPropertyKeys.FILEMOBSTATUS, ""));
	}
}
