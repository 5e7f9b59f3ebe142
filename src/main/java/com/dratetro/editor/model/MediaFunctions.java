package com.dratetro.editor.model;

import com.dratetro.editor.model.executor.AnnotationExecutors;
import com.dratetro.workgroup.abplugins.commands.shotlist.Segment;
import com.dratetro.workgroup.media.util.UMID;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationTrack;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.JXDK.commands.refmedia.ClipInfo;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.imageio.ImageIONoLeak;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * Helper functions for media model.
 */
public class MediaFunctions {

	/**
	 * These filters hold no per-call state, so one shared instance is returned on every call.
	 */
	private static final MediaFilter CLIP_FILTER = acceptMediaTypes(Clip.class);

	private static final MediaFilter SHOTLIST_FILTER = acceptMediaTypes(Shotlist.class);

	private static final int UI_WAIT_FOR_LOCK_IN_MS = Configuration.getInstance().getInt("MediaFunctions.acquireLock.uiWaitForLockTime.milliseconds", 2000);

	private MediaFunctions() {
		// Throwing here also blocks instances created through reflection.
		throw new AssertionError();
	}

	/** Width of the default headframe size to use throughout the entire application */
	static final int HEADFRAME_DEFAULT_WIDTH = 384;
	/** Height of the default headframe size to use throughout the entire application */
	static final int HEADFRAME_DEFAULT_HEIGHT = 288;

	static BufferedImage scaleToDefaultSize(final RenderedImage img) {
		return scaleToDefaultSize(img, true);
	}

	static BufferedImage scaleToDefaultSize(final RenderedImage img, boolean keepAspectRatio) {
		RenderedImage result = null;
		if (keepAspectRatio) {
			// The float cast prevents integer division, for example a 1920x1080 image becomes
			// 384x216.
			int height = Math.round((float)HEADFRAME_DEFAULT_WIDTH * img.getHeight() / img.getWidth());
			result = ImageUtilities.getScaledRenderedImage(img, HEADFRAME_DEFAULT_WIDTH, height);
		} else {
			result = ImageUtilities.getScaledRenderedImage(img, HEADFRAME_DEFAULT_WIDTH, HEADFRAME_DEFAULT_HEIGHT);
		}

		// The scaler may return a RenderedImage that is not a BufferedImage, so the result is
		// converted only when needed.
		if (result instanceof BufferedImage) {
			return (BufferedImage) result;
		} else {
			return ImageUtilities.convertRenderedImageToBufferedImage(result);
		}
	}

	/**
	 * An EWC duration of 0 or less counts as unknown and falls back to the proxy-based estimate.
	 * Other clips use their own duration cast to int.
	 */
	static int ewcDurationHandling(ClipInfo info, boolean isEWC, int ewcKnownDuration) {
		if (isEWC) {
			return ewcKnownDuration > 0 ? ewcKnownDuration : calcFallbackDuration(info);
		} else {
			return (int)info.getDuration();
		}
	}

	/**
	 * The duration runs from the clip offset to the end of the proxy, for example offset 100,
	 * proxy offset 150 and proxy duration 200 give 250. It is then capped at the clip duration and
	 * raised to at least 0.
	 */
	private static int calcFallbackDuration(ClipInfo info) {
		long relativeProxyStart = info.getProxyOffset() - info.getOffset();
		long fallbackDuration = relativeProxyStart + info.getProxyDuration();

		if (fallbackDuration > info.getDuration()) {
			fallbackDuration = info.getDuration();
		}

		if (fallbackDuration < 0) {
			fallbackDuration = 0;
		}
		return (int)fallbackDuration;
	}

	public static AnnotationTrack getPreferredTrack(Clip clip) {
		Track track = clip.properties().getTracks().getPreferredTrack();
		if (track != null) {
			return AnnotationUtilities.fromTrack(track);
		}
		return AnnotationTrack.UNSPECIFIED;
	}

	/**
	 * The sum is a long, and an empty collection gives 0.
	 */
	static long calcDurationFor(Collection<? extends Clip> clips) {
		long totalDuration = 0;
		for (Clip clip : clips) {
			totalDuration += clip.getDuration();
		}
		return totalDuration;
	}

