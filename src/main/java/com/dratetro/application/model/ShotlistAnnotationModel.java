/*
 * Presents a shotlist's clips as an ordered list of timeline segments, one segment per clip, and
 * keeps that list in step with the shotlist. The constructor registers formatting, media,
 * head-frame, transfer and annotation services. Import, segment removal and segment move are added
 * only when the shotlist's media handle is not stored. start builds one segment per current clip
 * and subscribes to shotlist and per-clip annotation events; the shotlist handler then inserts or
 * removes segments as clips come and go. Two maps tie each clip to its segment and listener, and
 * each segment back to its clip. Dropped clips are added on a background worker, and dispose
 * undoes start.
 */
package com.dratetro.application.model;

import com.dratetro.application.EditorApplication;
import com.dratetro.editor.model.AnnotationListener;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.ClipAccessor;
import com.dratetro.editor.model.ClipModel;
import com.dratetro.editor.model.DbGetShotlistStartTimeCodeCommand;
import com.dratetro.editor.model.IncompatibleClipException;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaEventModel;
import com.dratetro.editor.model.MediaHandle;
import com.dratetro.editor.model.MediaListeners;
import com.dratetro.editor.model.MediaVisitors;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.ShotlistEvent;
import com.dratetro.editor.model.ShotlistListener;
import com.dratetro.editor.model.SubClip;
import com.dratetro.editor.model.executor.ClipExecutors;
import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.ui.dnd.EditorDataFlavors;
import com.dratetro.editor.ui.dnd.MoveSegmentTransferable;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.SegmentBuilder;
import com.dratetro.editor.ui.model.SegmentBuilder.SegmentContent;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.CreateAnnotationService;
import com.dratetro.editor.ui.model.service.DefaultRemoveService;
import com.dratetro.editor.ui.model.service.DefaultServiceModel;
import com.dratetro.editor.ui.model.service.ExportParam;
import com.dratetro.editor.ui.model.service.FrameNumberFormatterService;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.model.service.ImportParam;
import com.dratetro.editor.ui.model.service.MoveSegmentService;
import com.dratetro.editor.ui.model.service.RemoveSegmentService;
import com.dratetro.editor.ui.model.service.TransferExportService;
import com.dratetro.editor.ui.model.service.TransferImportService;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.datatransfer.CompositeTransferable;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.wghelpers.timecode.TimeUnit;

import org.jetbrains.annotations.NonNls;

/**
 * Annotation model over a whole shotlist, where each segment stands for one clip and its
 * annotations come from that clip.
 */
public class ShotlistAnnotationModel extends AbstractMediaAnnotationModel
{
    /**
     * Never null and set once by the constructor; every clip read and write goes through its
     * clips() accessor.
     */
    private Shotlist shotlist;

    /**
     * Holds each clip's segment together with the annotation listener subscribed for that clip, so
     * the listener can be unsubscribed when the clip is removed or the model is disposed.
     */
    private Map<Clip, Pair<Segment, AnnotationListener>> clipToListenerMap = new HashMap<Clip, Pair<Segment, AnnotationListener>>();
    /**
     * Reverse lookup of the segment part of clipToListenerMap, used by getClip and by the remove,
     * move and create services to turn a segment back into its clip.
     */
    private Map<Segment, Clip> segmentToClipMap = new HashMap<Segment, Clip>();

    /**
     * Created in the constructor but subscribed to the event model only by start, and unsubscribed
     * by dispose.
     */
    public final ShotlistListener listener;
    /**
     * Guards start and dispose so that each does its work at most once until the other has run.
     */
    private boolean started = false;
    private final MediaHeadFrameService headFrameService;
    private final CreateAnnotationService createAnnotationService;
    private final DefaultRemoveService removeAnnotationService;

