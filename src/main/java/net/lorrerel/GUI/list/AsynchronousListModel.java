/*
 * Keeps list items in a private Vector that subclasses fill through protected insert, add and
 * remove methods, each of which fires the matching ListDataEvent interval once the Vector has
 * changed. The inherited listenerList also holds AsynchronousOperationListener entries, which are
 * told when a background thread starts or ends its work. Reads and writes of the items call
 * DebugUtilities.assertIsGuiThread first.
 */
package net.lorrerel.GUI.list;

import java.util.Vector;

import javax.swing.AbstractListModel;

import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

public abstract class AsynchronousListModel extends AbstractListModel {

    /**
     * Read only through getSize and getElementAt and changed only by the protected mutators, so
     * every change is matched by an interval event.
     */
    private final Vector elements = new Vector();

    public void addAsynchronousOperationListener(AsynchronousOperationListener l) {
        // Shares the inherited listenerList with ListDataListeners; the class key keeps these
        // entries apart from them.
        listenerList.add(AsynchronousOperationListener.class, l);
    }

    public void removeAsynchronousOperationListener(AsynchronousOperationListener l) {
        listenerList.remove(AsynchronousOperationListener.class, l);
    }

    public void fireAsynchronousOperationStarted(Thread source) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        AsynchronousOperationEvent event = null;

        // Process the listeners last to first, they are added in pairs
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AsynchronousOperationListener.class) {
                // The event is built once, at the first matching listener, and the same instance
                // goes to every later listener, so none is created when no such listener is
                // registered.
                if (event == null) {
                    event = new AsynchronousOperationEvent(source);
                }

                ((AsynchronousOperationListener) listeners[i + 1]).asynchronousOperationStarted(event);
            }
        }
    }

    public void fireAsynchronousOperationEnded(Thread source) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        AsynchronousOperationEvent event = null;

        // Process the listeners last to first, they are added in pairs
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AsynchronousOperationListener.class) {
                if (event == null) {
                    event = new AsynchronousOperationEvent(source);
                }
                ((AsynchronousOperationListener) listeners[i + 1]).asynchronousOperationEnded(event);
            }
        }
    }

    public int getSize() {
        DebugUtilities.assertIsGuiThread();
        return elements.size();
    }

    public Object getElementAt(int index) {
        DebugUtilities.assertIsGuiThread();
        return elements.elementAt(index);
    }

    protected void removeAllElements() {
        DebugUtilities.assertIsGuiThread();
        // The size is read before clearing, because it is 0 afterwards; with 3 items the removed
        // interval is 0 to 2. An empty list fires nothing, since 0 to -1 is no interval.
        int oldSize = getSize();
        if (oldSize > 0) {
            elements.removeAllElements();
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
    }

    protected void removeElementAt(int index) {
        DebugUtilities.assertIsGuiThread();
        elements.removeElementAt(index);
        // If the index is out of range, the Vector throws before this line, so no event is fired.
        fireIntervalRemoved(this, index, index);
    }

    protected void insertElementAt(Object obj, int index) {
        DebugUtilities.assertIsGuiThread();
        elements.insertElementAt(obj, index);
        fireIntervalAdded(this, index, index);
    }

    protected void addElement(Object obj) {
        DebugUtilities.assertIsGuiThread();
        elements.addElement(obj);
        // The position is taken after the add, so a list that now holds 4 items reports index 3 as
        // added.
        int position = getSize() - 1;
        fireIntervalAdded(this, position, position);
    }
}
