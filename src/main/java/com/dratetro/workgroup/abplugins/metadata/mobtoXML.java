package com.dratetro.workgroup.abplugins.metadata;

/**
 * Writes the XML description of mobs that {@link XMLMobParsingHelper} reads: a "moblist" of mob
 * elements (the first one "primary_mob") with "attributes" (attr name, type S/U/I), "locators",
 * "dependencies", "comments" and "restrictions". Values are written as given, so callers encode
 * text with {@link #xmlEncode(String)}.
 */
public final class mobtoXML
{
	private mobtoXML()
	{
	}

	public static String xmlEncode(String text)
	{
		if (text == null)
			return "";
		// The & is replaced first so the & of the other entities isn't doubled; null gives "".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void attribute(StringBuffer sb, String name, String value)
	{
		// A null value leaves the attribute out; a given value is written without encoding.
		if (value != null)
			sb.append(' ').append(name).append("=\"").append(value).append('"');
	}

	/** Opens a mob element; the caller adds its content and closes it. */
	public static void makeMobTag(StringBuffer sb, String tag, String id, String name, String type, String tracks, String duration, String binaryFile, String mediaStatus)
	{
		sb.append('<').append(tag);
		attribute(sb, "id", id);
		attribute(sb, "name", name);
		attribute(sb, "type", type);
		attribute(sb, "tracks", tracks);
		attribute(sb, "duration", duration);
		attribute(sb, "fn", binaryFile);
		attribute(sb, "status", mediaStatus);
		// The tag is left open for the caller's content and closing tag.
		sb.append('>');
	}

	public static void makeLocatorTag(StringBuffer sb, String id, String name, String path, String type, String format, String size)
	{
		sb.append("<locator");
		attribute(sb, "id", id);
		attribute(sb, "name", name);
		attribute(sb, "path", path);
		attribute(sb, "type", type);
		attribute(sb, "format", format);
		attribute(sb, "size", size);
		// Written without status, resolution or sample layout, so the reader falls back to its
		// defaults for them.
		sb.append("/>");
	}
}
