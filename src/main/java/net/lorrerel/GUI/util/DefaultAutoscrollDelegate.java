/*
 * Supplies drag-and-drop autoscroll behaviour on behalf of a Swing component. The insets report
 * the edge zone where a drag triggers scrolling, and each autoscroll call builds a rectangle
 * around the drag point, clamped to the component's size, and asks the component to scroll it into
 * view. The component must be non-null; insets and offset are stored and returned as given.
 */
package net.lorrerel.GUI.util;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Implements the Autoscroll interface. Facilitates Autoscrolling.
 */
public class DefaultAutoscrollDelegate implements Autoscroll, Serializable {

    /******************************************************************************
     * Static final members
     *****************************************************************************/
    protected static final Insets DEFAULT_INSETS = new Insets(40, 40, 40, 40);
    /**
     * Half-width and half-height of the rectangle built around the drag point.
     */
    protected static final Point DEFAULT_OFFSET = new Point(20, 20);

    /******************************************************************************
     * Instance members
     *****************************************************************************/
    protected JComponent component;
    protected Insets autoScrollInsets;
    protected Point autoScrollOffset;

    /******************************************************************************
     * Constructor
     *****************************************************************************/
    public DefaultAutoscrollDelegate(JComponent component) {
        this(component, DEFAULT_INSETS, DEFAULT_OFFSET);
    }

    public DefaultAutoscrollDelegate(JComponent component, Insets insets,
            Point offset) {
        super();
        this.component = component;
        this.autoScrollInsets = insets;
        this.autoScrollOffset = offset;
    }

    public Point getAutoscrollOffset() {
        return autoScrollOffset;
    }

    public void autoscroll(Point drag) {
        Dimension size = component.getSize();

        // Example: size 300x200, drag (290, 10), offset (20, 20) gives topLeft (270, 0) since -10
        // clamps to 0, bottomRight (300, 30) since 310 clamps to 300, so a 30x30 rectangle at
        // (270, 0).
        Point topLeft = new Point(Math.min(Math.max(drag.x
                - autoScrollOffset.x, 0), size.width), Math.min(Math
                .max(drag.y - autoScrollOffset.y, 0), size.height));

        Point bottomRight = new Point(Math.min(Math
                .max(drag.x + autoScrollOffset.x, 0), size.width), Math.min(
                Math.max(drag.y + autoScrollOffset.y, 0), size.height));

        // Clamping to 0 keeps the size non-negative if the offset has negative components.
        Dimension dim = new Dimension(
                Math.max(bottomRight.x - topLeft.x, 0),
                Math.max(bottomRight.y - topLeft.y, 0));

        Rectangle scrollRect = new Rectangle(topLeft, dim);

        component.scrollRectToVisible(scrollRect);
    }

    public Insets getAutoscrollInsets() {
        return autoScrollInsets;
    }
}
