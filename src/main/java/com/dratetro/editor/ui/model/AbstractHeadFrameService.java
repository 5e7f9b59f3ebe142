/*
 * Supplies thumbnail images for annotations and segments and loads them asynchronously.
 * requestHeadFrame returns the element's cached frame, or a new frame that shows the loading icon.
 * A worker on the segment or annotation executor then fills that frame through the subclass's
 * loadHeadFrame methods and afterwards notifies the HeadFrameServiceListeners. A failed load puts
 * the error icon in place instead. Both icons come from UIManager keys and are centred on a
 * transparent image of the requested size.
 */
package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.HeadFrameServiceEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.service.HeadFrame;
import com.dratetro.editor.ui.model.service.HeadFrameService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.common.job.Dispatchers;

/**
 * This class supports the following global UIDefaults:
 * <dl><dt>AbstractHeadFrameService.LoadingIcon</dt><dd>The (animated) icon used to make clear, that a thumbnail request process was initiated.</dd>
 * <dt>AbstractHeadFrameService.ErrorIcon</dt><dd>The icon shown in case the thumbnail retrival fails.</dd></dl> 
 */
public abstract class AbstractHeadFrameService implements HeadFrameService {

	private static final Logger LOG = Logger.getLogger(AbstractHeadFrameService.class.getName());
	/**
	 * Segment thumbnails load here and annotation thumbnails on annotationDispatcher, so the two
	 * kinds run on separate executors whenever different ones are passed in.
	 */
	private final ExecutorService segmentDispatcher;
	private final ExecutorService annotationDispatcher;

	protected AbstractHeadFrameService() {
		this(Dispatchers.getDefault(), Dispatchers.getDefault());
	}

	protected AbstractHeadFrameService(ExecutorService segmentDispatcher, ExecutorService annotationDispatcher) {
		super();
		if (segmentDispatcher == null) {
			throw new NullPointerException("segmentDispatcher");
		}
		if (annotationDispatcher == null) {
			throw new NullPointerException("annotationDispatcher");
		}
		this.segmentDispatcher = segmentDispatcher;
		this.annotationDispatcher = annotationDispatcher;
	}
	
	public void dipose() {
		// Each executor is shut down on its own call, so a refusal from the first does not keep
		// the second running.
		shutdownExecuter(segmentDispatcher);
		shutdownExecuter(annotationDispatcher);
	}

	private void shutdownExecuter(ExecutorService service) {
		try {
			service.shutdown();
		}
		catch (UnsupportedOperationException ex) {
			// executors that refuse shutdown are left running
		}
	}

	@Override
	public final HeadFrame requestHeadFrame(final ModelElement<?> element, final Dimension size) {
		// The cast requires every element passed in to be an AbstractModelElement, since that
		// class holds the cached frame; any other implementation raises ClassCastException.
		AbstractModelElement<?,?> modelElement = (AbstractModelElement<?, ?>) element;
		// getHeadFrame and setHeadFrame assert the GUI thread, so this method must be called on
		// it.
		HeadFrame headFrame = modelElement.getHeadFrame();

		// Only the first request for an element starts a load. Later requests, with any size, get
		// the cached frame, whether it is still loading, loaded or showing the error icon.
		if (headFrame == null) {
			final HeadFrameImpl headFrameImpl = createHeadFrame(size);
			// The placeholder is cached before the worker starts, so a repeat request during
			// loading returns the same frame instead of starting a second load.
			modelElement.setHeadFrame(headFrameImpl);
			boolean isSegment = element.accept(isSegmentVisitor);
			ExecutorService service = isSegment ? segmentDispatcher : annotationDispatcher;
			AvidSwingWorker<Void> requestImage = new AvidSwingWorker<Void>(service) {

				@Override
				public Void construct() throws Exception {
					// The visitor calls the loadHeadFrame overload that matches the element's type
					// and writes either the result or the error image into the placeholder frame.
					LoadHeadFrameVisitor visitor = new LoadHeadFrameVisitor(headFrameImpl, size);
					element.accept(visitor);
					return null;
				}

				@Override
				public void finished() {
					// Listeners hear about the frame only here, after construct has returned; the
					// caller already holds this same frame object.
					fireUpdate(element, headFrameImpl);
				}
			};
			requestImage.start();
			headFrame = headFrameImpl;
		}
		return headFrame;
	}

	private final EventListenerList listenerList = new EventListenerList();
	
	public void addHeadFrameListener(HeadFrameServiceListener l) {
		listenerList.add(HeadFrameServiceListener.class, l);
	}
	
	public void removeHeadFrameListener(HeadFrameServiceListener l) {
		listenerList.remove(HeadFrameServiceListener.class, l);
	}

	private void fireUpdate(ModelElement<?> element, HeadFrame headFrame) {
		// The event is built lazily, only when at least one listener is registered, and the same
		// instance goes to every listener.
		HeadFrameServiceEvent event = null;
		for (HeadFrameServiceListener l : listenerList.getListeners(HeadFrameServiceListener.class)) {
			if (event == null) {
				event = new HeadFrameServiceEvent(this, element, headFrame);
			}
			l.headFrameResolved(event);
		}
	}

