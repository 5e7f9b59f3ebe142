/*
 * Wraps an AWT DragGestureEvent as a PlatformDragGestureEvent. startDrag hands AWT the caller's
 * Transferable wrapped in PlatformFileListProxy and the caller's listener wrapped in
 * InternalDragSourceListener. That wrapper sets the drag cursor from the mapped drop action on
 * each drag callback and then forwards the callback. The remaining methods read the gesture:
 * origin, component, trigger event, and the input events that make it up, the last through a small
 * Iterator-to-Enumeration bridge.
 */
package net.lorrerel.platform.pure;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.platform.PlatformDragGestureEvent;

public class DragGestureEventAdapter implements PlatformDragGestureEvent {

    private static final Logger LOG = Logger
            .getLogger(DragGestureEventAdapter.class.getName());

    private DragGestureEvent event;

    /**
     * Package-private; DragGestureListenerAdapter in this package creates these for each
     * recognized gesture.
     */
    DragGestureEventAdapter(DragGestureEvent event) {
        this.event = event;
    }

    /**
     * @see net.lorrerel.platform.PlatformDragGestureEvent#startDrag(java.awt.Image,
     *      java.awt.Point, java.awt.Shape,
     *      java.awt.datatransfer.Transferable,
     *      java.awt.dnd.DragSourceListener)
     */
    public void startDrag(Image dragImage, Point imageOffset, Shape dragShape,
            Transferable transferable, DragSourceListener listener) {
        try {
            // The drag starts with the copy no-drop cursor until the first callback updates it;
            // dragShape is not passed to AWT.
            this.event.startDrag(DragSource.DefaultCopyNoDrop, dragImage,
                    imageOffset, new PlatformFileListProxy(transferable),
                    new InternalDragSourceListener(listener));
        } catch (InvalidDnDOperationException e) {
            // A failed start is only logged at SEVERE and not rethrown, so the caller gets no sign
            // that the drag never began.
            LOG.log(Level.SEVERE, "", e);
        }
    }

    /**
     * @see net.lorrerel.platform.PlatformDragGestureEvent#startDrag(java.awt.Shape,
     *      java.awt.datatransfer.Transferable,
     *      java.awt.dnd.DragSourceListener)
     */
    public void startDrag(Shape dragShape, Transferable transferable,
            DragSourceListener listener) {
        try {
            // This overload passes no image, and dragShape is again unused, matching
            // isDragShapeSupported returning false.
            this.event.startDrag(DragSource.DefaultCopyNoDrop,
                    new PlatformFileListProxy(transferable),
                    new InternalDragSourceListener(listener));
        } catch (InvalidDnDOperationException e) {
            LOG.log(Level.SEVERE, "", e);
        }
    }

    /**
     * @see net.lorrerel.platform.PlatformDragGestureEvent#getLocation()
     */
    public Point getLocation() {
        return this.event.getDragOrigin();
    }

    /**
     * @see net.lorrerel.platform.PlatformDragGestureEvent#getComponent()
     */
    public Component getComponent() {
        return this.event.getComponent();
    }

    /**
     * @see net.lorrerel.platform.PlatformDragGestureEvent#isDragImageSupported()
     */
    public boolean isDragImageSupported() {
        return DragSource.isDragImageSupported();
    }

    /**
     * @see net.lorrerel.platform.PlatformDragGestureEvent#isDragShapeSupported()
     */
    public boolean isDragShapeSupported() {
        return false;
    }

    public Enumeration<InputEvent> getEvents() {
        // Each call wraps a fresh iterator over the gesture's input events.
        return new IteratorEnumeration<InputEvent>(this.event.iterator());
    }

    /**
     * Bridges an Iterator to Enumeration; nextElement passes on whatever next throws once the
     * elements run out.
     */
    private static class IteratorEnumeration<T> implements Enumeration<T> {

        private Iterator<T> iter;

        public IteratorEnumeration(Iterator<T> iter) {
            this.iter = iter;
        }

        /**
         * @see java.util.Enumeration#hasMoreElements()
         */
        public boolean hasMoreElements() {
            return this.iter.hasNext();
        }

