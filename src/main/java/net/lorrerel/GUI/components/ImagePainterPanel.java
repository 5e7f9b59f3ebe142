/*
 * Shows a server proxy image in a scrollable Swing panel, loading and scaling it off the GUI
 * thread. updateView starts an ImageLoader, which asks the ImageHandler for the size, caps it to
 * GetProxyImageCommand.MAX_RETRIEVE_SIZE and fetches the image. Its finished step, back on the GUI
 * thread, stores the image, refits the zoom when auto zoom is on and sets the preferred size.
 * paintComponent draws from a cached VolatileImage and starts an ImageScaler to refill that cache
 * whenever it is missing, lost or sized wrongly. Only the newest loader and the newest scaler may
 * publish results, so restarting a job makes older ones irrelevant.
 */
package net.lorrerel.GUI.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.VolatileImage;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.viewer.NodeViewerPanel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.commands.GetProxyImageInfoCommand;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.job.Dispatchers;

/**
 * A Painter panel that paints an Desktop Server proxy image. Provides some basic
 * zoom features and renders the image within a JScrollPane view port.
 */
public class ImagePainterPanel extends JScrollablePanel {

    private final static long serialVersionUID = 1L;
    
    /**
     * Loading and scaling jobs go to two separate queues from Dispatchers; the fields are static,
     * so every panel shares them.
     */
    private final static ExecutorService IMAGELOADER_QID = Dispatchers.createQueue();
    private final static ExecutorService IMAGESCALER_QID = Dispatchers.createQueue();
    /**
     * Hints applied by paintImage when it draws the scaled image into the cache.
     */
    private final RenderingHints RENDERINGHINTS = ImageUtilities.getDefaultScalingRenderingHints();
    
    /**
     * Source of the image and its properties; ImageLoader calls reset, getImageDimension and
     * isScaleUpSupported, then getImage when needed, all off the GUI thread while holding the
     * handler's monitor.
     */
    public interface ImageHandler {
        /**
         * Will be called when a 'reset' of image or image properties is requested.
         * This is the case when a refresh is requested.
         */
        void reset();
        
        /**
         * Gets a scaled version of the server-image.
         */
        RenderedImage getImage(int width, int height) throws CommandFailedException, OperationVetoException;
        
        /**
         * Gets the non-scaled dimension.
         */
        Dimension getImageDimension() throws CommandFailedException, OperationVetoException;
        
        /**
         * Checks if the underlying image-source supports up-scaling.
         */
        boolean isScaleUpSupported() throws CommandFailedException, OperationVetoException;
        
        /**
         * Will be called whenever an exception is thrown.
         */
        void handleException(Component parent, Throwable re);
    }
    
    private final ImageHandler imageHandler;
    /**
     * Displayed size divided by the loaded image size; set by setZoomFactor or calcAutoZoom and
     * read by getImageBounds, by the preferred-size step and by the scaler.
     */
    protected double zoomFactor = 1.0;
    /**
     * When true the zoom is refit to the panel after each load and resize, and the panel tracks
     * the viewport so it never scrolls.
     */
    private boolean autoZoom = true;
    /**
     * Lets auto zoom go above 1.0, but only when the handler also reports scale-up support.
     */
    private boolean upScaleAllowed = false;
    
    /**
     * Shown by the loader's timer when loading runs past 300 ms; hidden again on a result, an
     * error or an interrupt.
     */
    protected JLabel loadingLabel;
    /**
     * Hidden container that receives an error viewer when loading fails.
     */
    private JPanel holder;
    /**
     * Newest loader; finished calls from any other loader are ignored.
     */
    private ImageLoader loader;
    /**
     * Image as returned by the handler, no larger than the capped retrieve size; null until a load
     * completes.
     */
    protected RenderedImage bufferedImage;
    
    //Cached version of the image.
    protected VolatileImage scaledVolatileImage;
    /**
     * Newest scaler; only this one may replace scaledVolatileImage.
     */
    private ImageScaler imageScaler;
    
    /**
     * Target width/height ratio for the drawn area; zero or less, like the default -1, turns the
     * adjustment off.
     */
    private float aspectRatio = -1f;
    
