/*
 * Turns an Interplay DbNode into a Media object, chosen by the node's mime type: subclips and
 * master clips become clip objects, sequences are read as shotlists, and any other node becomes
 * preview node media. The public command builds one InnerCommand per internalCommand call, passing
 * the InvalidDataHandler set beforehand. InnerCommand keeps a per-run map of clips it has built,
 * so a master clip shared by several subclips or shotlist segments is found again instead of
 * rebuilt. A subclip first builds its master clip and then places itself at an offset relative to
 * it. A MediaNotAvailableException raised anywhere below visitDbItem ends in preview node media.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.executor.AnnotationExecutors;
import com.dratetro.editor.model.executor.DRMExecutors;
import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.model.permission.AnnotationPermissions;
import com.dratetro.workgroup.abplugins.commands.shotlist.NotAShotlistException;
import com.dratetro.workgroup.abplugins.commands.shotlist.ReadShotListCommand;
import com.dratetro.workgroup.abplugins.commands.shotlist.Segment;
import com.dratetro.workgroup.abplugins.commands.shotlist.ShotlistInfo;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.EWCInProgressStatus;
import com.dratetro.workgroup.abplugins.util.TrackInfo;
import com.dratetro.workgroup.abplugins.util.TrackInfoAttribute;
import com.dratetro.workgroup.util.InterplayUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.attributes.TimeCodeNodeAttribute;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.JXDK.commands.drm.DRM;
import net.lorrerel.JXDK.commands.drm.GetAllDRMsCommand;
import net.lorrerel.JXDK.commands.refmedia.ClipInfo;
import net.lorrerel.JXDK.commands.refmedia.GetClipInfoCommand;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.common.Configuration;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * Creates a media object from an Interplay DbNode. Subclips, master clips and
 * shotlists are interpreted; any other node, or a node whose media is not
 * available, results in a preview node media.
 */
public final class DbCreateMediaCommand extends AbstractCommand<Media> {

    /**
     * Callback for annotations that could not be written to a freshly built clip, for example
     * because their positions lie outside it. It may throw to make the whole command fail.
     */
    public interface InvalidDataHandler {
        public void invalidAnnotations(Clip clip, Collection<AnnotationInfo> list)
                throws CommandFailedException, OperationVetoException;
    }

    /**
     * Shared by the outer command, GetTracksCommand and InnerCommand.
     */
    private static final Logger LOG = Logger.getLogger(DbCreateMediaCommand.class.getName());
    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static DbCreateMediaCommand create() {
        return new DbCreateMediaCommand();
    }
    /**
     * When null, annotations that fail to write are only logged.
     */
    private InvalidDataHandler invalidDataHandler = null;

    private DbCreateMediaCommand() {
    }

    public InvalidDataHandler getInvalidDataHandler() {
        return invalidDataHandler;
    }

    /**
     * internalCommand reads this value when it builds the inner command, so a handler set later
     * does not reach an inner command that already exists.
     */
    public void setInvalidDataHandler(InvalidDataHandler invalidDataHandler) {
        this.invalidDataHandler = invalidDataHandler;
    }

    /**
     * Each call gets a new InnerCommand with an empty clip cache, so cached clips never outlive
     * one command run.
     */
    protected AbstractVisitorCommand<Media> internalCommand() {
        return new InnerCommand(getInvalidDataHandler());
    }

    /**
     * Works out which tracks a node carries. It prefers the node's track property and falls back
     * to enumerating the node's file mobs when that property is missing, empty or unreadable.
     */
    static class GetTracksCommand extends AbstractCommand<TrackList> {

