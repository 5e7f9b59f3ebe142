package com.dratetro.workgroup.abplugins.commands.shotlist;

import net.lorrerel.JXDK.DbNode;

/**
 * A part of a shot list: a stretch (offset and duration in frames) of a clip.
 */
public class Segment
{
	private final DbNode clip;
	private final long offset;
	private final long duration;

	public Segment(DbNode clip, long offset, long duration)
	{
		this.clip = clip;
		this.offset = offset;
		this.duration = duration;
	}

	public DbNode getClip()
	{
		return clip;
	}

	public long getOffset()
	{
		return offset;
	}

	public long getDuration()
	{
		return duration;
	}

	@Override
	public String toString()
	{
		// For example, prints clip[100+250] for offset 100 and duration 250.
		return clip + "[" + offset + "+" + duration + "]";
	}
}
