/*
 * Checks drop-frame timecode arithmetic and the wrap at midnight, building Timecode values from
 * offsets or fields and reading them back.
 */
package com.dratetro.workgroup.media.timecode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimecodeTest
{
	@Test
	public void dropFrameSkipsTwoFrameNumbersEachMinuteButEveryTenth()
	{
		// At 30 fps drop-frame, offset 1800 reads 00:01:00;02 because frames 0 and 1 of minute one
		// are skipped; 17982 is 18000 less the 18 frames dropped over nine minutes.
		Timecode code = new Timecode(30, true, 1800);
		assertEquals(0, code.getHours());
		assertEquals(1, code.getMinutes());
		assertEquals(0, code.getSeconds());
		assertEquals(2, code.getFrames());
		assertEquals(1800, new Timecode(30, true, 0, 1, 0, 2).getOffset());
		Timecode tenMinutes = new Timecode(30, true, 17982);
		assertEquals(10, tenMinutes.getMinutes());
		assertEquals(0, tenMinutes.getFrames());
		assertEquals(30 * 60, new Timecode(30, true, 1800).getNonDrop().getOffset() - 2);
	}

	@Test
	public void offsetsWrapAroundTheDay()
	{
		assertEquals(2160000, new Timecode(25, false, 0).framesPerDay());
		// 2592000 frames less 2 per minute in 54 minutes of each hour, 108 an hour over 24 hours.
		assertEquals(2589408, new Timecode(30, true, 0).framesPerDay());
		Timecode beforeMidnight = new Timecode(25, false, -1);
		assertEquals(2159999, beforeMidnight.getOffset());
		assertEquals(23, beforeMidnight.getHours());
		assertEquals(24, beforeMidnight.getFrames());
	}
}