        @Override
        protected AbstractVisitorCommand<TrackList> internalCommand() {
            return new AbstractVisitorCommand<TrackList>() {
                 @SuppressWarnings("unchecked")
                public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
                    // The attribute returns a raw list, so it is cast without a type check, hence
                    // the suppressed warning.
                    List<TrackInfo> tracks = null;
                    try {
                        tracks = (List) TrackInfoAttribute.getInstance().get(node, null);
                    } catch (CommandFailedException e) {
                        // An interruption is rethrown so that a cancelled command stops. Any other
                        // read failure is only logged, and tracks stays null so the file mob path
                        // runs instead.
                        if (e instanceof InterruptedCommandException) {
                            throw e;
                        } else {
                            LOG.log(Level.WARNING, "Cannot read Track property. Fallback to file mob enum", e);
                        }
                    }
                    // A node whose property exists but lists no tracks is also read from its file
                    // mobs, so an empty property never yields an empty result on its own.
                    if (tracks== null || tracks.isEmpty()) {
                        LOG.finest("Get tracks from FileMob");
                        setResult(fromFileMobs(node));
                    } else {
                        LOG.finest("Get tracks from TrackInfoAttribute");
                        setResult(fromTrackProperty(tracks, node));
                    }
                }

                // Each media node found for the item may name its track type as a string. Nodes
                // without that string are skipped, and strings that Track.valueOf cannot parse are
                // logged and skipped, so one bad file mob does not fail the whole list.
                private TrackList fromFileMobs(DbNode node) throws CommandFailedException, OperationVetoException {
                    Collection<? extends MediaNode> fileMobs = InterplayUtil.findMediaNodes(node);
                    // A TreeSet drops duplicate tracks and orders them by Track's natural
                    // ordering. For example, two file mobs that both report the same audio track
                    // give one entry.
                    Set<Track> tracks = new TreeSet<Track>();
                    for (MediaNode fileMob : fileMobs) {
                        String trackTypeString = fileMob.properties().getString(AvPropertyKeys.TRACKTYPEDIRCT, null);
                        try {
                            if (trackTypeString!=null) {
                                tracks.add(Track.valueOf(trackTypeString));
                            }
                        } catch (ParseException e) {
                            LOG.log(Level.SEVERE, "Cannot resolve track because invalid format:  "+trackTypeString, e);
                        }
                    }
                    // The returned list wraps an unmodifiable view, so callers cannot change the
                    // set built here.
                    return TrackList.valueOf(Collections.unmodifiableCollection(tracks));
                }

                // Maps each TrackInfo data definition to a Track type with the track's id: PICTURE
                // stays PICTURE, SOUND becomes AUDIO and DATA stays DATA. Any other definition is
                // logged and left out.
                private TrackList fromTrackProperty(List<TrackInfo> tracks, DbNode node) throws CommandFailedException {
                    Set<Track> result = new TreeSet<Track>();

                    for (TrackInfo track : tracks) {
                        switch (track.getDataDefinition()) {
                            case PICTURE:
                                result.add(Track.valueOf(Track.Type.PICTURE, track.getId()));
                                break;
                            case SOUND:
                                result.add(Track.valueOf(Track.Type.AUDIO, track.getId()));
                                break;
                            case DATA:
                                result.add(Track.valueOf(Track.Type.DATA, track.getId()));
                                break;
                            default:
                                LOG.warning("unknown track definition: " + track.getDataDefinition());
                        }
                    }
                    return TrackList.valueOf(Collections.unmodifiableCollection(result));
                }
            };
        }
    }

    /**
     * Does the actual building. clipCache lets master clips that are reached again during the same
     * run, through subclips or shotlist segments, be returned as already built.
     */
    private static class InnerCommand extends AbstractVisitorCommand<Media> {

        // clips already created during this command, keyed by node
        private final Map<Node, Clip> clipCache = new HashMap<Node, Clip>();
        /**
         * Copied from the outer command when this instance was created, and called from
         * resolveAnnotationsAndSet.
         */
        private final InvalidDataHandler invalidDataHandler;

        private InnerCommand(InvalidDataHandler invalidDataHandler) {
            this.invalidDataHandler = invalidDataHandler;
        }

        @Override
        public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
            try {
                setResult(createMedia(getHandler(), node, true, true, resolvePermissions(node)));
            } catch (MediaNotAvailableException e) {
                if (e.getType() == MediaNotAvailableException.Type.BROKEN_DEPENDENCY) {
                    LOG.log(Level.SEVERE, "Cannot resolve dependency", e);
                }
                setResult(MediaFactory.createPreviewNodeMedia(node));
            }
        }

        // media factory method


        private Media createMedia(ResponseHandler handler, DbNode node, boolean resolveAnnotations, boolean resolveDrms, AnnotationPermission permission)
                throws CommandFailedException, OperationVetoException {
            // A node without a mime type reads as UNKNOWN, which matches none of the branches
            // below and so becomes preview media.
            InterplayMimeType type = InterplayMimeType.get(MimeTypeAttribute.getInstance().get(node, InterplayMimeType.UNKNOWN.toString()));
            if (type == InterplayMimeType.SUBCLIP) {
                return createSubClip(handler, node, resolveAnnotations, resolveDrms, permission);
            } else if (type == InterplayMimeType.MASTERCLIP) {
                return createMasterClip(handler, node, resolveAnnotations, resolveDrms, permission, true);
            } else if (type == InterplayMimeType.SEQUENCE) {
                // Shotlists ignore the annotation, DRM and permission arguments. Their segment
                // clips get permissions from resolveSegments, and their annotations come from the
                // shotlist itself.
                return createShotlist(handler, node);
            }
            return MediaFactory.createPreviewNodeMedia(node);
        }

        private Media createShotlist(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException {
            // This is an assert statement, so it only checks anything when assertions are enabled.
            assertCheckMimeType(node, InterplayMimeType.SEQUENCE);

            // Work is done on the resolved node and synchronized on it, so that two threads
            // building from the same resolved node do not interleave.
            DbNode targetNode = resolveTarget(node);
            synchronized (targetNode) {
                List<Clip> clips = new ArrayList<Clip>();
                try {
                    // resolveSegments fills clips in segment order and returns the shotlist data,
                    // whose annotations and time code offset are used below.
                    ShotlistInfo shotlistInfo = resolveSegments(handler, targetNode, clips);
                    Collection<AnnotationInfo> annotations = shotlistInfo.getAnnotations();
                    MediaFunctions.translateShotlistToClip(clips, annotations, true, true);
                    // The handle refers to the node that was passed in, not the resolved one,
                    // while the clips come from the resolved node.
                    MediaHandle handle = MediaHandle.createShotlist(node, shotlistInfo.getUpdateToken());
                    return MediaFactory.createDbShotlist(handle, clips, shotlistInfo.getTimeCodeOffset().toTimeUnit());
                } catch (NotAShotlistException ex) {
                    if (ex.getCause() != null) {
                        LOG.log(Level.SEVERE, "Old sequence, hasn't set isShotlist flag", ex);
                    } else {
                        LOG.log(Level.FINE, "Sequence is not a shotlist", ex);
                    }
                    return MediaFactory.createPreviewNodeMedia(targetNode);
                }
            }
        }

        private Media createSubClip(ResponseHandler handler, DbNode node, boolean resolveAnnotations, boolean resolveDRMs, AnnotationPermission permission)
                throws CommandFailedException, OperationVetoException {

            assertCheckMimeType(node, InterplayMimeType.SUBCLIP);

            DbNode targetNode = resolveTarget(node);
            // Both the given node and the node it resolves to are expected to be subclips.
            assertCheckMimeType(targetNode, InterplayMimeType.SUBCLIP);

            synchronized (targetNode) {
                // A cache hit returns the stored clip as it was built, whatever annotation and DRM
                // flags this call passes.
                if (clipCache.containsKey(targetNode)) {
                    assert (clipCache.get(targetNode) instanceof SubClip) : "Returned clip must be a subclip.";
                    return clipCache.get(targetNode);
                }

                ClipInfo info = GetClipInfoCommand.create().execute(handler, targetNode);
                // Without a master clip the subclip has nothing to play from. The
                // BROKEN_DEPENDENCY exception is caught in visitDbItem, which logs it and falls
                // back to preview media.
                DbNode master = AvUtil.findMasterClip(targetNode);
                if (master == null) {
                    throw new MediaNotAvailableException(MediaNotAvailableException.Type.BROKEN_DEPENDENCY);
                }
                // The parent is built with its own permissions, without annotations and DRMs, and
                // without trimming to the EWC duration, so its length is the full clip info
                // duration.
                MasterClip parent = createMasterClip(handler, master, false, false, resolvePermissions(master), false);

                // The offset is measured in frames from the start of the parent, not in absolute
                // time code. See calcSubClipOffset for the case where the parent crosses midnight.
                long offset = calcSubClipOffset(info, parent);
                MediaHandle handle = MediaHandle.createSubClip(node, offset);

                VideoInfo videoInfo = createVideoInfo(info);
                ClipCompatibility compatibility = createCompatible(targetNode, videoInfo);

                // an out of bounds subclip is displayed offline
                if (OutOfBoundsException.isSubClipOutOfBounds(parent, offset, info.getDuration())) {
                    throw new MediaNotAvailableException(MediaNotAvailableException.Type.MEDIA_OFFLINE);
                }

                SubClip subClip = MediaFactory.createDbSubClip(handle,
                        parent,
                        offset,
                        info.getDuration(),
                        videoInfo,
                        compatibility, permission);


                // copy properties
                MediaFunctions.copyProperties(parent, subClip);
                initDisplayNameProperty(subClip.properties(), targetNode);
                initMarkInAndOut(subClip.properties(), info);

                // annotations
                if (resolveAnnotations) {
                    resolveAnnotationsAndSet(handler, subClip, targetNode);
                }

                // drms
                if (resolveDRMs) {
                    // DRMs live on the master clip node, so they are read from there and limited
                    // to the subclip's range.
                    resolveDRMsAndSetSubclip(handler, subClip, parent, master, offset, info.getDuration());
                }
                // The cache entry is stored under the node that was passed in.
                clipCache.put(node, subClip);

                return subClip;
            }
        }

        private MasterClip createMasterClip(ResponseHandler handler, DbNode node, boolean resolveAnnotations, boolean resolveDrms, AnnotationPermission permission, boolean trimToEWCDuration)
                throws CommandFailedException, OperationVetoException {

            // As for subclips, both the given node and its resolved target must be master clips
            // when assertions are on.
            assertCheckMimeType(node, InterplayMimeType.MASTERCLIP);

            DbNode targetNode = resolveTarget(node);
            assertCheckMimeType(targetNode, InterplayMimeType.MASTERCLIP);
            synchronized (targetNode) {
                // The same cache serves master clips built directly and parents built for subclips
                // or segments, so a cached parent is returned even when this call asks for
                // annotations.
                if (clipCache.containsKey(targetNode)) {
                    assert (clipCache.get(targetNode) instanceof MasterClip) : "Clip must be a MasterClip"; //NOSONAR
                    return (MasterClip) clipCache.get(targetNode);
                }
                ClipInfo info = GetClipInfoCommand.create().execute(handler, targetNode);

                VideoInfo videoInfo = createVideoInfo(info);
                ClipCompatibility compatibility = createCompatible(targetNode, videoInfo);
                // Only a top-level master clip passes trimToEWCDuration, so only it may get a
                // duration changed by the EWC handling. Parents of subclips keep the clip info
                // duration.
                long duration = trimToEWCDuration ? resolveEwcDurationIfNeeded(targetNode, info) : info.getDuration();

                MediaHandle handle = MediaHandle.createMasterClip(node);
                // The proxy offset is passed relative to the clip offset. For example, offset 1000
                // and proxy offset 1010 are passed as 10.
                MasterClip clip = MediaFactory.createDbMasterClip(handle,
                        duration,
                        videoInfo,
                        info.getOffset(),
                        compatibility, permission, info.getProxyOffset() - info.getOffset(), info.getProxyDuration());
                // init properties
                initDefaultProperties(clip.properties(), targetNode, info);

                // annotations
                if (resolveAnnotations) {
                    resolveAnnotationsAndSet(handler, clip, targetNode);
                }
                if (resolveDrms) {
                    resolveDRMsAndSetForMasterClip(handler, clip, targetNode);
                }
                // Stored under the resolved node, which is the key the lookup above uses.
                clipCache.put(targetNode, clip);

                return clip;
            }
        }

        private DbNode resolveTarget(DbNode node) throws CommandFailedException {
            return InterplayUtil.resolveNode(node);
        }

        /**
         * Works out the known EWC duration in frames and lets MediaFunctions.ewcDurationHandling
         * decide the final length from it, the clip info and the in-progress flag. The known
         * duration is read even when EWC is not in progress.
         */
        private int resolveEwcDurationIfNeeded(DbNode targetNode, ClipInfo info) throws CommandFailedException {
            boolean isEWC = EWCInProgressStatus.isEWCInProgress(targetNode);
            int knownEWCDuration = 0; //not in progress default
            try {
                // a configured known duration overrides the one stored on the node
                String alternativeKnownDuration = Configuration.getInstance().getString("com.dratetro.editor.swc.SwcHandler.playerKnownDuration", null);

                // Without the configuration entry, the duration comes from the node's
                // EWC_KNOWN_MEDIA_DUR time code attribute, read at the clip's frame rate. The
                // property is flushed before the read, and a missing value defaults to a zero time
                // code.
                if (alternativeKnownDuration == null) {
                    TimeCode zero = TimeCode.valueOf(info.getFps(), info.isDropFrame(), 0);
                    TimeCodeNodeAttribute knownMediaSize = new TimeCodeNodeAttribute(AvPropertyKeys.EWC_KNOWN_MEDIA_DUR, info.getFps());
                    targetNode.properties().flush(AvPropertyKeys.EWC_KNOWN_MEDIA_DUR);
                    knownEWCDuration = knownMediaSize.get(targetNode, zero).toFrames();
                } else {
                    // A configured value is parsed as a time code at the clip's frame rate. A
                    // value that does not parse fails the whole command, unlike a bad node
                    // property, which is only logged.
                    try {
                        knownEWCDuration = TimeCode.valueOf(info.getFps(), alternativeKnownDuration).toFrames();
                    } catch (ParseException e) {
                        throw new CommandFailedException(e);
                    }
                }
            } catch (PropertyTypeException e) {
                // After a PropertyTypeException, knownEWCDuration stays 0, the same value used
                // when nothing is known.
                LOG.log(Level.SEVERE, "Cannot not parse EWC known duration.", e);
            }
            return MediaFunctions.ewcDurationHandling(info, isEWC, knownEWCDuration);
        }

        /**
         * Reads the shotlist and turns each segment into a clip, adding them to clips in segment
         * order. Whether thumbnails are fetched follows MediaSystem.loadThumbnailsFromServer().
         */
        private ShotlistInfo resolveSegments(ResponseHandler handler, DbNode node, List<Clip> clips) throws CommandFailedException, OperationVetoException {
            ReadShotListCommand command = ReadShotListCommand.create().
                    setRetrieveThumbnails(MediaSystem.loadThumbnailsFromServer());
            ShotlistInfo shotlistInfo = command.execute(handler, node);
            List<Segment> segmentList = shotlistInfo.getSegments();

            if (LOG.isLoggable(Level.FINEST)) {
                LOG.finest(segmentList.toString());
            }

            // All segment clips share the permission of the shotlist node, not of their own source
            // nodes.
            AnnotationPermission permission = resolvePermissions(node);
            NewInstanceParam newInstanceParam = NewInstanceParam.inheritPermissions();

            for (Segment segment : segmentList) {
                // Segment sources are built without annotations and DRMs. A master clip used by
                // several segments comes from the cache after the first one.
                Clip clip = createMedia(handler, segment.getClip(), false, false, permission).accept(MediaVisitors.toClip());
                long offset = clip.getOffset() + segment.getOffset();

                // A subclip is cut only when the segment does not cover the whole source clip. For
                // example, source offset 100, duration 200, segment offset 20 and duration 50
                // gives a subclip at 120 lasting 50.
                if (segment.getOffset() != 0 || segment.getDuration() != clip.getDuration()) {
                    clip = clip.createSubClip(offset, segment.getDuration(), permission);
                }
                logCreatedClip("Segment clip: ", clip);
                // each segment gets its own clip instance
                clips.add(clip.newInstance(newInstanceParam));
                // All segment clips are expected to share the shotlist's frame rate. This is
                // checked only when assertions are on.
                assert (Float.valueOf(shotlistInfo.getTimeCodeOffset().getFps()).equals(clip.getVideoInfo().getFrameRate())) : "Contains clips with different frame rates: " + shotlistInfo.getTimeCodeOffset().getFps() + " : " + clip.getVideoInfo().getFrameRate();
            }
            return shotlistInfo;
        }

        /**
         * Writes the node's annotations to the clip with a relaxed initial write that hands back
         * the rejected ones instead of failing. Rejected annotations are logged and then passed to
         * the handler, if one is set.
         */
        private void resolveAnnotationsAndSet(ResponseHandler handler, Clip clip, DbNode node) throws CommandFailedException, OperationVetoException {
            Collection<AnnotationInfo> list = resolveAnnotations(handler, node);
            //Do not throw exceptions, only log.
            Collection<AnnotationInfo> failed = clip.annotations().write(AnnotationExecutors.relaxeInit(list));
            if (!failed.isEmpty()) {
                LOG.severe(clip.properties().getName() + ": some locators are out of bounds: " + Arrays.toString(failed.toArray()));
                if (invalidDataHandler != null) {
                    invalidDataHandler.invalidAnnotations(clip, failed);
                }
            }
        }

        /**
         *
         * Sets the DRMs of the master clip node on the subclip, skipping out of bounds ones.
         *
         */
        private void resolveDRMsAndSetSubclip(ResponseHandler handler, Clip clip, Clip masterClip, DbNode masterClipNode, long offset, long duration) throws CommandFailedException, OperationVetoException {
            // Reads the DRMs from the master clip node, keeps the ones getInBoundsDRMs returns,
            // and writes them with the relaxed initial write. Any DRMs that are still rejected are
            // only logged.
            Collection<DRM> list = resolveDRMs(handler, masterClipNode);
            Collection<DRM> inBoundsDRMs = getInBoundsDRMs(list, masterClip, offset, duration);
            Collection<DRM> failed = clip.drms().write(DRMExecutors.relaxeInit(inBoundsDRMs));
            if (!failed.isEmpty()) {
               LOG.severe(clip.properties().getName() + ": some drms are out of bounds: " + Arrays.toString(failed.toArray()));
            }
        }

        /**
         *
         * Creates a list without out of bounds DRMs.
         *
         */
        private Collection<DRM> getInBoundsDRMs(Collection<DRM> list, Clip masterClip, long offset, long duration) {
            List<DRM> filtredList = new ArrayList<DRM>();

            for (DRM element : list) {
                if (!OutOfBoundsException.isSubClipOutOfBounds(masterClip, offset, duration)) {
                    filtredList.add(element);
                }
             }
            return filtredList;
        }

        /**
         * Master clip DRMs are written without filtering, and the relaxed write reports any that
         * do not fit the clip. Those are only logged.
         */
        private void resolveDRMsAndSetForMasterClip(ResponseHandler handler, Clip clip, DbNode node) throws CommandFailedException, OperationVetoException {
            Collection<DRM> list = resolveDRMs(handler, node);
            Collection<DRM> failed = clip.drms().write(DRMExecutors.relaxeInit(list));
            if (!failed.isEmpty()) {
                LOG.severe(clip.properties().getName() + ": some drms are out of bounds: " + Arrays.toString(failed.toArray()));
            }
        }

        @SuppressWarnings("unchecked")
        public Collection<DRM> resolveDRMs(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException {
            GetAllDRMsCommand cmd = GetAllDRMsCommand.create();
            return cmd.execute(handler, node).values();
        }

        @SuppressWarnings("unchecked")
        private Collection<AnnotationInfo> resolveAnnotations(ResponseHandler handler, DbNode node) throws CommandFailedException, OperationVetoException {
            // Whether annotation thumbnails come from the server follows the same MediaSystem
            // setting that is used for shotlist segments.
            GetAnnotationsCommand cmd = GetAnnotationsCommand.create();
            cmd.setRetrieveThumbnails(MediaSystem.loadThumbnailsFromServer());
            return cmd.execute(handler, node).values();
        }

        /**
         * Fills name, user name, mark in/out, the EWC flag and the track list on a master clip.
         * The user name is that of the project's current user. The project is assumed to exist,
         * with only an assert guarding it.
         */
        private void initDefaultProperties(ClipProperties properties, DbNode node, ClipInfo clipInfo) throws CommandFailedException, OperationVetoException {
            // name property
            initDisplayNameProperty(properties, node);
            boolean isEWC = EWCInProgressStatus.isEWCInProgress(node);
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            assert project != null;

            DefaultProperties defProp = MediaFunctions.castToDefaultProperties(properties);
            defProp.setUserName(project.getCurrentUser().getName());
            defProp.setMarkIn(clipInfo.getMarkIn());
            defProp.setMarkOut(clipInfo.getMarkOut());
            defProp.setEWC(isEWC);

            // Tracks are read with a separate command and the null response handler, so this
            // lookup reports through no handler.
            TrackList tracks = new GetTracksCommand().execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
            defProp.setTracks(tracks);
        }

        private void initDisplayNameProperty(ClipProperties properties, DbNode node) throws CommandFailedException {
            // The cast assumes these properties are DefaultProperties, as created by MediaFactory.
            DefaultProperties defProp = MediaFunctions.castToDefaultProperties(properties);
            defProp.setName(DisplayNameAttribute.getInstance().get(node));
        }

        private ClipCompatibility createCompatible(DbNode node, VideoInfo videoInfo) throws CommandFailedException {
            return MediaFactory.createDbCompatible(node, videoInfo);
        }

        private void initMarkInAndOut(ClipProperties properties, ClipInfo clipInfo) throws CommandFailedException {
            DefaultProperties defProp = MediaFunctions.castToDefaultProperties(properties);
            defProp.setMarkIn(clipInfo.getMarkIn());
            defProp.setMarkOut(clipInfo.getMarkOut());
        }

        /**
         * Archive nodes get a permission that denies everything. Every other node gets the highest
         * permission created for that node.
         */
        private AnnotationPermission resolvePermissions(DbNode node) throws CommandFailedException {
            if (AvUtil.isArchiveNode(node)) {
                return AnnotationPermissions.denyAll();
            } else {
                return AnnotationPermissions.createHighest(node);
            }
        }

        // assertion

        private void assertCheckMimeType(Node node, InterplayMimeType... expected) throws CommandFailedException {
            // Runs only with assertions enabled. Without them, a wrong mime type passes unnoticed.
            assert Filters.acceptMimeTypes(expected).accept(node);
        }

        // convenience

        private VideoInfo createVideoInfo(ClipInfo info) {
            // The clip offset is narrowed to int, the type VideoInfo takes.
            return new VideoInfo((int) info.getOffset(), info.getFps(), info.isDropFrame());
        }

        private void logCreatedClip(String msg, Clip clip) {
            // The time code strings are only built when FINEST logging is on, which avoids that
            // work otherwise.
            if (LOG.isLoggable(Level.FINEST)) {
                VideoInfo info = clip.getVideoInfo();
                LOG.finest(msg + info.toDisplayTimeCode((int) clip.getOffset()) + " " + info.toDisplayTimeCode((int) (clip.getOffset() + clip.getDuration())));
            }
        }

        /**
         * Calculates the offset of a <tt>SubClip</tt>. If the {@link Media}
         * duration is so large, that the time code of the media will spread
         * over 24h, then the subclip offset will be recalculate. The reason is,
         * that the offset of the subclip maybe wrong.
         *
         * @param info    the clip info
         * @param parent the parent
         * @return the calculated offset of a <tt>SubClip</tt>.
         */
        private long calcSubClipOffset(ClipInfo info, MasterClip parent) {
            // Normally the offset is the subclip start minus the master start. For example, at 25
            // fps a day has 2,160,000 frames. A master starting at frame 2,150,000 with duration
            // 20,000 ends at 2,170,000, past midnight. A subclip starting at 5,000 gives
            // -2,145,000 at first. durationToDayEnd is then 10,000, so the offset becomes 15,000,
            // and 2,150,000 + 15,000 wraps to frame 5,000. If the master does not reach midnight,
            // a negative offset is returned unchanged.
            long offset = info.getOffset() - parent.getTimeCodeOffset();
            if (offset < 0) {
                int framesPerDay = parent.getVideoInfo().toTimeCode(0).framesPerDay();
                final boolean spreadOver24h = parent.getTimeCodeOffset() + parent.getDuration() >= framesPerDay;
                if (spreadOver24h) {
                    // this must be the correct offset:
                    long durationToDayEnd = framesPerDay - parent.getTimeCodeOffset();
                    offset = info.getOffset() + durationToDayEnd;
                }
            }
            return offset;
        }
    }
}
