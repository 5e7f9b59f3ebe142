/*
 * Dispatches container events on behalf of a ViewContainerModel. Listeners register in an
 * EventListenerList under the ViewContainerListener key, and each fire method forwards to
 * fireViewContainerEvent with an event type. The dispatcher walks listener pairs from last to
 * first and builds a single event lazily. It passes that same event to every listener through the
 * method that matches the type. The model fixed at construction goes into every event, and
 * dispatch asserts the GUI thread.
 */
package net.lorrerel.GUI.vcf;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.vcf.event.ViewContainerEvent;
import net.lorrerel.GUI.vcf.event.ViewContainerListener;
import net.lorrerel.common.DebugUtilities;

public class ViewContainerSupport {

    /**
     * EventListenerList replaces its internal array on add and remove, so a listener that
     * unregisters during dispatch does not disturb the running loop.
     */
    protected EventListenerList listenerList = new EventListenerList();
    private ViewContainerModel model;

    public ViewContainerSupport(ViewContainerModel model) {
        // Rejecting null here guarantees every created event has a model.
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public void addViewContainerListener(ViewContainerListener listener) {
        listenerList.add(ViewContainerListener.class, listener);
    }

    public void removeViewContainerListener(ViewContainerListener listener) {
        listenerList.remove(ViewContainerListener.class, listener);
    }

    public void fireViewAdded(View view, int modelIndex) {
        // Add, remove and visibility events require a view; only selection accepts null, which the
        // model fires with index -1 to report a cleared selection.
        if (view == null) {
            throw new NullPointerException();
        }
        fireViewContainerEvent(view, modelIndex, ViewContainerEvent.Type.ADD_TYPE);
    }

    public void fireViewRemoved(View view, int modelIndex) {
        if (view == null) {
            throw new NullPointerException();
        }
        fireViewContainerEvent(view, modelIndex, ViewContainerEvent.Type.REMOVE_TYPE);
    }

    public void fireViewSelected(View view, int modelIndex) {
        fireViewContainerEvent(view, modelIndex, ViewContainerEvent.Type.SELECTED_TYPE);
    }

    public void fireViewVisiblity(View view, int modelIndex) {
        if (view == null) {
            throw new NullPointerException();
        }
        fireViewContainerEvent(view, modelIndex, ViewContainerEvent.Type.VISIBILTY_TYPE);
    }

    protected void fireViewContainerEvent(View view, int index, ViewContainerEvent.Type type) {
        DebugUtilities.assertIsGuiThread();
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        ViewContainerEvent event = null;
        // The array alternates key class and listener, so i steps back two at a time; with two
        // listeners (length 4), i visits 2 then 0, and the listener sits at i + 1.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ViewContainerListener.class) {
                // The event is created only once a matching listener exists, and that one instance
                // is shared by all listeners.
                if (event == null) {
                    event = createContainerEvent(view, index, type);
                }
                ViewContainerListener listener = ((ViewContainerListener) listeners[i + 1]);
                switch (type) {
                    case ADD_TYPE:
                        listener.viewAdded(event);
                        break;
                    case REMOVE_TYPE:
                        listener.viewRemoved(event);
                        break;
                    case SELECTED_TYPE:
                        listener.viewSelected(event);
                        break;
                    case VISIBILTY_TYPE:
                        listener.viewVisiblity(event);
                        break;
                    // A type without a case raises an AssertionError instead of being silently
                    // dropped.
                    default:
                        throw new AssertionError("Not supported type: "+type);
                }
            }
        }
    }

    /**
     * Create the container event, which will be fired to each
     * view container listener.
     */
    protected ViewContainerEvent createContainerEvent(View view, int index, ViewContainerEvent.Type type) {
        // Hook for subclasses to supply another event; it is called at most once per fire.
        return new ViewContainerEvent(model, view, index, type);
    }
}
