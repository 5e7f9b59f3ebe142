package net.lorrerel.GUI.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * While started, scrolls the component every few milliseconds towards the mouse position when the
 * mouse is near or beyond the edge of the visible part.
 */
public class Autoscroller implements ActionListener {

    /**
     * Distance in pixels from a visible edge within which scrolling starts, and also the offset of
     * the target beyond the mouse.
     */
    private static final int MARGIN = 16;

    private final JComponent component;

    /**
     * A Swing timer, so each step runs on the event thread, every 50 ms while started.
     */
    private final Timer timer = new Timer(50, this);

    /**
     * volatile so that a position set on another thread is seen by the timer.
     */
    private volatile Point mousePos;

    public Autoscroller(JComponent component) {
        this.component = component;
    }

    /** The mouse position, in the coordinates of the component. */
    public void setMousePos(Point mousePos) {
        this.mousePos = mousePos;
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    public void actionPerformed(ActionEvent e) {
        Point p = mousePos;
        if (p == null)
            return;
        Rectangle visible = component.getVisibleRect();
        Rectangle target = new Rectangle(p.x, p.y, 1, 1);
        // Example: visible y from 100 to 400, mouse at y 110 (below 116): the target y is 94,
        // above the view, so the view scrolls up to show it.
        if (p.y < visible.y + MARGIN)
            target.y = p.y - MARGIN;
        else if (p.y > visible.y + visible.height - MARGIN)
            target.y = p.y + MARGIN;
        if (p.x < visible.x + MARGIN)
            target.x = p.x - MARGIN;
        else if (p.x > visible.x + visible.width - MARGIN)
            target.x = p.x + MARGIN;
        // The target leaves the view only when the mouse is within MARGIN of an edge or beyond it;
        // otherwise nothing scrolls.
        if (!visible.contains(target.getLocation()))
            component.scrollRectToVisible(target);
    }
}