    public ShotlistAnnotationModel(Shotlist shotlist)
    {
        super();
        if (shotlist == null)
            throw new NullPointerException("shotlist");
        this.shotlist = shotlist;

        // The cast requires the base class's service model to be a DefaultServiceModel, because
        // only that type offers addService and removeService.
        DefaultServiceModel services = (DefaultServiceModel) getServiceModel();
        services.addService(Capability.FRAME_NUMBER_FORMATTER, new TimecodeService(shotlist, this));
        services.addService(MediaUtils.MEDIA_SERVICE, MediaUtils.createMediaService(shotlist));
        this.headFrameService = new MediaHeadFrameService(this);
        services.addService(Capability.HEAD_FRAME, headFrameService);

        createAnnotationService = new InternalCreateAnnotationService(shotlist);
        removeAnnotationService = new DefaultRemoveService(this);
        // Must come after both annotation services are created, since it registers or unregisters
        // exactly those two instances according to permission.
        configurePermisssions();

        // Transfer service
        ShotlistTransferService transferService = new ShotlistTransferService(shotlist, shotlist.getMediaHandle().isStored());
        services.addService(Capability.TRANSFER_EXPORT, transferService);
        if (!shotlist.getMediaHandle().isStored()) {
            services.addService(Capability.TRANSFER_IMPORT, transferService);
            services.addService(Capability.REMOVE_SEGMENT, new ShotlistRemoveSegmentService());
            services.addService(Capability.MOVE_SEGMENT, new ShotlistMoveService(this));
        }

        // The handler is wrapped by MediaListeners before being kept; start and dispose subscribe
        // and unsubscribe this wrapped listener, not the handler itself.
        listener = MediaListeners.uiProxyShotlistListener(shotlist, new ShotlistHandler());
    }

    /**
     * Reads the current annotation permission from the clip model and adds or removes the create
     * and remove-annotation services to match; it is rerun after each clip addition or removal so
     * the services follow the current permission.
     */
    private void configurePermisssions()
    {
        DefaultServiceModel services = (DefaultServiceModel) getServiceModel();
        AnnotationPermission permission = shotlist.clips().read(ClipExecutors.getAnnotationPermission());

        if (permission.canCreate()) {
            services.addService(Capability.CREATE_ANNOTATION, createAnnotationService);
        } else {
            services.removeService(Capability.CREATE_ANNOTATION);
        }

        if (permission.canModify()) {
            services.addService(Capability.REMOVE_ANNOTATION, removeAnnotationService);
        } else {
            services.removeService(Capability.REMOVE_ANNOTATION);
        }

    }

    @Override
    public Media getMedia()
    {
        return shotlist;
    }

    public Shotlist getShotlist()
    {
        return shotlist;
    }

    /**
     * Must run on the GUI thread. Local event handling is switched off while the initial segments
     * are built and back on afterwards, and the shotlist listener is added last, so shotlist
     * events are only received once the initial segments exist.
     */
    public void start()
    {
        DebugUtilities.assertIsGuiThread();
        if (!started) {
            started = true;
            setHandleLocalEvents(false);
            initSegments(createSegment());
            setHandleLocalEvents(true);
            MediaEventModel.getInstance().addShotlistListener(listener);
        }
    }

    /**
     * Assigns indexes 0, 1, 2 and so on in the collection's iteration order, which is the order
     * returned by clips().getAll().
     */
    private void initSegments(Collection<Pair<Clip, SegmentContent>> result)
    {
        int index=0;
        for (Pair<Clip, SegmentContent> entry: result) {
            initSegment(index, entry.getFirst(), entry.getSecond());
            index++;
        }
    }

    /**
     * Builds the content for every current clip before any segment is created; for a shotlist of
     * three clips it returns three clip and content pairs in clip order.
     */
    private Collection<Pair<Clip, SegmentContent>> createSegment()
    {
        Collection<Clip> clips = shotlist.clips().getAll();
        Collection<Pair<Clip, SegmentContent>> list = new ArrayList<Pair<Clip, SegmentContent>>(clips.size());
        for (Clip clip: clips) {
            SegmentBuilder builder = ClipAnnotationModel.createBuilder(clip);
            list.add(Pair.valueOf(clip, builder.toContent()));
        }
        return list;
    }

    /**
     * Returns null for a segment that this model did not create.
     */
    public Clip getClip(Segment segment)
    {
        if (segment == null) throw new NullPointerException("segment");
        return segmentToClipMap.get(segment);
    }

    /**
     * The clip must already have been registered by initSegment.
     */
    @Override
    protected Segment getSegment(Clip clip)
    {
        return clipToListenerMap.get(clip).getFirst();
    }

