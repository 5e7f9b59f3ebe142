/*
 * Shows one clip on the timeline as a single segment and offers the services the timeline uses on
 * it: timecode formatting, media access, head frame, create, remove and clip export. The
 * constructor registers the services. start() then builds the segment from createBuilder and
 * subscribes to the clip's annotation events, and dispose() undoes both. Both must run on the GUI
 * thread. Until start() runs, and again after dispose(), getClip and getSegment find no segment
 * and return null.
 */
package com.dratetro.application.model;

import com.dratetro.editor.model.AnnotationListener;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaEventModel;
import com.dratetro.editor.model.MediaListeners;
import com.dratetro.editor.model.permission.AnnotationPermission;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.SegmentBuilder;
import com.dratetro.editor.ui.model.SegmentValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.CreateAnnotationService;
import com.dratetro.editor.ui.model.service.DefaultRemoveService;
import com.dratetro.editor.ui.model.service.DefaultServiceModel;
import com.dratetro.editor.ui.model.service.ExportParam;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.model.service.TransferExportService;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.common.DebugUtilities;

/**
 * Annotation model showing one clip as a single segment with the clip's locators. Local edits are
 * written to the clip and clip events are copied back (see AbstractMediaAnnotationModel).
 */
class ClipAnnotationModel extends AbstractMediaAnnotationModel
{
    /**
     * Never null and never replaced, so every service and the segment refer to this one clip.
     */
    private final Clip clip;
    /**
     * Kept in a field because dispose() has to release it as well as unregister it.
     */
    private final MediaHeadFrameService headFrameService;
    /**
     * Non-null exactly while the model is started; start() and dispose() test it, so calling
     * either of them twice does nothing the second time.
     */
    private AnnotationListener listener;
    /**
     * The only segment of the model, created in start() and cleared in dispose().
     */
    private Segment segment;

    ClipAnnotationModel(Clip clip)
    {
        if (clip == null)
            throw new NullPointerException("clip");
        this.clip = clip;
        // The cast relies on the inherited service model being a DefaultServiceModel, because only
        // that type offers addService and removeService.
        DefaultServiceModel services = (DefaultServiceModel) getServiceModel();
        services.addService(Capability.FRAME_NUMBER_FORMATTER, new TimecodeService(this));
        services.addService(MediaUtils.MEDIA_SERVICE, MediaUtils.createMediaService(clip));
        headFrameService = new MediaHeadFrameService(this);
        services.addService(Capability.HEAD_FRAME, headFrameService);
        AnnotationPermission permission = clip.annotations().permissions();
        // Create and remove are offered only when the clip's annotation permissions allow them, so
        // a clip that cannot be changed shows no such actions.
        if (permission.canCreate())
            services.addService(Capability.CREATE_ANNOTATION, new InternalCreateAnnotationService());
        if (permission.canModify())
            services.addService(Capability.REMOVE_ANNOTATION, new DefaultRemoveService(this));
        services.addService(Capability.TRANSFER_EXPORT, new ClipExportService());
    }

    /**
     * One segment as long as the clip, holding every visible locator of the clip at its frame
     * relative to the clip offset.
     */
    static SegmentBuilder createBuilder(Clip clip)
    {
        // The segment is exactly as long as the clip, so its positions run from 0 to the clip
        // duration.
        SegmentBuilder builder = new SegmentBuilder(new SegmentValueMap(clip.properties().getName()), clip.getDuration());
        builder.setEWC(clip.properties().isEWC());
        // the proxy values of a clip count from the start of its master clip
        builder.proxyOffset(clip.getProxyOffset() - clip.getOffset()).proxyDuration(clip.getProxyDuration());
        AnnotationPermission permission = clip.annotations().permissions();
        for (AnnotationInfo info : clip.annotations().getAll().getAllVisible()) {
            // Locator frames count from the start of the media. For example, a locator at frame
            // 1200 in a clip with offset 1000 lands at position 200 of the segment.
            long pos = info.getAnnotation().getFrameNumber() - clip.getOffset();
            builder.append(info.getAnnotation().getUid(), toMap(info, permission), pos);
        }
        return builder;
    }

    @Override
    public Media getMedia()
    {
        return clip;
    }

    public Clip getClip(Segment segment)
    {
        if (segment == null) throw new NullPointerException("segment");
        // The segment is compared by identity, so a segment from any other model yields null; a
        // null segment throws.
        return segment == this.segment ? clip : null;
    }

    @Override
    protected Segment getSegment(Clip clip)
    {
        return clip == this.clip ? segment : null;
    }

    public void start()
    {
        DebugUtilities.assertIsGuiThread();
        if (listener == null) {
            // Local event handling is off while the segment is inserted, so adding the content
            // read from the clip is not treated as a local edit.
            setHandleLocalEvents(false);
            segment = createSegment(createBuilder(clip).toContent());
            setHandleLocalEvents(true);
            // The clip's annotation events reach this model through the handler; the listener is
            // registered last, once the segment exists for the handler to update.
            listener = MediaListeners.uiProxyAnnotationListener(clip, new AnnotationHandler(clip, this));
            MediaEventModel.getInstance().addAnnotationListener(listener);
        }
    }

    public void dispose()
    {
        DebugUtilities.assertIsGuiThread();
        if (listener != null) {
            MediaEventModel.getInstance().removeAnnotationListener(listener);
            listener = null;
            headFrameService.dispose();
            DefaultServiceModel services = (DefaultServiceModel) getServiceModel();
            services.removeService(Capability.HEAD_FRAME);
            services.removeService(Capability.FRAME_NUMBER_FORMATTER);
            services.removeService(MediaUtils.MEDIA_SERVICE);
            services.removeService(Capability.CREATE_ANNOTATION);
            services.removeService(Capability.REMOVE_ANNOTATION);
            services.removeService(Capability.TRANSFER_EXPORT);
            // As in start(), local event handling is off while clear() empties the model, so
            // taking down the view is not handled as an edit.
            setHandleLocalEvents(false);
            clear();
            setHandleLocalEvents(true);
            segment = null;
        }
    }

    private class InternalCreateAnnotationService implements CreateAnnotationService
    {
        public void createAnnotationAt(long position, AnnotationValueMap valueMap, HeadFrame headFrame)
        {
            Annotation editAnnotation = createLocator(ClipAnnotationModel.this, position, valueMap, headFrame, clip);
            // The locator has just been created, and this event asks the views to open an editor
            // on it straight away.
            getEventSupport().fireStartEditing(editAnnotation);
        }
    }

    /**
     * Exports the clip, or the part between offset and offset + length as a new subclip.
     */
    private class ClipExportService implements TransferExportService
    {
        public Collection<DataFlavor> getSupportedExportFlavors()
        {
            return Collections.singletonList(ClipTransferable.CLIP_FLAVOR);
        }

        public Transferable exportData(ExportParam param)
        {
            // A range with a non-negative offset and a positive length exports a subclip; any
            // other range exports the whole clip.
            if (param.getOffset() >= 0 && param.getLength() > 0) {
                // Turns a timeline position into a frame of the media. For example, clip offset
                // 1000, segment position 10 and export offset 50 give a subclip that starts at
                // frame 1040.
                long offset = clip.getOffset() + param.getOffset() - (segment == null ? 0 : getSegmentPosition(segment));
                return ClipTransferable.create(TransferParams.createSingle(clip.createSubClip(offset, param.getLength()), false));
            }
            return ClipTransferable.create(TransferParams.createSingle(clip, true));
        }
    }
}
