/*
 * Keeps a component at or above a minimum size while the user drags its edges. Each resize event
 * raises any dimension below the minimum and passes that target, with a weak reference to the
 * component, to one toolkit-wide mouse listener. The listener swallows drags on the component
 * while it is undersized, and on mouse release applies the target and clears it.
 */
package net.lorrerel.GUI.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ResizeAdapter extends ComponentAdapter {

    private final Dimension minSize;

    private ResizeListener resizeListener;

    public ResizeAdapter(Dimension minimumSize) {
        this.minSize = minimumSize;

        this.resizeListener = new ResizeListener();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Registers the listener on the first resize and points it at this component and minimum;
        // until then the listener ignores every event.
        resizeListener.configure(e.getComponent(), minSize);

        Dimension currentSize = e.getComponent().getSize();
        Dimension targetSize = null;
        // Each dimension is raised on its own: with a minimum of 400x300, a size of 350x500
        // becomes 400x500 and 350x200 becomes 400x300.
        if (currentSize.width < minSize.width && currentSize.height < minSize.height) {
            targetSize = new Dimension(minSize.width, minSize.height);
        } else if (currentSize.width < minSize.width) {
            targetSize = new Dimension(minSize.width, currentSize.height);
        } else if (currentSize.height < minSize.height) {
            targetSize = new Dimension(currentSize.width, minSize.height);
        }

        // When neither dimension is below the minimum, the current size is stored, so the next
        // release sets the size the component already has.
        resizeListener.setTargetSize(targetSize != null ? targetSize : currentSize);
    }

    private static final class ResizeListener implements AWTEventListener {

        private boolean listenerAdded;
        private Reference componentRef;
        private Dimension minimumSize;
        private Dimension targetSize;

        public ResizeListener() {
        }

        public void configure(Component component, Dimension size) {
            if (!listenerAdded) {
                Toolkit.getDefaultToolkit().addAWTEventListener(this,
                        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
                listenerAdded = true;
            }
            // Held weakly so the toolkit-wide listener does not keep the component reachable.
            componentRef = new WeakReference(component);
            minimumSize = size;
        }

        public void setTargetSize(Dimension targetSize) {
            this.targetSize = targetSize;
        }

        @Override
        public void eventDispatched(AWTEvent event) {
            if (minimumSize == null) {
                return;
            }
            // Unregisters once the component is gone; a later configure call adds the listener
            // again.
            if (componentRef != null && componentRef.get() == null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                listenerAdded = false;
                return;
            }
            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;
                Component component = me.getComponent();

                if (targetSize != null) {
                    if (componentRef.get() == component) {
                        if (me.getID() == MouseEvent.MOUSE_DRAGGED) {
                            Dimension currentSize = me.getComponent().getSize();
                            Rectangle bounds = component.getBounds();
                            Point p = me.getPoint();
                            p.translate(bounds.x, bounds.y);
                            // The point is shifted by the bounds origin before the test, and the
                            // drag is consumed only while either dimension is under the minimum.
                            if (bounds.contains(p)
                                    && (currentSize.height < minimumSize.height || currentSize.width < minimumSize.width)) {
                                me.consume();
                            }
                        }
                    }
                }
                if (componentRef.get() == component) {
                    if (me.getID() == MouseEvent.MOUSE_RELEASED) {
                        Point p = me.getPoint();

                        if (targetSize != null) {
                            // A release at negative x and y, above and to the left of the
                            // component's origin, shifts the location by that offset before
                            // resizing.
                            if (p.x < 0 && p.y < 0) { //north-west direction. Move window correctly.
                                Point currentLocation = component.getLocation();
                                component.setLocation(currentLocation.x + p.x, currentLocation.y + p.y);
                            }
                            component.setSize(targetSize);
                            // Cleared so later releases do nothing until another resize event sets
                            // a new target.
                            targetSize = null;
                        }
                    }
                }
            }
        }
    }
}
