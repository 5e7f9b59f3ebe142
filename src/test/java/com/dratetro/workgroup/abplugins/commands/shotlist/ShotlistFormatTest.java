/*
 * Tests that a ShotlistFormat written by toXML and read by fromXML keeps its fps, time-code offset
 * and entries. Two other cases check that fromXML throws CommandFailedException: XML with a root
 * other than a shotlist, and a segment whose offset is not a number.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import net.lorrerel.JXDK.CommandFailedException;

public class ShotlistFormatTest
{
	@Test
	public void storedSegmentsReadBackUnchanged() throws CommandFailedException
	{
		// Each entry holds a mob id, an offset and a duration. The second mob id contains &, < and
		// ", so the writer must escape them for the round trip to hold.
		ShotlistFormat stored = new ShotlistFormat(29.97f, 107892, Arrays.asList(
			new ShotlistFormat.Entry("060a2b340101010101010f0013-000000-0123456789abcdef-060e2b347f7f-2a80", 0, 250),
			new ShotlistFormat.Entry("a&b<\"c", 75, 12)));
		String xml = stored.toXML();
		ShotlistFormat read = ShotlistFormat.fromXML(xml);
		assertEquals(29.97f, read.fps, 0f);
		assertEquals(107892, read.timeCodeOffset);
		assertEquals(2, read.entries.size());
		assertEquals(stored.entries.get(0).mobId, read.entries.get(0).mobId);
		assertEquals(250, read.entries.get(0).duration);
		assertEquals("a&b<\"c", read.entries.get(1).mobId);
		assertEquals(75, read.entries.get(1).offset);
		// Writing the read value again must give the same text, so equal content produces
		// identical XML.
		assertEquals(xml, read.toXML());
	}

	@Test(expected = CommandFailedException.class)
	public void otherXmlIsNoShotlist() throws CommandFailedException
	{
		ShotlistFormat.fromXML("<Restriction><p n=\"UID\">x</p></Restriction>");
	}

	@Test(expected = CommandFailedException.class)
	public void malformedSegmentIsRejected() throws CommandFailedException
	{
		// The offset "x" cannot be parsed as a number, so the whole document is refused.
		ShotlistFormat.fromXML("<shotlist fps=\"25.0\" offset=\"0\"><segment mob=\"m\" offset=\"x\" duration=\"1\"/></shotlist>");
	}
}
