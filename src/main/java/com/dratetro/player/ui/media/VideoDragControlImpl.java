/*
 * Overlays a drag handle on the player view, letting the marked range of the player's timeline be
 * dragged out as media. The constructor wraps the timeline model in a MediaHelper that
 * DragComponent, VideoTransferHandler and DurationLabelHandler share. A press inside the painted
 * handle, followed by a move of more than 3 pixels, starts a Swing export; the transfer handler
 * asks the MediaHelper for a Transferable and tells DragControlListeners when a drag starts and
 * ends. DurationLabelHandler listens to both timeline mark changes and player start/stop events to
 * refresh the duration text, and detaches itself when the player is deallocated or closed. Mouse
 * listeners are attached only between addNotify and removeNotify.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.view.AspectRatioPopupBuilder;
import com.dratetro.application.view.PlayerAspectRatio;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFilter;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.swc.SwcControl;
import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.TimelineModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.ControllerAdapter;
import javax.media.ControllerClosedEvent;
import javax.media.DeallocateEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;

import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.dnd.AbstractTransferHandler;
import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.util.ComponentFader;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.proxy.AlreadyDisposedException;
import net.lorrerel.wghelpers.timecode.TimeCode;

class VideoDragControlImpl extends JPanel implements VideoDragControl {

    /**
     * Read once, when the class loads, from the configuration; defaults to false.
     */
    static final boolean SHOW_CONTAINER_SIZE = Configuration.getInstance().getBoolean("VideoDragControlImpl.showContainerSize",
            false);

    private static Logger LOG = Logger.getLogger(VideoDragControlImpl.class.getName());
    
    /**
     * The drag component of the VideoDragControl.
     */
    private final DragComponent dragComp;

    private final EventListenerList eventListenerList = new EventListenerList();
    
    public static final String VIDEODRAGCOMPONENT_NAME = "access.views.player.dragcomponent";
    
    private final MediaHelper exporter;
    
    private MouseListener contextMenuMouseListener;

    private DragMouseHandler dragMouseHandler;
    
    /**
     * Requires a non-null player that offers a TimelineControl; otherwise it throws before
     * building anything. The MediaHelper is created first because the drag component, its transfer
     * handler and the duration handler all read the same instance.
     */
    public VideoDragControlImpl(final VideoSourcePlayer player) {
        // grid layout, so added components share the container's space
        super(new GridLayout());

        if (player == null) {
            throw new NullPointerException("player");
        }

        if (!player.isControlAvailable(TimelineControl.class)) {
            throw new IllegalStateException("No TimelineControl defined");
        }

        final TimelineModel model = player.getControl(TimelineControl.class).getModel();
        exporter = new MediaHelper(model);
        
        // Non-opaque, so whatever lies behind the panel shows through wherever the children paint
        // nothing.
        setOpaque(false);

        // add drag component
        dragComp = new DragComponent(exporter);
        // The handler goes on dragComp itself, because DragMouseHandler looks up the transfer
        // handler from the component that received the mouse event.
        dragComp.setTransferHandler(new VideoTransferHandler(this, exporter));
        dragMouseHandler = new DragMouseHandler(dragComp);
        PlayerAspectRatio defaultAspectRatio = getDefaultFromPlayer(player);
        PopupMenuBuilder popupMenuBuilder = new AspectRatioPopupBuilder(defaultAspectRatio);
        // Only created here. The popup listener, like the drag handler, is attached in addNotify.
        contextMenuMouseListener = createContextMenuMouseListener(popupMenuBuilder);
        
        dragComp.setRequestFocusEnabled(true);
        dragComp.setFocusable(false);

        add(dragComp);

        // The duration handler registers on both the timeline model and the player. Its
        // constructor already sets the first label, and it removes both registrations itself in
        // deallocate.
        final TimelineControl control = player.getControl(TimelineControl.class);
        final DurationLabelHandler durationHandler = new DurationLabelHandler(player, control);
        control.getModel().addTimelineModelListener(durationHandler);
        player.addControllerListener(durationHandler);
    }
    
    /**
     * Returns the aspect ratio of the first track of the player's video source
     * that has a known aspect ratio.
     * 
     * @param aPlayer the player to read the tracks from
     * @return the aspect ratio, or null if no track has a known one
     */
    private PlayerAspectRatio getDefaultFromPlayer(final VideoSourcePlayer aPlayer) {
        PlayerAspectRatio defaultAspectRatio = null;
        
        // Stops at the first track whose value PlayerAspectRatio.fromValue maps to non-null. With
        // no tracks, or with no mappable value, the result stays null.
        for (VideoSource.TrackSource t : aPlayer.getVideoSource().getTracks()) {
            defaultAspectRatio = PlayerAspectRatio.fromValue(t.getAspectRatio());
            if (defaultAspectRatio != null) {
                break;
            }
        }
        
        return defaultAspectRatio;
    }
    
    
    public void removeDragControlListener(final DragControlListener listener) {
        eventListenerList.remove(DragControlListener.class, listener);
    }

    /**
     * Listeners are attached on every addNotify and removed on every removeNotify, so the two must
     * stay paired or repeated show/hide cycles would register duplicate handlers. super.addNotify
     * runs in finally, so the peer is created even if attaching fails.
     */
    public void addNotify() {
        try {
            dragComp.addMouseListener(dragMouseHandler);
            dragComp.addMouseListener(contextMenuMouseListener);
            dragComp.addMouseMotionListener(dragMouseHandler);
        }
        finally {
            super.addNotify();
        }
    }
    
    public void removeNotify() {
        try {
            dragComp.removeMouseListener(dragMouseHandler);
            dragComp.removeMouseListener(contextMenuMouseListener);
            dragComp.removeMouseMotionListener(dragMouseHandler);
        }
        finally {
            super.removeNotify();
        }
    }
    

    /**
     * Moves only the first child behind the SWC component. For example, children [A, B] become [B,
     * swc, A]; with a single drag component, the order becomes [swc, drag] in the grid's single
     * row.
     */
    public void addSwcControl(final SwcControl swcControl) {

        Component comp = null;

        if (getComponentCount() > 0) {
            comp = getComponent(0);
            if (comp != null) {
                remove(comp);
            }
        }

        add(swcControl.getControlComponent());

        if (comp != null) {
            add(comp);
        }

    }

    public void addDragControlListener(final DragControlListener listener) {
        eventListenerList.add(VideoDragControl.DragControlListener.class, listener);
    }

    
    /**
     * getListeners returns a snapshot array, so listeners added or removed during dispatch do not
     * disturb this loop. The flag picks dragStarted when true and dragEnded when false.
     */
    protected void fireDragControlListenerEvent(final boolean started) {
        for (final DragControlListener l : eventListenerList.getListeners(DragControlListener.class)) {
            if (started) {
                l.dragStarted();
            } else {
                l.dragEnded();
            }

        }
    }
    
    /**
     * Returns this panel as the control component.
     */
    public Component getControlComponent() {
        return this;
    }


    /**
     * Remembers where a press landed inside the handle, starts an export once the mouse has moved
     * far enough from there, and fades the handle in or out as the pointer crosses it.
     */
    private class DragMouseHandler extends MouseInputAdapter {

        private DragComponent comp;

        private ComponentFader componentFader;

        private Point point = null;

        /**
         * Compared against diff(), which is never positive. A drag starts only when either axis
         * has moved more than 3 pixels from the press point.
         */
        private int diffToStartDrag = -3;

        public DragMouseHandler(final DragComponent comp) {
            super();
            if (comp == null) {
                throw new NullPointerException("comp");
            }
            this.comp = comp;
            componentFader = new ComponentFader(comp);
        }

        public void mousePressed(final MouseEvent e) {
            // A press outside the handle clears the stored point, so a drag that follows it never
            // starts an export.
            if (comp.isDragRegion(e.getPoint())) {
                point = e.getPoint();
            } else {
                point = null;
            }
            
            comp.requestFocus();
        }

        public void mouseReleased(final MouseEvent e) {
            // Clearing on release ends any pending drag start, so the next drag must begin with a
            // new press in the handle region.
            point = null;
        }

        public void mouseEntered(final MouseEvent e) {
        }

        public void mouseExited(final MouseEvent e) {
            componentFader.fadeOut();
        }

        public void mouseMoved(final MouseEvent e) {
            if (comp.isDragRegion(e.getPoint())) {
                componentFader.fadeIn();
            } else {
                componentFader.fadeOut();
            }
        }

        public void mouseDragged(final MouseEvent e) {
            final TransferHandler handler = getTransferHandler(e);
            if (handler != null && shouldDragStart(e.getPoint())) {
                // Swing takes over from here and calls createTransferable, then exportDone, on the
                // component's VideoTransferHandler.
                handler.exportAsDrag(getJComponent(e), e, TransferHandler.COPY);
            }
        }

        private boolean shouldDragStart(final Point p) {
            // Example: press at (10,10), drag to (14,10) gives diff -4 < -3, so the drag starts;
            // drag to (13,10) gives -3, which is not below -3, so it waits.
            return point != null && (diff(p.x, point.x) < diffToStartDrag || diff(p.y, point.y) < diffToStartDrag);
        }

        private TransferHandler getTransferHandler(final MouseEvent e) {
            final JComponent comp = getJComponent(e);
            if (comp != null) {
                return comp.getTransferHandler();
            }
            return null;
        }

        private JComponent getJComponent(final MouseEvent e) {
            if (e.getComponent() instanceof JComponent) {
                return (JComponent)e.getComponent();
            }
            return null;
        }

        /**
         * Returns minus the absolute difference, for example diff(14,10) = 10 - 14 = -4, and 0 for
         * equal values.
         */
        private int diff(final int a, final int b) {
            final int min = Math.min(a, b);
            final int max = Math.max(a, b);
            return min - max;
        }

    }

    
    

    /**
     * Transfer handler that forwards all transfer action to a
     * {@link MediaHelper}.
     */
    private static class VideoTransferHandler extends AbstractTransferHandler {

        private static final long serialVersionUID = -4426195705598629007L;
        
        private final MediaHelper exporter;
        
        /**
         * Back-reference used only to fire DragControlListener events on the owning panel.
         */
        private transient VideoDragControlImpl dragImpl;

        public VideoTransferHandler(final VideoDragControlImpl dragImpl, final MediaHelper exporter) {
            this.exporter = exporter;
            this.dragImpl = dragImpl;
        }

        /**
         * With Swing's constants, COPY | COPY_OR_MOVE has the same value as COPY_OR_MOVE, so
         * sources allow copy or move.
         */
        public int getSourceActions(final JComponent c) {
            return TransferHandler.COPY | TransferHandler.COPY_OR_MOVE;
        }

        /**
         * Returns null when the helper cannot export, and Swing then starts no drag. dragStarted
         * fires only after a non-null Transferable exists; if export throws, nothing fires and the
         * exception propagates.
         */
        protected Transferable createTransferable(final JComponent comp, final int action) {
            Transferable transferable = null;
            try {
                if (exporter.canExport()) {
                    transferable = exporter.export(action);
                }
            }
            finally {
                if (transferable != null) {
                    dragImpl.fireDragControlListenerEvent(true);
                }
            }

            return transferable;
        }

        /**
         * Fires dragEnded on every call, whether or not a start was fired earlier.
         */
        protected void exportDone(final JComponent source, final Transferable data, final int action) {
            dragImpl.fireDragControlListenerEvent(false);
            super.exportDone(source, data, action);
        }

        /**
         * Export-only handler: drops are refused and canImport always reports false.
         */
        public boolean importData(final JComponent comp, final Transferable t) {
            return false;
        }

        public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors) {
            return false;
        }

    }

    /**
     * Component that contains drag icon and duration overlay text.
     * 
     */
    static class DragComponent extends OverlayComponent {

        /**
         * A factor of 2 makes the icon 70 by 50 pixels.
         */
        protected DragIcon icon = new DragIcon(2);

        public static final String DURATION_DEFAULT = ":0";

        // reference, needed for drag region enable/disable
        private MediaHelper exporter;

        public DragComponent(MediaHelper exporter) {
            super();
            this.exporter = exporter;
            setOpaque(false);
            setOverlayText(DURATION_DEFAULT);
            setName(VIDEODRAGCOMPONENT_NAME);
        }

        /*
         * defined by JComponent
         */
        public Dimension getPreferredSize() {
            // The preferred size is just the icon, 70 by 50 with the factor above.
            return new Dimension(icon.getIconWidth(), icon.getIconHeight());

        }

        /**
         * Hit-testing uses the same location as painting, so the clickable area matches the drawn
         * rounded rectangle. It is empty while the helper cannot export.
         */
        public boolean isDragRegion(final Point p) {
            if (exporter != null && exporter.canExport()) {
                final Point location = getIconLocation();
                return icon.containsPoint(p, location);
            }
            return false;
        }

        /**
         * Top-right corner with a 3-pixel inset. For a width of 400, x = 400 - 70 - 3 = 327 and y
         * = 3.
         */
        protected Point getIconLocation() {
            final Dimension size = getSize();
            final int inset = 3;
            int x = (size.width - icon.getIconWidth()) - inset;
            int y = inset;
            return new Point(x, y);
        }

        protected void renderScreenSize(final Graphics g) {
            // only paint the icon while the exporter is enabled

            if (exporter != null && exporter.isEnabled()) {
                final Point location = getIconLocation();
                final Graphics2D g2 = (Graphics2D)g;
                final Composite composite = g2.getComposite();

                // The previous composite is saved and restored around the icon, so the faded alpha
                // does not affect the overlay text that super paints afterwards.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
                icon.paintIcon(this, g, location.x, location.y);
                g2.setComposite(composite);
            }
            super.renderScreenSize(g);
        }

    }

    /**
     * Drag icon painted on dark background
     */
    private static class DragIcon implements Icon {

        private final int width;
        private final int height;

        private RoundRectangle2D iconRect = new RoundRectangle2D.Float();

        /**
         * The base size is 35 by 25, scaled and rounded; factor 2 gives 70 by 50.
         */
        public DragIcon(final float factor) {
            width = Math.round((factor * 35));
            height = Math.round((factor * 25));
        }

        public boolean containsPoint(final Point p, final Point location) {
            // Uses the same arc of 10 as paintIcon, so hits on the rounded corners match what is
            // drawn.
            final RoundRectangle2D rect = new RoundRectangle2D.Float(location.x, location.y, width, height, 10, 10);
            return rect.contains(p);
        }

        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            final Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.DARK_GRAY);

            iconRect.setRoundRect(x, y, width, height, 10, 10);
            g2.fill(iconRect);
            g2.setColor(Color.WHITE);
            // The white glyph sits inside the dark rectangle, 5 pixels in from the left and 3
            // down, with its box shrunk by 5 in width and 10 in height.
            g2.fill(createIcon(x + 5, y + 3, width - 5, (height - 10)));
        }

        /**
         * Builds a bar plus a shape with a pointed right side, separated by a 3-pixel gap. For w =
         * 65 and h = 40: width = 65 - 9 = 56, so the bar is 18 wide (width1) and the arrow 36 wide
         * (width2). The arrow's tip lies at x4, half the height down.
         */
        private Shape createIcon(final int x, final int y, final int w, final int h) {
            final int gap = 3;
            final int width = w - ((gap) * 3);
            final int width1 = width / 3;
            final int width2 = (width / 3) * 2;
            final int height = h;
            int x1 = x + gap;
            int x2 = x1 + width1;
            int y1 = y + gap;
            int y2 = (y + gap) + height;

            int xPoints[] = { x1, x2, x2, x1 };
            int yPoints[] = { y1, y1, y2, y2 };
            final Polygon first = new Polygon(xPoints, yPoints, xPoints.length);

            x2 = x2 + gap;
            final int x3 = x2 + (width2 / 2);
            final int x4 = x2 + (width2);
            final int y3 = y1 + (height / 2);

            xPoints = new int[] { x2, x3, x4, x3, x2 };
            yPoints = new int[] { y1, y1, y3, y2, y2 };
            final Polygon second = new Polygon(xPoints, yPoints, yPoints.length);

            final Area area = new Area();
            area.add(new Area(first));
            area.add(new Area(second));
            return area;
        }

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return height;
        }
    }

    /**
     * Keeps the duration overlay in step with the marked range, and hides the overlay while
     * playing, for shot lists, or when the timeline is empty.
     */
    private class DurationLabelHandler extends ControllerAdapter implements TimelineModelListener {

        private TimelineControl control;
        
        /**
         * Matches media that are Shotlist instances; the duration overlay is suppressed for those.
         */
        public final MediaFilter shotListFilter = MediaFunctions.acceptMediaTypes(Shotlist.class);

        /*
         * this field is true while the model is playing
         */
        private boolean playing = false;

        /*
         * Holds the player. This field is set to null after the controller
         * is closed.
         */
        private VideoSourcePlayer player;

        /*
         * this field is true after a deallocated method was called on the
         * ControllerListener of this class
         */
        private volatile boolean deallocated = false;

        public DurationLabelHandler(final VideoSourcePlayer player, final TimelineControl control) {
            this.player = player;
            this.control = control;

            updateLabel();
        }

        /**
         * The flag is set first, so updateLabel calls that run concurrently return early. The
         * control is looked up from the player again, not taken from the field. A player that is
         * already disposed leaves nothing to detach.
         */
        public void deallocate(DeallocateEvent deallocateEvent) {

            deallocated = true;

            try {
                if (player != null) {
                    player.removeControllerListener(this);

                    TimelineControl control = player.getControl(TimelineControl.class);

                    if (control != null) {
                        control.getModel().removeTimelineModelListener(this);
                    }
                }
            } catch (AlreadyDisposedException e) {
                // player already disposed, nothing left to detach
            }
        }

        /**
         * deallocate ignores its event argument, so passing null is fine. Clearing the references
         * afterwards makes every later updateLabel return early.
         */
        public void controllerClosed(ControllerClosedEvent e) {
            deallocate(null);
            player = null;
            control = null;
        }

        /**
         * While playing, mark changes are ignored; stop refreshes the label once playback ends.
         */
        public void markInHasChanged(TimelineModelEvent event) {
            if (!playing) {
                updateLabel();
            }
        }

        public void markOutHasChanged(TimelineModelEvent event) {
            if (!playing) {
                updateLabel();
            }

        }

        public void lengthHasChanged(TimelineModelEvent event) {
        }

        public void positionHasChanged(TimelineModelEvent event) {

        }

        /**
         * Events from a non-EDT thread are re-posted, so playing and the overlay are touched only
         * on the EDT.
         */
        public void start(final StartEvent startEvent) {
            // Like stop, a start event of the player's own thread is re-posted to the EDT.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        start(startEvent);
                    }
                });
                return;
            }
            playing = true;

            updateLabel();
        }

        public void stop(final StopEvent stopEvent) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingTask.invokeLater(new Runnable() {

                    public void run() {
                        stop(stopEvent);
                    }
                });
                return;
            }

            playing = false;
            updateLabel();
        }

        /**
         * Media that is null counts as not a shot list, so the label shows whenever playback is
         * stopped.
         */
        private boolean showDurationLabel() {
            Media media = exporter.getMedia();
            boolean isShotList = false;
            
            if (media != null) {
                isShotList = this.shotListFilter.accept(media);
            }

            return (playing == false && !isShotList);
        }

        private void updateLabel() {

            // The fields are copied into locals because controllerClosed can null them between the
            // check and their use.
            VideoSourcePlayer player = this.player;
            TimelineControl control = this.control;

            if (deallocated || player == null || control == null) {
                return;
            }

            // An empty timeline hides the overlay container before any duration is computed.
            if (control.getLength() == 0) {
                dragComp.getContainer().setVisible(false);
                return;
            }

            if (showDurationLabel()) {
                try {
                    // The range is inclusive: mark in 100 and mark out 149 give 50 frames.
                    long duration = (control.getMarkOut() - control.getMarkIn()) + 1;

                    // Fallback used when the player has no video source; its fps and drop-frame
                    // flag feed the DurationFormat below.
                    TimeCode tc = TimeCode.valueOf(25, false, 0);

                    if (player.getVideoSource() != null) {
                        tc = player.getVideoSource().getVideoInfo().toTimeCode((int)duration);
                    }

                    // A non-positive duration occurs when mark out lies before mark in, for
                    // example in 10 and out 8 give -1. The text is then cleared and the container
                    // hidden.
                    if (duration <= 0) {
                        dragComp.setOverlayText("");
                        dragComp.getContainer().setVisible(false);
                    } else {
                        DurationFormat format = new DurationFormat(tc.getFps(), tc.isDropFrame());
                        dragComp.setOverlayText(format.format((int)duration));
                    }
                } catch (AlreadyDisposedException e) {
                    // The player was disposed during formatting; the failure is logged and the
                    // label left as it was.
                    LOG.log(Level.WARNING, "", e);
                }
            } else {
                dragComp.getContainer().setVisible(false);
            }

        }
    }
    
    /**
     * The popup trigger is checked on press, release and click, because platforms differ in which
     * of those events reports isPopupTrigger.
     */
    private MouseListener createContextMenuMouseListener(final PopupMenuBuilder popupMenuBuilder) {
        return new MouseAdapter() {
            
            public void mouseReleased(MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    showPopupMenu(mouseEvent);
                }
            }

            public void mousePressed(MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    showPopupMenu(mouseEvent);
                }
            }

            public void mouseClicked(MouseEvent mouseEvent) {
                if (mouseEvent.isPopupTrigger()) {
                    showPopupMenu(mouseEvent);
                }
            }

            private void showPopupMenu(final MouseEvent mouseEvent) {
                ActionManager.getMenuFactory().showPopupMenu(mouseEvent, popupMenuBuilder);
            }
        };
    }
    
}
