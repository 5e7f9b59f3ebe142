/*
 * Adapts an AWT drop-target event to PlatformDragEvent. The constructor picks one EventState from
 * the event's runtime type: a drag event (enter, over, action change), a drop event, or any other
 * DropTargetEvent such as an exit. Each public method forwards to that state, so results vary by
 * event: only a drop hands out data, and the default state answers queries with null or false and
 * throws on accept, reject and getDropAction. Drop actions pass through the shared
 * DnDModifierMapper before callers see them.
 */
package net.lorrerel.platform.pure;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformFileSelection;

public class DragEventAdapter implements PlatformDragEvent {

    /**
     * Chosen once in the constructor and never replaced.
     */
    private EventState eventState;

    public DragEventAdapter(DropTargetEvent event) {

        // Needed because null matches no instanceof test and would otherwise fall through to
        // DefaultEventState.
        if (event == null) {
            throw new NullPointerException("event");
        }

        if (event instanceof DropTargetDragEvent) {
            this.eventState = new DragEventState(
                    (DropTargetDragEvent) event);
        } else if (event instanceof DropTargetDropEvent) {
            this.eventState = new DropEventState(
                    (DropTargetDropEvent) event);
        } else {
            this.eventState = new DefaultEventState(event);
        }
    }

    private EventState getEventState() {
        return eventState;
    }

    protected DropTargetEvent getEvent() {
        return getEventState().getEvent();
    }

    public Point getLocation() {
        return getEventState().getLocation();
    }

    /**
     * Read from the raw event, so it works in every state.
     */
    public Object getSource() {
        return getEvent().getSource();
    }

    /**
     * @see net.lorrerel.platform.PlatformDragEvent#reject()
     */
    public void reject() {
        getEventState().reject();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {

        // The platform file-list flavor counts as supported when the event offers either a Java
        // file list or a URI list.
        if (flavor.equals(PlatformFileSelection.platformFileListFlavor)) {

            return getEventState().isDataFlavorSupported(
                    DataFlavor.javaFileListFlavor)
                    || getEventState()
                            .isDataFlavorSupported(
                                    PlatformFileSelection.uriListFlavor);

        } else {

            return getEventState().isDataFlavorSupported(flavor);
        }
    }

    /**
     * @see net.lorrerel.platform.PlatformDragEvent#accept()
     */
    public void accept() {
        getEventState().accept();
    }

    public Transferable getTranferable() {
        return getEventState().getTranferable();
    }

    public void dropComplete(boolean success) {
        // Goes straight to the event's DropTargetContext, not through the state, so it is not
        // limited to drop events.
        getEvent().getDropTargetContext().dropComplete(success);
    }

    /**
     * @see net.lorrerel.platform.PlatformDragEvent#getDropAction()
     */
    public int getDropAction() {
        return getEventState().getDropAction();
    }

    /**
     * State for a DropTargetDragEvent; no data can be read during a drag, so getTranferable gives
     * null.
     */
    private final static class DragEventState implements EventState {

        private DropTargetDragEvent dragEvent;

        public DragEventState(DropTargetDragEvent dragEvent) {
            this.dragEvent = dragEvent;
        }

        public DropTargetEvent getEvent() {
            return getDragEvent();
        }

        private DropTargetDragEvent getDragEvent() {
            return dragEvent;
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getLocation()
         */
        public Point getLocation() {
            return getDragEvent().getLocation();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#reject()
         */
        public void reject() {
            getDragEvent().rejectDrag();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return getDragEvent().isDataFlavorSupported(flavor);
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#accept()
         */
        public void accept() {
            DropTargetDragEvent event = getDragEvent();
            // Accepts with the event's own unmapped drop action, not the mapped value that
            // getDropAction reports.
            event.acceptDrag(event.getDropAction());
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getTranferable()
         */
        public Transferable getTranferable() {
            return null;
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getDropAction()
         */
        public int getDropAction() {
            // With the default table a raw ACTION_COPY_OR_MOVE reports ACTION_NONE here.
            return DnDModifierMapper.getInstance().getMappedAction(
                    getDragEvent().getDropAction());
        }
    }

    /**
     * State for a DropTargetDropEvent, the only state that hands out the transferred data.
     */
    private final static class DropEventState implements EventState {

        private DropTargetDropEvent dropEvent;

        public DropEventState(DropTargetDropEvent dropEvent) {
            this.dropEvent = dropEvent;
        }

        private DropTargetDropEvent getDropEvent() {
            return dropEvent;
        }

        public DropTargetEvent getEvent() {
            return getDropEvent();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getLocation()
         */
        public Point getLocation() {
            return getDropEvent().getLocation();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#reject()
         */
        public void reject() {
            getDropEvent().rejectDrop();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return getDropEvent().isDataFlavorSupported(flavor);
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#accept()
         */
        public void accept() {
            DropTargetDropEvent event = getDropEvent();
            // Accepts with the unmapped action from the event, as in the drag state.
            event.acceptDrop(event.getDropAction());
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getTranferable()
         */
        public Transferable getTranferable() {
            // Wraps the event's Transferable in a new PlatformFileListProxy on each call.
            return new PlatformFileListProxy(getDropEvent().getTransferable());
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getDropAction()
         */
        public int getDropAction() {
            return DnDModifierMapper.getInstance().getMappedAction(
                    getDropEvent().getDropAction());
        }
    }

    /**
     * State for any other DropTargetEvent, which carries no location, flavors or action.
     */
    private final static class DefaultEventState implements EventState {

        private DropTargetEvent event;

        public DefaultEventState(DropTargetEvent event) {
            this.event = event;
        }

        public DropTargetEvent getEvent() {
            return event;
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getLocation()
         */
        public Point getLocation() {
            return null;
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#reject()
         */
        public void reject() {
            // accept, reject and getDropAction all throw UnsupportedOperationException, so callers
            // must not use them for such events.
            throw new UnsupportedOperationException();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return false;
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#accept()
         */
        public void accept() {
            throw new UnsupportedOperationException();
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getTranferable()
         */
        public Transferable getTranferable() {
            return null;
        }

        /**
         * @see net.lorrerel.platform.pure.DragEventAdapter.EventState#getDropAction()
         */
        public int getDropAction() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Operations each state provides; the adapter reaches events only through these.
     */
    private static interface EventState {

        public DropTargetEvent getEvent();

        public void reject();

        public void accept();

        public Point getLocation();

        public boolean isDataFlavorSupported(DataFlavor flavor);

        public Transferable getTranferable();

        public int getDropAction();
    }
}
