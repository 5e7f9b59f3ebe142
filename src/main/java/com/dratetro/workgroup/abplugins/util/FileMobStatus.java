/*
 * Holds, unchanged after construction, what the media indexer reports for one media file: its file
 * mob id, where it lies, its size, its resolution, and its audio bit depth and sample rate.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.media.util.UMID;

/**
 * A media file as the media indexer knows it: file mob, location, size, resolution and audio
 * sample layout.
 */
public final class FileMobStatus
{
	private final UMID fileMobId;
	private final FileLocator fileLocator;
	private final long fileSize;
	private final Resolution resolution;
	private final int bitDepth;
	private final long sampleRate;

	/**
	 * Stores each value as given without checks, so a null id, locator or resolution is kept and
	 * later returned as null.
	 */
	public FileMobStatus(UMID fileMobId, FileLocator fileLocator, long fileSize, Resolution resolution, int bitDepth, long sampleRate)
	{
		this.fileMobId = fileMobId;
		this.fileLocator = fileLocator;
		this.fileSize = fileSize;
		this.resolution = resolution;
		this.bitDepth = bitDepth;
		this.sampleRate = sampleRate;
	}

	public UMID getFileMobId()
	{
		return fileMobId;
	}

	public FileLocator getFileLocator()
	{
		return fileLocator;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public Resolution getResolution()
	{
		return resolution;
	}

	public int getBitDepth()
	{
		return bitDepth;
	}

	public long getSampleRate()
	{
		return sampleRate;
	}
}