    public ImagePainterPanel(ImageHandler imageHandler) {
        // Starts with auto zoom on.
        this( imageHandler, true );
    }
    
    public ImagePainterPanel(ImageHandler imageHandler, boolean startAutoZoom) {
        super();
        // Rejected at construction because every loader and the accessor depend on the handler.
        if(imageHandler == null) {
            throw new NullPointerException("imageHandler");
        }
        
        this.imageHandler = imageHandler;
        setLayout(new GridBagLayout());
        setOpaque(true);
        setScrollableUnitIncrement(20);
        setDoubleBuffered(false);
        
        this.autoZoom = startAutoZoom;
        
        this.loadingLabel = new JLabel();
        loadingLabel.setOpaque(true);
        loadingLabel.setIcon(UIManager.getIcon("LoadingNode.icon"));
        loadingLabel.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title"));
        loadingLabel.setBackground(getBackground());
        loadingLabel.setHorizontalAlignment( SwingConstants.CENTER );
        loadingLabel.setVisible(false);
        
        // Both children share centered constraints, so whichever one is visible sits in the middle
        // of the panel.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        add(loadingLabel, c);
        
        this.holder = new JPanel( new VerticalFlowLayout() );
        holder.setVisible(false);
        holder.setPreferredSize( new Dimension(300,200) );
        add( holder, c );
        
        // With auto zoom each resize reloads so the zoom is refit to the new size; with a fixed
        // zoom a resize leaves the current image alone.
        this.addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                if(autoZoom) {
                    updateView();
                }
            }
        });
        
        // A zero minimum lets layouts shrink the panel fully; at zero size updateView skips
        // loading.
        setMinimumSize( new Dimension(0,0) );
    }
    
    /**
     * Stops background jobs and frees the cached surface whenever the panel leaves its component
     * hierarchy.
     */
    @Override
    public void removeNotify() {
        dispose();
        super.removeNotify();
    }
    
    @Override
    public void setBackground(Color color) {
        // The null checks matter because the JPanel constructor installs look-and-feel colors
        // through setBackground before these fields are assigned.
        if (loadingLabel != null) loadingLabel.setBackground(color);
        if (holder != null) holder.setBackground(color);
        super.setBackground(color);
    }
    
    /**
     * Must be called to stop any jobs.
     */
    public void dispose() {
        // Interrupting and clearing the jobs means any later finished call sees a different
        // current job and returns without touching the panel.
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
        
        if (bufferedImage != null) {
            bufferedImage = null;
        }
        
        if (imageScaler != null) {
            imageScaler.interrupt();
            imageScaler = null;
        }
        
        if (scaledVolatileImage != null) {
            // flush releases the resources held by the volatile surface.
            scaledVolatileImage.flush();
            scaledVolatileImage = null;
        }
    }
    
    public ImageHandler getImageHandler() {
        return this.imageHandler;
    }
    
    /**
     * Tells this component to display the image by using the given
     * zoomFactor. Setting the zoomfactor will disable the 'auto zooming'.
     */
    public void setZoomFactor(double zoomFactor) {
        // Auto zoom is switched off first so the loader's finished step keeps this value instead
        // of fitting a new one.
        this.autoZoom = false;
        this.zoomFactor = zoomFactor;
        // Reloading lets finished recompute the preferred size from the new zoom.
        updateView();
    }
    
    public double getZoomFactor() {
        DebugUtilities.assertIsGuiThread();
        return this.zoomFactor;
    }
    
    /**
     * Enables or disables 'autozooming', which keeps the whole image visible.
     * Updates the view if the setting changed.
     */
    public void setAutoZoomEnabled(boolean flag) {
        if (autoZoom != flag) {
            autoZoom = flag;
            updateView();
        }
    }
    
    public boolean isAutoZoomEnabled() {
        return autoZoom;
    }
    
    /**
     * Allows or disallows the view to zoom bigger than 100%.
     * Updates the view if it's changed and autoZoom in enabled.
     */
    public void setAutoZoomUpScaleAllowed(boolean flag) {
        if (upScaleAllowed != flag) {
            upScaleAllowed = flag;
            if (isAutoZoomEnabled()) {
                updateView();
            }
        }
    }
    
    public boolean isAutoZoomUpScaleAllowed() {
        return upScaleAllowed;
    }
    
    /**
     * This is the initializer method that starts the loading of images and retrieval
     * of the image dimension info.
     */
    public void updateNode() {
        // Delegates to updateView, so it also does nothing while the panel has no size.
        updateView();
    }
    
    /**
     * Starts rendering based on size and zooming.
     */
    public void updateView() {
        Dimension dimension = getSize();
        // A zero width or height returns before the GUI-thread check; the resize listener restarts
        // loading later only when auto zoom is on.
        if (dimension.width == 0 || dimension.height == 0) {
            //Is not visible, so no worry about 'loading' just yet.
            return;
        }
        
        DebugUtilities.assertIsGuiThread();
        
        // The previous loader is interrupted and replaced, so even if it completes, its finished
        // step sees it is no longer current.
        if (loader != null) {
            loader.interrupt();
        }
        loader = new ImageLoader(getImageHandler());
        loader.start();
    }
    
    /**
     * Fits nodeSize into the panel using the smaller axis ratio. Example: an 800x600 panel and a
     * 1600x900 image give 0.5 and 0.667, so 0.5; a 400x300 image gives 2.0, clamped to 1.0 unless
     * upscaling is allowed. A null size resets the zoom to 1.0.
     */
    private void calcAutoZoom( Dimension nodeSize, boolean upScaleAllowed ) {
        DebugUtilities.assertIsGuiThread();
        
        final double zoomFactor;
        if(nodeSize != null) {
            double sfactorw = (double) getWidth() / nodeSize.width;
            double sfactorh = (double) getHeight() / nodeSize.height;
            zoomFactor = Math.min(sfactorw, sfactorh);
            if ( !upScaleAllowed ) {
                //Disallow up-scaling
                if (zoomFactor > 1.0) {
                    this.zoomFactor = 1.0;
                } else {
                    this.zoomFactor = zoomFactor;
                }
            } else {
                this.zoomFactor = zoomFactor;
            }
        } else {
            this.zoomFactor = 1.0;
        }
    }
    
    public float getAspectRatio() {
        return aspectRatio;
    }
    
    /**
     * Only stored; it takes effect at the next paint and does not request one.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
    
    /**
     * Centers the zoomed image in the panel and returns null while no image is loaded. Example:
     * panel 800x600, image 400x300, zoom 1.5 give a 600x450 area at (100, 75). The int cast
     * applies before halving, so odd gaps round down.
     */
    public Rectangle getImageBounds() {
        DebugUtilities.assertIsGuiThread();

        Rectangle renderArea = null;
        if(bufferedImage != null) {
            int x = (int) (getWidth() - bufferedImage.getWidth() * zoomFactor) / 2;
            int y = (int) (getHeight() - bufferedImage.getHeight() * zoomFactor) / 2;
            int width = (int) (bufferedImage.getWidth() * zoomFactor);
            int height = (int) (bufferedImage.getHeight() * zoomFactor);
            renderArea = new Rectangle(x, y, width, height);
            
            // Only a mismatch above 0.01 triggers the adjustment, which tolerates rounding of the
            // int sizes.
            if ( aspectRatio > 0 && Math.abs(width*1f/height - aspectRatio) > 0.01f) {
                renderArea = getAspectAdjustedBounds(renderArea);
            }
        }
        return renderArea;
    }
    
    /**
     * Grows the bounds to the whole area they were centered in, shrinks one side to fit the ratio,
     * then recenters. Example: (200,150,400,300) with ratio 2.0 becomes an 800x600 area; 800/600
     * is not wider than 2.0, so height becomes 400 and the result is (0,100,800,400).
     */
    private Rectangle getAspectAdjustedBounds( Rectangle originalBounds ) {
        Rectangle bounds = new Rectangle( originalBounds );
        bounds.width += 2 * bounds.x;
        bounds.height += 2 * bounds.y;
        bounds.x = 0;
        bounds.y = 0;
        
        boolean tooWide = ((float) bounds.width/bounds.height) > aspectRatio;
        if (tooWide) {
            bounds.width = (int) (bounds.height * aspectRatio);
        } else {
            bounds.height = (int) (bounds.width / aspectRatio);
        }
        bounds.x = (originalBounds.width + 2 * originalBounds.x - bounds.width) / 2;
        bounds.y = (originalBounds.height + 2 * originalBounds.y - bounds.height) / 2;
        
        return bounds;
    }
    
    /**
     * Auto zoom always stretches the panel to the viewport, so no scrollbars appear. Otherwise the
     * panel tracks the viewport only while the viewport is wider than the zoomed preferred size,
     * which keeps a small image centered and lets a large one scroll.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        if (autoZoom) {
            return true;
        } else if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
        }
        return super.getScrollableTracksViewportWidth();
    }
    
    /**
     * Same rule as the width version, applied to height.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        if (autoZoom) {
            return true;
        } else if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
        }
        return super.getScrollableTracksViewportHeight();
    }
    
    /**
     * Paints only the background until an image is loaded; the first paint with an image also
     * hides the loading label.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bufferedImage != null) {
            if (loadingLabel.isVisible()) {
                loadingLabel.setVisible(false);
            }
            
            Rectangle imageBounds = getImageBounds();
            // createCompatibleVolatileImage needs positive sizes, so paints whose area has
            // collapsed to nothing are skipped.
            if (imageBounds != null && (imageBounds.width > 0 && imageBounds.height > 0)) {
                render((Graphics2D) g, bufferedImage, imageBounds);
            }
        }
    }
    
    /**
     * Draws the cached scaled image when usable and otherwise starts an ImageScaler to fill it;
     * the scaler's finished step repaints again. While the cache size differs from the bounds, the
     * stale cache is still drawn stretched, so the view does not go blank during a rescale.
     */
    private void render(Graphics2D g, RenderedImage orig, Rectangle imageBounds) {
        DebugUtilities.assertIsGuiThread();
        
        boolean needsRepaint = false;
        boolean needsRecreate = false;
        
        GraphicsConfiguration gc = g.getDeviceConfiguration();
        if (scaledVolatileImage != null) {
            // validate restores a lost surface or reports that it no longer fits gc, and has to
            // happen before the cache is drawn.
            int res = scaledVolatileImage.validate(gc);
            
            // The switch runs when the cache already has the bounds' size or when validate
            // reported a problem; the else branch covers a valid cache of a different size.
            if ((imageBounds.width == scaledVolatileImage.getWidth() 
                    && imageBounds.height == scaledVolatileImage.getHeight()) || res != VolatileImage.IMAGE_OK) {
                switch(res) {
                    case VolatileImage.IMAGE_OK:
                        //Image is okay.. awesome
                        g.drawImage(scaledVolatileImage, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height, null);
                        break;
                        
                    // The existing surface is kept, and the scaler repaints its contents in place.
                    case VolatileImage.IMAGE_RESTORED:
                        //Image contents were lost and the surface restored.
                        //We just repaint it.
                        needsRepaint = true;
                        break;
                        
                    case VolatileImage.IMAGE_INCOMPATIBLE:
                        //Image is totally incompatible with the graphics configuration.
                        //We need to recreate the image as well as repaint it.
                        needsRecreate = true;
                        needsRepaint = true;
                        break;
                }
            } else {
                //Image can be used to draw early..
                g.drawImage(scaledVolatileImage, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height, null);
                
                //Is the image bigger than the cached buffer?
                if(bufferedImage.getWidth() > scaledVolatileImage.getWidth() || bufferedImage.getHeight() > scaledVolatileImage.getHeight()) {
                    needsRecreate = true;
                }
                
                //Is the image bigger than the render area?
                if(bufferedImage.getWidth() > imageBounds.getWidth() || bufferedImage.getHeight() > imageBounds.getHeight()) {
                    needsRecreate = true;
                }
            }
        }
        
        // Each paint that finds the cache unusable interrupts any running scaler and starts a new
        // one.
        if (scaledVolatileImage == null || needsRepaint || needsRecreate) {
            if (imageScaler != null) {
                imageScaler.interrupt();
            }
            
            VolatileImage volatileImage = scaledVolatileImage;
            if (volatileImage == null || needsRecreate) {
                //We need to create a new buffer.
                int width = Math.min(imageBounds.width, orig.getWidth());
                int height = Math.min(imageBounds.height, orig.getHeight());
                volatileImage = gc.createCompatibleVolatileImage(width, height);

                // Prepares the fresh surface for gc before the scaler draws into it.
                volatileImage.validate(gc);
            }
            //Paint the scaled image in the background.
            imageScaler = new ImageScaler(orig, volatileImage, zoomFactor);
            imageScaler.start();
        }
    }
    
    /**
     * Scales image to exactly width by height with an affine transform; for example 1200x900 into
     * 400x300 scales by one third on each axis. It works on a copy of g, so the composite and
     * hints do not leak to the caller.
     */
    protected void paintImage(Graphics2D g, RenderedImage image, int width, int height, double localZoomFactor) {        
        Graphics2D g2 = (Graphics2D) g.create();
        if (image.getColorModel().hasAlpha()) {
            //Need to fill back this thing, or else the buffer will have left-overs.
            g2.setColor(getBackground());
            g2.fillRect(0, 0, width, height);
            g2.setComposite(AlphaComposite.SrcAtop);
        } else {
            // Opaque images overwrite every pixel with Src, so no background fill is needed first.
            g2.setComposite(AlphaComposite.Src);
        }
        
        AffineTransform transform = new AffineTransform();
        transform.scale( ((double)width) / image.getWidth(), ((double)height) / image.getHeight());
        
        g2.setRenderingHints(RENDERINGHINTS);
        g2.drawRenderedImage(image, transform);
        
        g2.dispose();
    }
    
    /**
     * Scales the image in another thread since it's a 'heavy' job.
     */
    private class ImageScaler extends AvidSwingWorker {
        
        private final RenderedImage image;
        private final VolatileImage volatileImage;
        private final double localZoomFactor;
        
        /**
         * Captures the source, target buffer and zoom at creation, so later changes to the panel
         * do not affect this job.
         */
        ImageScaler(RenderedImage image, VolatileImage volatileImage, double zoomFactor) {
            super(IMAGESCALER_QID);
            this.image = image;
            this.volatileImage = volatileImage;
            this.localZoomFactor = zoomFactor;
        }
        
        public String toString() {
            return "ImagePainterPanel$ImageScaler";
        }
        
        /**
         * Runs on the scaler queue and paints straight into the volatile buffer.
         */
        public Object construct() throws Exception {
            Graphics2D g = volatileImage.createGraphics();
            paintImage(g, image, volatileImage.getWidth(), volatileImage.getHeight(), localZoomFactor);
            g.dispose();
            return null;
        }
        
        public void finished() {
            // Only the newest scaler publishes; an older one returns and its buffer is never
            // shown.
            if (this != imageScaler) {
                //Not interested..
                return;
            }
            
            // The old cache is flushed only when it is a different surface; a restored cache was
            // repainted in place and must be kept.
            if (scaledVolatileImage != null && scaledVolatileImage != volatileImage) {
                //Dispose the old image.
                scaledVolatileImage.flush();
            }
            
            scaledVolatileImage = volatileImage;
            // The repaint runs render again, which now finds a cache with the right size.
            repaint();
        }
    }
    
    /**
     * Loads the image and it's dimension in it's own thread.
     */
    private class ImageLoader extends AvidSwingWorker {
        
        private final ImageHandler handler;
        /**
         * bufferedImage as it was when the loader was created on the GUI thread, so construct can
         * compare sizes without reading the field from the worker.
         */
        private final RenderedImage currentImage;
        private final Timer loadingImageTimer;
        
        /**
         * Written in construct and read in finished.
         */
        private boolean handlerSupportUpScale = false;
        /**
         * Capped requested size, replaced by the real image size once fetched; finished uses it
         * for the zoom and the preferred size.
         */
        private volatile Dimension autoZoomSize;
        
        private ImageLoader(ImageHandler handler) {
            super(IMAGELOADER_QID);
            this.handler = handler;
            
            this.currentImage = bufferedImage;
            // One-shot timer that shows the loading label only if loading takes longer than 300
            // ms; construct stops it in its finally block, and interrupt stops it too.
            this.loadingImageTimer = new Timer(300, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    loadingLabel.setVisible(true);
                    repaint();
                }
            });
            this.loadingImageTimer.setRepeats(false);
            this.loadingImageTimer.start();
        }
        
        /**
         * Runs on the loader queue. Holding the handler's monitor keeps one loader's reset and
         * queries together, so another loader on the same handler cannot clear cached properties
         * midway.
         */
        public Object construct() throws Exception {
            try {
                synchronized(handler) {
                    //First reset..
                    handler.reset();

                    Dimension imageSize = handler.getImageDimension();
                    
                    // A null size ends the load with no image; finished then clears bufferedImage
                    // and leaves the preferred size unchanged.
                    if (imageSize == null) {
                        return null;
                    }
                    
                    //Bind the dimension to max retrieve.
                    if (imageSize.width != 0 && imageSize.height != 0) {
                        double zoomX = (double)GetProxyImageCommand.MAX_RETRIEVE_SIZE / imageSize.width;
                        double zoomY = (double)GetProxyImageCommand.MAX_RETRIEVE_SIZE / imageSize.height;
                        if (zoomX < 1 || zoomY < 1) {
                            double zoom = Math.min(zoomX, zoomY);
                            imageSize.width *= zoom;
                            imageSize.height *= zoom;
                        }
                    }
                    
                    //Provide information, so that events can know what's the render
                    //state of the image.
                    this.autoZoomSize = imageSize;
                    this.handlerSupportUpScale = handler.isScaleUpSupported();

                    // Reusing the current image when its size already matches avoids a second
                    // fetch, for example when only the panel was resized.
                    if (currentImage != null && currentImage.getWidth() == imageSize.width && currentImage.getHeight() == imageSize.height) {
                        //Image is already at the correct size
                        return currentImage;
                    } else {
                        RenderedImage image = handler.getImage(imageSize.width, imageSize.height);
                        if (image != null) {
                            // The size actually returned replaces the requested size, so zoom and
                            // preferred size follow the real image.
                            this.autoZoomSize = new Dimension(image.getWidth(), image.getHeight());
                        }
                        return image;
                    }
                }
            } finally {
                loadingImageTimer.stop();
            }
        }
        
        /**
         * Also stops the timer and hides the label, so a replaced loader leaves no loading state
         * behind; asserts the GUI thread.
         */
        public void interrupt() {
            DebugUtilities.assertIsGuiThread();
            
            super.interrupt();
            this.loadingImageTimer.stop();
            loadingLabel.setVisible(false);
        }
        
        /**
         * Auto zoom may upscale only when the panel allows it and the handler reported support
         * during construct.
         */
        private boolean isAutoUpScaleAllowed() {
            return upScaleAllowed && this.handlerSupportUpScale;
        }
        
        /**
         * Puts an error viewer for ex into the holder on the GUI thread and hides the loading
         * label; the holder stays visible until a later finished hides it.
         */
        public void displayException(final Throwable ex ){
            SwingTask.invokeLater( new Runnable(){
                public void run(){
                    Component errorViewer = NodeViewerPanel.createErrorViewer( ex );
                    if(errorViewer instanceof JComponent) {
                        ((JComponent)errorViewer).setBorder(BorderFactory.createEtchedBorder());
                    }
                    holder.removeAll();
                    holder.add(errorViewer);
                    holder.setVisible(true);
                    loadingLabel.setVisible(false);
                    
                    revalidate();
                    repaint();
                }
            });
        }
        
        public void finished() {
            // Only the current loader publishes. get returns the construct result; a non-null
            // image refits the zoom when auto zoom is on and sets the preferred size to the
            // reported size times zoom, for example 1000x250 at 0.5 gives 500x125, which scroll
            // panes use while auto zoom is off.
            if(this != loader) {
                //Not interested..
                return;
            }
            
            holder.setVisible(false);
            loadingLabel.setVisible(false);
            bufferedImage = (RenderedImage)get();
            
            if(bufferedImage != null) {
                if(autoZoom) {
                    calcAutoZoom(this.autoZoomSize, this.isAutoUpScaleAllowed());
                }
                Dimension preferredSize = new Dimension(
                        (int) (this.autoZoomSize.getWidth() * zoomFactor),
                        (int) (this.autoZoomSize.getHeight() * zoomFactor));

                setPreferredSize(preferredSize);
            }
            
            revalidate();
            repaint();
        }
    }
    
    //DEFAULT IMPLEMENTATIONS:
    
    public static class DefaultImageHandler implements ImageHandler {
        
        private final Node pc;
        private volatile Map cachedMap;
        private volatile boolean resolved;
        
        public DefaultImageHandler(Node pc) {
            this.pc = pc;
        }
        
        /**
         * Clears the cache under the same monitor that getImageProperties uses, so the next query
         * fetches fresh info.
         */
        public void reset() {
            synchronized(this) {
                resolved = false;
                cachedMap = null;
            }
        }
        
        /**
         * Returns null when the node has no project node or no info map. Otherwise it asks for the
         * full size halved repeatedly while both halves still exceed the request. Example: full
         * 2000x1600 with a 400x300 request goes to 1000x800, then 500x400, and stops because 250
         * is not above 400.
         */
        public RenderedImage getImage(int width, int height) throws CommandFailedException, OperationVetoException {
            ProjectNode projectNode = JXDKUtilities.getProjectNode(pc);
            if( projectNode == null ) {
                return null;
            }

            Dimension size = getImageDimension();
            GetProxyImageCommand param = GetProxyImageCommand.create();
            if(size != null) {
                Dimension retrieveDimension = (Dimension)size.clone();
                
                //Halve the dimension while it stays bigger than the requested size.
                while((retrieveDimension.width / 2) > width && (retrieveDimension.height / 2) > height) {
                    
                    if(retrieveDimension.width <= 0 || retrieveDimension.height <= 0) {
                        //Don't want to make it too small...
                        break;
                    }
                    retrieveDimension.width /= 2;
                    retrieveDimension.height /= 2;
                }
                param.setDimension( retrieveDimension );
            }
            Map map = getImageProperties(pc);
            if (map == null) {
                return null;
            }
            return param.executeGetImage(pc, map);
        }
        
        /**
         * Reads the Dimension entry of the info map; when there is no map or no entry it reports a
         * square of MAX_RETRIEVE_SIZE on each side.
         */
        public Dimension getImageDimension() throws CommandFailedException, OperationVetoException {
            Dimension size = null;
            Map map = getImageProperties(pc);
            if (map != null) {
                size = (Dimension)map.get("Dimension");
            }
            if (size == null) {
                //No dimension info, fall back to the maximum retrieve size.
                size = new Dimension(GetProxyImageCommand.MAX_RETRIEVE_SIZE, GetProxyImageCommand.MAX_RETRIEVE_SIZE);
            }
            return size;
        }
        
        /**
         * Up-scaling is reported only for the image preview type; a missing map means no.
         */
        public boolean isScaleUpSupported() throws CommandFailedException, OperationVetoException {
            Map map = getImageProperties(pc);
            return (map != null) && (map.get("PreviewType") == GetProxyImageInfoCommand.IMAGE_TYPE_IMAGE);
        }
        
        /**
         * Memoizes the info map under this handler's monitor. resolved is set before the command
         * runs, so a not-found result, a closed connection or a thrown exception is remembered as
         * null until reset; an invalid handle on a node that is not a ProjectNode returns null
         * without caching.
         */
        private Map getImageProperties(Node node) throws OperationVetoException, CommandFailedException{
            // Asserted off the GUI thread because it may execute a server command.
            DebugUtilities.assertIsNotGuiThread();
            
            synchronized(this) {
                if(resolved) {
                    return cachedMap;
                }
                
                if(!JXDKUtilities.isHandleValid(pc) && !(node instanceof ProjectNode)) {
                    return null;
                }

                GetProxyImageInfoCommand param = GetProxyImageInfoCommand.create();
                try {
                    resolved = true;
                    cachedMap = param.executeGetInfo(new ResponseHandler(), node);
                    return cachedMap;
                } catch (ObjectNotFoundException e) {
                    //No proxy available
                } catch (ConnectionNotOpenException e) {
                    //Connection is not open
                }
                return null;
            }
        }
        
        /**
         * Delegates to ShowMessageDialogInvoker with the given parent component.
         */
        public void handleException(Component parent, Throwable exception) {
            ShowMessageDialogInvoker.handleException(parent, exception);
        }
    }
}
