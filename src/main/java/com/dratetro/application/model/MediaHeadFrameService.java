/*
 * Supplies thumbnail head frames for the annotations and segments of a MediaAnnotationModel,
 * answering each request at once and loading real images in the background. requestHeadFrame
 * records the requested size, then RequestVisitor returns a cached frame or a placeholder
 * (loading, audio-only or unknown icon) and starts a worker on one of two fixed thread pools.
 * Segment workers resolve the clip's head frame or grab a full frame; annotation workers try the
 * stored thumbnail first and otherwise grab a thumbnail frame on the stream pool. Finished frames
 * replace the placeholder in the cache and are announced to HeadFrameServiceListeners. Delete
 * notifications, segment removals and dispose shut pools down and close per-clip frame services.
 */
package com.dratetro.application.model;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.FrameInfo;
import com.dratetro.editor.model.FrameType;
import com.dratetro.editor.model.GrabFrameService;
import com.dratetro.editor.ui.event.AnnotationAdapter;
import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.ModelElement;
import com.dratetro.editor.ui.model.ModelElementVisitor;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.model.service.HeadFrameService;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.Application;
import net.lorrerel.GUI.events.DeleteService;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.icons.IconUtilities;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.job.Job;

public class MediaHeadFrameService implements HeadFrameService {
    /**
     * Pool sizes are read once when the class loads, from Configuration keys that default to 3
     * threads each.
     */
    private static final int STREAM_THREAD_POOL_COUNT = Configuration.getInstance().getInt("MediaHeadFrameService.streamThreadPoolCount",
            3);
    private static final int NORMAL_THREAD_POOL_COUNT = Configuration.getInstance().getInt("MediaHeadFrameService.normalThreadPoolCount",
            3);

    /**
     * Keyed by annotation id for annotations and by the Segment object itself for segments, so the
     * two kinds never share an entry.
     */
    private final SoftCache<Object, HeadFrame> imageCache = new SoftCache<Object, HeadFrame>();
    private final FrameServiceCache frameServices = new FrameServiceCache();
    private final RequestVisitor visitor = new RequestVisitor();

    private final MediaAnnotationModel model;
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Volatile because notifyPostDelete replaces the stream pool while worker threads and request
     * callers read it.
     */
    private volatile ExecutorService streamDispatcher;
    private volatile ExecutorService normalDispatcher;
    /**
     * Written on requests and read by worker threads when they scale images, so it is volatile and
     * always replaced by a fresh copy rather than mutated.
     */
    private volatile Dimension lastRequestSize;

    private static Logger LOG = Logger.getLogger(MediaHeadFrameService.class.getName());

    /**
     * Placeholder icons are cached per size and rebuilt by createIfNeeded when the requested size
     * changes; they are written from both request and worker threads.
     */
    private volatile HeadFrame errorIcon;
    private volatile HeadFrame loadingIcon;
    private volatile HeadFrame uknowIcon;
    private volatile HeadFrame audioOnlyIcon;

    private MyDeleteNotificationListener deleteService = new MyDeleteNotificationListener();

    private CacheListener cacheListener;

    /**
     * Registers the cache listener on the model here, so the model must outlive this service until
     * dispose removes it.
     */
    private MediaHeadFrameService(final MediaAnnotationModel model, final ExecutorService streamDispatcher,
                                 final ExecutorService normalDispatcher) {
            if (model == null) {
                    throw new NullPointerException("model");
            }
            if (streamDispatcher == null) {
                    throw new NullPointerException("segmentDispatcher");
            }
            if (normalDispatcher == null) {
                    throw new NullPointerException("annotationDispatcher");
            }

            this.streamDispatcher = streamDispatcher;
            this.normalDispatcher = normalDispatcher;
            this.model = model;
            cacheListener = new CacheListener(model);
            model.addAnnotationListener(cacheListener);
    }

    /**
     * The first pool is a fixed pool of STREAM_THREAD_POOL_COUNT threads; the second comes from
     * createStreamThreadPool, sized by NORMAL_THREAD_POOL_COUNT.
     */
    public MediaHeadFrameService(final MediaAnnotationModel model) {
        this(model, Executors.newFixedThreadPool(STREAM_THREAD_POOL_COUNT), createStreamThreadPool());
        Application.getInstance().getDeleteService().addDeleteNotificationListener(deleteService);
    }