    /**
     * Reverses start on the GUI thread. It unsubscribes the shotlist listener and every per-clip
     * annotation listener, and removes all timeline and annotation listeners from the event
     * support. It then unregisters every service, including the ones the constructor added only
     * for non-stored shotlists, before clearing the segments.
     */
    public void dispose() {
        DebugUtilities.assertIsGuiThread();
        if (started) {
            MediaEventModel.getInstance().removeShotlistListener(listener);
            headFrameService.dispose();
            for (Pair<Segment, AnnotationListener> pair: clipToListenerMap.values()) {
                MediaEventModel.getInstance().removeAnnotationListener(pair.getSecond());
            }

            for (TimelineModelListener l: getEventSupport().getTimelineModelListeners()) {
                getEventSupport().removeTimelineModelListener(l);
            }

            for (com.dratetro.editor.ui.event.AnnotationListener l: getEventSupport().getAnnotationListeners()) {
                getEventSupport().removeAnnotationListener(l);
            }

            DefaultServiceModel services = (DefaultServiceModel) getServiceModel();
            services.removeService(Capability.HEAD_FRAME);
            services.removeService(Capability.FRAME_NUMBER_FORMATTER);
            services.removeService(MediaUtils.MEDIA_SERVICE);
            services.removeService(Capability.CREATE_ANNOTATION);
            services.removeService(Capability.REMOVE_ANNOTATION);
            services.removeService(Capability.TRANSFER_EXPORT);
            services.removeService(Capability.TRANSFER_IMPORT);
            services.removeService(Capability.REMOVE_SEGMENT);
            services.removeService(Capability.MOVE_SEGMENT);

            clear();
            started = false;
        }
    }

    /**
     * Creates the segment at index, subscribes a per-clip annotation handler, and records both in
     * the maps. If the clip already had an entry, put returns it and its old listener is
     * unsubscribed, so a clip never keeps two annotation listeners subscribed.
     */
    private void initSegment(int index, Clip clip, SegmentContent content)
    {
        DebugUtilities.assertIsGuiThread();
        Segment segment = createSegmentAt(index, content);
        AnnotationListener handler = MediaListeners.uiProxyAnnotationListener(clip, new AbstractMediaAnnotationModel.AnnotationHandler(clip, this));
        MediaEventModel.getInstance().addAnnotationListener(handler);
        Pair<Segment, AnnotationListener> old = clipToListenerMap.put(clip, Pair.valueOf(segment, handler));

        if (old != null) {
            MediaEventModel.getInstance().removeAnnotationListener(old.getSecond());
        }

        segmentToClipMap.put(segment, clip);
    }

    class ShotlistHandler implements ShotlistListener
    {
        public void clipAdded(ShotlistEvent e)
        {
            Clip clip = e.getClip();
            // The position is found by searching a copy of the current clip list. indexOf gives -1
            // when the clip is no longer in the shotlist, and then no segment is created.
            int index = new ArrayList<Clip>(shotlist.clips().getAll()).indexOf(clip);
            if (index>-1) {
                // Clamps to the segment count so createSegmentAt never gets an index past the end;
                // for example, a clip at index 5 while only 3 segments exist is placed at index 3,
                // which appends it.
                if (index>getSegmentCount()) index = getSegmentCount();                
                initSegment(index, clip, ClipAnnotationModel.createBuilder(clip).toContent());
            }
            configurePermisssions();
        }

        public void clipRemoved(ShotlistEvent e)
        {
            // Removing the entry first makes a repeated or unknown removal event a no-op for the
            // segment list.
            Pair<Segment, AnnotationListener> pair = clipToListenerMap.remove(e.getClip());
            if (pair!=null) {
                // The segment's index is looked up at removal time, because earlier insertions and
                // removals shift positions.
                removeSegment(getSegmentIndex(pair.getFirst()));
                MediaEventModel.getInstance().removeAnnotationListener(pair.getSecond());
                segmentToClipMap.remove(pair.getFirst());
            }
            configurePermisssions();
        }

    }

