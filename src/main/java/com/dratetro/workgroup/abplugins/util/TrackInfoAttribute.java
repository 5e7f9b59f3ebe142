/*
 * Parses a clip's track-info property into an unmodifiable list of TrackInfo, one per entry, in
 * the order the entries appear; one shared instance serves all reads.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dratetro.qm.DataDefinition;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

/**
 * The tracks of a clip, from the track info the quality manager wrote into the clip's metadata:
 * entries <code>id:PICTURE|SOUND|DATA:rate</code> separated by ";".
 */
public final class TrackInfoAttribute extends DefaultNodeAttribute<List<TrackInfo>>
{
	static final PropertyKey TRACK_INFO = PropertyKey.get(PropertyKey.INTERPLAY_PROPERTY_SYSTEM_PREFIX + "._QM_TRACK_INFO", PropertyKey.FORWARD_TO_TARGET);

	private static final TrackInfoAttribute INSTANCE = new TrackInfoAttribute();

	private TrackInfoAttribute()
	{
		// The raw List.class is passed because Java has no class literal for a parameterized type.
		super(TRACK_INFO, List.class);
	}

	public static TrackInfoAttribute getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected List<TrackInfo> eval(PropertyMap valueMap) throws CommandFailedException
	{
		// When the property is absent, the result is an empty list.
		return eval(valueMap, Collections.<TrackInfo>emptyList());
	}

	@Override
	protected List<TrackInfo> eval(PropertyMap valueMap, List<TrackInfo> defaultValue) throws CommandFailedException
	{
		String value = valueMap.getString(TRACK_INFO, null);
		return value == null ? defaultValue : parse(value);
	}

	/**
	 * @throws IllegalArgumentException if an entry is malformed
	 */
	static List<TrackInfo> parse(String value)
	{
		List<TrackInfo> tracks = new ArrayList<TrackInfo>();
		for (String entry : value.split(";"))
		{
			// Empty entries, such as one after a trailing ";", are skipped, so "1:PICTURE:25;"
			// yields one track.
			if (entry.trim().length() == 0)
				continue;
			String[] fields = entry.trim().split(":");
			if (fields.length != 3)
				throw new IllegalArgumentException("Not a track: " + entry);
			// The fields are used as split, without trimming each one; for example,
			// "2:SOUND:48000" gives id 2, SOUND and rate 48000.0, while a non-numeric id or rate
			// throws NumberFormatException.
			tracks.add(new TrackInfo(Integer.parseInt(fields[0]), DataDefinition.valueOf(fields[1]), Double.parseDouble(fields[2])));
		}
		return Collections.unmodifiableList(tracks);
	}
}