    /**
     * Used at construction for the normal pool and again by notifyPostDelete to rebuild the stream
     * pool, both times with NORMAL_THREAD_POOL_COUNT threads.
     */
    private static ExecutorService createStreamThreadPool() {
        return Executors.newFixedThreadPool(NORMAL_THREAD_POOL_COUNT);
    }

    /**
     * Listeners are unregistered before the pools stop, so no delete or segment callback arrives
     * after shutdown; shutdownNow interrupts jobs that are still running.
     */
    public void dispose() {
        LOG.finest("MediaHeadFrameService disposed.");
        Application.getInstance().getDeleteService().removeDeleteNotificationListener(deleteService);
        model.removeAnnotationListener(cacheListener);
        streamDispatcher.shutdownNow();
        normalDispatcher.shutdownNow();
        imageCache.clear();
        frameServices.clearCloseAll();
    }

    /**
     * Never returns null: if the visitor yields null a NullPointerException is thrown, and a
     * refused job submission yields the unknown icon.
     */
    @Override
    public HeadFrame requestHeadFrame(final ModelElement<?> element, final Dimension size) {
            if (element == null) {
                    throw new NullPointerException("element");
            }
            if (size == null) {
                    throw new NullPointerException("size");
            }
            // Must run before visiting, because every placeholder and every scaling step reads
            // lastRequestSize.
            checkSizeRequest(size);

            HeadFrame headFrame = null;
            try {
                    headFrame = element.accept(visitor);
                    if (headFrame == null) {
                            throw new NullPointerException("frame");
                    }
            } catch (RejectedExecutionException e) {
                    headFrame = createUknowIcon();
            }

            return headFrame;
    }

    // Cached frames are only valid for the last requested size.
    private void checkSizeRequest(final Dimension size) {
            // For example, 100x75 then 120x90 clears the cache and stores a copy of 120x90; a
            // second 120x90 request changes nothing.
            if (lastRequestSize != null && !lastRequestSize.equals(size)) {
                    imageCache.clear();
                    lastRequestSize = new Dimension(size);
            } else if (lastRequestSize == null) {
                    lastRequestSize = new Dimension(size);
            }
    }

    /**
     * The loading icon is what callers see until a worker finishes and puts the real frame in the
     * cache.
     */
    private HeadFrame createLoadingIcon() {
        loadingIcon = createIfNeeded(loadingIcon, "AbstractHeadFrameService.LoadingIcon", lastRequestSize.width, lastRequestSize.height);
        return loadingIcon;
    }

    private HeadFrame createErrorIcon() {
        errorIcon = createIfNeeded(errorIcon,"AbstractHeadFrameService.ErrorIcon",lastRequestSize.width, lastRequestSize.height);
        return errorIcon;
    }
    
    /**
     * Loads the configured audio-only image, scales it down keeping its ratio and centres it in an
     * icon of the requested size; returns null if loading is interrupted.
     */
    private HeadFrame createAudioOnlyIcon(){
        try{
            if(audioOnlyIcon ==null || audioOnlyIcon.getIcon().getIconHeight() != lastRequestSize.height || audioOnlyIcon.getIcon().getIconWidth() != lastRequestSize.width) {
                Image img = ResourceUtilities.loadImageResource(Configuration.getInstance().getString("net.lorrerel.GUI.ThumbnailResource.AudioOnlyThumbnail"));
                img = ImageUtilities.scaleDownAndKeepRatio(ImageUtilities.convertImageToBufferedImage(img), lastRequestSize.width, lastRequestSize.height);
                audioOnlyIcon = new PersisitentFrame(IconUtilities.createCenteredIcon(new ImageIcon(img), lastRequestSize.width , lastRequestSize.height));
            }
        }catch(InterruptedException e){
            return null;
        }
        return audioOnlyIcon;
    }

    private HeadFrame createUknowIcon() {
        uknowIcon = createIfNeeded(uknowIcon,"DefaultHeadFrameService.UknownIcon",lastRequestSize.width,lastRequestSize.height);
        return uknowIcon;
    }