	/**
	 * Creates a temporary picture file with the given contents.
	 *
	 * @param headFrame the picture to save
	 * @return the URI of the saved picture
	 *
	 * @throws IOException if writing goes wrong.
	 */
	public static URI toURI(RenderedImage headFrame) throws IOException {
		PlatformFile file = PlatformManager.createTempFile("headframe", ".png");
		// Deletion at exit is registered before the write, so the file is also removed when
		// writing throws.
		file.toFile().deleteOnExit();
		ImageIONoLeak.write(headFrame, "png", file.toFile());
		return file.toFile().toURI();
	}

	public static List<AnnotationInfo> createSortAnnotationsByFrameList(Collection<AnnotationInfo> annotations) {
		if (annotations == null) {
			throw new NullPointerException("annotations");
		}

		List<AnnotationInfo> list = new ArrayList<AnnotationInfo>(annotations);
		sortAnnotationsByFrame(list);
		return list;
	}

	public static List<AnnotationInfo> createSortAnnotationsByFrameListAndUID(Collection<AnnotationInfo> annotations) {
		if (annotations == null) {
			throw new NullPointerException("annotations");
		}

		List<AnnotationInfo> list = new ArrayList<AnnotationInfo>(annotations);
		sortAnnotationsByFrameAndUID(list);
		return list;
	}

	public static void sortAnnotationsByFrame(List<AnnotationInfo> annotations) {
		if (annotations == null) {
			throw new NullPointerException("annotations");
		}

		// An empty list is returned unchanged, and null elements are checked only when assertions
		// are enabled.
		if (annotations.isEmpty()) {
			return;
		}

		assert !annotations.contains(null) : "annotations should not contain null";
		Collections.sort(annotations, Comparators.makeNullSafe(new FrameComparator()));
	}

	public static void sortAnnotationsByFrameAndUID (List<AnnotationInfo> annotations) {
		if (annotations == null) {
			throw new NullPointerException("annotations");
		}

		if (annotations.isEmpty()) {
			return;
		}

		assert !annotations.contains(null) : "annotations should not contain null";
		Collections.sort(annotations, Comparators.makeNullSafe(new FrameAndUIDComparator()));
	}

	/**
	 * Creates a filter which result is that any filter passes.
	 */
	public static MediaFilter compositeFilter(MediaFilter... filters) {
		return new CompositeFilter(Arrays.asList(filters));
	}

	/**
	 * A filter which only accepts clip media.
	 * @return A filter which only allows SubClip and MasterClip.
	 */
	public static MediaFilter isClipFilter() {
		return CLIP_FILTER;
	}

	/**
	 * A filter which only accepts Shotlist media.
	 * @return A filter which only allows Shotlists.
	 */
	public static MediaFilter isShotlistFilter() {
		return SHOTLIST_FILTER;
	}

	/**
	 * @param clip A clip who's MasterClip is requested.
	 *
	 * @return MasterClip or null if there is none. This is the case for Shotlists.
	 */
	public static MasterClip getParentMasterClip(Clip clip) {
		if (clip == null) {
			throw new NullPointerException("clip");
		}
		// Only master clips and subclips are handled here, and any other media gets the
		// DefaultMediaVisitor result.
		return clip.accept(new DefaultMediaVisitor<MasterClip>() {
			@Override
			public MasterClip visitMasterClip(MasterClip media) {
				return media;
			}

			@Override
			public MasterClip visitSubClip(SubClip media) {
				return media.getParent();
			}
		});
	}

	/**
	 * Creates a filter which will only be able to access Media types
	 * listed. For example acceptMediaTypes(Clip.class) would allow SubClips
	 * and MasterClips. Use this to create filter functions.
	 *
	 * @param allowedTypes allowed types.
	 * @return A filter which will accept all subclasses of those allowed classes.
	 */
	public static MediaFilter acceptMediaTypes(Class<? extends Media>... allowedTypes) {
		return new TypeMediaFilter(Arrays.asList(allowedTypes));
	}

	public static Collection<UMID> toIdCollection(Collection<AnnotationInfo> infoList) {
		Collection<UMID> ids = new ArrayList<UMID>(infoList.size());
		for (AnnotationInfo info : infoList) {
			ids.add(toId(info));
		}
		return ids;
	}

	public static UMID toId(final AnnotationInfo info) {
		return info.getAnnotation().getUid();
	}

