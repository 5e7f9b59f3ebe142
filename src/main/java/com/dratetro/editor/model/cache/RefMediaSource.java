/*
 * Wraps a lazily produced video source. The first getVideoSource asks the factory once for a
 * Content, which holds either a source or an offline source plus the CommandFailedException that
 * caused it; every call rethrows that exception. The creation time is kept for
 * DefaultRefMediaCache's expiry check. NodeContentFacatory builds the Content by querying a node
 * for its published media, via a direct streaming server when one is found. The resulting spans
 * are shifted by the clip's time-code offset, with one track per media info.
 */
package com.dratetro.editor.model.cache;

import com.dratetro.application.model.MediaUtils;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.abplugins.util.Resolutions;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.refmedia.DirectStreamingMediaInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.GetPublishedMediaInfoCommand;
import net.lorrerel.JXDK.commands.refmedia.MediaInfo;
import net.lorrerel.JXDK.commands.refmedia.PublishedMediaInfo;

/**
 * A source produces a video source for a clip. If any exception occurs during
 * the work on the node, then the exception is stored and rethrown when
 * {@link #getVideoSource()} is called.
 */
final class RefMediaSource {
    private static final Logger LOG = Logger.getLogger(RefMediaSource.class.getName());

    /**
     * Null until the factory first returns; set under this object's lock in initContent.
     */
    private Content content;

    private final ContentFactory factory;

    /**
     * Construction time in milliseconds; it does not change when the source is used.
     */
    private final long timeStamp;

