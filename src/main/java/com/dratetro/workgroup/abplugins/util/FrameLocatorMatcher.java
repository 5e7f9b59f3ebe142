package com.dratetro.workgroup.abplugins.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyKey;
import com.dratetro.workgroup.abplugins.commands.AnonymousPropertyList;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.metadata.Restriction;
import com.dratetro.workgroup.abplugins.metadata.mob;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.commands.drm.DRMUtilities;

/**
 * Matches the frame locators of a checked-in clip with those the server holds for it (anonymous
 * properties with handle 0), by their UID: new ones are added, changed ones updated, and those the
 * clip no longer has removed.
 */
public class FrameLocatorMatcher
{
	/**
	 * The property that pairs a stored entry with an incoming one from check-in to check-in.
	 */
	static final PropertyKey UID = PropertyKey.get("UID", 0);

	private boolean removeWithoutUID;

	/** The changes to send for the clip. */
	public static class Result
	{
		public final AnonymousPropertyList addList = new AnonymousPropertyList();
		public final AnonymousPropertyList updateList = new AnonymousPropertyList();
		public final AnonymousPropertyList removeList = new AnonymousPropertyList();
	}

	/** Whether locators on the server that have no UID are removed. */
	public FrameLocatorMatcher removeClipLocatorsWithoutUID(boolean remove)
	{
		this.removeWithoutUID = remove;
		return this;
	}

	public Result matchAllLocators(mob m, AnonymousPropertyList existing)
	{
		return match(m.getPositionedCommentList(), existing, 0, removeWithoutUID, null, new Result());
	}

	/** The uid of a stored frame locator or restriction, null if it has none. */
	private static String uid(PropertyMap properties)
	{
		// An empty UID counts as none, so such an entry is never paired.
		String uid = properties.getString(UID, "");
		return uid.length() == 0 ? null : uid;
	}

	/**
	 * Matches the incoming values (XML strings) with the existing anonymous properties of the handle.
	 * With a user name the values are restrictions, and those without a user get it.
	 */
	static <R extends Result> R match(List<String> incoming, AnonymousPropertyList existing, int handle, boolean removeWithoutUID, String userName,
		R result)
	{
		Map<String, AnonymousPropertyKey> byUid = new HashMap<String, AnonymousPropertyKey>();
		for (Map.Entry<AnonymousPropertyKey, Object> entry : existing.entrySet())
		{
			// Only entries of this handle that have a value take part. All other entries are left
			// out of every list.
			if (entry.getKey().getHandle() != handle || entry.getValue() == null)
				continue;
			String uid = uid(DRMUtilities.stringToDrmProperties(entry.getValue().toString()));
			// A stored entry without a UID is either removed or left alone. It is never updated.
			if (uid != null)
				byUid.put(uid, entry.getKey());
			else if (removeWithoutUID)
				result.removeList.putKey(entry.getKey());
		}
		int added = 0;
		for (String value : incoming)
		{
			PropertyMap properties;
			String text;
			if (userName != null)
			{
				Restriction restriction = new Restriction(value);
				properties = restriction.getProperties();
				// The user is filled in before toString, so both the stored text and the
				// comparison below include it.
				if (properties.getString(DRMUtilities.DRM_USERNAME, "").length() == 0)
					properties.put(DRMUtilities.DRM_USERNAME, userName);
				text = restriction.toString();
			}
			else
			{
				FrameLocator locator = new FrameLocator(value);
				properties = locator.getProperties();
				text = locator.toString();
			}
			// A value without a UID looks up null, which is never a key here, so it is always
			// added. A second incoming value with the same UID is also added, because the first
			// one already removed the pairing.
			AnonymousPropertyKey key = byUid.remove(uid(properties));
			// New entries get keys -1, -2, … in incoming order, so they stay distinct within
			// addList.
			if (key == null)
				result.addList.put(AnonymousPropertyKey.get(--added, handle), text);
			else if (!text.equals(existing.getString(key)))
				result.updateList.put(key, text);
		}
		// Whatever is still unpaired is no longer on the clip and is removed.
		for (AnonymousPropertyKey key : byUid.values())
			result.removeList.putKey(key);
		return result;
	}
}
