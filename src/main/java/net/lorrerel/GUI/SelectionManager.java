package net.lorrerel.GUI;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.job.Job;

/**
 * This singleton class manages the current selection based on what component
 * generated the focus. 
 */
public final class SelectionManager extends AbstractNodeSelectionModel {
    
    //~ Static fields/initializers

    private final static Logger LOG = Logger.getLogger(SelectionManager.class.getName());

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static SelectionManager INSTANCE;

    //~ Instance fields

    private NodeSelectionListener delegateListener;

    /** 
     * The last focused component whose selection model is tracked.
     * Only events coming from this component are forwarded to the listeners
     * of this manager.
     */
    private Reference<Component> sourceComponentRef;

    /** 
     * The node selection model for the last focused component, or the last
     * source component at the time of listening.
     */
    private Reference<NodeSelectionModel> sourceModelRef;
    
    /**
     * Map containing the nodal selection models for each panel in the system.<br>
     * It is important to have the components as keys in the map, because the
     * mapping will no longer exist when the JComponents are removed 
     * from memory, which does not happen if the NodeSelectionModels are used as
     * keys (even if the models are removed from memory).
     */
    private WeakHashMap<Component, Reference<NodeSelectionModel>> componentSelectionModels =
        new WeakHashMap<Component, Reference<NodeSelectionModel>>();

    /**
     * Kept in a field because NodeEventModel holds it weakly. Without this strong reference it
     * would be collected and node events would stop arriving.
     */
    private final NodeListener nodeListener;

    /**
     * Attributes of this event are served to models other than this manager and the current source
     * model.
     */
    private NodeSelectionEvent lastEvent;

    /** 
     * Backup of selection nodes at the time of valueIsAdjusting(true),
     * which has to be verified at stop-adjusting stage.
     * <p>
     * The backup is needed for determining whether the selection has changed
     * due to some kind of update (one or more nodes) via the UI.
     */
    private List<Node> adjustingSelection;

    //~ Methods

    /**
     * Get or create the singleton instance of this class.
     */
    public synchronized static SelectionManager getInstance() {
        // Lazy creation. The constructor registers a focus listener, so only one instance should
        // ever be made.
        if (INSTANCE == null) {
            INSTANCE = new SelectionManager();
        }
        return INSTANCE;
    }

    // --- Creation/destruction --------------------------------------------------

    /**
     * Constructor.
     */
    SelectionManager() {
        // Focus tracking is installed before the node listener. From here on, permanent focus
        // changes drive the source component.
        initFocusHandling();

        // General node listener which calls NodeSelectionListeners
        // if any node causing changes in the current selection object is updated.
        nodeListener = new SelectionManagerNodeListener();
        setNodeSelectionContext(new SelectionManagerNodeSelectionContext());
        NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
    }
    
    public NodeSelectionEvent getLastEvent() {
        return this.lastEvent;
    }
    
    // --- General support methods -----------------------------------------------