	/**
	 * Acquires the lock. That is it either waits until it can acquire the
	 * lock (when not running on UI thread) or it tries it for a while. After the wait time we throw
	 * a {@link EventDispatchThreadBlockedException}.
	 * @param lock The lock to acquire.
	 * @throws InterruptedException If the thread has been interrupted.
	 */
	static void acquireLock(Lock lock) throws InterruptedException {
		// On the Swing event thread the wait is bounded, 2000 ms unless configured otherwise, so
		// the UI cannot hang on a held lock. Other threads wait without limit.
		if (SwingUtilities.isEventDispatchThread()) {
			if (!lock.tryLock(UI_WAIT_FOR_LOCK_IN_MS, TimeUnit.MILLISECONDS)) {
				throw new EventDispatchThreadBlockedException("Can not acquire lock for " + UI_WAIT_FOR_LOCK_IN_MS + " milliseconds");
			}
		} else {
			lock.lock();
		}
	}

	/**
	 * Same as {@link MutableMediaHandle#setMediaHandle(MediaHandle)}, but checks
	 * if MediaHandle can be set.
	 * @param media the mutable media handler, which supports setting the handle.
	 * @param source the source to set.
	 *
	 * @throws UnsupportedOperationException if media does not support setting the MediaHandle.
	 */
	static void setMediaHandle(Media media, MediaHandle source) {
		if (!isMutableMediaHandle(media)) {
			throw new UnsupportedOperationException("getNodeSetter is not supported for " + media);
		}

		MutableMediaHandle mutableHandle = (MutableMediaHandle) media;
		mutableHandle.setMediaHandle(source);
	}

	static boolean isMutableMediaHandle(Media media) {
		return media instanceof MutableMediaHandle;
	}

	/**
	 * Create a snapshot of the annotations from {@code offset} to {@code offset + duration} relative to the timeline.
	 *
	 * @param   clip the clip to create a snapshot from.
	 * @param   offset the first frame to include relative to the timeline, must be included inside the clip.
	 * @param   duration the number of frames.
	 * @return  the snapshot of copies of the clip annotations which lie inside the given range.
	 */
	static Collection<AnnotationInfo> createAnnotationsSnapshot(Clip clip, long offset, long duration) {
		if (clip == null) {
			throw new NullPointerException("clip");
		}

		if (offset > clip.getOffset() + clip.getDuration()
				|| (offset < clip.getOffset() && offset + duration < offset)) {
			return Collections.emptyList();
		}


		final AnnotationData data = clip.annotations().getAll();
		Collection<AnnotationInfo> copy = new ArrayList<AnnotationInfo>();
		collectAndCopyAnnotations(copy, data.getAllVisible(), offset, duration);
		// The result holds copies and cannot be modified, so callers cannot change the clip
		// through it.
		return Collections.unmodifiableCollection(copy);
	}

    private static void collectAndCopyAnnotations(Collection<AnnotationInfo> copy, Collection<AnnotationInfo> list, long offset, long duration) {
        for (AnnotationInfo annotation : list) {
            long frameNumber = annotation.getAnnotation().getFrameNumber( );
            if (OutOfBoundsException.isInBounds(offset, duration, frameNumber)) {
                copy.add(AnnotationInfo.newInstance(annotation));
            }
        }
	}

	/**
	 * Copy properties from one clip to another.
	 *
	 * @param from the clip
	 * @param to the other clip
	 */
	static void copyProperties(Clip from, Clip to) {
		DefaultProperties defaultProperties = castToDefaultProperties(to.properties());

		defaultProperties.setName(from.properties().getName());
		defaultProperties.setUserName(from.properties().getUserName());
		defaultProperties.setTracks(from.properties().getTracks());
		defaultProperties.setMarkIn(from.properties().getMarkIn());
		defaultProperties.setMarkOut(from.properties().getMarkOut());
		defaultProperties.setEWC(from.properties().isEWC());
	}

	/**
	 *
	 * Copies all  visible Annotations and their old UID from source to target.
	 * @throws NullPointerException if source or target is null
	 */
	static void copyAnnotations(Clip source, Clip target) {
		if (source == null) {
			throw new NullPointerException("source");
		}

		if (target == null) {
			throw new NullPointerException("target");
		}

		final AnnotationData data = source.annotations().getAll();
		final Collection<AnnotationInfo> list = data.getAllVisible();
		// With no visible annotations, nothing is written and the target keeps what it had.
		if (!list.isEmpty()) {

			final Collection<AnnotationInfo> copy = new ArrayList<AnnotationInfo>();
			for (AnnotationInfo info : list) {
				// New instances are written so that source and target do not share annotation
				// objects.
				copy.add(AnnotationInfo.newInstance(info));
			}
			target.annotations().write(
					AnnotationExecutors.init(copy)
			);
		}
	}

