package com.dratetro.workgroup.media.timecode;

/**
 * A time code of a day at an integer frame rate, counted with or without dropped frames. The frame
 * offset is taken modulo one day, so negative offsets count back from midnight.
 */
public final class Timecode
{
	private static final int HOURS_PER_DAY = 24;

	private final int fps;
	private final boolean dropFrame;
	private final int offset;

	public Timecode(int fps, boolean dropFrame, int frames)
	{
		this.fps = fps;
		this.dropFrame = dropFrame;
		int day = framesPerDay();
		// The double modulo keeps the offset in [0, day) even for negative input; at 25 fps
		// without drop frame, -1 becomes 2159999.
		this.offset = ((frames % day) + day) % day;
	}

	public Timecode(int fps, boolean dropFrame, int hours, int minutes, int seconds, int frames)
	{
		this(fps, dropFrame, toOffset(fps, dropFrame, hours, minutes, seconds, frames));
	}

	/** Frames left out of the count at the start of each minute but every tenth (2 at 30 fps, 4 at 60 fps). */
	private static int droppedPerMinute(int fps, boolean dropFrame)
	{
		return dropFrame ? Math.round(fps / 15f) : 0;
	}

	private static int toOffset(int fps, boolean dropFrame, int hours, int minutes, int seconds, int frames)
	{
		int totalMinutes = 60 * hours + minutes;
		// At 30 fps drop frame, 00:01:00;02 gives 1800 + 2 - 2 * (1 - 0) = 1800, the first frame
		// after minute 0's 1800 frames.
		return ((3600 * hours + 60 * minutes + seconds) * fps + frames)
			- droppedPerMinute(fps, dropFrame) * (totalMinutes - totalMinutes / 10);
	}

	/** The frame count as the counter shows it, dropped frame numbers included. */
	private int displayFrames()
	{
		int dropped = droppedPerMinute(fps, dropFrame);
		if (dropped == 0)
			return offset;
		// A ten-minute block drops frames in 9 of its minutes; at 30 fps it holds 18000 - 18 =
		// 17982 frames, and a dropping minute 1798.
		int perTenMinutes = fps * 600 - 9 * dropped;
		int perMinute = fps * 60 - dropped;
		int tens = offset / perTenMinutes;
		int rest = offset % perTenMinutes;
		int added = 9 * dropped * tens;
		// The first minute of each block keeps all its frames. Shifting by dropped aligns the
		// later minutes, so at 30 fps offset 1800 shows as 1802 (00:01:00;02), and 1799 stays
		// 00:00:59;29.
		if (rest > dropped)
			added += dropped * ((rest - dropped) / perMinute);
		return offset + added;
	}

	public int framesPerDay()
	{
		// 54 of every 60 minutes drop frames (all but every tenth), so a 30 fps drop frame day has
		// 24 * (108000 - 108) = 2589408 frames.
		return HOURS_PER_DAY * (fps * 3600 - droppedPerMinute(fps, dropFrame) * 54);
	}

	public int getOffset()
	{
		return offset;
	}

	public int getHours()
	{
		return displayFrames() / (fps * 3600);
	}

	public int getMinutes()
	{
		return displayFrames() / (fps * 60) % 60;
	}

	public int getSeconds()
	{
		return displayFrames() / fps % 60;
	}

	public int getFrames()
	{
		return displayFrames() % fps;
	}

	/** The same hours, minutes, seconds and frames counted without dropped frames. */
	public Timecode getNonDrop()
	{
		// Keeps the displayed fields, not the offset, so the result usually has a different offset
		// than this one.
		return new Timecode(fps, false, getHours(), getMinutes(), getSeconds(), getFrames());
	}

}
