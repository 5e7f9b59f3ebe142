package com.dratetro.workgroup.abplugins.metadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;
import net.lorrerel.JXDK.connection.PropertyList;

/**
 * A frame locator of a clip as the server stores it in an anonymous property: an XML string
 * <code>&lt;FrameLocator&gt;&lt;p n="NAME"&gt;value&lt;/p&gt;...&lt;/FrameLocator&gt;</code> of named properties.
 */
public class FrameLocator
{
	private static final String ROOT = "FrameLocator";

	private final PropertyMap properties;

	public FrameLocator(String xml)
	{
		// Parsed with the same DRM property helper that Restriction uses.
		properties = DRMUtilities.stringToDrmProperties(xml);
	}

	public FrameLocator(PropertyMap properties)
	{
		this.properties = PropertyList.copy(properties);
	}

	public PropertyMap getProperties()
	{
		return properties;
	}

	/** The entry of the locator for the clip's metadata, "id:xml"; none if it has no properties. */
	public List<String> getStrings(Integer id)
	{
		// With id 3 the entry is "3:<FrameLocator>...</FrameLocator>"; a null id gives "null:".
		return properties.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(id + ":" + toString());
	}

	private static String escape(String text)
	{
		// The & is replaced first, so the & of the entities added after it isn't escaped a second
		// time. Single quotes stay as they are because values sit in double quotes.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString()
	{
		StringBuilder xml = new StringBuilder("<").append(ROOT).append(">");
		for (Map.Entry<PropertyKey, Object> entry : properties.entrySet())
			xml.append("<p n=\"").append(escape(entry.getKey().getPropertyName())).append("\">").append(escape(String.valueOf(entry.getValue()))).append("</p>");
		return xml.append("</").append(ROOT).append(">").toString();
	}
}
