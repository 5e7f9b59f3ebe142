/*
 * Wraps a FileMobStatus with what ties the file to a clip: its master mob, its track name and
 * number, its channel id, and its timing as a start and a duration counted in frames at fps,
 * together with a drop-frame flag.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.media.util.UMID;

/**
 * A media file as the media indexer knows it, with its master mob, track, channel and timing
 * (start and duration in frames at the given rate).
 */
public final class FileMobStatusEx
{
	/**
	 * The file-level data is held by reference, so one FileMobStatus object may back several of
	 * these wrappers.
	 */
	private final FileMobStatus status;
	private final UMID masterMobId;
	private final String track;
	private final int trackNum;
	private final String channelid;
	private final float fps;
	private final boolean dropframe;
	/**
	 * start and duration are frame counts, so dividing by fps gives seconds; for example, a
	 * duration of 250 at an fps of 25 spans 10 seconds.
	 */
	private final long start;
	private final long duration;

	public FileMobStatusEx(FileMobStatus status, UMID masterMobId, String track, int trackNum, String channelid, float fps, boolean dropframe,
		long start, long duration)
	{
		this.status = status;
		this.masterMobId = masterMobId;
		this.track = track;
		this.trackNum = trackNum;
		this.channelid = channelid;
		this.fps = fps;
		this.dropframe = dropframe;
		this.start = start;
		this.duration = duration;
	}

	public FileMobStatus getStatus()
	{
		return status;
	}

	public UMID getMasterMobId()
	{
		return masterMobId;
	}

	public String getTrack()
	{
		return track;
	}

	public int getTrackNum()
	{
		return trackNum;
	}

	public String getChannelid()
	{
		return channelid;
	}

	public float getFps()
	{
		return fps;
	}

	public boolean isDropframe()
	{
		return dropframe;
	}

	public long getStart()
	{
		return start;
	}

	public long getDuration()
	{
		return duration;
	}
}
