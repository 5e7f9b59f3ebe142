/*
 * Notifies a view's ViewStateListeners of lifecycle changes, using an EventListenerList supplied
 * by the caller, so the list can also hold listeners of other types. Destroy, visibility and
 * selection notices walk the raw class/listener pairs from last to first. Install and
 * will-uninstall notices iterate a typed copy instead. Each fire method builds one ViewStateEvent
 * lazily, only when a matching listener exists, and hands that same event to every listener.
 */
package net.lorrerel.GUI.vcf;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.event.ViewStateListener;
import net.lorrerel.common.DebugUtilities;

public class ViewEventSupport {
    private final EventListenerList listenerList;
    private final View view;

    public ViewEventSupport(View view, EventListenerList listenerList) {
        if (view == null) { throw new NullPointerException("view"); }
        if (listenerList == null) { throw new NullPointerException("listenerList"); }
        this.listenerList = listenerList;
        this.view = view;
    }

    /**
     * Passes straight through to the shared list, so it returns listeners of any requested type,
     * not only ViewStateListeners.
     */
    public <T extends EventListener> T[] getListeners(Class<T> type) {
        return listenerList.getListeners(type);
    }

    public void addViewStateListener(ViewStateListener listener) {
        // A null listener is rejected here rather than passed on, because EventListenerList.add
        // and remove silently ignore null listeners.
        if (listener == null) { throw new NullPointerException("listener"); }
        listenerList.add(ViewStateListener.class, listener);
    }

    public void removeViewStateListener(ViewStateListener listener) {
        if (listener == null) { throw new NullPointerException("listener"); }
        listenerList.remove(ViewStateListener.class, listener);
    }

    public ViewStateListener[] getViewStateListeners() {
        return listenerList.getListeners(ViewStateListener.class);
    }

    protected void fireViewDestroyed() {
        DebugUtilities.assertIsGuiThread();
        Object[] listeners = listenerList.getListenerList();
        ViewStateEvent event = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2) {
            // getListenerList alternates classes and listeners, so index i holds the class and i+1
            // the listener. For [ViewStateListener.class, a, Other.class, b,
            // ViewStateListener.class, c] the loop notifies c, skips b, then notifies a.
            if (listeners[i] == ViewStateListener.class) {
                if (event == null) {
                    event = new ViewStateEvent(view);
                }
                ViewStateListener listener = (ViewStateListener)listeners[i+1];
                listener.viewDestroyed(event);
            }
        }
    }

    protected void fireViewVisiblity() {
        DebugUtilities.assertIsGuiThread();
        Object[] listeners = listenerList.getListenerList();
        ViewStateEvent event = null;
        // Visibility is read once before the loop, so every listener gets the same viewVisible or
        // viewHidden call even if one of them changes the view's visibility.
        boolean visible = view.isViewVisible();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ViewStateListener.class) {
                if (event == null) {
                    event = new ViewStateEvent(view);
                }
                ViewStateListener listener = (ViewStateListener)listeners[i+1];

                if (visible) {
                    listener.viewVisible(event);
                }
                else {
                    listener.viewHidden(event);
                }
            }
        }
    }

    protected void fireViewSelection() {
        DebugUtilities.assertIsGuiThread();
        Object[] listeners = listenerList.getListenerList();
        ViewStateEvent event = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ViewStateListener.class) {
                if (event == null) {
                    event = new ViewStateEvent(view);
                }
                ViewStateListener listener = (ViewStateListener)listeners[i+1];

                // Selection is re-read for each listener, so if one listener changes the
                // selection, later listeners get the call that matches the new state.
                if (view.isViewSelected()) {
                    listener.viewSelected(event);
                }
                else {
                    listener.viewDeselected(event);
                }
            }
        }
    }

    /**
     * Unlike the pair-walking fire methods, this one iterates getListeners, which yields only
     * ViewStateListeners, and makes no GUI-thread assertion.
     */
    protected void fireViewInstalled() {
        ViewStateEvent event = null;
        for (ViewStateListener l : listenerList.getListeners(ViewStateListener.class)) {
            if (event == null) {
                event = new ViewStateEvent(view);
            }

            l.viewInstalled(event);
        }
    }

    /**
     * Uses the same typed iteration as fireViewInstalled, also with no GUI-thread assertion.
     */
    protected void fireViewWillUninstalled() {
        ViewStateEvent event = null;
        for (ViewStateListener l : listenerList.getListeners(ViewStateListener.class)) {
            if (event == null) {
                event = new ViewStateEvent(view);
            }

            l.viewWillUninstalled(event);
        }
    }
}