    /**
     * Returns the given icon unchanged when its size already matches; for example a 64x48 icon
     * asked for at 64x48 is reused, but at 80x60 a new centred icon is built from the UIManager
     * resource.
     */
    private HeadFrame createIfNeeded(HeadFrame icon,String resourceKey, int width, int height){
        if(icon == null || icon.getIcon().getIconHeight() != height || icon.getIcon().getIconWidth() != width)  {
            icon = new PersisitentFrame(IconUtilities.createCenteredIcon(UIManager.getIcon(resourceKey),width, height));
        }
        return icon;
    }

    /**
     * Wraps an arbitrary icon without caching or scaling it.
     */
    @Override
    public HeadFrame createHeadFrame(final Icon image) {
            return new IconHeadFrame(image);
    }

    @Override
    public void addHeadFrameListener(final HeadFrameServiceListener l) {
            listenerList.add(HeadFrameServiceListener.class, l);
    }

    @Override
    public void removeHeadFrameListener(final HeadFrameServiceListener l) {
            listenerList.remove(HeadFrameServiceListener.class, l);
    }

    /**
     * The event is built lazily and shared, so nothing is allocated when no listener is
     * registered.
     */
    private void fireUpdate(final ModelElement<?> element, final HeadFrame headFrame) {
            HeadFrameServiceEvent event = null;
            for (final HeadFrameServiceListener l : listenerList.getListeners(HeadFrameServiceListener.class)) {
                    if (event == null) {
                            event = new HeadFrameServiceEvent(this, element, headFrame);
                    }
                    l.headFrameResolved(event);
            }
    }

    /**
     * Storing before firing lets a listener that asks again receive the new frame from the cache.
     */
    private void putIconToCache(final ModelElement element, final Object key, final HeadFrame headFrame) {
            imageCache.put(key, headFrame);
            fireUpdate(element, headFrame);
    }

    /**
     * Takes lastRequestSize once so width and height come from the same request even if another
     * request replaces it meanwhile.
     */
    private HeadFrame toIconOrUknown(final RenderedImage image) {
            final Dimension size = lastRequestSize;
            if (image == null) {
                    return createUknowIcon();
            }
            final BufferedImage img = ImageUtilities.scaleAndKeepRatioWithFill(image, size.width, size.height);
            return new IconHeadFrame(ImageUtilities.toIcon(img));
    }

    /**
     * Each visit marks the element with a placeholder before any job starts, so repeated requests
     * during loading start no second job.
     */
    private class RequestVisitor implements ModelElementVisitor<HeadFrame> {

            @Override
            public HeadFrame visitAnnotation(final Annotation annotation) {

                    // Annotations are cached by id, so a changed Annotation object with the same
                    // id still hits the entry.
                    HeadFrame frame = imageCache.get(annotation.getId());
                    if (frame == null) {

                            // When the model has no clip for the annotation's segment, this
                            // loading icon stays cached and is what the caller gets.
                            frame = createLoadingIcon();
                            imageCache.put(annotation.getId(), frame);

                            final AnnotationInfo info = MediaUtils.getAnnotationInfoFromMap(annotation.getValueMap());
                            final Clip clip = model.getClip(annotation.getSegment());
                            if(clip != null){
                                if( isAudioOnly(clip)){
                                    frame = createAudioOnlyIcon();
                                    imageCache.put(annotation.getId(), frame);
                                }
                                else{
                                    try{
                                         // A frame service closed by a pending delete gets the
                                         // unknown icon instead of a load.
                                         if(frameServices.getFrameService(clip).isClosed()){
                                             frame = createUknowIcon();
                                             imageCache.put(annotation.getId(), frame);
                                         }else{
                                            new LoadAnnotationThumbnail(clip, info, annotation).start();
                                         }
                                    }catch(RejectedExecutionException e ){
                                        frame = createUknowIcon();
                                         imageCache.put(annotation.getId(), frame);

                                    }
                                }
                            }
                    }
                    return frame;
            }

