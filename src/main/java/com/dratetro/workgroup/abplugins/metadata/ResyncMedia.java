package com.dratetro.workgroup.abplugins.metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;

/**
 * A media file found on the shared storage for a resync: what its header tells of its clip (master
 * mob, file mob, track, resolution, size) and the metadata file written to check the clip in.
 */
public class ResyncMedia
{
	public final String filePath;
	private final String fileMobId;
	private String masterMobId;
	private String metaDataFile;
	private boolean omf;
	public String fileMobIdforfile;
	public String mediaType;
	public String VCID;
	public String format;
	public String size;
	/** 0 if the metadata of the clip was written, -1 if only that of the file (an orphan), else an error. */
	public int metaDataGenerationError = -2;
	/** The ids of the clip's other file mobs, written into the same metadata file. */
	public final List<String> referenceMobIDs = new ArrayList<String>();

	public ResyncMedia(MediaIndexerConnection query, String filePath, String fileMobId)
	{
		this.filePath = filePath;
		this.fileMobId = fileMobId;
	}

	/** Reads the header of the media file; false if it can't be read. */
	public boolean readMediaFile()
	{
		String[] result;
		synchronized (MetaDataExtractor.LOCK)
		{
			// The metadata file goes into the system temp folder; the native call holds the
			// extractor lock.
			result = new MetaDataExtractor().describeMediaFile(filePath, System.getProperty("java.io.tmpdir"));
		}
		// With fewer than nine fields nothing is set and the file counts as unreadable.
		if (result == null || result.length < 9)
			return false;
		masterMobId = result[0];
		// An empty file mob id from the header falls back to the one given to the constructor.
		fileMobIdforfile = result[1].length() > 0 ? result[1] : fileMobId;
		omf = "1".equals(result[2]);
		mediaType = result[3];
		VCID = result[4];
		format = result[5];
		size = result[6];
		// An empty path means no metadata file was written, and getMetaDataFile then returns null.
		metaDataFile = result[7].length() > 0 ? result[7] : null;
		// Throws NumberFormatException if the status field is not a number.
		metaDataGenerationError = Integer.parseInt(result[8]);
		// Fields after the ninth are the other file mobs; a second call appends them again.
		referenceMobIDs.addAll(Arrays.asList(result).subList(9, result.length));
		return true;
	}

	public String getMasterMobID()
	{
		return masterMobId;
	}

	public String getMetaDataFile()
	{
		return metaDataFile;
	}

	public boolean isOMF()
	{
		return omf;
	}

	public static void removeMetaDataFile(String path)
	{
		// The result of delete is ignored, so a missing file is not an error.
		new File(path).delete();
	}
}