    /**
     * Formats frame numbers as timecode using the shotlist's video info, which is read afresh on
     * every call.
     */
    class TimecodeService implements FrameNumberFormatterService
    {
        private final AbstractMediaAnnotationModel model;
        private final Shotlist shotlist;
        public TimecodeService(Shotlist shotlist, AbstractMediaAnnotationModel model)
        {
            if (shotlist == null)
                throw new NullPointerException("shotlist");
            if (model == null)
                throw new NullPointerException("model");
            this.shotlist = shotlist;
            this.model = model;
        }

        public String formatFrameNumber(ModelElement<?> element, long frameNumber, boolean offset)
        {
            VideoInfo info = shotlist.getVideoInfo();
            if (info!=null) {
                // When offset is true, the display timecode is produced; otherwise the plain
                // timecode is produced. The frame number is cast to int in both cases.
                if (offset) {
                    return info.toDisplayTimeCode((int)frameNumber).toString();
                } else {
                    return info.toTimeCode((int)frameNumber).toString();
                }
            } else {
                // Without video info, the literal text "Error" is returned in place of a timecode.
                return "Error";
            }
        }
    }

    /**
     * Removes the clips behind the given segments in a single write on the clip model. It does not
     * touch the segment list itself; segments go away through ShotlistHandler.clipRemoved.
     */
    private class ShotlistRemoveSegmentService implements RemoveSegmentService
    {
        public ShotlistRemoveSegmentService()
        {
        }