            @Override
            public HeadFrame visitSegment(final Segment segment) {

                    // Segments use the object as key, so equality of Segment decides cache hits.
                    HeadFrame frame = imageCache.get(segment);
                    if (frame == null) {
                            frame = createLoadingIcon();

                            final Clip clip = model.getClip(segment);
                            if(clip != null){
                                if (isAudioOnly(clip)){
                                    frame = createAudioOnlyIcon();
                                    imageCache.put(segment,frame);
                                }else{
                                    // The loading icon is cached before the job starts; if the
                                    // start is refused the caller gets the unknown icon while the
                                    // loading icon stays cached.
                                    imageCache.put(segment, frame);
                                    try {
                                        final AvidSwingWorker loadSegmentJob = new LoadSegmentJob(clip, segment);
                                        loadSegmentJob.start();
                                    } catch (RejectedExecutionException e) {
                                        return createUknowIcon();
                                    }
                                }
                            }
                    }
                    return frame;
            }
            /**
             * A clip counts as audio-only when its tracks report no video.
             */
            private boolean isAudioOnly(Clip clip) {
                return !clip.properties().getTracks().hasVideo();
            }

            /**
             * Runs on the stream pool; the result reaches the cache through finished.
             */
            private class LoadSegmentJob extends AvidSwingWorker<HeadFrame> {
                    private final Clip clip;
                    private final Segment segment;

                    public LoadSegmentJob(final Clip clip, final Segment segment) {
                            super(streamDispatcher);
                            if (clip == null) {
                                    throw new NullPointerException("clip");
                            }
                            this.clip = clip;
                            this.segment = segment;
                    }

                    /**
                     * First tries the clip's own head frame; an ExecutionException is logged and
                     * leaves the image null for the fallback grab.
                     */
                    @Override
                    public HeadFrame construct() throws Exception {
                            RenderedImage image = null;
                            try{
                                image = clip.headFrame().resolve(false);
                            }catch (ExecutionException e) {
                              LOG.log(Level.SEVERE,"",e);
                            }

                            try {
                                    // Falls back to grabbing a full frame at the clip's offset; an
                                    // interrupted or rejected grab leaves the image null, which
                                    // becomes the unknown icon.
                                    if (image == null) {
                                            FrameInfo frameInfo = frameServices.getFrameService(clip).grabFrame(clip.getOffset(), FrameType.FULL);
                                            if (frameInfo != null){
                                                image = frameInfo.getImage();
                                            }
                                    }
                            } catch (InterruptedException e) {
                            } catch (GrabFrameService.FrameRequestRejectedException ex) {
                            }catch (GrabFrameService.FrameServiceException ex) {
                                LOG.log(Level.SEVERE,"",ex);
                                return createErrorIcon();
                            }catch (RuntimeException ex) {
                                LOG.log(Level.SEVERE,"",ex);
                                return createErrorIcon();
                            }

                    return toIconOrUknown(image);
                    }

                    /**
                     * A null result is replaced by the error icon, so the loading placeholder is
                     * always overwritten.
                     */
                    @Override
                    public void finished() {
                            HeadFrame icon = get();
                            if (icon == null) {
                                    icon = createErrorIcon();
                            }
                            putIconToCache(segment, segment, icon);
                    }
            }


            /**
             * Runs through SwingUtilities.invokeLater, so the cache write, value-map change and
             * listener events all happen on the event dispatch thread.
             */
            private class UpdateUI implements Runnable {
                    private final URL imageLoadedFromStreamURL;
                    private final HeadFrame headFrame;
                    private final Annotation annotation;
                    private final Clip clip;

                    public UpdateUI(final Clip clip, final Annotation annotation, final HeadFrame headFrame,final URL imageLoadedFromStreamURL) {
                            this.annotation = annotation;
                            this.imageLoadedFromStreamURL = imageLoadedFromStreamURL;
                            this.headFrame = headFrame;
                            this.clip = clip;
                    }

                    @Override
                    public void run() {
                            // A null frame is shown as the error icon.
                            HeadFrame headFrame = this.headFrame;
                            if (this.headFrame == null) {
                                    headFrame = createErrorIcon();
                            }

                            // A URL is only given for frames grabbed from the stream; it is
                            // written into the annotation's value map when the clip's permissions
                            // allow modifying that annotation.
                            if (imageLoadedFromStreamURL != null) {
                                final AnnotationValueMap valueMap = annotation.getValueMap();
                                final AnnotationInfo info = MediaUtils.getAnnotationInfoFromMap(valueMap);
                                if(clip.annotations().permissions().canModify(info)){
                                    MediaUtils.putImageURL(valueMap, imageLoadedFromStreamURL);
                                }
                            }
                            
                            putIconToCache(annotation, annotation.getId(), headFrame);
                    }
            }

