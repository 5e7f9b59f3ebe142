/*
 * Wraps another Border, draws a resize grip in the bottom-right corner, and turns mouse activity
 * on the bordered component into drags of two enclosing split pane dividers. The first paint for a
 * component looks up the dividers, adds a hierarchy listener that repeats the lookup after
 * hierarchy changes, and installs a combined mouse handler. forwardEvent sets the resize cursor on
 * the frame, then shifts each event's coordinates and dispatches it to both dividers. Insets and
 * opacity come from the wrapped border.
 */
package com.dratetro.player.ui.media;

import com.dratetro.plaf.AvidSplitPaneUI;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.common.ResourceUtilities;

final class ResizeWrapperBorder implements Border {

    private static final Logger LOG = Logger.getLogger(ResizeWrapperBorder.class.getName());
    private final Border baseBorder;
    /**
     * Grip image, loaded once in the constructor and drawn on every paint.
     */
    private BufferedImage image;
    private Component target;
    /**
     * Divider components of the enclosing split panes. Events are forwarded only when both are
     * non-null.
     */
    public Component verticalDivider;
    public Component horizontalDivider;
    /**
     * Grip edge length, set to 12 on each paint. Before the first paint it is 0, so isOver's hit
     * box is empty.
     */
    private int size;
    /**
     * Resets the cursor after a button press. Each press stops the previous timer and starts a new
     * one.
     */
    private Timer timer;

    public ResizeWrapperBorder(Border controlsBorder) {
        baseBorder = controlsBorder;

        // An interrupted conversion becomes an AssertionError, so the border cannot be built
        // without its image.
        Image img = ResourceUtilities.loadImageResource("resources/images/playercontrols/resizer.png");
        try {
            image = ImageUtilities.convertImageToBufferedImage(img);
        } catch (InterruptedException e) {
            LOG.log(Level.SEVERE, "Image for ResizeWrapperBorder couldn't be loaded", e);
            throw new AssertionError(e);
        }
    }

    public Insets getBorderInsets(Component component) {
        return baseBorder.getBorderInsets(component);
    }