	/**
	 * Create a new list with cloned instances of the other list. It is guaranteed
	 * that changes in one list won't have any impacts on the other list.
	 *
	 * @param clips the original list of clips
	 * @return a new List with copied Clips
	 */
	public static <T extends Collection<Clip>> T copyClips(T clips) {
		if (clips == null) {
			throw new NullPointerException("clips");
		}

		List<Clip> copy = new ArrayList<Clip>(clips.size());
		for (Clip clip : clips) {
			copy.add(clip.newInstance());
		}
		// The returned object is always an ArrayList, whatever collection type T names.
		return (T) copy;
	}

	private static class CopyAnnotations implements AnnotationAccessor.Executor<Collection<AnnotationInfo>> {
		public Collection<AnnotationInfo> execute(AnnotationAccessor.Param param) {
			final AnnotationData data = param.getModel().getAll();
			return data.getAllVisible();
		}

	}

	static DefaultProperties castToDefaultProperties(ClipProperties properties) {
		// Without assertions enabled, a different implementation fails here with
		// ClassCastException instead.
		assert properties instanceof DefaultProperties : "ClipProperties is not type of DefaultProperties. Internal implementation has changed?";

		return (DefaultProperties) properties;
	}

	static class ShotlistData {
		private final List<Segment> segments;

		private final Collection<AnnotationInfo> annotations;

		private final boolean updateNeeded;


		ShotlistData(Collection<AnnotationInfo> annotations, List<Segment> segments, boolean updateNeeded) {
			if (annotations == null) {
				throw new NullPointerException("annotations");
			}

			if (segments == null) {
				throw new NullPointerException("segments");
			}

			this.annotations = annotations;
			this.segments = segments;
			this.updateNeeded = updateNeeded;
		}

		public Collection<AnnotationInfo> getAnnotations() {
			return annotations;
		}

		public List<Segment> getSegments() {
			return segments;
		}

		public boolean isUpdateNeeded() {
			return updateNeeded;
		}
	}

	static ShotlistData prepareSaveShotlist(Shotlist shotlist) {
		final List<Clip> clips = shotlist.clips().getAll();
		final CreateSegementVisitor createSegemnt = new CreateSegementVisitor();

		final ShotlistAnnotationParam param = translateClipsToShotlist(clips);
		final Collection<AnnotationInfo> annotations = param.getAnnotations();

		// This check runs only when assertions are enabled.
		assert noDuplicatedUMID(annotations) : "annotation list contains duplicated ids: " + annotations;

		final List<Segment> segments = createSegments(clips, createSegemnt);
		return new ShotlistData(annotations, segments, param.isUpdateNeeded());
	}

	private static List<Segment> createSegments(List<Clip> clips, CreateSegementVisitor createSegemnt) {
		if (clips == null) {
			throw new NullPointerException("clips");
		}

		List<Segment> segments = new ArrayList<Segment>();
		for (Clip clip : clips) {
			Segment segment;
			// Locking on the clip keeps its handle, offset and duration from changing while one
			// segment is built from them.
			synchronized (clip) {
				segment = clip.accept(createSegemnt);
			}
			assert segment != null;
			segments.add(segment);
		}
		// The segment list cannot be modified and has one entry per clip, in clip order.
		return Collections.unmodifiableList(segments);
	}

	public static Map<UMID, AnnotationInfo> annotationsAsMap(Collection<AnnotationInfo> annotations) {
		// When two annotations share a UID, the later one in iteration order replaces the earlier
		// one.
		Map<UMID, AnnotationInfo> map = new HashMap<UMID, AnnotationInfo>(annotations.size());
		for (AnnotationInfo info : annotations) {
			map.put(toId(info), info);
		}
		return map;
	}

	private static boolean noDuplicatedUMID(Collection<AnnotationInfo> annotations) {
		Set<UMID> ids = new HashSet<UMID>();
		for (AnnotationInfo info : annotations) {
			UMID id = toId(info);
			if (ids.contains(id)) {
				return false;
			} else {
				ids.add(id);
			}
		}
		return true;
	}

