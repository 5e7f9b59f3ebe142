/*
 * Grabs single frames of one master clip and turns them into images. `grabFrame` checks its
 * arguments and asks `InternalSync` for a raw buffer. It converts that buffer with `PlayerUtils`
 * and scales it to the default size for FULL or the preferred annotation size for THUMBNAIL.
 * `InternalSync` creates the grab frame engine on the first request through a database command
 * under its own lock, then maps clip frame numbers onto the engine's span. After `close`, or after
 * an executor rejection during a grab, every later request fails with
 * `FrameRequestRejectedException`.
 */
package com.dratetro.editor.model;

import com.dratetro.player.ui.media.PlayerUtils;
import com.dratetro.streaming.media.content.GrabFrameEngine;

import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.awt.image.RenderedImage;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Buffer;
import javax.media.format.VideoFormat;

import net.lorrerel.GUI.media.Span;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationUtilities;

/**
 * Grabs frames of a master clip through a directly created grab frame engine.
 * <p/>
 * Once obtained, a grabbed buffer is converted into a buffered image.
 */
final class DefaultGrabFrameService implements GrabFrameService {
	private static final Logger LOG = Logger.getLogger(DefaultGrabFrameService.class.getName());

	/**
	 * Per Clip
	 */
	private final InternalSync sync;

	/**
	 * Each call builds a separate service with its own `InternalSync`, so engines are never shared
	 * between services.
	 */
	static GrabFrameService valueOf(MasterClip clip) {
		return new DefaultGrabFrameService(clip);
	}

	private DefaultGrabFrameService(MasterClip clip) {
		this.sync = new InternalSync(clip);
	}

	/**
	 * Thread safe
	 */
	public FrameInfo grabFrame(long frameNumber,
							   FrameType type) throws FrameServiceException, InterruptedException {
		// Negative numbers are refused here; the upper bound is checked later against the clip
		// span inside `InternalSync`.
		if (frameNumber < 0) {
			throw new IllegalArgumentException("frameNumber <0: " + frameNumber);
		}
		if (type == null) {
			throw new NullPointerException("type");
		}

		try {
			// `InternalSync` works in int frames, so the number is narrowed before the span check.
			Buffer buffer = sync.grabFrame((int) frameNumber);
			// A null buffer arrives when no engine could be obtained or the frame lies outside the
			// span the engine covers.
			if (isValidBuffer(buffer)) {
				final BufferedImage img;
				try {
					img = PlayerUtils.createBufferedImageFromBuffer(buffer);
					FrameInfo frameInfo;
					// Both branches build the `FrameInfo` with a null third argument; only the
					// scaling differs between FULL and THUMBNAIL.
					switch (type) {
						case FULL:
							frameInfo = new FrameInfo(toOptimalImage(img), type, null);
							break;
						case THUMBNAIL:
							return new FrameInfo(AnnotationUtilities.scaleToPreferredSize(img), type, null);
						default:
							throw new AssertionError("Type not implemented" + type);
					}
					return frameInfo;
				} catch (RasterFormatException ex) {
					LOG.log(Level.WARNING, "Grab frame failed", ex);
					return null;
				}
			} else {
				LOG.log(Level.WARNING, "Grab frame. Buffer was invalid.");
				return null;
			}
		} catch (RejectedExecutionException ex) {
			// Closing before rethrowing means the engine is released and every following request
			// is rejected at the closed check.
			sync.close();
			throw new FrameRequestRejectedException("Frame request was rejected. Service closed.", ex);
		}
	}

	/**
	 * A buffer is valid when it is not null and holds video data
	 */
	private boolean isValidBuffer(Buffer buffer) {
		return buffer != null && buffer.getFormat() instanceof VideoFormat;
	}