    RefMediaSource(ContentFactory factory) {
        if (factory == null) {
            throw new NullPointerException("factory");
        }
        this.factory = factory;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Returns a video source. Will execute the associated node
     * to generate the source if the source was not created yet.
     *
     * @return a video source
     * @throws CommandFailedException if a exception occurs during work on the node
     * @throws InterruptedException if work on the node was interrupted.
     */
    public VideoSource getVideoSource() throws CommandFailedException, InterruptedException {
        return initContent().getVideoSource();
    }

    long getTimeStamp() {
        return timeStamp;
    }

    private Content initContent() throws InterruptedException, CommandFailedException {
        synchronized (this) {
            // The lock makes concurrent first callers share one factory call. If create throws
            // InterruptedException, content stays null and a later call tries again.
            if (content == null) {
                content = factory.create();
            }
        }
        // A stored failure is thrown on every call, so a failed source stays failed until a cache
        // replaces it.
        content.rethrowException();
        return content;
    }

    /**
     * Immutable result of one factory call: create gives a source with no failure, and
     * createOffline gives an offline source carrying the failure.
     */
    static class Content {
        private final VideoSource source;
        private final CommandFailedException ex;

        public static Content create(VideoSource source) {
            if (source == null) {
                throw new NullPointerException("source");
            }
            return new Content(source, null);
        }

        public static Content createOffline(CommandFailedException ex) {
            return new Content(VideoSource.createOffline(), ex);
        }

        Content(VideoSource source, CommandFailedException ex) {
            this.source = source;
            this.ex = ex;
        }

        private VideoSource getVideoSource() {
            return source;
        }

        private void rethrowException() throws CommandFailedException {
            if (ex != null) {
                throw ex;
            }
        }

    }

    /**
     * The only checked exception create may throw is InterruptedException, so command failures
     * have to be returned inside the Content.
     */
    interface ContentFactory {
        Content create() throws InterruptedException;
    }

    /**
     * Single use: node is cleared after a successful query, and a second create then fails with
     * IllegalStateException.
     */
    static class NodeContentFacatory implements ContentFactory {
        private DbNode node;
        private static final Logger LOG = Logger.getLogger(NodeContentFacatory.class.getName());

        private final long timeCodeOffset;


        NodeContentFacatory(DbNode node, long timeCodeOffset) {
            if (node == null) {
                throw new NullPointerException("node");
            }
            if (timeCodeOffset < 0) {
                throw new IllegalArgumentException("timeCodeOffset < 0");
            }
            this.node = node;
            this.timeCodeOffset = timeCodeOffset;
        }

        @Override
        public Content create() throws InterruptedException {
            if (node == null) {
                throw new IllegalStateException("NodeContentFactory can be called only once.");
            }
            try {
                AbstractCommand<PublishedMediaInfo> cmd = null;
                // A non-null server from MediaUtils selects the direct streaming command;
                // otherwise the published media info command is used.
                final String streamServer = MediaUtils.checkAndGetDirectStreamServer(node);
                if (streamServer != null) {
                    cmd = DirectStreamingMediaInfoCommand.create(streamServer);
                } else {
                    cmd = GetPublishedMediaInfoCommand.create();
                }
                final PublishedMediaInfo info = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
                final VideoSource source;
                // A null URI means the media isn't published and yields a plain offline source
                // with no stored failure.
                if (notPublished(info)) {
                    source = VideoSource.createOffline();
                } else {
                    source = createVideoSource(info);
                }
                // Cleared only on success; a failed or interrupted query leaves node set, though
                // after a stored failure RefMediaSource never calls create again.
                node = null;
                return Content.create(source);

            } catch (InterruptedCommandException e) {
                // The command's exception is not attached; callers only see a plain
                // InterruptedException.
                throw new InterruptedException();
            } catch (CommandFailedException e) {
                LOG.log(Level.SEVERE, "", e);
                // The failure is logged and stored in offline content, so getVideoSource rethrows
                // it to every caller.
                return Content.createOffline(e);
            } catch (OperationVetoException e) {
                LOG.log(Level.SEVERE, "", e);
                // A veto is logged and then raised as an AssertionError, treating it as impossible
                // here.
                throw new AssertionError();
            }
        }

        private boolean notPublished(PublishedMediaInfo info) {
            return (info.getUri() == null);
        }

        /**
         * Creates a video source from the specified published media information.
         *
         * @param publishedInfo the published information for the media.
         * @return a video source
         */
        private VideoSource createVideoSource(PublishedMediaInfo publishedInfo) {
            final VideoInfo videoInfo = new VideoInfo(publishedInfo.getFps(), publishedInfo.isDropFrame());
            // Spans are shifted into clip time by subtracting the time-code offset: a published
            // offset of 1000 with timeCodeOffset 400 starts the span at 600, keeping the reported
            // duration. The proxy span is shifted the same way.
            final Span span = new Span((int) (publishedInfo.getOffset() - timeCodeOffset), (int) publishedInfo.getDuration());
            final Span proxySpan = new Span((int) (publishedInfo.getProxyOffset() - timeCodeOffset), (int) publishedInfo.getProxyDuration());
            final URI uri = publishedInfo.getUri();

            VideoSource.Builder builder = VideoSource.newBuilder(uri, span, proxySpan, videoInfo);
            builder.clipTimeCodeOffset(timeCodeOffset);
            for (MediaInfo mediaInfo : publishedInfo.getMediaInfos()) {
                final Track track = mediaInfo.getTrack();
                final int numChannels = mediaInfo.getNumChannels();
                // Each media info becomes one track, with its channel count and an aspect ratio of
                // -1 when the resolution ID is unknown.
                final float aspectRatio = getAspectRatio(mediaInfo.getResolutionId());
                builder.appendTrack(track, numChannels, aspectRatio);
            }
            return builder.create();
        }

        /**
         * Returns the aspect ratio for the specified VCID.
         *
         * @param resolutionId the VCID
         * @return the aspect ratio for the specified VCID.
         *         If the resolution cannot be match, or cannot found then
         *         the aspect ratio is undefined and represented by a <code>-1</code>.
         */
        private float getAspectRatio(int resolutionId) {
            Resolution resolution = Resolutions.fromVCID(resolutionId);
            if (resolution != null) {
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine("Got aspect ratio: " + resolution.getAspectRatio()
                            + " for VCID: " + resolutionId + " ->" + resolution.getDisplayName());
                }
                final float ratio = resolution.getAspectRatio();
                if (ratio == (352f / 240f)) {
                    // A 352:240 ratio is reported as 4:3.
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.fine("      -> Was 352:240 corrected to 4:3");
                    }
                    return 4f / 3f;
                }
                return ratio;
            }
            return -1;
        }
    }
}
