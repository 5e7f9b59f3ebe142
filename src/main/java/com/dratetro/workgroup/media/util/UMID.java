package com.dratetro.workgroup.media.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * A SMPTE basic unique material identifier (32 bytes: universal label, length, instance number and
 * the 16 byte material number). Printed in the AAF text form
 * <code>060a2b340101010101010f0013-000000-xxxxxxxxxxxxxxxx-xxxxxxxxxxxx-xxxx</code>.
 */
public final class UMID implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Universal label, length (0x13) and instance number (0) of the identifiers built from a material number. */
	private static final byte[] HEADER = {0x06, 0x0a, 0x2b, 0x34, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x0f, 0x00, 0x13, 0x00, 0x00, 0x00};

	/** Bytes per group of the AAF text form. */
	private static final int[] GROUPS = {13, 3, 8, 6, 2};

	private final byte[] bytes;

	/** Creates the identifier whose material number has the given 128 bits. */
	public UMID(long mostSignificantBits, long leastSignificantBits)
	{
		// copyOf pads with zeros to 32 bytes; bytes 16 to 31 are then filled with the material
		// number.
		bytes = Arrays.copyOf(HEADER, 32);
		for (int i = 0; i < 8; i++)
		{
			// Big-endian: byte 16 takes the top 8 bits of mostSignificantBits, and byte 31 the low
			// 8 bits of leastSignificantBits.
			bytes[16 + i] = (byte) (mostSignificantBits >>> (56 - 8 * i));
			bytes[24 + i] = (byte) (leastSignificantBits >>> (56 - 8 * i));
		}
	}

	/**
	 * Parses the AAF text form; only the 64 hexadecimal digits count, not the dashes.
	 *
	 * @throws IllegalArgumentException if the text is no identifier
	 */
	public UMID(String text)
	{
		// Dashes are removed wherever they are, so any grouping, or none, is accepted; only
		// surrounding whitespace is trimmed.
		String hex = text.trim().replace("-", "");
		if (hex.length() != 64)
			throw new IllegalArgumentException("Not a UMID: " + text);
		bytes = new byte[32];
		for (int i = 0; i < 32; i++)
		{
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for a non-hex character, so bad text is rejected rather
			// than misread.
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("Not a UMID: " + text);
			bytes[i] = (byte) (high << 4 | low);
		}
	}

	private static String hex(byte[] data, int from, int to)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = from; i < to; i++)
			builder.append(String.format(Locale.ROOT, "%02x", data[i] & 0xff));
		return builder.toString();
	}

	/** The material number as 32 hexadecimal digits, the form media file names carry. */
	public String toOMFString()
	{
		return hex(bytes, 16, 32);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		int from = 0;
		// The groups add up to 32 bytes, so every byte is printed exactly once.
		for (int length : GROUPS)
		{
			if (from > 0)
				builder.append('-');
			builder.append(hex(bytes, from, from + length));
			from += length;
		}
		return builder.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof UMID && Arrays.equals(bytes, ((UMID) obj).bytes);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(bytes);
	}
}
