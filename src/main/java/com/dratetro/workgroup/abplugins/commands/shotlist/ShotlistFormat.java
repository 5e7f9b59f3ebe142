/*
 * Converts a shot list between its field form and its XML text. toXML writes a root element
 * holding the frame rate and time code offset, plus one element per segment. fromXML parses that
 * text back and rejects any other root element. Together with the two property keys, it defines
 * what CreateShotListCommand writes and ReadShotListCommand reads.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;

/**
 * How a shot list is stored: a sequence flagged as shot list whose streamed shot list property
 * holds <code>&lt;shotlist fps="25.0" offset="90000"&gt;&lt;segment mob="..." offset="0" duration="250"/&gt;...&lt;/shotlist&gt;</code>
 * (the time code offset and the segments in frames).
 */
final class ShotlistFormat
{
	static final PropertyKey IS_SHOTLIST = PropertyKey.get(PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + ".IsShotlist", PropertyKey.FORWARD_TO_TARGET);
	static final PropertyKey CONTENT = PropertyKey.get(PropertyKey.STREAMED_PROPERTY_PREFIX + "_Shotlist", PropertyKey.FORWARD_TO_TARGET);

	/** A segment as stored: the mob id of its clip, offset and duration. */
	static final class Entry
	{
		final String mobId;
		final long offset;
		final long duration;

		Entry(String mobId, long offset, long duration)
		{
			this.mobId = mobId;
			this.offset = offset;
			this.duration = duration;
		}
	}

	final float fps;
	final int timeCodeOffset;
	final List<Entry> entries;

	ShotlistFormat(float fps, int timeCodeOffset, List<Entry> entries)
	{
		this.fps = fps;
		this.timeCodeOffset = timeCodeOffset;
		this.entries = entries;
	}

	/**
	 * The ampersand is replaced first so the ampersands added for the other entities are not
	 * escaped again. Only the mob id goes through this method, because the numbers need no
	 * escaping.
	 */
	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	String toXML()
	{
		// Locale.ROOT keeps the output independent of the default locale. Float.toString gives
		// forms such as 29.97 that Float.parseFloat reads back to the same float.
		StringBuilder xml = new StringBuilder(String.format(Locale.ROOT, "<shotlist fps=\"%s\" offset=\"%d\">", Float.toString(fps), timeCodeOffset));
		for (Entry entry : entries)
			xml.append("<segment mob=\"").append(escape(entry.mobId)).append("\" offset=\"").append(entry.offset).append("\" duration=\"")
				.append(entry.duration).append("\"/>");
		return xml.append("</shotlist>").toString();
	}

	static ShotlistFormat fromXML(String xml) throws CommandFailedException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refusing any DOCTYPE stops the parser from loading DTDs or entities declared in the
			// stored text.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (!"shotlist".equals(root.getTagName()))
				throw new CommandFailedException("Not a shot list: " + root.getTagName());
			List<Entry> entries = new ArrayList<Entry>();
			// getElementsByTagName finds segment elements at any depth in document order, so the
			// segment order survives the round trip.
			NodeList segments = root.getElementsByTagName("segment");
			for (int i = 0; i < segments.getLength(); i++)
			{
				Element segment = (Element) segments.item(i);
				entries.add(new Entry(segment.getAttribute("mob"), Long.parseLong(segment.getAttribute("offset")), Long.parseLong(segment.getAttribute("duration"))));
			}
			return new ShotlistFormat(Float.parseFloat(root.getAttribute("fps")), Integer.parseInt(root.getAttribute("offset")), entries);
		}
		catch (CommandFailedException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CommandFailedException("Malformed shot list", e);
		}
	}
}
