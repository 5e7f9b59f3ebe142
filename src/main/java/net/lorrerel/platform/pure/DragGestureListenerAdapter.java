/*
 * Connects AWT drag gesture recognition to one PlatformDragGestureListener per component.
 * attachToComponent finds or creates the adapter, stored as a client property on a JComponent. It
 * registers a default gesture recognizer for copy and move, plus link when configured, and then
 * adds the listener. Each recognized gesture is passed on wrapped in a DragGestureEventAdapter.
 * removeFromComponent only clears the listener and leaves the recognizer in place.
 */
package net.lorrerel.platform.pure;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.TooManyListenersException;

import javax.swing.JComponent;

import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformDragGestureListener;

public class DragGestureListenerAdapter implements DragGestureListener {

    private static final String PROPERTY = "net.lorrerel.platform.pure.DragGestureListenerAdapter";
    /**
     * Read once when the class is initialized, so later configuration changes do not affect
     * components attached afterwards.
     */
    private static final boolean LINK_DND_SUPPORTED = Configuration
            .getInstance()
            .getBoolean(
                    "net.lorrerel.platform.pure.DragGestureListenerAdapter.DnDLinkSupported");

    private PlatformDragGestureListener listener = null;

    private DragGestureListenerAdapter() {

    }

    /**
     * Only one listener at a time; a second add throws TooManyListenersException until the first
     * is removed.
     */
    public void addListener(PlatformDragGestureListener listener)
            throws TooManyListenersException {
        if (this.listener == null) {
            this.listener = listener;
        } else {
            throw new TooManyListenersException();
        }
    }

    public void removeListener(PlatformDragGestureListener listener) {

        // Compared by identity, so removing a listener that is not the current one does nothing.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public static void attachToComponent(Component component,
            PlatformDragGestureListener listener)
            throws TooManyListenersException {

        DragGestureListenerAdapter adapter = getDragGestureListenerAdapter(component);

        // A component that is not a JComponent never has an adapter stored, so this branch runs on
        // every attach for it.
        if (adapter == null) {
            adapter = new DragGestureListenerAdapter();
            DragSource dragSourceInstance = DragSource.getDefaultDragSource();

            int supportedActions = DnDConstants.ACTION_COPY
                    | DnDConstants.ACTION_MOVE;

            if (LINK_DND_SUPPORTED) {
                supportedActions |= DnDConstants.ACTION_LINK;
            }

            dragSourceInstance.createDefaultDragGestureRecognizer(component,
                    supportedActions, adapter);
            setDragGestureListenerAdapter(component, adapter);
        }

        // On a reused adapter this may throw; on a new one the recognizer and client property are
        // already in place before it can throw.
        adapter.addListener(listener);
    }

    public static void removeFromComponent(Component component,
            PlatformDragGestureListener listener) {

        DragGestureListenerAdapter adapter = getDragGestureListenerAdapter(component);

        if (adapter != null) {
            adapter.removeListener(listener);
        }

    }

    /**
     * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
     */
    public void dragGestureRecognized(DragGestureEvent event) {
        // After removal the recognizer still calls here, and the gesture is ignored.
        if (this.listener != null) {
            this.listener.dragGestureRecognized(new DragGestureEventAdapter(
                    event));
        }
    }

    private static void setDragGestureListenerAdapter(Component comp,
            DragGestureListenerAdapter adapter) {

        if (comp instanceof JComponent) {
            JComponent jComp = (JComponent) comp;
            jComp.putClientProperty(PROPERTY, adapter);
        }

    }

    private static DragGestureListenerAdapter getDragGestureListenerAdapter(
            Component comp) {
        if (comp instanceof JComponent) {
            JComponent jComp = (JComponent) comp;
            // Client properties are per component, so each JComponent gets its own adapter and
            // recognizer.
            return (DragGestureListenerAdapter) jComp.getClientProperty(PROPERTY);
        }

        return null;
    }
}
