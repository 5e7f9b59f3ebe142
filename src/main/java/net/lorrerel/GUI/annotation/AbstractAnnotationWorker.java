package net.lorrerel.GUI.annotation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * AbstractAnnotationWorker implements common functionalities from the <code>AnnotationWorker</code> interface. Subclasses
 * have to implement the method <code>getUser</code>.
 *
 * @see net.lorrerel.GUI.annotation.AnnotationWorker
 */

public abstract class AbstractAnnotationWorker implements AnnotationWorker {

    /**
     * Created on the first addPropertyChangeListener call; while it is null every fire is skipped,
     * so no events are built into an empty support.
     */
    private PropertyChangeSupport listeners = null;

    /**
     * Raw list holding only Scribble instances; getScribbleAt casts each element back to Scribble.
     */
    private final List data;
    private boolean isModified = false;

    /** create new instance of <code>AbstractAnnotationWorker</code> with no scribblings  */
    public AbstractAnnotationWorker() {
        data = new ArrayList();
    }

    /**
     * returns information about the modification status
     *
     * @return <code>true</code> if the annotation has been modified since last time <code>setModified(false)</code> was called
     */
    public boolean isModified() {
        return isModified;
    }

    /**
     * sets the modification status.
     *
     * @param modified the new modification status; <code>false</code> resets it.
     */
    public void setModified(boolean modified) {
        isModified = modified;
    }

    /**
     * Adds a new Scribble to the AnnotationWorker and forwards its property changes to the listeners of this worker.
     *
     * @param scribble the new Scribble
     */
    public void addScribble(final Scribble scribble) {
        data.add(scribble);
        // Each added scribble forwards its own property changes through this worker, so listeners
        // of the worker see edits inside any scribble.
        scribble.setListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                firePropertyChange(evt);
            }
        });
        // Old value "" and new value "1" always differ, so this event is never suppressed as an
        // equal-value change.
        firePropertyChange(new PropertyChangeEvent(this, "scribbles", "", "1"));
        isModified = true;
    }

    /**
     * Determine, if the specified Scribble can be edited (removed) from the <code>AnnotationWorker</code>
     *
     * @param scribble the Scribble to check
     *
     * @return <code>true</code> if the Scribble can be edited (removed)
     */
    public boolean isEditable(final Scribble scribble) {
        // Compares the worker's user against the scribble's owner; a null getUser() result would
        // throw here.
        return getUser().equals(scribble.getUser());
    }

    /**
     * Convenient method to find out, if ANY scribble can be edited (removed) from the <code>AnnotationWorker</code>
     *
     * @return always <code>true</code>
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * check the existence of a specific Annotation
     *
     * @param scribble the Scribble to check
     *
     * @return <code>true</code> if the AnnotationWorker contains this scribble.
     */
    public boolean contains(final Scribble scribble) {
        return data.contains(scribble);
    }

    /**
     * retrieve a Scribble by its index
     *
     * @param index position of this scribble
     *
     * @return the Scribble at the indexth position
     */
    public Scribble getScribbleAt(final int index) {
        return (Scribble)data.get(index);
    }

    /**
     * Ask for the number of Scribbles in this annotation worker
     *
     * @return number of Scribbles in this AnnotationWorker
     */
    public int getScribbleCount() {
        return data.size();
    }

    /**
     * remove all editable Scribbles from this AnnotationWorker
     */
    public void removeAll() {
        // Walks backwards because removeScribble shrinks the list; a forward index would skip the
        // element that moves into the removed slot.
        for (int i = getScribbleCount() - 1; i >= 0; i--) {
            final Scribble s = getScribbleAt(i);
            if (isEditable(s)) {
                s.setListener(null);
                removeScribble(s);
            }
        }
        // Fires and marks modified even when nothing was editable and nothing was removed.
        firePropertyChange(new PropertyChangeEvent(this, "scribbles", "", "1"));
        isModified = true;
    }

    /**
     * Removes a single Scribble from this AnnotationWorker
     *
     * @param scribble the declared scribble. If this scribble doesn't exist in this annotation,
     *                 the removal fails.
     *
     * @return the success of the removal task
     *
     * @see Scribble
     */
    public boolean removeScribble(final Scribble scribble) {
        // Only a scribble that was actually in the list is detached and reported; a duplicate or
        // unknown scribble returns false with no event.
        if (data.remove(scribble)) {
            scribble.setListener(null);
            firePropertyChange(new PropertyChangeEvent(this, "scribbles", "", "1"));
            isModified = true;
            return true;
        }
        return false;
    }

    /**
     * Add a PropertyChangeListener to the listener list. The listener is registered for all properties.
     *
     * @param listener The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        if (listeners == null) {
            listeners = new PropertyChangeSupport(this);
        }
        listeners.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener from the listener list. This removes a
     * PropertyChangeListener that was registered for all properties.
     *
     * @param listener The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.removePropertyChangeListener(listener);
    }

    /**
     * Reports a bound property update to any registered listeners. No event is fired if old and new are equal and non-null.
     * This method has no effect, if there are no listeners.
     *
     * @param evt The property change event
     */
    protected void firePropertyChange(final PropertyChangeEvent evt) {
        if (listeners == null) {
            return;
        }
        listeners.firePropertyChange(evt);
    }

}
