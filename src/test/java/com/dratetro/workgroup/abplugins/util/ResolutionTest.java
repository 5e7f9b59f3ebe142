/*
 * Tests for Resolutions.parse, which pairs a numeric id with a pipe-separated catalog entry of six
 * fields: the display name, V or A, two flags, an aspect ratio given as w:h or "-", and a ranking.
 * Further tests cover lookups by property name and by id.
 */
package com.dratetro.workgroup.abplugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResolutionTest
{
	@Test
	public void parsesTheCatalogForm()
	{
		// The spaces around each field are trimmed, so " Proxy 1 " becomes "Proxy 1".
		Resolution video = Resolutions.parse(1509, " Proxy 1 | V | true | true | 16:9 | 90 ");
		assertEquals(1509, video.getVCID());
		assertEquals("Proxy 1", video.getDisplayName());
		assertTrue(video.isVideo());
		assertTrue(video.isProxy());
		assertTrue(video.isStreamable());
		// "16:9" is read as 16 divided by 9, about 1.778.
		assertEquals(16f / 9f, video.getAspectRatio(), 1e-6);
		assertEquals(90, video.getRanking());

		Resolution audio = Resolutions.parse(7, "PCM|A|false|false|-|3");
		assertFalse(audio.isVideo());
		// An aspect ratio of "-" gives -1.
		assertEquals(-1f, audio.getAspectRatio(), 0f);
	}

	@Test
	public void clipPropertyNameCarriesTheResolutionName()
	{
		Resolution resolution = Resolutions.parse(140, "DV 25|V|false|false|4:3|10");
		// The property name is the fixed prefix followed by the display name, with its space kept.
		assertEquals("com.dratetro.workgroup.ResolutionList.DV 25", resolution.getProperty().getPropertyName());
		// Property names outside that prefix, and null, give null rather than an exception.
		assertNull(Resolutions.fromPropertyName("com.dratetro.workgroup.Property.System.Tracks"));
		assertNull(Resolutions.fromPropertyName(null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsEntriesWithMissingFields()
	{
		// Only three of the six fields are present.
		Resolutions.parse(1, "name|V|true");
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownIdIsRejected()
	{
		// The id -42 is not known, so the lookup throws instead of returning null.
		Resolutions.fromVCID(-42);
	}
}
