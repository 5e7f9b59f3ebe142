package com.dratetro.workgroup.abplugins.metadata;

import com.dratetro.workgroup.media.util.UMID;

/**
 * The id of a mob, a {@link UMID} in the AAF text form
 * <code>060a2b340101010101010f0013-000000-MMMMMMMMmmmmmmmm-060e2b347f7f-pppp</code>. The legacy
 * form <code>prefix.major.minor</code> is accepted too and converted.
 */
public final class UID
{
	private static final String LEGACY_LABEL = "060a2b340101010101010f0013-000000-";
	private static final String LEGACY_ORIGIN = "-060e2b347f7f-";

	private final UMID id;

	public UID(String text)
	{
		// A text with exactly two dots is taken as the legacy form; each part must be a decimal
		// int or parseInt throws.
		String[] legacy = text.trim().split("\\.");
		id = new UMID(legacy.length == 3 ? fromLegacy(Integer.parseInt(legacy[0]), Integer.parseInt(legacy[1]), Integer.parseInt(legacy[2])) : text);
	}

	/** The material number holds major and minor, the origin the prefix split into its low 7 bits and the rest marked by 0x80. */
	private static String fromLegacy(int prefix, int major, int minor)
	{
		String minorHex = String.format("%08x", minor);
		// Example: major 1, minor 0x12345678, prefix 300 give "00000001" + "5678" + "1234" and
		// origin "2c82" (300 & 0x7f = 0x2c, 300 >> 7 = 2, | 0x80 = 0x82). A prefix above 32767
		// makes the origin longer than four digits.
		return LEGACY_LABEL + String.format("%08x", major) + minorHex.substring(4) + minorHex.substring(0, 4)
			+ LEGACY_ORIGIN + String.format("%02x%02x", prefix & 0x7f, prefix >> 7 | 0x80);
	}

	public String toAAFIDString()
	{
		return id.toString();
	}

	@Override
	public String toString()
	{
		return id.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equal when the UMIDs are equal, whether the text came in legacy or AAF form.
		return obj instanceof UID && ((UID) obj).id.equals(id);
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}
}
