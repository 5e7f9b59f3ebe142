/*
 * Ties an Autoscroller's timer to a rubberband drag: the anchor event starts it, each stretch
 * updates the point it scrolls towards, and the end of the stretch stops it.
 */
package net.lorrerel.GUI.util;

import javax.swing.JComponent;

import net.lorrerel.GUI.events.RubberbandEvent;
import net.lorrerel.GUI.events.RubberbandListener;

/**
 * Scrolls the component while a rubberband is dragged to (or beyond) its visible edge.
 */
public class AutoscrollRubberbandListener implements RubberbandListener {

    private final Autoscroller autoscroller;

    public AutoscrollRubberbandListener(JComponent component) {
        this.autoscroller = new Autoscroller(component);
    }

    public void anchorSet(RubberbandEvent event) {
        // The position is set before starting, so the first timer tick already uses this drag's
        // point.
        autoscroller.setMousePos(event.getPoint());
        autoscroller.start();
    }

    public void stretched(RubberbandEvent event) {
        autoscroller.setMousePos(event.getPoint());
    }

    public void stretchEnded(RubberbandEvent event) {
        autoscroller.stop();
    }
}