            /**
             * Runs on the normal pool and tries the thumbnail already held by the AnnotationInfo
             * before touching the stream.
             */
            private class LoadAnnotationThumbnail extends Job {
                    private final Clip clip;
                    private final AnnotationInfo info;
                    private final Annotation annotation;

                    public LoadAnnotationThumbnail(final Clip clip,  final AnnotationInfo info, final Annotation annotation) {
                            super(normalDispatcher);
                            if (clip == null) {
                                    throw new NullPointerException("clip");
                            }
                            if (info == null) {
                                    throw new NullPointerException("info");
                            }
                            if (annotation == null) {
                                    throw new NullPointerException("annotation");
                            }
                            this.clip = clip;
                            this.info = info;
                            this.annotation = annotation;
                    }

                    @Override
                    public void run() {
                        try {
                            // An IOException while reading the thumbnail gives the error icon.
                            RenderedImage image = info.getThumbnail();
                            if (image != null) {
                                    final HeadFrame icon = toIconOrUknown(image);
                                    SwingUtilities.invokeLater(new UpdateUI(clip, annotation, icon, null));
                            } else {
                                    // Without a stored thumbnail, the work moves to the stream
                                    // pool; if that pool refuses it, the unknown icon is shown.
                                    new LoadAnnotationThumbnailFromStream(clip,info, annotation).start();
                            }



                    } catch (IOException ex) {
                        LOG.log(Level.SEVERE, "Not able to resolve image.", ex);
                        SwingUtilities.invokeLater(new UpdateUI(clip, annotation, createErrorIcon(), null));
                    } catch (RejectedExecutionException e) {
                        SwingUtilities.invokeLater(new UpdateUI(clip, annotation, createUknowIcon(), null));
                    }
                    }

            }

            /**
             * Runs on the stream pool and grabs a thumbnail-sized frame at the annotation's frame
             * number.
             */
            private class LoadAnnotationThumbnailFromStream extends Job {
                    private final Clip clip;
                    private final AnnotationInfo info;
                    private final Annotation annotation;

                    private LoadAnnotationThumbnailFromStream(final Clip clip, final AnnotationInfo info, final Annotation annotation) {
                            super(streamDispatcher);
                            if (clip == null) {
                                    throw new NullPointerException("clip");
                            }
                            if (info == null) {
                                    throw new NullPointerException("info");
                            }
                            if (annotation == null) {
                                    throw new NullPointerException("annotation");
                            }
                            this.clip = clip;
                            this.info = info;
                            this.annotation = annotation;
                    }

                    @Override
                    public void run() {
                            try {

                                    // Interruption, for example from shutdownNow before a delete,
                                    // or a rejected request gives the unknown icon; a frame
                                    // service failure is logged and gives the error icon.
                                    FrameInfo frameInfo = frameServices.getFrameService(clip).grabFrame(info.getAnnotation().getFrameNumber(), FrameType.THUMBNAIL);

                                    RenderedImage image = null;
                                    URL imageLoadedFromStreamURL = null;
                                    if (frameInfo != null){
                                        image = frameInfo.getImage();    
                                        imageLoadedFromStreamURL = frameInfo.getLocation();
                                    }

                                    // An image with zero width or height counts as missing, and
                                    // its URL is dropped so it is never written back to the
                                    // annotation.
                                    if(image != null && image.getHeight() > 0 && image.getWidth() > 0){
                                        image = AnnotationUtilities.scaleToPreferredSize(image);
                                    }else {
                                        imageLoadedFromStreamURL = null;
                                    }
                                    // The image is scaled twice: first to the annotation's
                                    // preferred size, then to the last requested size.
                                    HeadFrame headFrame = toIconOrUknown(image);
                                    SwingUtilities.invokeLater(new UpdateUI(clip, annotation, headFrame, imageLoadedFromStreamURL));

                            } catch (InterruptedException e) {
                               setToUknownImage();
                            }catch (GrabFrameService.FrameRequestRejectedException ex) {
                                setToUknownImage();
                            }catch (GrabFrameService.FrameServiceException ex) {
                                LOG.log(Level.SEVERE, "",ex);
                                setToErrorIcon();
                            } 
                    }
                    private void setToErrorIcon(){
                        SwingUtilities.invokeLater(new UpdateUI(clip, annotation, createErrorIcon(), null));
                    }
                    private void setToUknownImage(){
                        SwingUtilities.invokeLater(new UpdateUI(clip, annotation, createUknowIcon(), null));
                    }
                  }
    }

