package net.lorrerel.GUI.annotation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

/**
 * This provides the superclass for our annotations that have the semantics of
 * Scribbles.  This is things like polylines and text that exist on a single plane,
 * so clients would have to take care to render scribbles in the correct order.
 * They can be assigned a user string.  Each scribble has a single color and
 * timestamp.  Most of the functionality is rendering.
 *
 * Changes to a scribble are reported to its listener as PropertyChangeEvents.
 */
public abstract class Scribble
{
    protected String user;
    protected Color color;
    protected Date time;
    protected PropertyChangeListener listener = null;

    /**
     * Fields are stored as given, with no null checks; user, color and time are each used later by
     * painting and XML saving.
     */
    public Scribble(String user, Color color, Date time) {
        this.user = user;
        this.color = color;
        this.time = time;
    }

    public void setUser(String user) {
        String oldUser = this.user;
        this.user = user;
        firePropertyChange(new PropertyChangeEvent(this, "user", oldUser, this.user));
    }
    public String getUser() {
        return user;
    }


    public void setColor(Color color) {
        Color oldColor = this.color;
        this.color = color;
        firePropertyChange(new PropertyChangeEvent(this, "color", oldColor, this.color));
    }
    public Color getColor() {
        return color;
    }

    public void setTime(Date time) {
        Date oldTime = this.time;
        this.time = time;
        // The property name here is "date", not "time", so listeners must match on "date" for this
        // setter.
        firePropertyChange(new PropertyChangeEvent(this, "date", oldTime, this.time));
    }
    public Date getTime() {
        return time;
    }

    /**
     * Only one listener is held; setting a new one replaces the previous, and null turns off
     * notification.
     */
    public void setListener(PropertyChangeListener listener)
    {
        this.listener = listener;
    }

    protected void firePropertyChange(PropertyChangeEvent evt)
    {
        // With no listener set, changes are silently not reported.
        if (listener == null) {
            return;
        }
        listener.propertyChange(evt);
    }

    public abstract void setLocation(Point p);

    public abstract Shape getShape(Graphics2D g, Point offset, double zoomFactor);

    /**
     *
     * @param g The graphics context to render the scribble incontext of.
     * @param offset The offset to render the scribble at relative to the
     * graphics context.
     * @param zoomFactor The zoom factor to render at (1 is no zoom(100%), 2 is 200%, 0.5 is 50%)
     * @param selected If true, the scribble will be rendered highlighted.
     */
    public abstract void paint(Graphics2D g, Point offset, double zoomFactor, boolean selected);
}
