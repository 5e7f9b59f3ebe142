/*
 * Checks that UMID parses and prints its dashed hex text, compares by value, and can be built from
 * the two 64-bit halves of a UUID.
 */
package com.dratetro.workgroup.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.UUID;

import org.junit.Test;

public class UMIDTest
{
	private static final String AAF_ID = "060a2b340101010101010f0013-000000-0123456789abcdef-060e2b347f7f-2a80";

	@Test
	public void parsesAndPrintsTheAafForm()
	{
		UMID umid = new UMID(AAF_ID);
		assertEquals(AAF_ID, umid.toString());
		// Parsing trims surrounding spaces and ignores case while printing gives lower case, so
		// the padded upper-case text equals the plain parse and shares its hash code.
		assertEquals(umid, new UMID(" " + AAF_ID.toUpperCase() + " "));
		assertEquals(umid.hashCode(), new UMID(AAF_ID.toUpperCase()).hashCode());
	}

	@Test
	public void identifierFromBitsKeepsThemAsMaterialNumber()
	{
		UUID uuid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
		UMID umid = new UMID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
		// The high 64 bits fill the third dash group, the low 64 bits run over the last two groups
		// as 12 then 4 hex digits, and toOMFString gives the 32 digits alone.
		assertEquals("060a2b340101010101010f0013-000000-0011223344556677-8899aabbccdd-eeff", umid.toString());
		assertEquals("00112233445566778899aabbccddeeff", umid.toOMFString());
		assertEquals(umid, new UMID(umid.toString()));
		assertNotEquals(umid, new UMID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits() + 1));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsTooShortText()
	{
		// The last two dash groups are missing.
		new UMID("060a2b340101010101010f0013-000000-0123456789abcdef");
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsNonHexDigits()
	{
		// Every f becomes g, which is not a hex digit.
		new UMID(AAF_ID.replace('f', 'g'));
	}
}