    private void initFocusHandling() {
        final KeyboardFocusManager focusManager
            = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                // Only permanent focus is tracked, so temporary focus moves such as opening a menu
                // do not change the selection source.
                if ("permanentFocusOwner".equals(e.getPropertyName())) {
                    final Component component = (Component) e.getNewValue();

                    try {
                        if (component != null) {
                            // setSourceComponent throws IllegalStateException if the component has
                            // lost focus again by the time the event is handled. The error is
                            // reported, not propagated into AWT.
                            setSourceComponent(component);
                        }
                    }
                    catch (IllegalStateException ex) {
                        LOG.log(Level.SEVERE, "", ex);
                        ShowMessageDialogInvoker.handleException(component, ex);
                    }
                }
            }
        });
    }

    /** 
     * Fires NodeSelectionEvent upon current selection.
     */
    private void fireNodeSelectionChangedEvent(final Map<Object, Object> attributes) {
        try {
            // While adjusting, nothing is fired. setValueIsAdjusting(false) fires once at the end
            // if the selection changed.
            if (getValueIsAdjusting()) {
                LOG.log(Level.FINE, "[SelectionManager] Global selection tracking is disabled.");
            }
            else {
                final List<Node> selectedNodes = getSelectedNodes();
                // Remembered, so that other models can read its attributes through the selection
                // context.
                lastEvent = fireNodeSelectionChanged(selectedNodes, attributes);
            }
        }
        catch (Throwable ex) {
            LOG.log(Level.SEVERE, "Exception in valueChanged handler", ex);
            ShowMessageDialogInvoker.handleException(ex);
        }        
    }

    /**
     * Fires specialized event when a node in the selected node list has changed
     * (but is still a part of the list). The event is fired only by the 
     * node event handling mechanism of this class.
     */
    private void fireSelectedNodeUpdatedEvent(final Map<Object, Object> attributes) {
        try {
            // Without a source component there is no selection to report.
            if (getSourceComponent() != null) {
                fireNodeSelectionUpdated(getSelectedNodes(), attributes);
            }
        }
        catch (Throwable ex) {
            LOG.log(Level.SEVERE, "Exception in nodeUpdated handler", ex);
            ShowMessageDialogInvoker.handleException(ex);
        }
    }

    // --- Main methods ----------------------------------------------------------

    /**
     * Get the last known selection of nodes, for the current source
     * component that is in focus.
     * Note that if there is no source component for the manager this method 
     * returns an empty list.
     * 
     * @return A List with Nodes, or an empty list if nothing is selected.
     */
    public List<Node> getSelectedNodes() {
        DebugUtilities.assertIsGuiThread();

        final NodeSelectionModel model = getSourceNodeSelectionModel();
        if (model != null) {
            return model.getSelectedNodes();
        }
        // With no tracked model, the selection is empty rather than null.
        return Collections.emptyList();
    }  

    /**
     * Returns the declared Id of the last registered area of focus.
     */
    public int getEventId() {
        DebugUtilities.assertIsGuiThread();

        final NodeSelectionModel model = getSourceNodeSelectionModel();
        if (model != null) {
            return model.getEventId();
        }
        // -1 means that no source model is tracked.
        return -1;
    }        

    /**
     * This method is not supported, because there is no use for it,
     * since this class is the one who fires NodeSelectionEvent 
     * objects. The event ID is taken from the saved component area.
     * 
     * @throws AssertionError Method not supported.
     */
    public void setEventId(final int eventId) {
        throw new AssertionError("Method not supported in SelectionManager.");
    }            

    // --- Registry methods ------------------------------------------------------

    /**
     * Register a component that came into focus to this manager. This method
     * MUST be called from the EDT.
     * <p/>
     * If the JComponent did have focus when this method is called, the manager's
     * internal source component is set to {@code focusedComponent}.<br>
     * In order to correctly send the selection events about changes in the UI,
     * the following routine is executed by this class before the callback
     * for this method returns:
     * <ol> 
     *   <li>
     *   Adds adequate listener to the specified node selection model.
     *   In this way, events are received whenever the Node selection inside a component changes.
     *   </li>
     *   <li>
     *   Remove the listener from the last selection model but only if it is not
     *   equal to the new one.
     *   </li>
     *   <li>
     *   Sends a NodeSelectionEvent to every listening object.
     *   </li>
     * </ol>
     * 
     * @throws NullPointerException if focusedComponent is null.
     * @param focusedComponent 
     * @param componentSelectionModel A NodeSelectionModel, or null in order to
     *      unregister the specified component.
     */
    public void register(final Component focusedComponent,
            final NodeSelectionModel componentSelectionModel) {

        DebugUtilities.assertIsGuiThread();

        // Passing null as the model removes the mapping. Passing a null component is an error.
        if (focusedComponent == null) {
            throw new NullPointerException("focusedComponent");
        }

        // If componentSelectionModel is null, unregister any previous mapping
        if (componentSelectionModel == null) {
            componentSelectionModels.remove(focusedComponent);

            // If focusedComponent is present in sourceComponentRef it is unregistered
            if (sourceComponentRef != null 
                    && focusedComponent == sourceComponentRef.get()) {
                sourceComponentRef = null;
                final NodeSelectionModel oldModel = getSourceNodeSelectionModel();
                if (oldModel != null) {
                    oldModel.removeNodeSelectionListener(getDelegateListener());
                }
                sourceModelRef = null;
            }
        }

        // Else, save the componentSelectionModel against the focused component
        else {
            // The model is held weakly, so registering does not keep it alive. The owner must keep
            // its own reference, or lookups will log a warning and return null.
            componentSelectionModels.put(focusedComponent,
                new WeakReference<NodeSelectionModel>(componentSelectionModel));
        }

        // Although we are allowing null selection models for components,
        // only the first register must send a selection event,
        // other registries should take place later on, when focus has shifted
        // on the software.
        if (componentSelectionModel != null && focusedComponent.isFocusOwner()) {
            setSourceComponent(focusedComponent);
        }
    }

    /**
     * Remove the specified JComponent for the Map of components in this model. 
     * @param comp
     */
    public void unregister(final Component comp) {
        register(comp, null);
    }

    // --- Source Component methods ----------------------------------------------

    /**
     * Set the source component. This component is the one that received focus,
     * and triggered its NodeSelectionModel to be the current model.
     * <p/>
     * This method does nothing if the new source component is equivalent
     * to the currently selected one.
     * @param sourceComponent A JComponent that has focus.
     * @see #getSelectedNodes
     */
    private void setSourceComponent(final Component sourceComponent)
        throws IllegalStateException {

        DebugUtilities.assertIsGuiThread();

        if (sourceComponent == null) {
            throw new NullPointerException("sourceComponent");
        }

        // Identity check, so repeated focus on the same component with the same model fires no new event.
        if (getSourceComponent() == sourceComponent
                && getNodeSelectionModel(sourceComponent) == getSourceNodeSelectionModel()) {
            return;
        }

        final NodeSelectionModel model = getNodeSelectionModel(sourceComponent);
        // Components with no registered model are ignored, so focus on unrelated widgets keeps the
        // current selection.
        if (model != null) {
     
            // Guards against stale focus events. The check is made before any state changes, so a
            // throw leaves the manager unchanged.
            if (!sourceComponent.isFocusOwner()) {
                throw new IllegalStateException(
                    "sourceComponent must have focus: " + sourceComponent);
            }
            
            // Keep the previous model so the listener can be removed from it
            final NodeSelectionModel oldModel = getSourceNodeSelectionModel();
            
            // Now save the component into the new reference
            sourceComponentRef = new WeakReference<Component>(sourceComponent);
            
            // The following is done only if oldModel is not equal
            // to the specified model argument.
            // In this case, do the following:
            //   1. Remove this class as listener from the older selection model
            //   2. Assign the new model to the internal model reference
            //   3. Add this class as listener to the new selection model
            if (oldModel != model) {
                if (oldModel != null) {
                    oldModel.removeNodeSelectionListener(getDelegateListener());
                }
                sourceModelRef =
                    new WeakReference<NodeSelectionModel>(model);
                model.addNodeSelectionListener(getDelegateListener());
            }
            // Fired even if only the component changed, because listeners may depend on the event
            // ID and attributes.
            fireNodeSelectionChangedEvent(getSourceNodeSelectionContextAttributes());
        }
    }


    /**
     * Get the last known component that is focused.
     * @return Component that is in focus, or null if there is none.
     * @see #getSelectedNodes
     */
    public Component getSourceComponent() {
        return sourceComponentRef != null ? sourceComponentRef.get() : null;
    }

    public Frame getFocusedFrame() {
        Component source = getSourceComponent();
        if (source != null) {
            // Uses the window of the tracked source. With no source, falls back to the current
            // focus owner.
            source = VCFUtilities.getWindowAncestor(source);
        }
        else {
            source = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        }
        return DialogUtilities.getFrame(source);
    }

    // --- Value adjusting methods -----------------------------------------------

    /**
     * Gets the valueIsAdjusting property.
     */
    @Override
    public boolean getValueIsAdjusting() {
        return super.getValueIsAdjusting();
    }

    /**
     * Sets the valueIsAdjusting property.
     * While adjusting, no selection events are fired. When adjusting ends,
     * a selection changed event is fired if the selection has changed.
     */
    @Override
    public void setValueIsAdjusting(final boolean b) {

        // Only real transitions act, so nested or repeated calls with the same value neither fire
        // nor replace the backup.
        if (getValueIsAdjusting() != b) {
            super.setValueIsAdjusting(b);

            if (b) {
                // Snapshot of the selection, compared at the end of adjusting to suppress events
                // when nothing changed.
                adjustingSelection = getSelectedNodes();
            }
            else {
                // If adjusting has ended we fire a selection changed notification
                // but only if the list has changed.
                if ( adjustingSelection == null ||   
                     !adjustingSelection.equals(getSelectedNodes()) 
                    ) {
                    fireNodeSelectionChangedEvent(null);
                }
            }
        }
    }

    /**
     * When called off the EDT, the change is queued and this method returns before it takes
     * effect.
     */
    private void setValueIsAdjustingThreadSafe(final boolean value) {
        // If the programmer calls this method not from the GUI thread
        // then schedule this call
        if (SwingUtilities.isEventDispatchThread()) {
            setValueIsAdjusting(value);
        }
        else { 
            SwingTask.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setValueIsAdjusting(value);
                }
            });
        } 
    }

    /**
     * Runs the job with events suppressed, then fires at most one event. The finally block ends
     * adjusting even if the job throws. Off the EDT, both toggles are queued, so they can run
     * before or after the job.
     */
    public <T> T executeNoEvent(final AbstractNodeSelectionModel.NodeSelectionJob<T> job) throws Exception {
        T retval = null;
        try {
            // Begin operation
            setValueIsAdjustingThreadSafe(true);

            // Execute the code
            retval = job.execute();
        }
        finally {
            // Always restore adjusting / fire listener notification
            setValueIsAdjustingThreadSafe(false);
        }
        return retval;
    }

    // --- Set operation override methods -----------------------------------------

    /**
     * Sets the source component to the specified component and fires a
     * selection changed event for the given nodes.
     * 
     * @param focusComponent JComponent that had focus when selection was performed.
     * @param selectedNodes List of Nodes to select.
     * @see #setSelectedNodes(List)
     * @see #getSelectedNodes
     * @throws NullPointerException If focusComponent or selectedNodes is
     *      specified as null.
     */
    void setSelectedNodes(final Component focusComponent,
                                 final List<? extends Node> selectedNodes) {

        DebugUtilities.assertIsGuiThread();

        if (focusComponent == null) {
            throw new NullPointerException("comp");
        }
        if (selectedNodes == null) {
            throw new NullPointerException("nodes");
        }

        // Sets only the component reference, not sourceModelRef, and fires without the adjusting
        // check or the lastEvent update.
        sourceComponentRef = new WeakReference<Component>(focusComponent);
        fireNodeSelectionChanged(selectedNodes);
    }  

    @Override
    public void setSelectedNodes(final List<? extends Node> selectedNodes) {
        // Selection is owned by the focused component's model, so it cannot be set directly on
        // this manager.
        throw new IllegalStateException(
            "setSelectedNodes is not supported within the SelectionManager");
    }

    // --- Private methods -------------------------------------------------------

    private NodeSelectionModel getSourceNodeSelectionModel() {
        return (sourceModelRef != null) ? sourceModelRef.get() : null;
    }

    private NodeSelectionModel.NodeSelectionContext getSourceNodeSelectionContext() {
        final NodeSelectionModel model = getSourceNodeSelectionModel();
        return model != null ? model.getNodeSelectionContext() : null;
    }

    /**
     * Handy method to get the source component last sent attributes.
     */
    private Map<Object, Object> getSourceNodeSelectionContextAttributes() {
      
        final NodeSelectionModel model = getSourceNodeSelectionModel();
        // Returns null when there is no model or the model has no context.
        return (model != null && model.getNodeSelectionContext() != null
                ? model.getNodeSelectionContext().getNodeSelectionAttributes(model)
                : null);
    }

    private NodeSelectionModel getNodeSelectionModel(final Component comp) {
        if (comp == null) {
            return null;
        }
        final Reference<NodeSelectionModel> ref = componentSelectionModels.get(comp);
   
        // Warn if the model was collected while its component is still registered
        if (ref != null && ref.get() == null) {
            // The component is still mapped but its model has been collected, so the owner no
            // longer holds its model.
            LOG.log(Level.WARNING, "Model for component " + comp + " collected");
        }
     
        return ref != null ? ref.get() : null;
    }    

    /**
     * Created once and reused, so removeNodeSelectionListener gets the same instance that was
     * added.
     */
    private NodeSelectionListener getDelegateListener() {
        if (delegateListener == null) {
            delegateListener = new DelegateSelectionListener();
        }
        return delegateListener;
    }    

    //~ Inner Classes

    /**
     * This Listener model listen to the selection model of the current focused 
     * component, and allows for any listening objects defined inside this 
     * object to listen events without having to release the listener when 
     * the focus changes.<br>
     */
    private class DelegateSelectionListener implements NodeSelectionListener {
        //~ Methods

        public void valueChanged(final NodeSelectionEvent e) {
            DebugUtilities.assertIsGuiThread();

            // Adjusting events are skipped, so only the final state of a change is forwarded.
            if (!e.getValueIsAdjusting()) {
                // Events whose source is not the current source component
                // are ignored and not fired to this manager's listeners.
                if (e.getSource() == getSourceComponent()) {
                    fireNodeSelectionChangedEvent(e.getAttributes());        
                }
            }
        }

        public void nodeUpdated(final NodeSelectionEvent e) {
            // Not listening to these events
        }
    }    

    /**
     * This class listens to nodes and verifies whether a change will affect
     * any of the last selected path set of nodes
     */
    private class SelectionManagerNodeListener implements NodeListener {
        //~ Methods

        public void nodesAdded(final NodeEvent event) {
            // For now ignored
        }

        public void nodesRemoved(final NodeEvent event) {
            // Removal events are expected off the EDT, so the removed nodes are checked right here
            // against the event, and the firing is posted back to the EDT.
            DebugUtilities.assertIsNotGuiThread();
            fireUpdateLoop(event.getNodeList(), event);
        }

        /**
         * Checks the current selection against the updated node and, through
         * fireSelectedNodeUpdatedEvent(), relays the notification to the
         * listeners.
         */
        public void nodeUpdated(final NodeEvent event) {

            // The selection has to be read on the EDT. The affected-node check then runs in a
            // background job, and the resulting fire goes back to the EDT.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    
                    final List<Node> selNodes = getSelectedNodes();
                    fireAsyncUpdateLoop(selNodes, event);
                }
            });
        }

        /**
         * Runs the update check for the given nodes in a background job.
         */
        private void fireAsyncUpdateLoop(final List<Node> nodeList, final NodeEvent event) {
            if (nodeList != null) {
                new Job() {
                    @Override
                    public void run() {
                        fireUpdateLoop(nodeList, event);
                    }
                }.start();                
            }
        }

        /**
         * Fires a single update if any of the given nodes is affected by the event.
         */
        private void fireUpdateLoop(final List<Node> nodeList, final NodeEvent event) {
            if (nodeList == null) {
                return;
            }

            try {
                // Stops at the first affected node, so at most one update is fired per event.
                for (final Node node : nodeList) {
                    if (event.isAffectedNode(node)) {
                        fireUpdate();
                        break;
                    }                    
                }
            }
            catch (CommandFailedException e) {
                LOG.log(Level.SEVERE, "", e);
            }
        }        

        public void nodeFlushed(final NodeEvent event) {
            // For now ignored
        }

        /**
         * Fires the selected node updated event on the GUI thread.
         */
        private void fireUpdate() {

            if (!SwingUtilities.isEventDispatchThread()) {
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        fireSelectedNodeUpdatedEvent(getSourceNodeSelectionContextAttributes());
                    }
                });
            }
            else {
                fireSelectedNodeUpdatedEvent(getSourceNodeSelectionContextAttributes());
            }
        }
    }

    private class SelectionManagerNodeSelectionContext implements NodeSelectionModel.NodeSelectionContext {

        //~ Methods

        public Map<Object, Object> getNodeSelectionAttributes(final NodeSelectionModel model) {

            // Models other than this manager and the current source model
            // get the attributes of the last fired event.
            if (model != SelectionManager.this 
                    && model != getSourceNodeSelectionModel()) {

                return (lastEvent != null ? lastEvent.getAttributes() : null);
            }
            else {
                
                return getSourceNodeSelectionContextAttributes();
            }
        }
    }
    
}