	/**
	 * Lazily resolves and holds the frame grabber of the clip
	 */
	class InternalSync {
		/**
		 * Set once the creation command has returned, even with a null result, so a clip without
		 * an engine does not rerun the command.
		 */
		private boolean resolved = false;
		private GrabFrameEngine frameGrabber;
		/**
		 * Volatile so `isClosed` can read it without taking the lock.
		 */
		private volatile boolean closed = false;
		/**
		 * Starts as the clip span mapped onto itself so it is never null, and is replaced by the
		 * mapping onto the engine's RTSP span after resolution.
		 */
		private Span.Translater proxyTranslator;
		/**
		 * Needed only by the creation command and cleared after it runs.
		 */
		private MasterClip clip;
		/**
		 * Built from the clip offset and duration narrowed to int; every requested frame must fall
		 * inside it.
		 */
		private final Span clipSpan;

		public InternalSync(MasterClip clip) {
			if (clip == null) {
				throw new NullPointerException("clip");
			}
			this.clip = clip;
			this.clipSpan = new Span((int) clip.getOffset(), (int) clip.getDuration());
			proxyTranslator = clipSpan.translater(clipSpan);
		}

		private void close() {
			// Shares the lock with engine creation, so an engine is either closed here or never
			// created, because creation checks `closed` first.
			synchronized (this) {
				closed = true;
				if (frameGrabber != null) {
					frameGrabber.close();
				}
			}
		}

		public Buffer grabFrame(int frame) throws InterruptedException, FrameServiceException {
			if (!clipSpan.contains(frame)) {
				throw new IllegalArgumentException("Requested frame (" + frame + ") is not in clip bounds" + clipSpan);
			}
			GrabFrameEngine grabFrameEngine = getFrameGrabber();
			// Both conditions must hold; otherwise the caller gets null and logs an invalid
			// buffer.
			if (grabFrameEngine != null && proxyTranslator.contains(frame)) {
				// Converts the clip frame into the engine's own frame numbering before grabbing.
				frame = proxyTranslator.translate(frame);
				return grabFrameEngine.grabFrame(frame);
			}
			return null;
		}

		private GrabFrameEngine getFrameGrabber() throws FrameServiceException, InterruptedException {
			try {
				GrabFrameEngine frameGrabber;
				// Only one thread at a time runs the creation command; the others wait and then
				// reuse its result.
				synchronized (this) {
					if (closed) {
						throw new FrameRequestRejectedException("Service is closed");
					}

					try {
						if (!resolved) {
							// If the command throws a veto, `resolved` stays false, so the next
							// request runs the command again.
							DbCreateGrabFrameEngineCommand command = new DbCreateGrabFrameEngineCommand();
							DbCreateGrabFrameEngineCommand.Result result = command.execute(ResponseHandler.NULL_RESPONSE_HANDLER,
																						   clip);
							if (result != null) {
								this.frameGrabber = result.getEngine();
								proxyTranslator = clipSpan.translater(result.getRtspSpan());
							}
							resolved = true;
							clip = null; //Allow this to be GC'd...
						}
					} catch (InterruptedCommandException ex) {
						// A command interruption surfaces as the standard interruption so callers
						// can handle both alike.
						throw new InterruptedException();
					} catch (CommandFailedException ex) {
						throw new FrameServiceException("Cannot load source description", ex);
					}
					// The field is copied while the lock is still held, so the engine is returned
					// without racing `close`.
					frameGrabber = this.frameGrabber;
				}
				return frameGrabber;
			} catch (OperationVetoException e) {
				//if it fails we are probably in a "this is not a local file" situation
				return null;
			}
		}

		/**
		 * Lock-free read of the volatile flag, suited to tight polling loops.
		 */
		public boolean isClosed() {
			return closed;
		}
	}

	@Override
	public void close() {
		sync.close();
	}

	@Override
	public boolean isClosed() {
		return sync.isClosed();
	}

	@Override
	public GrabFrameService direct() {
		// This service already owns the engine, so it is its own direct form.
		return this;
	}

	/**
	 * Get the same image in an optimal format for the end destination
	 * @param img the grabbed image
	 * @return an optimally scaled image
	 * @throws InterruptedException
	 */
	private RenderedImage toOptimalImage(final BufferedImage img) throws InterruptedException {
		// Scaling is delegated to `MediaFunctions`, which may block and so passes interruption
		// through.
		return MediaFunctions.scaleToDefaultSize(img, true);
	}
}
