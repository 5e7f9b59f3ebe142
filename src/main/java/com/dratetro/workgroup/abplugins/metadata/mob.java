package com.dratetro.workgroup.abplugins.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata of a mob read from its XML description: id, attributes by kind ('S' system, 'U' user,
 * 'I' internal), media file locators, dependent mobs, positioned comments and restrictions.
 */
public class mob
{
	public static final String StereoscopicMasterClip = "stereomasterclip";
	public static final String StereoscopicSubClip = "stereosubclip";

	private UID id;
	/**
	 * Insertion order is kept for kinds and names; adding a name again replaces its value in
	 * place.
	 */
	private final Map<Character, Map<String, Object>> attributes = new LinkedHashMap<Character, Map<String, Object>>();
	private final List<locator> locators = new ArrayList<locator>();
	private final List<mob> dependencies = new ArrayList<mob>();
	private final List<String> positionedComments = new ArrayList<String>();
	private final List<String> restrictions = new ArrayList<String>();

	/**
	 * Leaves the id null; two mobs without an id are then equal.
	 */
	public mob()
	{
	}

	public mob(UID id)
	{
		this.id = id;
	}

	public UID getID()
	{
		return id;
	}

	public UID getMobID()
	{
		return id;
	}

	public void setMobID(String mobId)
	{
		id = new UID(mobId);
	}

	private Map<String, Object> attributes(char kind)
	{
		// Any lookup, even getAttribute or removeAttribute, adds an empty map for a kind not seen
		// yet.
		Map<String, Object> map = attributes.get(kind);
		if (map == null)
		{
			map = new LinkedHashMap<String, Object>();
			attributes.put(kind, map);
		}
		return map;
	}

	public void addAttribute(char kind, String name, Object value)
	{
		attributes(kind).put(name, value);
	}

	public Object getAttribute(char kind, String name)
	{
		return attributes(kind).get(name);
	}

	public void removeAttribute(char kind, String name)
	{
		attributes(kind).remove(name);
	}

	public Iterator<Map.Entry<String, Object>> attributesIterator(char kind)
	{
		return attributes(kind).entrySet().iterator();
	}

	public Object getSysAttr(String name)
	{
		return getAttribute('S', name);
	}

	public Object getInternalAttr(String name)
	{
		return getAttribute('I', name);
	}

	/** A short mob carries only its id; it must update a clip that exists. */
	public boolean isShort()
	{
		// Compares with the string "1", so a value stored as another type never matches.
		return "1".equals(getInternalAttr("short"));
	}

	/** A mob with proxy video and audio (a WAN proxy). */
	public boolean isWANProxy()
	{
		return "1".equals(getSysAttr("isIPVResolution"));
	}

	void addLocator(locator loc)
	{
		locators.add(loc);
	}

	public Iterator<locator> locatorIterator()
	{
		return locators.iterator();
	}

	public int getLocatorListSize()
	{
		return locators.size();
	}

	/**
	 * The lists themselves are returned; callers add to them directly, as XMLMobParsingHelper
	 * does.
	 */
	public List<mob> getDependencyList()
	{
		return dependencies;
	}

	public List<String> getPositionedCommentList()
	{
		return positionedComments;
	}

	public List<String> getRestrictionList()
	{
		return restrictions;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Identity is the id alone; attributes, locators and dependencies don't count.
		return obj instanceof mob && java.util.Objects.equals(((mob) obj).id, id);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hashCode(id);
	}
}
