package net.lorrerel.GUI.components;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Scrollable {@link JPanel}. The default unit increment is {@code 10}. The
 * default value of {@code tracksViewportWidth} and {@code tracksViewportHeight}
 * is {@code false}.
 */
public class JScrollablePanel extends JPanel implements Scrollable
{
    private boolean tracksViewportWidth = false;
    private boolean tracksViewportHeight = false;
    private int unitIncrement = 10;

    /**
     * The preferred size doubles as the viewport size, so an enclosing scroll pane initially tries
     * to show the whole panel.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /**
     * Returns {@code visibleRect.height} or {@code visibleRect.width} depending
     * on the orientation.
     */
    @Override
    public int getScrollableBlockIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    {
        // One block scroll moves by a full visible page. A 300-pixel-high view scrolls 300 pixels
        // vertically. Direction is ignored, so both ways move equally.
        if (orientation == SwingConstants.VERTICAL) {
            return visibleRect.height;
        } else {
            return visibleRect.width;
        }
    }

    /**
     * According by the value of the {@code unitIncrement} field.
     */
    @Override
    public int getScrollableUnitIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    {
        // This is the same step for both orientations and both directions, whatever the visible
        // area.
        return unitIncrement;
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        return tracksViewportHeight;
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        return tracksViewportWidth;
    }

    public void setScrollableTracksViewportHeight(boolean enable)
    {
        tracksViewportHeight = enable;
    }

    public void setScrollableTracksViewportWidth(boolean enable)
    {
        tracksViewportWidth = enable;
    }

    /**
     * Sets the unit increment.
     *
     * @param unitIncrement must be a positive integer, otherwise throws
     *        {@link IllegalArgumentException}
     */
    public void setScrollableUnitIncrement(int unitIncrement)
    {
        // Zero or a negative step would stop scrolling or reverse it, so only values of 1 or more
        // are accepted.
        if (unitIncrement <= 0) {
            throw new IllegalArgumentException();
        }
        this.unitIncrement = unitIncrement;
    }
}
