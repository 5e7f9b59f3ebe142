/*
 * Builds a frame-grab engine for a clip's proxy stream. A subclip is redirected to its parent
 * master clip. The master clip is resolved to a video source through the default reference media
 * cache. The engine is built from the source URI, the proxy span's duration, and the video's frame
 * rate and drop-frame flag. The result pairs the engine with that span; null is returned when the
 * source is offline or the lookup fails.
 */
package com.dratetro.editor.model;

import com.dratetro.editor.model.command.AbstractCommandVisitor;
import com.dratetro.editor.model.command.AbstractMediaCommand;
import com.dratetro.streaming.media.content.GrabFrameEngine;
import com.dratetro.streaming.media.content.PlaybackSubSystem;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.ResponseHandler;

final class DbCreateGrabFrameEngineCommand extends AbstractMediaCommand<DbCreateGrabFrameEngineCommand.Result, MasterClip> {
    private static final Logger LOG = Logger.getLogger(DbCreateGrabFrameEngineCommand.class.getName());

    @Override
    protected AbstractCommandVisitor<Result> createCommandVisitor(final ResponseHandler handler) {
        return new AbstractCommandVisitor<Result>(handler) {

            @Override
            public Result visitSubClip(final SubClip media) throws InterruptedException {
                // A subclip uses its parent's source, so the span in the result is the parent's
                // proxy span.
                return visitMasterClip(media.getParent());
            }

            @Override
            public Result visitMasterClip(final MasterClip media) throws InterruptedException {
                return createEngine(media);
            }

            private Result createEngine(final MasterClip clip) throws InterruptedException {
                //discover rtsp-url
                try {
                    final VideoSource source = MediaSystem.getDefaultRefMediaCache().resolve(clip);
                    // An offline source yields null without logging, so callers must handle a null
                    // result.
                    if (source.isOffline()) {
                        return null;
                    }
                    final Span rtspSpan = source.getProxySpan();
                    final VideoInfo videoInfo = source.getVideoInfo();
                    final GrabFrameEngine frameGrabber = PlaybackSubSystem.createGrabFrameEngine(
                            source.getUri().toString(),
                            rtspSpan.getDuration(),
                            videoInfo.getFrameRate(),
                            videoInfo.isDropFrame());
                    return new Result(frameGrabber, rtspSpan);
                } catch (InterruptedCommandException e) {
                    // An interrupted command becomes InterruptedException so the caller's
                    // interrupt handling applies; the original exception is not attached.
                    throw new InterruptedException();
                } catch (CommandFailedException e) {
                    // Other command failures are logged with an empty message and return null, the
                    // same result as an offline source.
                    LOG.log(Level.SEVERE, "", e);
                    return null;
                }
            }
        };
    }

    /**
     * Holds the engine together with the proxy span it was created for.
     */
    static class Result {
        private final GrabFrameEngine engine;
        private final Span rtspSpan;

        public Result(final GrabFrameEngine engine, final Span rtspSpan) {
            this.engine = engine;
            this.rtspSpan = rtspSpan;
        }

        public GrabFrameEngine getEngine() {
            return engine;
        }

        public Span getRtspSpan() {
            return rtspSpan;
        }
    }
}
