/*
 * Carries one step of a rubber-band drag: the anchor point, the current point, the current and
 * previous bounds, and the input modifier flags. The shift, control and meta queries test the
 * stored modifiers against the InputEvent mask constants.
 */
package net.lorrerel.GUI.events;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.EventObject;

public class RubberbandEvent extends EventObject {
    private Point anchorPoint;
    private Point currentPoint;
    private Rectangle bounds;
	private Rectangle lastBounds;
    private int modifiers = 0;

    /**
     * Creates a new instance of RubberbandEvent
     */
    public RubberbandEvent(Object source, Point anchorPoint, Point currentPoint, Rectangle bounds, Rectangle lastBounds, int modifiers) {
        super(source);
        this.anchorPoint = anchorPoint;
        this.currentPoint = currentPoint;
        this.bounds = bounds;
		this.lastBounds = lastBounds;
        this.modifiers = modifiers;
    }

    public Point getAnchorPoint() {
        return anchorPoint;
    }

    public Point getPoint() {
        return currentPoint;
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean isShiftDown() {
        // A bit test: with modifiers equal to SHIFT_MASK | CTRL_MASK, both isShiftDown and
        // isControlDown return true, but isMetaDown returns false.
        return (modifiers & InputEvent.SHIFT_MASK) != 0;
    }

    public boolean isControlDown() {
        return (modifiers & InputEvent.CTRL_MASK) != 0;
    }

    public boolean isMetaDown() {
        return (modifiers & InputEvent.META_MASK) != 0;
    }

	public Rectangle getBounds()
	{
		return bounds;
	}

	public Rectangle getLastBounds()
	{
		return lastBounds;
	}


}
