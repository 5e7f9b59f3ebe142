/*
 * Reads a clip's media-status property as a MediaCoverage, through one shared instance of the
 * attribute.
 */
package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.DefaultNodeAttribute;

/**
 * The media status of a clip as a {@link MediaCoverage}.
 */
public final class MediaStatusAttribute extends DefaultNodeAttribute<MediaCoverage>
{
	private static final MediaStatusAttribute INSTANCE = new MediaStatusAttribute();

	private MediaStatusAttribute()
	{
		super(AvPropertyKeys.MEDIA_STATUS, MediaCoverage.class);
	}

	public static MediaStatusAttribute getInstance()
	{
		return INSTANCE;
	}

	@Override
	protected MediaCoverage eval(PropertyMap valueMap) throws CommandFailedException
	{
		// When the property is absent, the result is UNKNOWN.
		return eval(valueMap, MediaCoverage.UNKNOWN);
	}

	@Override
	protected MediaCoverage eval(PropertyMap valueMap, MediaCoverage defaultValue) throws CommandFailedException
	{
		String value = valueMap.getString(AvPropertyKeys.MEDIA_STATUS, null);
		// A missing property yields the caller's default, but text that matches no coverage,
		// ignoring case, yields UNKNOWN; for example, "ONLINE" gives ONLINE and "gone" gives
		// UNKNOWN.
		return value == null ? defaultValue : MediaCoverage.fromServerValue(value);
	}
}