    /**
     * Used for all placeholder icons; the SoftCache.Marked marker sets them apart from loaded
     * thumbnails, and clearAllMarked is called after a delete.
     */
    static class PersisitentFrame extends IconHeadFrame implements SoftCache.Marked {
        PersisitentFrame(final Icon icon) {
            super(icon);
        }
    }

    /**
     * Plain holder for loaded frames; the constructor rejects null, so every instance has an icon.
     */
    static class IconHeadFrame implements HeadFrame {

        private final Icon icon;

        IconHeadFrame(final Icon icon) {
                if (icon == null) {
                        throw new NullPointerException("icon");
                }
                this.icon = icon;
        }

        @Override
        public Icon getIcon() {
                return icon;
        }

        /**
         * Two frames are equal when their icons are equal.
         */
        @Override
        public boolean equals(final Object o) {
                if (this == o) {
                        return true;
                }
                if (!(o instanceof IconHeadFrame)) {
                        return false;
                }

                IconHeadFrame that = (IconHeadFrame) o;

                if (icon != null ? !icon.equals(that.icon) : that.icon != null) {
                        return false;
                }

                return true;
        }

        @Override
        public int hashCode() {
                return icon != null ? icon.hashCode() : 0;
        }
    }

    /**
     * Releases media before a delete and restores loading afterwards; between the two calls new
     * stream jobs are refused and closed services yield the unknown icon.
     */
    private class MyDeleteNotificationListener implements DeleteService.DeleteNotificationListener {

        @Override
        public void notifyPreDelete(DeleteService.DeleteNotificationEvent event) {
            LOG.finest("MeiaHeadFrameSerive has received ");
            // Interrupts running stream jobs, which then report the unknown icon.
            streamDispatcher.shutdownNow();
            frameServices.closeAll();
        }

        @Override
        public void notifyPostDelete(DeleteService.DeleteNotificationEvent event) {
            // Cached placeholders are cleared after the delete so the next request tries to load
            // those elements again.
            imageCache.clearAllMarked();
            frameServices.clearCloseAll();
            // The replacement stream pool is sized by NORMAL_THREAD_POOL_COUNT.
            streamDispatcher = createStreamThreadPool();
        }
    }
    /**
     * Closes a clip's frame service when the last segment using its media is removed.
     */
    private class CacheListener extends AnnotationAdapter {
        private final MediaAnnotationModel model;

        public CacheListener(MediaAnnotationModel model) {
            this.model = model;
        }

        @Override
        public void segmentRemoved(final AnnotationEvent event) {

            final Segment segment = event.getSegment();
            final Clip clip = model.getClip(segment);

            // A clip with no key is treated as obsolete and its service is removed and closed at
            // once.
            if (isFrameServiceObsolete(clip)) {
                frameServices.removeAndClose(clip);

            }
        }

        /**
         * Scans every segment still in the model; for example if two segments' clips share one
         * key, removing one keeps the service because the other still matches.
         */
        private boolean isFrameServiceObsolete(Clip clip) {
            final Object key = frameServices.clipToKey(clip);
            if (key == null) {
                return true;
            } else {
                for (int i = 0; i < model.getSegmentCount(); ++i) {

                    final Segment segment = model.getSegment(i);
                    Clip anotherClip = model.getClip(segment);
                    Object anotherKey = frameServices.clipToKey(anotherClip);
                    if (anotherKey != null && key.equals(anotherKey)) {
                        return false;
                    }


                }
                return true;
            }
        }
    }

}
