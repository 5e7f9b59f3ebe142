package com.dratetro.editor.model;

import java.util.List;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.wghelpers.timecode.TimeUnit;

/**
 * This class wraps the list of all the clips, the rest of its state maps either directly to a clip specification
 * or tracks.
 */
final class DefaultShotlist implements Shotlist, MutableMediaHandle {
	/**
	 * Stateless executors, shared by all instances.
	 */
	private final static GetDurationExecutor GET_DURATION = new GetDurationExecutor();
	private final static GetVideoInfoExecutor GET_VIDEO_INFO = new GetVideoInfoExecutor();
	private final DefaultClipAccessor clipAccessor;
	private final DefaultProperties properties;
	private volatile MediaHandle mediaSource;

	/**
	 * default constructor
	 * @param clips list of clips
	 * @param offsetAsTime either timecode or frames
	 */
	DefaultShotlist(List<? extends Clip> clips, TimeUnit offsetAsTime) {
		if (clips == null) {
			throw new NullPointerException("clips");
		}
		if (offsetAsTime == null) {
			throw new NullPointerException("offsetAsTime");
		}
		this.clipAccessor = new DefaultClipAccessor(this, clips, offsetAsTime);
		this.properties = new DefaultProperties();
		// A new shotlist starts with an offline handle until one is set.
		this.mediaSource = MediaHandle.createOffline();
	}

	@Override
	public final Shotlist newInstance() {
		// The copy is built from copies of every clip and gets fresh properties and an offline
		// handle, not this list's.
		List<Clip> newClips = copyClips();

		return MediaFactory.createMemoryShotlist(newClips);
	}

	/**
	 * Copies every clip
	 */
	private List<Clip> copyClips() {
		List<Clip> clips = clips().getAll();
		return MediaFunctions.copyClips(clips);
	}

	@Override
	public final <V> V accept(MediaVisitor<V> visitor) {
		return visitor.visitSholist(this);
	}

	public ClipProperties properties() {
		return properties;
	}

	@Override
	public final ClipAccessor clips() {
		return clipAccessor;
	}

	@Override
	public VideoInfo getVideoInfo() {
		// Both values are read from the clip model through the accessor each call, not cached.
		return clips().read(GET_VIDEO_INFO);
	}

	@Override
	public long getDuration() {
		return clips().read(GET_DURATION);
	}

	@Override
	public MediaHandle getMediaHandle() {
		return mediaSource;
	}

	@Override
	public void setMediaHandle(MediaHandle mediaSource) {
		this.mediaSource = mediaSource;
	}

	/**
	 * String representation for debugging purposes.
	 */
	@Override
	public final String toString() {
		return new ToStringHelper(this).appendProperties(this).toString();
	}

	/**
	 * Reads the duration of the shotlist model
	 */
	static private class GetDurationExecutor implements ClipAccessor.Executor<Long> {
		@Override
		public Long execute(ClipModel model) {
			return model.getDuration();
		}
	}

	/**
	 * Reads the video info of the shotlist model
	 */
	static private class GetVideoInfoExecutor implements ClipAccessor.Executor<VideoInfo> {
		@Override
		public VideoInfo execute(ClipModel model) {
			return model.getVideoInfo();
		}
	}
}