        public void removeSegments(final Set<Segment> segments)
        {
            shotlist.clips().write(new ClipAccessor.Executor<Void>()
            {
                public Void execute(ClipModel model)
                {
                    for (Segment seg: segments) {
                        Clip clip = getClip(seg);
                        // Each segment passed in must belong to this model; the check only runs
                        // with assertions enabled.
                        assert clip!=null;
                        model.removeClip(clip);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Moves the clip shown by the segment at from to position to through
     * ClipExecutors.moveClipRelaxed; equal indexes return at once, and the segment list is not
     * reordered here.
     */
    private class ShotlistMoveService implements MoveSegmentService
    {
        private final ShotlistAnnotationModel model;

        private ShotlistMoveService(ShotlistAnnotationModel model)
        {
            if (model == null)
                throw new NullPointerException("model");
            this.model = model;
        }


        public void moveSegmentTo(int from, int to)
        {
            if (from==to) return;
            Clip clip = model.getClip(model.getSegment(from));
            if (clip!=null) {
                shotlist.clips().write(ClipExecutors.moveClipRelaxed(clip, to));
            }
        }
    }

    /**
     * Static, so it cannot reach the enclosing model and works only from the shotlist and the
     * export flag.
     */
    private static class ShotlistTransferService implements TransferImportService, TransferExportService
    {
        private final Shotlist shotlist;
        private final boolean allowExternalExport;

        public ShotlistTransferService(Shotlist shotlist, boolean allowExternalExport)
        {
            this.shotlist = shotlist;
            this.allowExternalExport = allowExternalExport;
        }

        /**
         * When external export is off, only segment move data is offered; when it is on, clip data
         * is offered first, followed by move data.
         */
        public Collection<DataFlavor> getSupportedExportFlavors()
        {
            if (!allowExternalExport) {
                return Collections.singletonList(EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR);
            }
            return Arrays.asList(ClipTransferable.CLIP_FLAVOR, EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR);
        }

        /**
         * With external export and no segment, the whole shotlist is exported as clip data, with
         * true as the second argument. With a segment, move data for it is combined with clip
         * data, with false. Without external export, only move data for a segment is returned, or
         * null when no segment is given.
         */
        public Transferable exportData(ExportParam param)
        {
            if (allowExternalExport) {
                if (param.getSegment()==null) {
                    return ClipTransferable.create(TransferParams.createShotlist(shotlist, true));
                }
                return CompositeTransferable.create(
                            new MoveSegmentTransferable(param.getSegment()),
                            ClipTransferable.create(TransferParams.createShotlist(shotlist, false)));
            }

            if (param.getSegment()!=null) {
                return new MoveSegmentTransferable(param.getSegment());
            }
            return null;
        }

        /**
         * Accepts a drop if either flavor is present.
         */
        public boolean canImport(List<DataFlavor> transferFlavors)
        {
            return transferFlavors.contains(ClipTransferable.CLIP_FLAVOR) || transferFlavors.contains(EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR);
        }

        public int getSourceActions()
        {
            return DnDConstants.ACTION_COPY_OR_MOVE;
        }

        /**
         * Always reads the clip flavor and returns true at once. Resolution and insertion run
         * later on the worker, so their failures are reported by dialog and not by this return
         * value.
         */
        public boolean importData(ImportParam param) throws UnsupportedFlavorException, IOException
        {
            int index = param.getIndex();
            ClipTransferable.TransferParam clipContainer = (ClipTransferable.TransferParam) param.getTransferable().getTransferData(ClipTransferable.CLIP_FLAVOR);
            new ResolveAndAddClipsJob(clipContainer, index).start();
            return true;
        }

        /**
         * Background job whose construct resolves the dropped clip references and writes them into
         * the clip model at the drop index.
         */
        private class ResolveAndAddClipsJob extends AvidSwingWorker<Void>
        {
            private final ClipTransferable.TransferParam clipContainer;
            private final int index;

            public ResolveAndAddClipsJob(ClipTransferable.TransferParam clipContainer, int index)
            {
                this.clipContainer = clipContainer;
                this.index = index;
            }

            public Void construct() throws Exception
            {
                Collection<Clip> clips = clipContainer.resolve();
                if (clips.isEmpty()) return null; // Nothing to insert.
                try {
                    TimeUnit timecodeOffset = null;
                    // A start timecode is looked up from the dropped clips only while the shotlist
                    // has no video info. Otherwise the offset stays null and InsertClipAtExecutor
                    // leaves the existing offset unchanged.
                    if (shotlist.getVideoInfo()==null) {
                        timecodeOffset = resolveStartTimecode(clips);
                    }
                    shotlist.clips().write(new InsertClipAtExecutor(clips, index, timecodeOffset));
                } catch (IncompatibleClipException ex) {
                    incompatibleErrorHandling(ex);
                }
                return null;
            }

            /**
             * Builds a localized message for the incompatibility type and shows it in a dialog
             * over the editor frame. The clip is named by its name, or by the word "clip" when it
             * has no name.
             */
            private void incompatibleErrorHandling(IncompatibleClipException ex)
            {
                String clipName = ex.getClip().properties().getName();
                if (clipName==null) clipName = "clip";
                String message;
                switch (ex.getCompatible().getType()) {
                case DATABASE_ERROR:
                    message = formatMessage("Shotlist.IncompatibleClipException.InvalidDatabase.Message", clipName);
                    break;
                // The message receives the source rate and then the target rate; for example, a 25
                // fps clip dropped into a 30 fps shotlist gives 25.0 then 30.0.
                case TIMEBASE_ERROR:
                    float targetRate = shotlist.getVideoInfo().getFrameRate();
                    float sourceRate = ex.getClip().getVideoInfo().getFrameRate();
                    message = formatMessage("Shotlist.IncompatibleClipException.WrongTimeBase.Message", clipName, sourceRate, targetRate);
                    break;
                // Each side is shown as the localized drop-frame or non-drop-frame label, with the
                // source first and the target second.
                case DROPFRAME_ERROR:
                    boolean isTargetDropFrame = shotlist.getVideoInfo().isDropFrame();
                    boolean isSourceDropFrame = ex.getClip().getVideoInfo().isDropFrame();
                    String dropFrame = GuiLocalization.getInstance().getString("Shotlist.IncompatibleClipException.DropFrame");
                    String nonDropFrame = GuiLocalization.getInstance().getString("Shotlist.IncompatibleClipException.NonDropFrame");
                    message = formatMessage("Shotlist.IncompatibleClipException.WrongDropFrame.Message", clipName, isSourceDropFrame ? dropFrame : nonDropFrame, isTargetDropFrame ? dropFrame : nonDropFrame);
                    break;
                case OK: message = formatMessage("Shotlist.IncompatibleClipException.Unknown.Message", clipName);
                    assert false : "Type is OK. Why then is a exception thrown.";
                    break;
                default: message = formatMessage("Shotlist.IncompatibleClipException.Unknown.Message", clipName);
                }
                JOptionPane.showMessageDialog(EditorApplication.getEditorFrame(), message);
            }

            private String formatMessage(@NonNls String key, Object... arguments)
            {
                return GuiLocalization.getInstance().formatMessage(key, arguments);
            }

            /**
             * Walks the clips in order and returns the start timecode read for the first clip
             * whose own media handle is stored, or else whose subclip parent's handle is stored;
             * it returns null if none matches. The query always uses the dropped clip's video
             * info, even when the node comes from the parent. For example, with clip A unstored
             * and B a subclip of a stored clip P, P's node is queried with B's video info.
             */
            private TimeUnit resolveStartTimecode(Collection<Clip> clips) throws CommandFailedException, OperationVetoException
            {
                for (Clip clip: clips) {
                    MediaHandle mediaHandle = clip.getMediaHandle();
                    if (mediaHandle.isStored()) {
                        return new DbGetShotlistStartTimeCodeCommand(clip.getVideoInfo())
                                .execute(ResponseHandler.NULL_RESPONSE_HANDLER, mediaHandle.getNode());
                    }
                    SubClip sub = clip.accept(MediaVisitors.toSubClip());
                    if (sub!=null) {
                        Clip sclip = sub.getParent();
                        mediaHandle = sclip.getMediaHandle();
                        if (mediaHandle.isStored()) {
                            return new DbGetShotlistStartTimeCodeCommand(clip.getVideoInfo())
                                    .execute(ResponseHandler.NULL_RESPONSE_HANDLER, mediaHandle.getNode());
                        }
                    }
                }
                return null;
            }

            /**
             * Nothing runs when the job ends; the outcome of construct is not handled here.
             */
            public void finished()
            {
                // Do nothing
            }

        }

    }

    /**
     * Instead of adding an annotation directly, fires start-editing with a locator bound to the
     * clip whose segment contains the position.
     */
    private class InternalCreateAnnotationService implements CreateAnnotationService
    {
        private final Shotlist shotlist;

        public InternalCreateAnnotationService(Shotlist shotlist)
        {
            this.shotlist = shotlist;
        }

        public void createAnnotationAt(long position, AnnotationValueMap valueMap, HeadFrame headFrame)
        {
            // The position must fall inside some segment; this is only checked with assertions
            // enabled.
            int index = findSegment(position);
            assert index>-1;
            Clip clip = getClip(getSegment(index));
            Annotation editAnnotation = createLocator(ShotlistAnnotationModel.this, position, valueMap, headFrame, clip);
            getEventSupport().fireStartEditing(editAnnotation);
        }

    }

    /**
     * Inserts all clips in one write. The resolved timecode offset is applied only when insertion
     * reports success and an offset was found.
     */
    private static class InsertClipAtExecutor implements ClipAccessor.Executor<Boolean>
    {
        private final Collection<Clip> clips;
        private final int index;
        private final TimeUnit timecodeOffset;

        public InsertClipAtExecutor(Collection<Clip> clips, int index, TimeUnit timecodeOffset)
        {
            if (clips == null) throw new NullPointerException("clips");
            this.clips = clips;
            this.index = index;
            this.timecodeOffset = timecodeOffset;
        }

        public Boolean execute(ClipModel model)
        {
            if (insertRelaxed(model, clips, index)) {
                if (timecodeOffset!=null) model.setTimeCodeOffset(timecodeOffset);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        private boolean insertRelaxed(ClipModel model, Collection<Clip> clips, int index)
        {
            // A negative index appends each clip at the end, in the order they were dropped.
            if (index<0) {
                for (Clip clip: clips) {
                    model.addClip(clip);
                }
                return true;
            } else {
                // An index from 0 up to the clip count inserts the clips at consecutive positions
                // so the dropped order is kept; for example, clips X and Y dropped at index 2 land
                // at 2 and 3, and the clip that was at 2 moves to 4.
                if (index<=model.getClipCount()) {
                    int newIndex = index;
                    for (Clip clip: clips) {
                        model.addClipAt(newIndex, clip);
                        newIndex++;
                    }
                    return true;
                } else {
                    return true;
                }
            }
        }

    }

}
