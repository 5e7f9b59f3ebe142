package net.lorrerel.GUI.annotation;

import java.beans.PropertyChangeListener;

/**
 * The <code>AnnotationWorker interface</code> provides access to a list of scribbles.
 */

public interface AnnotationWorker {
    /**
     * Add a PropertyChangeListener to the listener list. The listener is registered for all properties.
     *
     * @param listener The PropertyChangeListener to be added
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Remove a PropertyChangeListener from the listener list. This removes a PropertyChangeListener
     * that was registered for all properties.
     *
     * @param listener The PropertyChangeListener to be removed
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * check the existence of a specific Annotation
     *
     * @param scribble Scribble to check
     * @return <code>true</code> if the AnnotationWorker contains this scribble.
     */
    boolean contains(Scribble scribble);

    /**
     * returns information about the modification status
     *
     * @return <code>true</code> if the annotation has been modified since last time <code>setModified(false)</code> was called
     */
    boolean isModified();

    /**
     * sets the modification status.
     *
     * @param modified the new modification status; <code>false</code> resets it.
     */
    void setModified(boolean modified);

    /**
     * Returns whether this scribble can be edited (removed)
     *
     * @param scribble Scribble to query
     * @return whether the declared scribble may be modified
     */
    boolean isEditable(Scribble scribble);

    /**
     * Convenient method to find out, if ANY scribble can be edited (removed) from the <code>AnnotationWorker</code>
     *
     * @return <code>true</code> if scribbles can be edited, otherwise <code>false</code>
     */
    boolean isEditable();

    /**
     * Returns the name of the user, who is currently using this <code>AnnotationWorker</code>
     *
     * @return user name of current user
     */
    String getUser();

    /**
     * retrieve a Scribble by its index
     *
     * @param index position of this scribble
     * @return the Scribble at the indexth position
     */
    Scribble getScribbleAt(int index);

    /**
     * Ask for the number of Scribbles in this annotation worker
     *
     * @return number of Scribbles in this AnnotationWorker
     */
    int getScribbleCount();

    /**
     * Adds a new Scribble to this AnnotationWorker
     *
     * @param scribble new Scribble
     * @see Scribble
     */
    void addScribble(Scribble scribble);

    /**
     * Removes a single Scribble from this AnnotationWorker
     *
     * @param scribble the declared scribble. If this scribble doesn't exist in this annotation,
     *                 the removal fails.
     * @return the success of the removal task
     * @see Scribble
     */
    boolean removeScribble(Scribble scribble);

    /** remove all Scribbles from this AnnotationWorker */
    void removeAll();

}