        /**
         * @see java.util.Enumeration#nextElement()
         */
        public T nextElement() {
            return this.iter.next();
        }
    }

    @Override
    public InputEvent getTriggerEvent() {
        return this.event.getTriggerEvent();
    }

    /**
     * Decorates the caller's DragSourceListener: it sets the cursor on enter, over, action change
     * and exit, then forwards every callback when a listener was given; a null listener is
     * allowed.
     */
    protected static class InternalDragSourceListener implements
            DragSourceListener {

        private final DragSourceListener listener;

        public InternalDragSourceListener(DragSourceListener listener) {

            this.listener = listener;
        }

        /**
         * @see java.awt.dnd.DragSourceListener#dragEnter(java.awt.dnd.DragSourceDragEvent)
         */
        public void dragEnter(DragSourceDragEvent e) {
            setCursor(e);
            if (this.listener != null) {
                this.listener.dragEnter(e);
            }
        }

        /**
         * @see java.awt.dnd.DragSourceListener#dragOver(java.awt.dnd.DragSourceDragEvent)
         */
        public void dragOver(DragSourceDragEvent e) {
            setCursor(e);
            if (this.listener != null) {
                this.listener.dragOver(e);
            }
        }

        /**
         * @see java.awt.dnd.DragSourceListener#dropActionChanged(java.awt.dnd.DragSourceDragEvent)
         */
        public void dropActionChanged(DragSourceDragEvent e) {
            setCursor(e);
            if (this.listener != null) {
                this.listener.dropActionChanged(e);
            }
        }

        /**
         * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
         */
        public void dragExit(DragSourceEvent dse) {
            // On exit the cursor follows the gesture's original drag action, not the current drop
            // action, and is always a no-drop variant.
            final int dropAction = DnDModifierMapper.getInstance()
                    .getMappedAction(
                            dse.getDragSourceContext().getTrigger()
                                    .getDragAction());

            final DragSourceContext context = dse.getDragSourceContext();
            // Bits are tested copy first, then move, then link, so a mapped value with several
            // bits, such as one set to ACTION_COPY_OR_MOVE through mapAction, shows copy.
            if ((dropAction & DnDConstants.ACTION_COPY) != 0) {
                context.setCursor(DragSource.DefaultCopyNoDrop);
            } else if ((dropAction & DnDConstants.ACTION_MOVE) != 0) {
                context.setCursor(DragSource.DefaultMoveNoDrop);
            } else if ((dropAction & DnDConstants.ACTION_LINK) != 0) {
                context.setCursor(DragSource.DefaultLinkNoDrop);
            } else {
                context.setCursor(DragSource.DefaultCopyNoDrop);
            }

            if (this.listener != null) {
                this.listener.dragExit(dse);
            }

        }

        /**
         * @see java.awt.dnd.DragSourceListener#dragDropEnd(java.awt.dnd.DragSourceDropEvent)
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            // Drop end leaves the cursor alone and only forwards.
            if (this.listener != null) {
                this.listener.dragDropEnd(dsde);
            }
        }

        /**
         * Picks the drop cursor matching the mapped action; ACTION_NONE, which unmapped actions
         * give, falls to the copy no-drop cursor.
         */
        private void setCursor(DragSourceDragEvent e) {
            DragSourceContext context = e.getDragSourceContext();

            // In AWT this action is the user's action narrowed by the source and target actions,
            // so a target that refuses everything yields ACTION_NONE.
            int dropAction = DnDModifierMapper.getInstance().getMappedAction(
                    e.getDropAction());

            if ((dropAction & DnDConstants.ACTION_COPY) != 0) {
                context.setCursor(DragSource.DefaultCopyDrop);
            } else if ((dropAction & DnDConstants.ACTION_MOVE) != 0) {
                context.setCursor(DragSource.DefaultMoveDrop);
            } else if ((dropAction & DnDConstants.ACTION_LINK) != 0) {
                context.setCursor(DragSource.DefaultLinkDrop);
            } else {
                context.setCursor(DragSource.DefaultCopyNoDrop);
            }
        }
    }

}
