package com.dratetro.workgroup.abplugins.metadata;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;

/**
 * A restriction (DRM) of a clip as the server stores it in an anonymous property: an XML string of
 * named properties.
 */
public class Restriction
{
	private final PropertyMap properties;

	public Restriction(String xml)
	{
		// Same parser as the string constructor of FrameLocator.
		properties = DRMUtilities.stringToDrmProperties(xml);
	}

	public PropertyMap getProperties()
	{
		return properties;
	}

	/** The entry of the restriction for the clip's metadata, "id:xml"; none if it has no properties. */
	public List<String> getStrings(Integer id)
	{
		// With id 3 the entry is "3:" followed by the DRM string; a null id gives "null:".
		return properties.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(id + ":" + toString());
	}

	@Override
	public String toString()
	{
		// Written back in the DRM property format, whereas FrameLocator writes its own XML.
		return DRMUtilities.drmPropertiesToString(properties);
	}
}
