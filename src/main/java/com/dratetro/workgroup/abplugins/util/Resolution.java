package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.PropertyKey;

/**
 * A media resolution (compression) of the editors: its id (VCID), its name, whether it is video or
 * audio, a proxy or streamable, the picture aspect ratio and its rank in lists. A clip records the
 * state of its media in each resolution in the property
 * <code>com.dratetro.workgroup.ResolutionList.&lt;name&gt;</code>.
 */
public final class Resolution
{
	static final String PROPERTY_PREFIX = "com.dratetro.workgroup.ResolutionList.";

	private final int vcid;
	private final String displayName;
	private final boolean video;
	private final boolean proxy;
	private final boolean streamable;
	private final float aspectRatio;
	private final int ranking;

	Resolution(int vcid, String displayName, boolean video, boolean proxy, boolean streamable, float aspectRatio, int ranking)
	{
		this.vcid = vcid;
		this.displayName = displayName;
		this.video = video;
		this.proxy = proxy;
		this.streamable = streamable;
		this.aspectRatio = aspectRatio;
		this.ranking = ranking;
	}

	public int getVCID()
	{
		return vcid;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public boolean isVideo()
	{
		return video;
	}

	public boolean isProxy()
	{
		return proxy;
	}

	public boolean isStreamable()
	{
		return streamable;
	}

	/** Width by height of the picture; -1 for audio. */
	public float getAspectRatio()
	{
		return aspectRatio;
	}

	public int getRanking()
	{
		return ranking;
	}

	/** The property of a clip that holds the state of its media in this resolution. */
	public PropertyKey getProperty()
	{
		// For a display name "Proxy 1" the key is "com.dratetro.workgroup.ResolutionList.Proxy 1",
		// so renaming a resolution changes the property it reads.
		return PropertyKey.get(PROPERTY_PREFIX + displayName, PropertyKey.FORWARD_TO_TARGET);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Identity is the VCID alone. The name and flags are ignored, matching hashCode.
		return obj instanceof Resolution && ((Resolution) obj).vcid == vcid;
	}

	@Override
	public int hashCode()
	{
		return vcid;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