	static Collection<AnnotationInfo> translateShotlistToClip(List<Clip> clips,
			Collection<AnnotationInfo> annotations, boolean init, boolean relaxed) {
		if (clips == null) {
			throw new NullPointerException("clips");
		}

		if (annotations == null) {
			throw new NullPointerException("annotations");
		}

		assert !annotations.contains(null);

		if (annotations.isEmpty()) {
			Collections.emptyList();
		}

		// Sorting by frame is what lets the inner loop stop at the first annotation outside the
		// clip instead of scanning the whole list.
		final List<AnnotationInfo> leftOver = createSortAnnotationsByFrameList(annotations);
		long shotOffset = 0;
		for (Clip clip : clips) {
			final List<AnnotationInfo> clipAnnotations = new ArrayList<AnnotationInfo>();
			Iterator<AnnotationInfo> itr = leftOver.iterator();
			while (itr.hasNext()) {
				AnnotationInfo an = itr.next();

				// the annotations are sorted by frame, so the first one outside
				// of the current clip ends the clip's range
				if (toFrameNumber(an) < shotOffset) {
					break;
				}

				// Annotations at or past this clip's end belong to later clips, so they stay in
				// leftOver for the next pass.
				if (toFrameNumber(an) >= shotOffset + clip.getDuration()) {
					break;
				}

				// Maps a shotlist frame into the clip's own timeline, for example frame 120 with
				// shotOffset 100 and clip offset 500 becomes 520.
				clipAnnotations.add(translateAnnotation(an, shotOffset, clip.getOffset()));
				// Consumed annotations are removed so the next clip starts scanning at its own
				// first frame, and whatever remains at the end is returned.
				itr.remove();
			}

			if (init) {
				if (relaxed) {
					clip.annotations().write(AnnotationExecutors.relaxeInit(clipAnnotations));
				} else {
					clip.annotations().write(AnnotationExecutors.init(clipAnnotations));
				}
			} else {
				clip.annotations().write(AnnotationExecutors.updateOrCreate(clipAnnotations));
			}
			// The clips sit back to back on the shotlist timeline, so with durations 100 and 50
			// the second clip covers shotlist frames 100 to 149.
			shotOffset += clip.getDuration();
		}

		return Collections.unmodifiableList(leftOver);
	}

	static class ShotlistAnnotationParam {

		private final Collection<AnnotationInfo> annotations;

		private final Collection<UMID> deleted;

		private final boolean updateNeeded;

		ShotlistAnnotationParam() {
			this(Collections.<AnnotationInfo>emptyList(), Collections.<UMID>emptyList(), false);
		}

		ShotlistAnnotationParam(Collection<AnnotationInfo> annotations, Collection<UMID> deleted, boolean updateNeeded) {
			this.annotations = annotations;
			this.deleted = deleted;
			this.updateNeeded = updateNeeded;
		}

		public Collection<AnnotationInfo> getAnnotations() {
			return annotations;
		}

		public Collection<UMID> getDeleted() {
			return deleted;
		}

		public boolean isUpdateNeeded() {
			return updateNeeded;
		}

	}

	static ShotlistAnnotationParam translateClipsToShotlist(List<Clip> clips) {
		if (clips == null) {
			throw new NullPointerException("clips");
		}

		if (clips.isEmpty()) {
			return new ShotlistAnnotationParam();
		}

		assert !clips.contains(null) : "clips should not contain null";

		final List<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
		final List<AnnotationInfo> deleted = new ArrayList<AnnotationInfo>();
		long shotOffset = 0;
		boolean updateNeeded = false;
		for (Clip clip : clips) {
			// The annotations are read through write rather than read because the executor also
			// cleans up the clip's annotation state.
			final AnnotationData all = clip.annotations().write(AnnotationExecutors.getAllAndCleanup());
			// Once any clip reports updated or deleted annotations, the flag stays true for the
			// rest of the loop.
			if (!updateNeeded) {
				updateNeeded = !all.getUpdated().isEmpty() || !all.getDeleted().isEmpty();
			}
			for (AnnotationInfo an : all.getAllVisible()) {
				// This is the reverse of the mapping in translateShotlistToClip, for example clip
				// frame 520 with clip offset 500 and shotOffset 100 becomes shotlist frame 120.
				list.add(translateAnnotation(an, clip.getOffset(), shotOffset));
			}
			for (AnnotationInfo an : all.getDeleted()) {
				deleted.add(translateAnnotation(an, clip.getOffset(), shotOffset));
			}
			shotOffset += clip.getDuration();
		}
		// Deleted annotations are passed on only as their ids, after being moved into shotlist
		// frame numbers.
		return new ShotlistAnnotationParam(Collections.unmodifiableCollection(list), toIdCollection(deleted), updateNeeded);
	}

	static long toFrameNumber(AnnotationInfo an) {
		return an.getAnnotation().getFrameNumber();
	}

