/*
 * Holds what ReadShotListCommand returns: the segments with their resolved clips, the annotations,
 * the time code offset as a TimeCode, and the update token to pass to UpdateShotlistCommand when
 * saving changes. Each field is set once in the constructor and returned as given.
 */
package com.dratetro.workgroup.abplugins.commands.shotlist;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * A stored shot list as read: its segments, annotations, time code offset and update token.
 */
public class ShotlistInfo
{
	private final List<Segment> segments;
	private final Collection<AnnotationInfo> annotations;
	private final TimeCode timeCodeOffset;
	private final UpdateToken updateToken;

	public ShotlistInfo(List<Segment> segments, Collection<AnnotationInfo> annotations, TimeCode timeCodeOffset, UpdateToken updateToken)
	{
		this.segments = segments;
		this.annotations = annotations;
		this.timeCodeOffset = timeCodeOffset;
		this.updateToken = updateToken;
	}

	public List<Segment> getSegments()
	{
		return segments;
	}

	public Collection<AnnotationInfo> getAnnotations()
	{
		return annotations;
	}

	public TimeCode getTimeCodeOffset()
	{
		return timeCodeOffset;
	}

	public UpdateToken getUpdateToken()
	{
		return updateToken;
	}
}
