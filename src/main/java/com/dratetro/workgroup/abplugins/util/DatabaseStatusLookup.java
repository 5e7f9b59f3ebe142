package com.dratetro.workgroup.abplugins.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Takes the online state of the media files of a clip from the file mobs in the workgroup database.
 */
public class DatabaseStatusLookup implements StatusLookup
{
	public Map<String, Boolean> getFileMobsOnline(ResponseHandler handler, DbNode clip) throws CommandFailedException
	{
		Map<String, Boolean> online = new LinkedHashMap<String, Boolean>();
		// Keyed by media name, so a repeated name keeps only the last state.
		for (MediaNode media : InterplayUtil.findMediaNodes(clip))
			online.put(media.getName(), media.isOnline());
		return online;
	}
}
