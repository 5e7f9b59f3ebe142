/*
 * Base view that relays the global node selection to its own listeners and dispatches show-node
 * and node-search events to listeners registered on it. At construction it subscribes a handler
 * targeting this view to the SelectionManager singleton and unsubscribes it when the view is
 * destroyed. The handler also unsubscribes itself once its target is gone. Listeners of every kind
 * live in the inherited listenerList, keyed by their listener interface. The view also holds a
 * track-selection flag and an optional content handler that is linked back to it.
 */
package net.lorrerel.GUI.vcf.view;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.util.WeakTargetListener;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.event.NodeSearchEvent;
import net.lorrerel.GUI.vcf.event.NodeSearchListener;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.GUI.vcf.event.ViewEvent;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;

/**
 * Node based view.
 */
public class NodeView extends View {
    /**
     * Starts true; setTrackSelection fires a property change only when the value actually changes.
     */
    private boolean trackSelection = true;

    /**
     * Created per view with this view as target; when getTarget returns null, the handler
     * unregisters itself instead of forwarding.
     */
    private NodeSelectionHandler viewHandler = new NodeSelectionHandler(this);
    private NodeViewContentHandler handler;

    public NodeView() {
        SelectionManager.getInstance().addNodeSelectionListener(viewHandler);
        addViewStateListener(new ViewStateAdapter() {
            @Override
            public void viewDestroyed(ViewStateEvent event) {
                // Removing the handler on destroy stops selection events from reaching a destroyed
                // view.
                SelectionManager.getInstance().removeNodeSelectionListener(viewHandler);
            }
        });
    }

    public void dispatchViewEvent(ViewEvent event) {
        // Exact class comparison: a subclass of NodeSearchEvent or ShowNodeEvent is not matched
        // and falls through to super.dispatchViewEvent.
        if (event.getClass() == NodeSearchEvent.class) {
            dispatchNodeSearchEvent((NodeSearchEvent) event);
        }
        else if (event.getClass() == ShowNodeEvent.class) {
            dispatchShowNodeEvent((ShowNodeEvent) event);
        }
        else {
            super.dispatchViewEvent(event);
        }
    }

    protected void dispatchShowNodeEvent(ShowNodeEvent event) {
        ShowNodeListener[] listeners = getShowNodeListeners();
        for (ShowNodeListener listener : listeners) {
            // Checked before each listener, so a listener that consumes the event stops delivery
            // to the rest of the array.
            if (event.isConsumed())
                break;
            listener.showNode(event);
        }
    }

    protected void dispatchNodeSearchEvent(NodeSearchEvent event) {
        NodeSearchListener[] listeners = getNodeSearchListeners();
        for (NodeSearchListener listener : listeners) {
            if (event.isConsumed())
                break;

            // Type 1 starts a search and type 0 reports a changed search context. Any other type
            // throws IllegalArgumentException, but only when at least one listener is registered
            // and the event is not yet consumed.
            switch (event.getType()) {
                case 1:
                    listener.startSearch(event);
                    break;

                case 0:
                    listener.searchContextChanged(event);
                    break;

                default:
                    throw new IllegalArgumentException("NodeSearchEvent. Not supported type: " + event.getType());
            }
        }
    }

    /**
     * Sets the track selection flag of this view.
     *
     * @param trackSelection the new track selection flag
     */
    public void setTrackSelection(boolean trackSelection) {
        if (this.trackSelection != trackSelection) {
            this.trackSelection = trackSelection;
            // The old value is the negation of the new one, because this branch runs only on an
            // actual change.
            firePropertyChange("trackSelection", !trackSelection, trackSelection);
        }
    }

    /**
     * Returns the track selection flag of this view.
     *
     * @return the track selection flag
     */
    public boolean getTrackSelection() {
        return trackSelection;
    }

    public void setContentHandler(NodeViewContentHandler handler) {
        // Reassigning the same handler does nothing. Otherwise the old handler is detached with
        // setNodeView(null), which removes its view-state listener from this view, before the new
        // one is attached.
        if (handler != this.handler) {
            NodeViewContentHandler old = this.handler;
            if (old != null)
                old.setNodeView(null);
            this.handler = handler;
            if (handler != null)
                handler.setNodeView(this);
            firePropertyChange("contentHandler", old, this.handler);
        }
    }

    public NodeViewContentHandler getContentHandler() {
        return handler;
    }

    public NodeSearchListener[] getNodeSearchListeners() {
        // getListeners returns a fresh typed array, so the dispatch loops iterate a snapshot even
        // if listeners are added or removed meanwhile.
        return listenerList.getListeners(NodeSearchListener.class);
    }

    public ShowNodeListener[] getShowNodeListeners() {
        return listenerList.getListeners(ShowNodeListener.class);
    }

    public void addNodeSearchListener(NodeSearchListener listener) {
        listenerList.add(NodeSearchListener.class, listener);
    }

    public void removeNodeSearchListener(NodeSearchListener listener) {
        listenerList.remove(NodeSearchListener.class, listener);
    }


    public void addNodeSelectionListener(NodeSelectionListener listener) {
        listenerList.add(NodeSelectionListener.class, listener);
    }

    public void removeNodeSelectionListener(NodeSelectionListener listener) {
        listenerList.remove(NodeSelectionListener.class, listener);
    }

    public void addShowNodeListener(ShowNodeListener listener) {
        listenerList.add(ShowNodeListener.class, listener);
    }

    public void removeShowNodeListener(ShowNodeListener listener) {
        listenerList.remove(ShowNodeListener.class, listener);
    }

    private void forwardNodeUpdated(NodeSelectionEvent event) {
        // getListenerList holds each class and its listener in alternating slots; walking the
        // pairs from the end notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == NodeSelectionListener.class) {
                ((NodeSelectionListener) listeners[i + 1]).nodeUpdated(event);
            }
        }
    }

    private void forwardValueChanged(NodeSelectionEvent event) {
        // Same reverse pair walk as forwardNodeUpdated, calling valueChanged instead.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == NodeSelectionListener.class) {
                ((NodeSelectionListener) listeners[i + 1]).valueChanged(event);
            }
        }
    }

    private static class NodeSelectionHandler
            extends WeakTargetListener<NodeView>
            implements NodeSelectionListener {

        private NodeSelectionHandler(NodeView target) {
            super(target);
        }

        public void nodeUpdated(NodeSelectionEvent e) {
            NodeView target = getTarget();
            // A null target means the view is gone, so the handler removes itself from
            // SelectionManager instead of forwarding.
            if (target == null) {
                SelectionManager.getInstance().removeNodeSelectionListener(this);
            }
            else {
                target.forwardNodeUpdated(e);
            }
        }

        public void valueChanged(NodeSelectionEvent e) {
            NodeView target = getTarget();
            if (target == null) {
                SelectionManager.getInstance().removeNodeSelectionListener(this);
            }
            else {
                target.forwardValueChanged(e);
            }
        }
    }
}