    public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
        // Setup runs when the border is first painted or is painted on a different component than
        // before.
        if (target == null || target != component) {
            //select a divider of a splitpane
            target = component;

            target.addHierarchyListener(new HierarchyListener() {

                public void hierarchyChanged(HierarchyEvent e) {
                    // The lookup is queued on the event thread, so it runs after the current
                    // hierarchy event has been handled.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            setSplitPaneDividers(component);
                        }
                    });
                }
            });
            // Immediate lookup for the hierarchy as it is now.
            setSplitPaneDividers(component);

            MouseHandler adapter = createMouseHandler();
            component.addMouseMotionListener(adapter);
            component.addMouseListener(adapter);
        }
        baseBorder.paintBorder(component, g, x, y, width, height);

        Graphics2D g2 = (Graphics2D) g;
        int paddingX = 2;
        int paddingY = 1;
        size = 12;
        // The grip is placed from width and height, ignoring x and y. On a 200x100 component it is
        // drawn at (200-2-12, 100-1-12) = (186, 87).
        g2.drawImage(image, null, (width - paddingX) - size, (height - paddingY) - size);
    }

    /**
     * A single object serves as both mouse and motion listener. The empty motion methods are
     * overridden in createMouseHandler.
     */
    private class MouseHandler extends MouseAdapter implements MouseMotionListener {

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }
    }

    /**
     * Only a press passes pressed=true; every other event forwards with pressed=false, and all of
     * them update the cursor.
     */
    private MouseHandler createMouseHandler() {
        return new MouseHandler() {

            @Override
            public void mouseEntered(MouseEvent mouseEvent) {
                forwardEvent(mouseEvent, true, false);
            }

            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                forwardEvent(mouseEvent, true, false);
            }

            @Override
            public void mouseDragged(MouseEvent mouseEvent) {
                forwardEvent(mouseEvent);
            }

            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                forwardEvent(mouseEvent, true, true);
            }

            @Override
            public void mouseMoved(MouseEvent mouseEvent) {
                forwardEvent(mouseEvent, true, false);
            }

            @Override
            public void mouseReleased(MouseEvent mouseEvent) {
                forwardEvent(mouseEvent);
            }
        };
    }

    /**
     * Same as forwarding with checkOver true and pressed false.
     */
    private void forwardEvent(MouseEvent mouseEvent) {
        forwardEvent(mouseEvent, true, false);
    }

    private void forwardEvent(MouseEvent mouseEvent, boolean checkOver, boolean pressed) {
        if (checkOver) {
            // A held left button (BUTTON1_MASK) sets the resize cursor and restarts the reset
            // timer. Otherwise the resize cursor shows only inside the grip square and not on an
            // exit event.
            final boolean mouseDown = (mouseEvent.getModifiers() & MouseEvent.BUTTON1_MASK) != 0;
            final boolean over = isOver(mouseEvent);
            final Frame frame = DialogUtilities.getFrame(target);
            final Component parent = (frame != null ? frame : target);
            if (mouseDown) {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                if (timer != null) {
                    timer.stop();
                }
                // Swing Timers repeat by default, so this keeps setting the default cursor every
                // 1200 ms until the next press stops it.
                timer = new Timer(1200, new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        parent.setCursor(Cursor.getDefaultCursor());
                    }
                });
                timer.start();
            } else if (over && mouseEvent.getID() != MouseEvent.MOUSE_EXITED) {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else {
                parent.setCursor(Cursor.getDefaultCursor());
            }
        }

        if (this.verticalDivider != null && this.horizontalDivider != null) {
            // Forward the mouse event.
            final int tx;
            final int ty;
            // A press is moved to (0,0). Other events are shifted by minus the width and height
            // plus 5. On a 300x200 target, a drag at (298,197) becomes (3,2).
            if (pressed) {
                tx = -mouseEvent.getX();
                ty = -mouseEvent.getY();
            } else {
                tx = (-target.getWidth()) + 5;
                ty = (-target.getHeight()) + 5;
            }
            mouseEvent.translatePoint(tx, ty);
            // The same event object, already translated once, is re-sourced and dispatched first
            // to the vertical and then to the horizontal divider, so both see identical
            // coordinates.
            mouseEvent.setSource(verticalDivider);
            verticalDivider.dispatchEvent(mouseEvent);
            mouseEvent.setSource(horizontalDivider);
            horizontalDivider.dispatchEvent(mouseEvent);
            // Repaint of both dividers is queued after the dispatch.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    verticalDivider.repaint();
                    horizontalDivider.repaint();
                }
            });
        }
    }

    private boolean isOver(MouseEvent mouseEvent) {
        // Hit box is the bottom-right size-by-size square. On a 200x100 component it covers x 188
        // to 199 and y 88 to 99.
        final Rectangle rect = new Rectangle(target.getWidth() - size, target.getHeight() - size, size, size);
        final Point point = mouseEvent.getPoint();
        return rect.contains(point);
    }

    private Component setSplitPaneDividers(Component component) {
        // The horizontal divider comes from the nearest JSplitPane above the view container. The
        // vertical one comes from the nearest JSplitPane starting three levels above the
        // container. A divider field is overwritten only when a split pane is found, so earlier
        // values stay otherwise.
        AbstractViewContainer container = VCFUtilities.getViewContainerAncestor(component);
        if (container != null && container.getParent() != null) {

            Component parent = container.getParent();
            if (parent instanceof JComponent) {
                Component horizontalDividerSplitPane = DialogUtilities.getParentComponent(container, JSplitPane.class);
                if (horizontalDividerSplitPane instanceof JSplitPane) {
                    JSplitPane splitPane = (JSplitPane) horizontalDividerSplitPane;
                    this.horizontalDivider = getDivider(splitPane);
                }

                Component verticalDividerSplitPane = DialogUtilities.getParentComponent(parent.getParent().getParent(), JSplitPane.class);
                if (verticalDividerSplitPane instanceof JSplitPane) {
                    JSplitPane splitPane = (JSplitPane) verticalDividerSplitPane;
                    this.verticalDivider = getDivider(splitPane);
                }
            }
        }
        return null;
    }

    private Component getDivider(JSplitPane splitPane) {
        // Reads BasicSplitPaneUI's private divider field by reflection. The cast throws
        // ClassCastException for a split pane with another UI class. Reflection failures are
        // logged and give null, which stops event forwarding.
        AvidSplitPaneUI avidSplitPaneUI = (AvidSplitPaneUI) splitPane.getUI();
        try {
            Field dividerField = BasicSplitPaneUI.class.getDeclaredField("divider");
            dividerField.setAccessible(true);
            return (Component) dividerField.get(avidSplitPaneUI);
        } catch (NoSuchFieldException e) {
            LOG.log(Level.SEVERE, "Divider not found", e);
        } catch (IllegalAccessException e) {
            LOG.log(Level.SEVERE, "Divider not found", e);
        }
        return null;
    }

    public boolean isBorderOpaque() {
        return baseBorder.isBorderOpaque();
    }
}