	/**
	 * The result is a new AnnotationInfo with a rebuilt FrameAnnotation, so the caller's
	 * annotation is not changed. The frame moves by newOffset minus currentOffset.
	 */
	private static AnnotationInfo translateAnnotation(AnnotationInfo annotation, long currentOffset, long newOffset) {
		long frameNumber = toFrameNumber(annotation);
		frameNumber -= currentOffset;
		frameNumber += newOffset;
		// create a new frame annotation with current information of the old annotation,
		// but exchanged frame number
		FrameAnnotation fa = new FrameAnnotation.Builder(annotation.getAnnotation()).frameNumber(frameNumber).create();
		return new AnnotationInfo(fa, annotation.getThumbnailURL());
	}


	private static class CreateSegementVisitor extends DefaultMediaVisitor<Segment> {

		@Override
		public Segment visitMasterClip(MasterClip masterClip) {
			final MediaHandle source = masterClip.getMediaHandle();
			assert source.isStored();
			DbNode node = source.getNode();
			return new Segment(node, 0, masterClip.getDuration());
		}

		@Override
		public Segment visitSubClip(SubClip subClip) {
			final MediaHandle handle = subClip.getMediaHandle();
			final DbNode node;
			final long offset;

			// A stored subclip's segment offset is relative to its handle's original offset, for
			// example subclip offset 300 and original offset 200 give segment offset 100.
			if (handle.isStored()) {
				// rely on stored masterclip ancestor.
				node = handle.getNode();
				long orginalOffsetOfSubclip = subClip.getMediaHandle().getOrginalOffset();
				offset = subClip.getOffset() - orginalOffsetOfSubclip;
			} else {
				// An unstored subclip uses its parent's node and keeps its own offset unchanged,
				// so the parent must already have a node.
				final MediaHandle parentSource = subClip.getParent().getMediaHandle();
				node = parentSource.getNode();
				// we rely on existing parent handle (so shotlist has to be stored first)
				assert node != null;
				offset = subClip.getOffset();
			}
			return new Segment(node, offset, subClip.getDuration());
		}
	}

	private static class TypeMediaFilter extends DefaultMediaVisitor<Boolean> implements MediaFilter {

		private final Collection<? extends Class<? extends Media>> allowedType;

		public TypeMediaFilter(Collection<? extends Class<? extends Media>> allowedType) {
			if (allowedType == null) {
				throw new NullPointerException("allowedType");
			}
			this.allowedType = allowedType;
		}

		public boolean accept(Media media) {
			if (media == null) {
				throw new NullPointerException("media");
			}
			// Only interfaces the runtime class declares directly are checked, and each one is
			// accepted if it is an allowed type or extends one.
			for (Class<?> clazz : media.getClass().getInterfaces()) {
				for (Class<? extends Media> mediaType : allowedType) {
					if (mediaType.isAssignableFrom(clazz)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	private static class CompositeFilter implements MediaFilter {

		private final Collection<MediaFilter> filters;

		public CompositeFilter(Collection<MediaFilter> filters) {
			if (filters == null) {
				throw new NullPointerException("filters");
			}

			assert !filters.contains(null);

			this.filters = filters;
		}

		/**
		 * The first filter that accepts ends the check. With no filters, nothing is accepted.
		 */
		public boolean accept(Media media) {
			for (MediaFilter filter : filters) {
				if (filter.accept(media)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Collections.sort is stable, so annotations on the same frame keep their input order.
	 */
	private static class FrameComparator implements Comparator<AnnotationInfo> {

		public int compare(AnnotationInfo o1, AnnotationInfo o2) {
			final long frame = o1.getAnnotation().getFrameNumber();
			final long frame2 = o2.getAnnotation().getFrameNumber();
			return Long.valueOf(frame).compareTo(frame2);
		}
	}

	private static class FrameAndUIDComparator implements Comparator<AnnotationInfo> {

		public int compare(AnnotationInfo o1, AnnotationInfo o2) {
			final long frame = o1.getAnnotation().getFrameNumber();
			final long frame2 = o2.getAnnotation().getFrameNumber();

			String u1 = (null != o1.getAnnotation().getUid()) ? o1.getAnnotation().getUid().toString() : "";
			String u2 = (null != o2.getAnnotation().getUid())?o2.getAnnotation().getUid().toString() : "";

			// If frame is equal > compare on UID
			if ( 0 == Long.valueOf(frame).compareTo(frame2) ) {
				return u1.compareTo(u2);
			} else {
				return Long.valueOf(frame).compareTo(frame2);
			}
		}
	}
}
