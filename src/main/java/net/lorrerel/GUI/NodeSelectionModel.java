package net.lorrerel.GUI;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.JXDK.Node;

/**
 * Interface to control the way that the selection of nodes occur in the
 * application. This interface is heavily based on the 
 * {@link javax.swing.ListSelectionModel} interface and provides similar
 * functionality for selections of a list of Nodes.
 */

public interface NodeSelectionModel {

    // --- Abstract Methods ------------------------------------------------------

    /**
     * Add a listener to this model. Listeners will be notified on events.
     * @param listener Listener to be notified.
     */
    void addNodeSelectionListener(NodeSelectionListener listener);

    /**
     * Removes a listener from this model.
     * @param listener Listener to remove.
     */
    void removeNodeSelectionListener(NodeSelectionListener listener);

    /**
     * Get the selected nodes as a collection.
     * @return A list of Nodes, possibly empty if nothing is selected.
     */
    List<Node> getSelectedNodes();

    /**
     * The component that initially caused this event. Note that this method
     * is not guaranteed to return the same instance all the time, it is
     * however certain that the Component object returned by this method
     * will be equivalent to the Component returned by previous calls to this
     * method. The method may return <code>null</code>.
     * @return A Component or <code>null</code> if the source is unknown.
     */
    Component getSourceComponent();

    /**
     * Set the selected nodes as a collection.
     * @param selectedNodes a List of Nodes
     */
    void setSelectedNodes(List<? extends Node> selectedNodes);

    /**
     * Set the value is adjusting flag.
     * 
     * @see javax.swing.ListSelectionModel#setValueIsAdjusting
     */
    void setValueIsAdjusting(boolean b);

    /**
     * Returns true if this is in the middle of a set of changes,
     * like when a user is dragging the mouse over a list of Nodes.
     * 
     * @return boolean
     * @see javax.swing.event.ListSelectionEvent#getValueIsAdjusting
     */
    boolean getValueIsAdjusting();

    /**
     * Sets an identifier for this object. Events send out by this object (and
     * links to interested objects) will have this ID set as the declaredId of 
     * the event. This ID can be used by clients to discriminate events.   
     */
    void setEventId(int id);

    /**
     * Get the ID of this object. 
     * @see #setEventId
     */
    int getEventId();

    /**
     * Set a context for this NodeSelectionModel. Note that the context will be
     * called by the NodeSelectionModel during event execution, meaning that 
     * only listeners to this model will be able to access the context.
     * <p/>
     * Using the context, implementors of this interface can send additional
     * properties to the listeners on every event. Note that the attributes 
     * must be periodically accessed in order to be up to date.  
     * @param context
     */
    void setNodeSelectionContext(NodeSelectionContext context);

    /**
     * Returns the currently used context. Note that this context may not be
     * the same as the one that was registered using {@link #setNodeSelectionContext}.
     * Context aware implementations of {@code NodeSelectionModel} may forward
     * the calls to the model's context.
     */
    NodeSelectionContext getNodeSelectionContext();

    /**
     * Lets a model pass extra attributes to its listeners. The attributes are read when an event
     * is fired, so they reflect the state at that moment.
     */
    interface NodeSelectionContext {

        /**
         * Returns all attributes for handling the selection of the 
         * given {@code NodeSelectionModel}.
         */
        Map<Object, Object> getNodeSelectionAttributes(NodeSelectionModel model);
    }
}
