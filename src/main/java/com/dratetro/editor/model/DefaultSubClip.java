/*
 * Sub clip as a window of offset and duration inside a parent master clip, sharing the parent's
 * proxy window. The constructor checks the window against the parent's bounds and asserts
 * compatibility. `newInstance` copies the parent as well, so the copy points at a new master clip.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissions;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.common.ToStringHelper;

/**
 * An impl of {@link SubClip}.
 */
final class DefaultSubClip extends AbstractClip implements SubClip {
	/** The source this subclip is based on. The parent optionally has a name */
	private final MasterClip parent;

	/**
	 * In order to have correct compatibility in sub-clip we require that the parent master clip is already created
	 */
	DefaultSubClip(MasterClip parent, long offset, long duration, VideoInfo videoInfo, ClipCompatibility compatibility,
				   AnnotationPermission permission) {
		// `parent` is dereferenced here for the proxy values, so a null parent fails before the
		// bounds check runs.
		super(offset, duration, parent.getProxyOffset(), parent.getProxyDuration(), videoInfo, compatibility,
			  permission);
		// Rejects a window that does not lie inside the parent.
		OutOfBoundsException.checkBounds(parent, offset, duration);
		this.parent = parent;
		// Only checked when assertions are enabled.
		assert isCompatible(parent) : "SubClip should be compatibility with parent clip";
	}

	@Override
	public final MasterClip getParent() {
		return parent;
	}

	@Override
	public final <V> V accept(MediaVisitor<V> visitor) {
		return visitor.visitSubClip(this);
	}

	@Override
	public String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}

	@Override
	public DefaultSubClip newInstance() {
		return newInstance(NewInstanceParam.createDefault());
	}

	@Override
	public final DefaultSubClip newInstance(NewInstanceParam param) {
		AnnotationPermission permissions = param.isInheritPermissions()
										   ? annotations().permissions()
										   : AnnotationPermissions.allowAll();

		// The parent is copied with its default parameters, so its permissions do not follow
		// `param`.
		DefaultSubClip subClip = new DefaultSubClip(parent.newInstance(), getOffset(), getDuration(), getVideoInfo(),
													getCompatibility(), permissions);
		// As with master clips, the copy keeps only the local part of this clip's handle.
		subClip.setMediaHandle(MediaHandle.asLocalOnly(getMediaHandle()));
		MediaFunctions.copyAnnotations(this, subClip);
		MediaFunctions.copyProperties(this, subClip);
		return subClip;
	}
}
