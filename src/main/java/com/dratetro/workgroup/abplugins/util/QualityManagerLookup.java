package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dratetro.workgroup.media.util.UMID;
import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Takes the online state of the media files of a clip from the media indexer: a file mob is
 * online when the indexer knows a media file for it.
 */
public class QualityManagerLookup implements StatusLookup
{
	private final MediaIndexerConnection connection;

	public QualityManagerLookup(MediaIndexerConnection connection)
	{
		this.connection = connection;
	}

	/** The media files the indexer knows for the file mobs of the clip, by file mob id. */
	public Map<UMID, FileMobStatusEx> getFileMobStatusEx(ResponseHandler handler, DbNode clip) throws CommandFailedException
	{
		List<String> ids = new ArrayList<String>();
		for (MediaNode media : InterplayUtil.findMediaNodes(clip))
			ids.add(media.getName());
		Map<UMID, FileMobStatusEx> result = new LinkedHashMap<UMID, FileMobStatusEx>();
		for (FileMobStatusEx status : connection.getFileMobStatus(ids))
			result.put(status.getStatus().getFileMobId(), status);
		return result;
	}

	public Map<String, Boolean> getFileMobsOnline(ResponseHandler handler, DbNode clip) throws CommandFailedException
	{
		Map<String, Boolean> online = new LinkedHashMap<String, Boolean>();
		List<String> ids = new ArrayList<String>();
		for (MediaNode media : InterplayUtil.findMediaNodes(clip))
		{
			ids.add(media.getName());
			// Every file mob starts offline and in clip order, so files the indexer does not know
			// stay false.
			online.put(media.getName(), Boolean.FALSE);
		}
		for (FileMobStatusEx status : connection.getFileMobStatus(ids))
			online.put(status.getStatus().getFileMobId().toString(), Boolean.TRUE);
		return online;
	}
}
