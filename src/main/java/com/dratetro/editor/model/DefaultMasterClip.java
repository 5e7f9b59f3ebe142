/*
 * Master clip whose own window always starts at offset 0 and spans its whole duration. It carries
 * a non-negative time code offset and a proxy window. `newInstance` builds a copy with the same
 * timing, inherited or allow-all permissions, and a local-only media handle, then copies
 * annotations and properties onto it.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissions;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.common.ToStringHelper;

/**
 * Represents a source description in the editing domain. Source description
 * in original form (as recorded by hardware) must not be changed (except cosmetic edits like re-naming, touch-up, etc.).
 */
final class DefaultMasterClip extends AbstractClip implements MasterClip {
	private final long timeCodeOffset;

	DefaultMasterClip(long duration, VideoInfo videoInfo, long timeCodeOffset, ClipCompatibility compatibility,
					  AnnotationPermission permission) {
		// Without explicit proxy values the proxy covers the whole clip, for example duration 500
		// gives proxy offset 0 and proxy duration 500.
		this(duration, videoInfo, timeCodeOffset, compatibility, permission, 0, duration);
	}

	public DefaultMasterClip(long duration,
							 VideoInfo videoInfo,
							 long timeCodeOffset,
							 ClipCompatibility compatibility,
							 AnnotationPermission permission,
							 long proxyOffset,
							 long proxyDuration) {
		// Offset 0 is passed because a master clip starts at its own origin; sub clips supply a
		// non-zero offset.
		super(0, duration, proxyOffset, proxyDuration, videoInfo, compatibility, permission);
		// Checked after the superclass constructor has run, so a negative value is rejected only
		// after the base fields are set.
		if (timeCodeOffset < 0) {
			throw new IllegalArgumentException("timeCodeOffset<0:" + timeCodeOffset);
		}
		this.timeCodeOffset = timeCodeOffset;
	}

	@Override
	public final long getTimeCodeOffset() {
		return timeCodeOffset;
	}

	@Override
	public final <V> V accept(MediaVisitor<V> visitor) {
		// Dispatches to `visitMasterClip`; in `DefaultMediaVisitor` that falls back to `visitClip`
		// and then `visitMedia`.
		return visitor.visitMasterClip(this);
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}

	@Override
	public DefaultMasterClip newInstance() {
		return newInstance(NewInstanceParam.createDefault());
	}

	@Override
	public final DefaultMasterClip newInstance(NewInstanceParam param) {
		// With inheritance off the copy gets allow-all permissions instead of this clip's.
		AnnotationPermission permissions = param.isInheritPermissions()
				? annotations().permissions()
				: AnnotationPermissions.allowAll();
		DefaultMasterClip masterClip = new DefaultMasterClip(getDuration(), getVideoInfo(), getTimeCodeOffset(),
															 getCompatibility(), permissions, getProxyOffset(),
															 getProxyDuration());
		// The copy gets only the local part of the handle, not the stored one.
		masterClip.setMediaHandle(MediaHandle.asLocalOnly(getMediaHandle()));
		MediaFunctions.copyAnnotations(this, masterClip);
		MediaFunctions.copyProperties(this, masterClip);
		return masterClip;
	}
}
