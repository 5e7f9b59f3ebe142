/*
 * Both checks read the mob-complete property and count only the exact text "0" as capture in
 * progress; one reads a property map filled beforehand, the other reads the node itself.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

/**
 * Whether a clip is still being captured (edit while capture): its mob is not complete ("0").
 */
public final class EWCInProgressStatus
{
	/**
	 * The single key that the map-based check reads, so a map fetched with these keys is enough
	 * for it.
	 */
	public static final List<PropertyKey> KEYS = Collections.singletonList(AvPropertyKeys.MOB_COMPLETE_FORWARD);

	private EWCInProgressStatus()
	{
	}

	public static boolean isEWCInProgress(PropertyMap valueMap)
	{
		// A missing value defaults to "1", so a map without the key counts as complete, not in
		// progress.
		return "0".equals(valueMap.getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1"));
	}

	public static boolean isEWCInProgress(DbNode node) throws CommandFailedException
	{
		return "0".equals(node.properties().getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1"));
	}
}
