package net.lorrerel.GUI.events;

import java.util.EventListener;

/**
 * The listener interface for receiving <code>NodeSelectionEvent</code> events.
 *
 * @see NodeSelectionEvent
 */
public interface NodeSelectionListener extends EventListener {

    /**
     * Called whenever the value of the selection changes.
     * @param e the event that characterizes the change.
     */
    public void valueChanged(NodeSelectionEvent e);

    /**
     * This method is called when a selected <code>Node</code> has been updated.
     * @param e <code>NodeSelectionEvent</code> event
     */
    public void nodeUpdated(NodeSelectionEvent e);

}