	@Override
	public HeadFrame createHeadFrame(Icon image) {
		// The image takes the icon's own size, so toImage paints the icon at offset 0,0 with no
		// margin.
		return createHeadFrame(toImage(image, new Dimension(image.getIconWidth(), image.getIconHeight())));
	}

	public HeadFrame createHeadFrame(BufferedImage image) {
		final HeadFrameImpl hf = createHeadFrame(new Dimension(image.getWidth(), image.getHeight()));
		// createHeadFrame(Dimension) first sets the loading image; this call replaces it with the
		// given image.
		hf.setImage(image);
		return hf;
	}

	private HeadFrameImpl createHeadFrame(final Dimension size) {
		final HeadFrameImpl hf = new HeadFrameImpl(size);
		hf.setImage(getLoadingImage(size));
		return hf;
	}

	private BufferedImage getLoadingImage(Dimension size) {
		Icon icon = UIManager.getIcon("AbstractHeadFrameService.LoadingIcon");
		return toImage(icon, size);
	}

	private BufferedImage getErrorImage(Dimension size) {
		Icon icon = UIManager.getIcon("AbstractHeadFrameService.ErrorIcon");
		return toImage(icon, size);
	}

	private BufferedImage toImage(Icon icon, Dimension size) {
		// The icon is centred: for a 100x80 target and a 32x32 icon, x=68 and y=48, so it is
		// painted at 34,24. A larger icon gives negative offsets and is clipped.
		int x = size.width - icon.getIconWidth();
		int y = size.height - icon.getIconHeight();
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// Clearing with a fully transparent colour leaves every pixel outside the icon
		// transparent.
		g.setBackground(new Color(0,0,0,0));
		g.clearRect(0, 0, size.width, size.height);
		icon.paintIcon(null, g, x / 2, y / 2);
		g.dispose();
		return img;
	}

	private class LoadHeadFrameVisitor implements ModelElementVisitor<Void> {

		private final HeadFrameImpl headFrame;
		private final Dimension size;

		public LoadHeadFrameVisitor(HeadFrameImpl headFrame, Dimension size) {
			super();
			if (headFrame == null) {
				throw new NullPointerException("headFrame");
			}
			if (size == null) {
				throw new NullPointerException("size");
			}
			this.headFrame = headFrame;
			this.size = size;
		}

		@Override
		public Void visitAnnotation(Annotation annotation) {
			try {
				BufferedImage image = loadHeadFrame(annotation, size);
				// Only LoadingFailedException switches the frame to the error image. Any other
				// exception is not caught here and leaves the loading image in place.
				headFrame.setImage(image);
			}
			catch (LoadingFailedException ex) {
				LOG.log(Level.SEVERE, "HeadFrameAccessor loading fails", ex);
				headFrame.setImage(getErrorImage(size));
			}
			return null;
		}

		@Override
		public Void visitSegment(Segment segment) {
			try {
				BufferedImage image = loadHeadFrame(segment, size);
				headFrame.setImage(image);
			}
			catch (LoadingFailedException ex) {
				LOG.log(Level.SEVERE, "HeadFrameAccessor loading fails", ex);
				headFrame.setImage(getErrorImage(size));
			}
			return null;
		}

	}
	
	/**
	 * Called from the worker's construct through LoadHeadFrameVisitor. Wrapping a failure in
	 * LoadingFailedException makes the error icon appear.
	 */
	protected abstract BufferedImage loadHeadFrame(Annotation annotation, Dimension size) throws LoadingFailedException;
	protected abstract BufferedImage loadHeadFrame(Segment segment, Dimension size) throws LoadingFailedException;

	private static class isSegmentVisitor implements ModelElementVisitor<Boolean> {

		@Override
		public Boolean visitAnnotation(Annotation annotation) {
			return Boolean.FALSE;
		}

		@Override
		public Boolean visitSegment(Segment segment) {
			return Boolean.TRUE;
		}
		
	}
	
	/**
	 * One stateless instance serves every request of this service.
	 */
	private final isSegmentVisitor isSegmentVisitor = new isSegmentVisitor();

	static class HeadFrameImpl implements HeadFrame {

		private ImageIcon icon;

		public HeadFrameImpl(Dimension size) {
		}

		/**
		 * Synchronized with getIcon, so an icon swapped in by the loading job is seen by later
		 * getIcon calls. A null image makes getIcon return null.
		 */
		public synchronized void setImage(BufferedImage image) {
			if (image == null) {
				icon = null;
			}
			else {
				icon = new ImageIcon(image, "headframe");
			}
		}

		@Override
		public synchronized Icon getIcon() {
			return icon;
		}

	}

	/**
	 * Carries the underlying cause of a failed thumbnail load out of loadHeadFrame.
	 */
	public static class LoadingFailedException extends Exception {

		public LoadingFailedException(Throwable cause) {
			super(cause);
		}

	}

}
