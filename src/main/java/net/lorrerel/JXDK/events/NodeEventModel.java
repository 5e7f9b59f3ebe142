package net.lorrerel.JXDK.events;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.commands.CheckOutCommand;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;
import net.lorrerel.JXDK.commands.CreateLinkCommand;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.GetLatestVersionCommand;
import net.lorrerel.JXDK.commands.ImportCommand;
import net.lorrerel.JXDK.commands.RollbackCommand;
import net.lorrerel.JXDK.commands.UndoCheckOutCommand;
import net.lorrerel.JXDK.exception.NonAtomarCommandException;
import net.lorrerel.JXDK.params.CreateParam;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.PluginLoader;
import net.lorrerel.common.WeakEventListenerList;
import net.lorrerel.platform.PlatformFile;

/**
 * Thin wrapper around {@link javax.swing.event.EventListenerList} handling.
 * In order to use weak listeners, use {@link #addWeakNodeListener(net.lorrerel.JXDK.events.NodeListener)}.
 *
 */
public class NodeEventModel {

    /**
     * Logger for plugin-listener loading; both messages go out at FINE, so failed plugins stay
     * silent at default log levels.
     */
    private static final Logger LOG = Logger.getLogger(NodeEventModel.class.getName());
    
    /**
     * Created on the first call to getInstance() and kept for the life of the class; guarded by
     * that method's lock.
     */
    private static NodeEventModel globalInstance;

    /**
     * Holds listeners by strong reference: plugin listeners, every type-specific listener, and
     * node and connection listeners added without the "Weak" prefix. They stay until removed
     * explicitly.
     */
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Holds node and connection listeners added through the "Weak" methods. It is a separate list,
     * so a listener has to be removed through the same family of methods that added it.
     */
    private EventListenerList weakListenerList = new WeakEventListenerList();

    /**
     * Package-private so code outside this package goes through getInstance(). Instances built
     * here get no plugin listeners, because only getInstance() loads them.
     */
    NodeEventModel() {
    }

    /**
     * Returns the global instance of this model.
     * @return the global instance of this model.
     */
    public synchronized static NodeEventModel getInstance() {
        // The whole method is synchronized, so two threads racing on first use cannot build two
        // global models or load the plugins twice.
        if (globalInstance == null) {
            globalInstance = new NodeEventModel();
            // Plugins are loaded before the instance is returned. Any caller of getInstance()
            // therefore sees the plugin listeners already registered. This runs only once, so
            // plugins that become available later are not picked up.
            globalInstance.loadPluginListeners();
        }
        return globalInstance;
    }

    /**
     * Asks the plugin loader for implementations of each listener interface this model dispatches.
     * A class that implements several of these interfaces gets a separate instance registered
     * under each one.
     */
    private void loadPluginListeners() {
        // The order of these calls decides registration order within the strong list. Dispatch
        // runs newest-first, so plugins registered later are notified earlier.
        addPluginListeners(CheckOutListener.class);
        addPluginListeners(CheckInListener.class);
        addPluginListeners(CreateAbstractAssetListener.class);
        addPluginListeners(CreateFileListener.class);
        addPluginListeners(CreateFolderListener.class);
        addPluginListeners(CreateLinkListener.class);
        addPluginListeners(DeleteListener.class);
        addPluginListeners(DeleteLocalCopyListener.class);
        addPluginListeners(UndeleteListener.class);
        addPluginListeners(GetLatestVersionListener.class);
        addPluginListeners(ImportListener.class);
        addPluginListeners(MoveListener.class);
        addPluginListeners(NodeListener.class);
        addPluginListeners(RenameListener.class);
        addPluginListeners(RollbackListener.class);
        addPluginListeners(UndoCheckOutListener.class);
    }
    
    /**
     * Instantiates every plugin class found for listenerInterface and registers it under that
     * interface in the strong list.
     */
    private <T extends EventListener> void addPluginListeners(Class<T> listenerInterface) {
        PluginLoader loader = PluginLoader.getInstance();
        List<Class<? extends T>> listenerClasses = loader.getPlugins(listenerInterface);
        for (Class<? extends T> listenerClass : listenerClasses) {
            try {
                // Each plugin needs a public no-argument constructor. Without one, getConstructor
                // throws, the catch below logs it, and that plugin is skipped.
                Constructor<? extends T> c = listenerClass.getConstructor();
                // Any failure here, whether the class is abstract or the constructor throws, only
                // skips this plugin. The remaining classes are still tried.
                T listener = c.newInstance();
                LOG.log(Level.FINE, "Adding plugin listener " + listener + " type: " + listenerInterface);
                // Registered under the interface it was found for, not under its concrete class.
                // The fire methods compare keys by identity against the interface.
                listenerList.add(listenerInterface, listener);
            } catch (Exception ex) {
                // Failures are swallowed at FINE, so a misconfigured plugin only shows up with
                // fine logging enabled.
                LOG.log(Level.FINE, "Failed to create listener instance", ex);
            }
        }
    }
    
    /**
     * Adds a {@link NodeListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeNodeListener(net.lorrerel.JXDK.events.NodeListener)}.
     * Note that a listener must not be registered twice.
     * @param l The NodeListener
     */
    public void addNodeListener(NodeListener l) {
        // EventListenerList does not reject duplicates. Adding the same listener twice makes it
        // receive every node event twice, and it then has to be removed twice.
        listenerList.add(NodeListener.class, l);
    }

    /**
     * Removes a {@link NodeListener} to the model. If the listeners was registered as a weak listener,
     * it must be removed with {@link #removeWeakNodeListener(net.lorrerel.JXDK.events.NodeListener)}.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addNodeListener(net.lorrerel.JXDK.events.NodeListener)
     */
    public void removeNodeListener(NodeListener l) {
        // Only checked when assertions are enabled. The search runs over the raw pair array, so it
        // matches the listener entries. Without -ea, removing a weak listener here silently does
        // nothing.
        assert !Arrays.asList(weakListenerList.getListenerList()).contains(l) :
                "removeNodeListener() called for weak listener";
        // Removes one entry for l, if present; if l is absent, nothing happens.
        listenerList.remove(NodeListener.class, l);
    }

    /**
     * Returns an array of all NodeListeners, including all weak listeners.
     * @return array of all {@link NodeListener}.
     */
    public NodeListener[] getNodeListeners() {
        // Strong listeners come first in the result, then weak ones. It is a fresh combined array,
        // so changing it does not affect registration.
        return ArrayUtilities.addElements(
                listenerList.getListeners(NodeListener.class),
                weakListenerList.getListeners(NodeListener.class));
    }

    /**
     * Adds a {@link NodeListener} to the model. This listener will be garbage collected as soon as it's
     * no longer referensed and does not have to be removed.
     * @param l The NodeListener
     */
    public void addWeakNodeListener(NodeListener l) {
        // The model does not keep l reachable. The caller must hold its own reference, or the
        // listener can be collected and stop receiving events.
        weakListenerList.add(NodeListener.class, l);
    }

    /**
     * Removes a {@link NodeListener} registered with {@link #addWeakNodeListener(net.lorrerel.JXDK.events.NodeListener)}.
     * This will have no effect, but no exception will be thrown if such a listener is not registered.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addNodeListener(net.lorrerel.JXDK.events.NodeListener)
     */
    public void removeWeakNodeListener(NodeListener l) {
        // The mirror of the assertion in removeNodeListener. It only applies with -ea; otherwise
        // removing a strong listener here does nothing.
        assert !Arrays.asList(listenerList.getListenerList()).contains(l) :
                "removeWeakNodeListener() called for non-weak listener";
        weakListenerList.remove(NodeListener.class, l);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id
     * {@link NodeEvent#NODES_UPDATED NODES_UPDATED}.
     * @param source The node to fire an event for
     * @param flags The flags indicating what has changed.
     */
    public void fireNodeUpdatedEvent(Node source, int flags) {
        // The same event object is passed from the strong pass into the weak pass. Every recipient
        // of one update therefore sees the identical instance, and it is allocated at most once.
        NodeEvent event = null;
        // Strong listeners are notified before weak listeners.
        event = fireNodeUpdatedEvent(listenerList, event, source, flags);
        event = fireNodeUpdatedEvent(weakListenerList, event, source, flags);
    }
    
    /**
     * Shared loop for node updates. It takes and returns the event so the lazily created instance
     * can be reused across both listener lists.
     */
    private NodeEvent fireNodeUpdatedEvent(EventListenerList list, NodeEvent nodeEvent, Node source, int flags) {
        // Guaranteed to return a non-null array
        Object[] listeners = list.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The pair array holds [type, listener, type, listener, ...]. Stepping from length-2
            // down by 2 visits each type key, newest registration first. For example, with 3 pairs
            // (length 6) the keys sit at indexes 4, 2 and 0. Identity comparison skips pairs
            // registered under other types.
            if (listeners[i] == NodeListener.class) {
                // Lazily create the event:
                if (nodeEvent == null) {
                    // Created only when a matching listener exists. When nobody listens, no event
                    // is allocated, and null is returned to the caller.
                    nodeEvent = new UpdateNodeEvent(source, flags);
                }
                ((NodeListener) listeners[i + 1]).nodeUpdated(nodeEvent);
            }
        }
        // Null if this list had no NodeListener and none was passed in. The next pass then creates
        // its own.
        return nodeEvent;
    }

    /**
     * Fires a {@link NodeEvent AddNodeEvent} with id
     * {@link NodeEvent#NODES_ADDED NODES_ADDED}.
     * @param parent The parent of the added nodes
     * @param addedNodes The nodes to fire the node for
     */
    public void fireNodesAddedEvent(Node parent, List<? extends Node> addedNodes) {
        // Same two-pass scheme as for updates: strong first, then weak, one shared event.
        NodeEvent nodeEvent = null;
        nodeEvent = fireNodesAddedEvent(listenerList, nodeEvent, parent, addedNodes);
        nodeEvent = fireNodesAddedEvent(weakListenerList, nodeEvent, parent, addedNodes);
    }

    /**
     * Shared loop for additions. An exception from a listener stops the pass, and the weak list is
     * then never notified.
     */
    private NodeEvent fireNodesAddedEvent(EventListenerList list, NodeEvent nodeEvent, Node parent, List<? extends Node> addedNodes) {
        // Guaranteed to return a non-null array
        Object[] listeners = list.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == NodeListener.class) {
                // Lazily create the event:
                if (nodeEvent == null) {
                    // The list is handed to the event as given.
                    nodeEvent = new AddNodeEvent(parent, addedNodes, 0);
                }
                ((NodeListener) listeners[i + 1]).nodesAdded(nodeEvent);
            }
        }
        // Returned so the weak pass reuses the event the strong pass created.
        return nodeEvent;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link NodeEvent#NODE_FLUSHED NODE_FLUSHED}.
     * @param node The node that is flushed
     */
    public void fireNodeFlushedEvent(Node node, int flags) {
        // Strong listeners first, then weak, sharing one FlushNodeEvent.
        NodeEvent nodeEvent = null;
        nodeEvent = fireNodeFlushedEvent(listenerList, nodeEvent, node, flags);
        nodeEvent = fireNodeFlushedEvent(weakListenerList, nodeEvent, node, flags);
    }

    /**
     * Shared loop for flush notifications. It follows the same pair walk and lazy creation as the
     * other node events.
     */
    private NodeEvent fireNodeFlushedEvent(EventListenerList list, NodeEvent nodeEvent, Node node, int flags) {
        // Guaranteed to return a non-null array
        Object[] listeners = list.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == NodeListener.class) {
                // Lazily create the event:
                if (nodeEvent == null) {
                    // The flags go to the event unchanged.
                    nodeEvent = new FlushNodeEvent(node, flags);
                }
                ((NodeListener) listeners[i + 1]).nodeFlushed(nodeEvent);
            }
        }
        return nodeEvent;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link NodeEvent#NODES_REMOVED NODES_REMOVED}.
     * @param parent The parent of the removed nodes
     * @param removedNodes The nodes that have been removed
     */
    public void fireNodesRemovedEvent(Node parent, List<? extends Node> removedNodes) {
        // Strong listeners first, then weak, sharing one RemoveNodeEvent.
        NodeEvent nodeEvent = null;
        nodeEvent = fireNodesRemovedEvent(listenerList, nodeEvent, parent, removedNodes);
        nodeEvent = fireNodesRemovedEvent(weakListenerList, nodeEvent, parent, removedNodes);
    }

    /**
     * Shared loop for removal notifications, using the same pair walk as the other node events.
     */
    private NodeEvent fireNodesRemovedEvent(EventListenerList list, NodeEvent nodeEvent, Node parent, List<? extends Node> removedNodes) {
        // Guaranteed to return a non-null array
        Object[] listeners = list.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == NodeListener.class) {
                // Lazily create the event:
                if (nodeEvent == null) {
                    // The removed-node list is handed to the event as given.
                    nodeEvent = new RemoveNodeEvent(parent, removedNodes, 0);
                }
                ((NodeListener) listeners[i + 1]).nodesRemoved(nodeEvent);
            }
        }
        return nodeEvent;
    }

    /**
     * Adds an {@link AuthentificationListener AuthentificationListener} to the model.
     * There may only be one listener registered at any time, and it must be registered at the global
     * model only (obtained with {@link #getInstance()}.
     * @param l The {@link AuthentificationListener AuthentificationListener}
     * @throws TooManyListenersException If a listener is already registered.
     */
    public void addAuthentificationListener(AuthentificationListener l) throws TooManyListenersException {
        // Enforces a single authentication listener on this model. A second add is rejected even
        // if it is the same listener instance.
        if (listenerList.getListenerCount(AuthentificationListener.class) > 0) {
            throw new TooManyListenersException();
        }
        listenerList.add(AuthentificationListener.class, l);
    }

    /**
     * Removes the {@link AuthentificationListener AuthentificationListener}.
     * @param l The {@link AuthentificationListener AuthentificationListener} to remove.
     * @see NodeEventModel#addAuthentificationListener AddAuthentificationListener
     */
    public void removeAuthentificationListener(AuthentificationListener l) {
        // Removing frees the slot, so another listener can be added afterwards.
        listenerList.remove(AuthentificationListener.class, l);
    }

    /**
     * Returns an array of all {@link AuthentificationListener AuthentificationListennrs}.
     * This array should only contain one Listener if it was registered with {@link #addAuthentificationListener AddAuthentificationListener}.
     * @return Array of all {@link AuthentificationListener AuthentificationListennrs}.
     */
    public AuthentificationListener[] getAuthentificationListeners() {
        // Normally holds zero or one element, given the check in addAuthentificationListener.
        return listenerList.getListeners(AuthentificationListener.class);
    }

    /**
     * Fires a {@link AuthentificationEvent AuthentificationEvent} with ID {@link AuthentificationEvent#USER_AUTHENTIFICATION USER_AUTHENTIFICATION}.
     * As this event is will only be fired if there is already an {@link AuthentificationListener}, this method may throw an
     * {@link AuthentificationVetoException AuthentificationVetoException}, like
     * {@link AuthentificationListener#userAuthentificationRequired(net.lorrerel.JXDK.events.AuthentificationEvent) userAuthentificationRequired()}.
     * @return Returns the {@link UserAuthentification UserAuthentification} associated with the recipient of the event,
     * or <code>null</code> if there are no registered listeners.
     * @param source The node to fire the event for.
     * @throws net.lorrerel.JXDK.events.AuthentificationVetoException Thrown if the user explicitly has
     * no access to the repository.
     */
    public UserAuthentification fireAuthentificationRequiredEvent(Node source) throws AuthentificationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Only the strong list is searched. An authentication listener cannot be weak.
        AuthentificationEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The first match ends the search, which is the most recently added listener. If the
            // single-listener rule were bypassed, older listeners would never be asked.
            if (listeners[i] == AuthentificationListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new AuthentificationEvent(source);
                }
                // The listener's answer becomes the result. A veto thrown here propagates straight
                // to the caller.
                return ((AuthentificationListener) listeners[i + 1]).userAuthentificationRequired(event);
            }
        }
        // Reached only when no authentication listener is registered.
        return null;
    }

    /* Add, remove and get CheckOutListner.
     *
     */
    /**
     * Adds a {@link CheckOutListener CheckOutListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeCheckOutListener(net.lorrerel.JXDK.events.CheckOutListener)}.
     * Note that a listener must not be registered twice.
     * @param l The CheckOutListener
     */
    public void addCheckOutListener(CheckOutListener l) {
        // No duplicate check; a listener added twice gets each check-out event twice.
        listenerList.add(CheckOutListener.class, l);
    }

    /**
     * Removes a {@link CheckOutListener CheckOutListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addCheckOutListener(net.lorrerel.JXDK.events.CheckOutListener)
     */
    public void removeCheckOutListener(CheckOutListener l) {
        listenerList.remove(CheckOutListener.class, l);
    }

    /**
     * Returns an array of all {@link CheckOutListener CheckOutListeners}.
     * @return array of all {@link CheckOutListener CheckOutListeners}.
     */
    public CheckOutListener[] getCheckOutListeners() {
        // Only the strong list is consulted; check-out listeners are never weak.
        return listenerList.getListeners(CheckOutListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CheckOutEvent#PRE_CHECK_OUT PRE_CHECK_OUT}.
     * This is <bf>not</bf> an asynchronous action and will not run in a thread.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#checkOut}.
     * @param handler The ResponseHandle used to execute the checkOut command.
     * @return The new parameter object used for the check out.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException To prevent any command to be executed.
     * @see #firePreCheckInEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.CheckInCommand)
     */
    public CheckOutCommand firePreCheckOutEvent(Node node, ResponseHandler handler, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The event is created at most once and shared by all check-out listeners of this call.
        // Later listeners see any changes earlier ones made to the parameter object.
        CheckOutEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Pair walk from newest to oldest registration. Only CheckOutListener keys match.
            if (listeners[i] == CheckOutListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone is made only when at least one listener exists. Listeners modify
                    // the copy, so the caller's command object is never changed. With no
                    // listeners, the original instance is returned.
                    param = (CheckOutCommand) param.clone();
                    // The exception slot is null for pre events; only the failed variant fills it.
                    event = new CheckOutEvent(node, handler, null, param);
                }
                ((CheckOutListener) listeners[i + 1]).preCheckOut(event);
            }
        }
        // Either the caller's own object (no listeners) or the listener-adjusted clone. Callers
        // should run the command with this value, not with their original.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CheckOutEvent#POST_SYHCRONIZE POST_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#checkOut}.
     * @param handler The ResponseHandle used to execute the checkOut command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException To prevent any command to be executed.
     * @see #firePostCheckInEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.CheckInCommand, net.lorrerel.platform.PlatformFile)
     */
    public void firePostCheckOutEvent(Node node, ResponseHandler handler, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // No clone for post events. Listeners receive the caller's command object itself.
        CheckOutEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckOutListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new CheckOutEvent(node, handler, null, param);
                }
                ((CheckOutListener) listeners[i + 1]).postCheckOut(event);
            }
        }
    }

    /**
     * Fires a {@link CheckOutEvent CheckOutEvent} with ID {@link CheckOutEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the check out.
     * @param param The parameter object used to call {@link ProjectNode#checkOut}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #fireFailedCheckInEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, java.lang.Throwable, net.lorrerel.JXDK.commands.CheckInCommand)
     */
    public void fireFailedCheckOutEvent(Node node, ResponseHandler handler, Throwable exception, CheckOutCommand param) throws CommandFailedException, OperationVetoException {
        // Rejected up front, so listeners can rely on the failure event carrying a cause. It is
        // thrown even when no listener is registered.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event is shared among all failure listeners of this call.
        CheckOutEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckOutListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new CheckOutEvent(node, handler, exception, param);
                }
                ((CheckOutListener) listeners[i + 1]).failedCheckOut(event);
            }
        }
    }

    /*
     * Add, remove and get CheckInListener.
     */
    /**
     * Adds a {@link CheckInListener CheckInListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeCheckInListener(net.lorrerel.JXDK.events.CheckInListener)}.
     * Note that a listener must not be registered twice.
     * @param l The CheckInListener
     */
    public void addCheckInListener(CheckInListener l) {
        // No duplicate check; a listener added twice gets each check-in event twice.
        listenerList.add(CheckInListener.class, l);
    }

    /**
     * Removes a {@link CheckInListener CheckInListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addCheckInListener(net.lorrerel.JXDK.events.CheckInListener)
     */
    public void removeCheckInListener(CheckInListener l) {
        listenerList.remove(CheckInListener.class, l);
    }

    /**
     * Returns an array of all {@link CheckInListener CheckInListeners}.
     * @return array of all {@link CheckInListener CheckInListener}.
     */
    public CheckInListener[] getCheckInListeners() {
        return listenerList.getListeners(CheckInListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CheckInEvent#PRE_CHECK_IN PRE_CHECK_IN}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#checkIn}.
     * @param handler The ResponseHandle used to execute the checkIn command.
     * @return The new parameter object used for the check in.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the checkIn
     * from happening.
     */
    public CheckInCommand firePreCheckInEvent(Node node, ResponseHandler handler, CheckInCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Created at most once per call, together with the clone below.
        CheckInEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckInListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone protects the caller's CheckInCommand from listener edits. It
                    // happens only when a check-in listener exists.
                    param = (CheckInCommand) param.clone();
                    // The final null is the path argument, which is only known after the check-in.
                    // Pre and failed events always pass null.
                    event = new CheckInEvent(node, handler, null, param, null);
                }
                ((CheckInListener) listeners[i + 1]).preCheckIn(event);
            }
        }
        // The clone when listeners ran, otherwise the untouched original.
        return param;
    }

    /**
     * Fires a {@link CheckInEvent CheckInEvent} with ID {@link CheckInEvent#POST_SYHCRONIZE POST_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#checkIn}.
     * @param handler The ResponseHandle used to execute the checkIn command.
     * @param path
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreCheckInEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.CheckInCommand)
     */
    public void firePostCheckInEvent(Node node, ResponseHandler handler, CheckInCommand param, PlatformFile path) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The post event is the only check-in event that carries a path.
        CheckInEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckInListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The path is passed on as given; it is not checked for null here.
                    event = new CheckInEvent(node, handler, null, param, path);
                }
                ((CheckInListener) listeners[i + 1]).postCheckIn(event);
            }
        }
    }

    /**
     * Fires a {@link CheckInEvent CheckInEvent} with ID {@link CheckInEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the check in.
     * @param param The parameter object used to call {@link ProjectNode#checkIn}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreCheckInEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.CheckInCommand)
     */
    public void fireFailedCheckInEvent(Node node, ResponseHandler handler, Throwable exception, CheckInCommand param) throws CommandFailedException, OperationVetoException {
        // A failure event is never fired without a cause.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CheckInEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckInListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The path is null here, as in the pre event.
                    event = new CheckInEvent(node, handler, exception, param, null);
                }
                ((CheckInListener) listeners[i + 1]).failedCheckIn(event);
            }
        }
    }

    /*
     * Add, remove and get CreateFileListener.
     */
    /**
     * Adds a {@link CreateFileListener CreateFileListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeCreateFileListener(net.lorrerel.JXDK.events.CreateFileListener)}.
     * Note that a listener must not be registered twice.
     * @param l The CreateFileListener
     */
    public void addCreateFileListener(CreateFileListener l) {
        // No duplicate check; a listener added twice gets each create-file event twice.
        listenerList.add(CreateFileListener.class, l);
    }

    /**
     * Removes a {@link CreateFileListener CreateFileListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addCreateFileListener(net.lorrerel.JXDK.events.CreateFileListener)
     */
    public void removeCreateFileListener(CreateFileListener l) {
        listenerList.remove(CreateFileListener.class, l);
    }

    /**
     * Returns an array of all {@link CreateFileListener CreateFileListener}.
     * @return array of all {@link CreateFileListener CreateFileListeners}.
     */
    public CreateFileListener[] getCreateFileListeners() {
        return listenerList.getListeners(CreateFileListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateFileEvent#PRE_CREATE_FILE PRE_CREATE_FILE}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#createFile}.
     * @param handler The ResponseHandle used to execute the createFile command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createFile
     * from happening.
     */
    public CreateParam firePreCreateFileEvent(FolderNode node, ResponseHandler handler, CreateParam param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Shared by all create-file listeners of this call.
        CreateFileEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateFileListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The CreateParam is cloned only when someone is listening, so listener edits
                    // never reach the caller's instance.
                    param = (CreateParam) param.clone();
                    // There is no created file yet, so that slot and the exception slot stay null.
                    event = new CreateFileEvent(node, null, handler, null, param);
                }
                ((CreateFileListener) listeners[i + 1]).preCreateFile(event);
            }
        }
        // Callers must use this result. It may be a clone that differs from what they passed in.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateFileEvent#POST_CREATE_FILE POST_CREATE_FILE}.
     * @param node The folder to fire the event for.
     * @param createdFile
     * @param param The parameter object used to call {@link ProjectNode#createFile}.
     * @param handler The ResponseHandle used to execute the createFile command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createFile
     * from happening.
     */
    public void firePostCreateFileEvent(FolderNode node, FileNode createdFile, ResponseHandler handler, CreateParam param) throws CommandFailedException, OperationVetoException {
        // Checked before looking for listeners, so a null result is rejected even when nobody
        // listens.
        if (createdFile == null) {
            throw new NullPointerException("createdFile");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateFileEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateFileListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Only post events carry the created node; the exception stays null.
                    event = new CreateFileEvent(node, createdFile, handler, null, param);
                }
                ((CreateFileListener) listeners[i + 1]).postCreateFile(event);
            }
        }
    }

    /**
     * Fires a {@link CreateFileEvent CreateFileEvent} with ID {@link CreateFileEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the create file.
     * @param param The parameter object used to call {@link ProjectNode#createFile}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreCreateFileEvent(net.lorrerel.JXDK.FolderNode, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.params.CreateParam)
     */
    public void fireFailedCreateFileEvent(FolderNode node, ResponseHandler handler, Throwable exception, CreateParam param) throws CommandFailedException, OperationVetoException {
        // A failure event always carries its cause; null is rejected even with no listeners.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateFileEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateFileListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // No created file exists on failure, so that slot is null.
                    event = new CreateFileEvent(node, null, handler, exception, param);
                }
                ((CreateFileListener) listeners[i + 1]).failedCreateFile(event);
            }
        }
    }

    /*
     * Add, remove and get CreateFolderListener.
     */
    /**
     * Adds a {@link CreateFolderListener CreateFolderListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeCreateFolderListener(net.lorrerel.JXDK.events.CreateFolderListener)}.
     * Note that a listener must not be registered twice.
     * @param l The CreateFolderListener
     */
    public void addCreateFolderListener(CreateFolderListener l) {
        // No duplicate check; a listener added twice gets each create-folder event twice.
        listenerList.add(CreateFolderListener.class, l);
    }

    /**
     * Removes a {@link CreateFolderListener CreateFolderListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addCreateFolderListener(net.lorrerel.JXDK.events.CreateFolderListener)
     */
    public void removeCreateFolderListener(CreateFolderListener l) {
        listenerList.remove(CreateFolderListener.class, l);
    }

    /**
     * Returns an array of all {@link CreateFolderListener CreateFolderListener}.
     * @return array of all {@link CreateFolderListener CreateFolderListeners}.
     */
    public CreateFolderListener[] getCreateFolderListeners() {
        return listenerList.getListeners(CreateFolderListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateFolderEvent#PRE_CREATE_FOLDER PRE_CREATE_FOLDER}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#createFolder}.
     * @param handler The ResponseHandle used to execute the createFolder command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createFolder
     * from happening.
     */
    public CreateParam firePreCreateFolderEvent(FolderNode node, ResponseHandler handler, CreateParam param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Shared by all create-folder listeners of this call.
        CreateFolderEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateFolderListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The caller's CreateParam stays untouched; listeners edit this copy.
                    param = (CreateParam) param.clone();
                    // The created-folder and exception slots stay null before the operation.
                    event = new CreateFolderEvent(node, null, handler, null, param);
                }
                ((CreateFolderListener) listeners[i + 1]).preCreateFolder(event);
            }
        }
        // Either the original or the edited clone; callers should proceed with this value.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateFolderEvent#POST_CREATE_FOLDER POST_CREATE_FOLDER}.
     * @param node The folder to fire the event for.
     * @param createdFolder
     * @param param The parameter object used to call {@link ProjectNode#createFolder}.
     * @param handler The ResponseHandle used to execute the createFolder command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createFolder
     * from happening.
     */
    public void firePostCreateFolderEvent(FolderNode node, FolderNode createdFolder, ResponseHandler handler, CreateParam param) throws CommandFailedException, OperationVetoException {
        // A successful creation must report its folder; null is rejected even without listeners.
        if (createdFolder == null) {
            throw new NullPointerException("createdFolder");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateFolderEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateFolderListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Carries the new folder; the exception slot stays null.
                    event = new CreateFolderEvent(node, createdFolder, handler, null, param);
                }
                ((CreateFolderListener) listeners[i + 1]).postCreateFolder(event);
            }
        }
    }

    /**
     * Fires a {@link CreateFolderEvent CreateFolderEvent} with ID {@link CreateFolderEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the create folder.
     * @param param The parameter object used to call {@link ProjectNode#createFolder}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreCreateFolderEvent(net.lorrerel.JXDK.FolderNode, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.params.CreateParam)
     */
    public void fireFailedCreateFolderEvent(FolderNode node, ResponseHandler handler, Throwable exception, CreateParam param) throws CommandFailedException, OperationVetoException {
        // Required non-null so every failure event has a cause.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateFolderEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateFolderListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The created-folder slot is null because nothing was created.
                    event = new CreateFolderEvent(node, null, handler, exception, param);
                }
                ((CreateFolderListener) listeners[i + 1]).failedCreateFolder(event);
            }
        }
    }

    /*
     * Add, remove and get CreateLinkListener.
     */
    /**
     * Adds a {@link CreateLinkListener CreateLinkListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeCreateLinkListener(net.lorrerel.JXDK.events.CreateLinkListener)}.
     * Note that a listener must not be registered twice.
     * @param l The CreateLinkListener
     */
    public void addCreateLinkListener(CreateLinkListener l) {
        // No duplicate check; a listener added twice gets each create-link event twice.
        listenerList.add(CreateLinkListener.class, l);
    }

    /**
     * Removes a {@link CreateLinkListener CreateLinkListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addCreateLinkListener(net.lorrerel.JXDK.events.CreateLinkListener)
     */
    public void removeCreateLinkListener(CreateLinkListener l) {
        listenerList.remove(CreateLinkListener.class, l);
    }

    /**
     * Returns an array of all {@link CreateLinkListener CreateLinkListener}.
     * @return array of all {@link CreateLinkListener CreateLinkListeners}.
     */
    public CreateLinkListener[] getCreateLinkListeners() {
        return listenerList.getListeners(CreateLinkListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateLinkEvent#PRE_CREATE_LINK PRE_CREATE_LINK}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#createLink}.
     * @param handler The ResponseHandle used to execute the createLink command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createLink
     * from happening.
     */
    public CreateLinkCommand firePreCreateLinkEvent(FolderNode node, ResponseHandler handler, CreateLinkCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all link listeners.
        CreateLinkEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateLinkListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone isolates listener edits from the caller's CreateLinkCommand.
                    param = (CreateLinkCommand) param.clone();
                    // No link exists yet; the link and exception slots stay null.
                    event = new CreateLinkEvent(node, null, handler, null, param);
                }
                ((CreateLinkListener) listeners[i + 1]).preCreateLink(event);
            }
        }
        // The command to execute, possibly the listener-adjusted clone.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateLinkEvent#POST_CREATE_LINK POST_CREATE_LINK}.
     * @param node The folder to fire the event for.
     * @param createdLink
     * @param param The parameter object used to call {@link ProjectNode#createLink}.
     * @param handler The ResponseHandle used to execute the createLink command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createLink
     * from happening.
     */
    public void firePostCreateLinkEvent(FolderNode node, LinkNode createdLink, ResponseHandler handler, CreateLinkCommand param) throws CommandFailedException, OperationVetoException {
        // The created link is mandatory for the post event, even when no listener is registered.
        if (createdLink == null) {
            throw new NullPointerException("createdLink");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateLinkEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateLinkListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Carries the new link; the exception slot stays null.
                    event = new CreateLinkEvent(node, createdLink, handler, null, param);
                }
                ((CreateLinkListener) listeners[i + 1]).postCreateLink(event);
            }
        }
    }

    /**
     * Fires a {@link CreateLinkEvent CreateLinkEvent} with ID {@link CreateLinkEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the create link.
     * @param param The parameter object used to call {@link ProjectNode#createLink}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreCreateLinkEvent(net.lorrerel.JXDK.FolderNode, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.CreateLinkCommand)
     */
    public void fireFailedCreateLinkEvent(FolderNode node, ResponseHandler handler, Throwable exception, CreateLinkCommand param) throws CommandFailedException, OperationVetoException {
        // A failure event is never fired without a cause.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateLinkEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateLinkListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The link slot stays null on failure.
                    event = new CreateLinkEvent(node, null, handler, exception, param);
                }
                ((CreateLinkListener) listeners[i + 1]).failedCreateLink(event);
            }
        }
    }

    /*
     * Add, remove and get CreateAbstractAssetListener.
     */
    /**
     * Adds a {@link CreateAbstractAssetListener CreateAbstractAssetListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeCreateAbstractAssetListener(net.lorrerel.JXDK.events.CreateAbstractAssetListener)}.
     * Note that a listener must not be registered twice.
     * @param l The CreateAbstractAssetListener
     */
    public void addCreateAbstractAssetListener(CreateAbstractAssetListener l) {
        // No duplicate check; a listener added twice gets each abstract-asset event twice.
        listenerList.add(CreateAbstractAssetListener.class, l);
    }

    /**
     * Removes a {@link CreateAbstractAssetListener CreateAbstractAssetListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addCreateAbstractAssetListener(net.lorrerel.JXDK.events.CreateAbstractAssetListener)
     */
    public void removeCreateAbstractAssetListener(CreateAbstractAssetListener l) {
        listenerList.remove(CreateAbstractAssetListener.class, l);
    }

    /**
     * Returns an array of all {@link CreateAbstractAssetListener CreateAbstractAssetListener}.
     * @return array of all {@link CreateAbstractAssetListener CreateAbstractAssetListeners}.
     */
    public CreateAbstractAssetListener[] getCreateAbstractAssetListeners() {
        return listenerList.getListeners(CreateAbstractAssetListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateAbstractAssetEvent#PRE_CREATE_ABSTRACT_ASSET PRE_CREATE_ABSTRACT_ASSET}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#createAbstractAsset}.
     * @param handler The ResponseHandle used to execute the createRemoteLocal command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createRemoteLocal
     * from happening.
     */
    public CreateAbstractAssetCommand firePreCreateAbstractAssetEvent(FolderNode node, ResponseHandler handler, CreateAbstractAssetCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all abstract-asset listeners.
        CreateAbstractAssetEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateAbstractAssetListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Copy-on-listen: the caller's command is never modified by listeners.
                    param = (CreateAbstractAssetCommand) param.clone();
                    // The asset and exception slots are empty before creation.
                    event = new CreateAbstractAssetEvent(node, null, handler, null, param);
                }
                ((CreateAbstractAssetListener) listeners[i + 1]).preCreateAbstractAsset(event);
            }
        }
        // Callers continue with this returned command.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link CreateAbstractAssetEvent#POST_CREATEABSTRACT_ASSET POST_CREATEABSTRACT_ASSET}.
     * @param node The folder to fire the event for.
     * @param abstractAsset
     * @param param The parameter object used to call {@link ProjectNode#createAbstractAsset}.
     * @param handler The ResponseHandle used to execute the createRemoteLocal command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createRemoteLocal
     * from happening.
     */
    public void firePostCreateAbstractAssetEvent(FolderNode node, Node abstractAsset, ResponseHandler handler, CreateAbstractAssetCommand param) throws CommandFailedException, OperationVetoException {
        // The created asset must be non-null, checked even without listeners.
        if (abstractAsset == null) {
            throw new NullPointerException("abstractAsset");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateAbstractAssetEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateAbstractAssetListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Carries the new asset; the exception slot stays null.
                    event = new CreateAbstractAssetEvent(node, abstractAsset, handler, null, param);
                }
                ((CreateAbstractAssetListener) listeners[i + 1]).postCreateAbstractAsset(event);
            }
        }
    }

    /**
     * Fires a {@link CreateAbstractAssetEvent CreateAbstractAssetEvent} with ID {@link CreateAbstractAssetEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the create abstract asset.
     * @param param The parameter object used to call {@link ProjectNode#createAbstractAsset}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreCreateAbstractAssetEvent(net.lorrerel.JXDK.FolderNode, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.CreateAbstractAssetCommand)
     */
    public void fireFailedCreateAbstractAssetEvent(FolderNode node, ResponseHandler handler, Throwable exception, CreateAbstractAssetCommand param) throws CommandFailedException, OperationVetoException {
        // A failure event always carries its cause.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        CreateAbstractAssetEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CreateAbstractAssetListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // No asset exists after a failure.
                    event = new CreateAbstractAssetEvent(node, null, handler, exception, param);
                }
                ((CreateAbstractAssetListener) listeners[i + 1]).failedCreateAbstractAsset(event);
            }
        }
    }

    /*
     * Add, remove and get DeleteListener.
     */
    /**
     * Adds a {@link DeleteListener DeleteListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeDeleteListener(net.lorrerel.JXDK.events.DeleteListener)}.
     * Note that a listener must not be registered twice.
     * @param l The DeleteListener
     */
    public void addDeleteListener(DeleteListener l) {
        // No duplicate check; a listener added twice gets each delete event twice.
        listenerList.add(DeleteListener.class, l);
    }

    /**
     * Removes a {@link DeleteListener DeleteListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addDeleteListener(net.lorrerel.JXDK.events.DeleteListener)
     */
    public void removeDeleteListener(DeleteListener l) {
        listenerList.remove(DeleteListener.class, l);
    }

    /**
     * Returns an array of all {@link DeleteListener DeleteListener}.
     * @return array of all {@link DeleteListener DeleteListeners}.
     */
    public DeleteListener[] getDeleteListeners() {
        return listenerList.getListeners(DeleteListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link DeleteEvent#PRE_DELETE PRE_DELETE}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#delete}.
     * @param handler The ResponseHandle used to execute the delete command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the delete
     * from happening.
     */
    public DeleteCommand firePreDeleteEvent(Node node, ResponseHandler handler, DeleteCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all delete listeners.
        DeleteEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DeleteListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Listener edits go to this copy, not to the caller's DeleteCommand.
                    param = (DeleteCommand) param.clone();
                    event = new DeleteEvent(node, handler, null, param);
                }
                ((DeleteListener) listeners[i + 1]).preDelete(event);
            }
        }
        // The clone when listeners ran, otherwise the original.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link DeleteEvent#POST_DELETE POST_DELETE}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#delete}.
     * @param handler The ResponseHandle used to execute the delete command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the delete
     * from happening.
     */
    public void firePostDeleteEvent(Node node, ResponseHandler handler, DeleteCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        DeleteEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DeleteListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The caller's command is passed through without copying.
                    event = new DeleteEvent(node, handler, null, param);
                }
                ((DeleteListener) listeners[i + 1]).postDelete(event);
            }
        }
    }

    /**
     * Fires a {@link DeleteEvent DeleteEvent} with ID {@link DeleteEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the delete.
     * @param param The parameter object used to call {@link ProjectNode#delete}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreDeleteEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.DeleteCommand)
     */
    public void fireFailedDeleteEvent(Node node, ResponseHandler handler, Throwable exception, DeleteCommand param) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        DeleteEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DeleteListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new DeleteEvent(node, handler, exception, param);
                }
                ((DeleteListener) listeners[i + 1]).failedDelete(event);
            }
        }
    }

    /*
     * Add, remove and get DeleteLocalCopyListener.
     */
    /**
     * Adds a {@link DeleteLocalCopyListener DeleteLocalCopyListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeDeleteLocalCopyListener(net.lorrerel.JXDK.events.DeleteLocalCopyListener)}.
     * Note that a listener must not be registered twice.
     * @param l The DeleteLocalCopyListener
     */
    public void addDeleteLocalCopyListener(DeleteLocalCopyListener l) {
        // No duplicate check; a listener added twice gets each delete-local-copy event twice.
        listenerList.add(DeleteLocalCopyListener.class, l);
    }

    /**
     * Removes a {@link DeleteLocalCopyListener DeleteLocalCopyListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addDeleteLocalCopyListener(net.lorrerel.JXDK.events.DeleteLocalCopyListener)
     */
    public void removeDeleteLocalCopyListener(DeleteLocalCopyListener l) {
        listenerList.remove(DeleteLocalCopyListener.class, l);
    }

    /**
     * Returns an array of all {@link DeleteLocalCopyListener DeleteLocalCopyListener}.
     * @return array of all {@link DeleteLocalCopyListener DeleteLocalCopyListeners}.
     */
    public DeleteLocalCopyListener[] getDeleteLocalCopyListeners() {
        return listenerList.getListeners(DeleteLocalCopyListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link DeleteLocalCopyEvent#PRE_DELETE_LOCAL_COPY PRE_DELETE_LOCAL_COPY}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#deleteLocalCopy}.
     * @param handler The ResponseHandle used to execute the deleteLocalCopy command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the deleteLocalCopy
     * from happening.
     */
    public DeleteLocalCopyCommand firePreDeleteLocalCopyEvent(Node node, ResponseHandler handler, DeleteLocalCopyCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all listeners.
        DeleteLocalCopyEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DeleteLocalCopyListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone keeps the caller's command unchanged by listener edits.
                    param = (DeleteLocalCopyCommand) param.clone();
                    event = new DeleteLocalCopyEvent(node, handler, null, param);
                }
                ((DeleteLocalCopyListener) listeners[i + 1]).preDeleteLocalCopy(event);
            }
        }
        // Callers should use this possibly cloned command.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link DeleteLocalCopyEvent#POST_DELETE_LOCAL_COPY POST_DELETE_LOCAL_COPY}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#deleteLocalCopy}.
     * @param handler The ResponseHandle used to execute the deleteLocalCopy command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     */
    public void firePostDeleteLocalCopyEvent(Node node, ResponseHandler handler, DeleteLocalCopyCommand param) throws CommandFailedException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Post and failed events for this operation declare no veto exception, unlike most others.
        DeleteLocalCopyEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DeleteLocalCopyListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new DeleteLocalCopyEvent(node, handler, null, param);
                }
                ((DeleteLocalCopyListener) listeners[i + 1]).postDeleteLocalCopy(event);
            }
        }
    }

    /**
     * Fires a {@link DeleteLocalCopyEvent DeleteLocalCopyEvent} with ID {@link DeleteLocalCopyEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the delete local copy.
     * @param param The parameter object used to call {@link ProjectNode#deleteLocalCopy}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @see #firePreDeleteLocalCopyEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.DeleteLocalCopyCommand)
     */
    public void fireFailedDeleteLocalCopyEvent(Node node, ResponseHandler handler, Throwable exception, DeleteLocalCopyCommand param) throws CommandFailedException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        DeleteLocalCopyEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DeleteLocalCopyListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new DeleteLocalCopyEvent(node, handler, exception, param);
                }
                ((DeleteLocalCopyListener) listeners[i + 1]).failedDeleteLocalCopy(event);
            }
        }
    }

    /*
     * Add, remove and get UndeleteListener.
     */
    /**
     * Adds a {@link UndeleteListener UndeleteListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeUndeleteListener(net.lorrerel.JXDK.events.UndeleteListener)}.
     * Note that a listener must not be registered twice.
     * @param l The UndeleteListener
     */
    public void addUndeleteListener(UndeleteListener l) {
        // No duplicate check; a listener added twice gets each undelete event twice.
        listenerList.add(UndeleteListener.class, l);
    }

    /**
     * Removes a {@link UndeleteListener UndeleteListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addUndeleteListener(net.lorrerel.JXDK.events.UndeleteListener)
     */
    public void removeUndeleteListener(UndeleteListener l) {
        listenerList.remove(UndeleteListener.class, l);
    }

    /**
     * Returns an array of all {@link UndeleteListener UndeleteListener}.
     * @return array of all {@link UndeleteListener UndeleteListeners}.
     */
    public UndeleteListener[] getUndeleteListeners() {
        return listenerList.getListeners(UndeleteListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link UndeleteEvent#PRE_UNDELETE PRE_UNDELETE}.
     * @param node The folder to fire the event for.
     * @param handler The ResponseHandle used to execute the undelete command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the undelete
     * from happening.
     */
    public void firePreUndeleteEvent(Node node, ResponseHandler handler) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Undelete has no parameter object, so nothing is cloned and nothing is returned.
        UndeleteEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndeleteListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new UndeleteEvent(node, handler);
                }
                ((UndeleteListener) listeners[i + 1]).preUndelete(event);
            }
        }
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link UndeleteEvent#POST_UNDELETE POST_UNDELETE}.
     * The event is created for the restored node.
     * @param node The folder to fire the event for.
     * @param handler The ResponseHandle used to execute the undelete command.
     * @param newParent The parent of the restored node.
     * @param newNode The restored node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostUndeleteEvent(Node node, ResponseHandler handler, Node newParent, Node newNode) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The event below is built for newNode, not for node. Listeners see the restored node and
        // its new parent.
        UndeleteEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndeleteListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The node argument is unused in this method.
                    event = new UndeleteEvent(newNode, handler, newParent);
                }
                ((UndeleteListener) listeners[i + 1]).postUndelete(event);
            }
        }
    }

    /**
     * Fires a {@link UndeleteEvent UndeleteEvent} with ID {@link UndeleteEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the undelete.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreUndeleteEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler)
     */
    public void fireFailedUndeleteEvent(Node node, ResponseHandler handler, Throwable exception) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        UndeleteEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndeleteListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new UndeleteEvent(node, handler, exception);
                }
                ((UndeleteListener) listeners[i + 1]).failedUndelete(event);
            }
        }
    }

    /*
     * Add, remove and get RenameListener.
     */
    /**
     * Adds a {@link RenameListener RenameListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeRenameListener(net.lorrerel.JXDK.events.RenameListener)}.
     * Note that a listener must not be registered twice.
     * @param l The RenameListener
     */
    public void addRenameListener(RenameListener l) {
        // No duplicate check; a listener added twice gets each rename event twice.
        listenerList.add(RenameListener.class, l);
    }

    /**
     * Removes a {@link RenameListener RenameListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addRenameListener(net.lorrerel.JXDK.events.RenameListener)
     */
    public void removeRenameListener(RenameListener l) {
        listenerList.remove(RenameListener.class, l);
    }

    /**
     * Returns an array of all {@link RenameListener RenameListener}.
     * @return array of all {@link RenameListener RenameListeners}.
     */
    public RenameListener[] getRenameListeners() {
        return listenerList.getListeners(RenameListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link RenameEvent#PRE_RENAME PRE_RENAME}.
     * @param node The folder to fire the event for.
     * @param handler The ResponseHandle used to execute the rename command.
     * @param oldName The current name of the node.
     * @param newName The new name of the node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the rename
     * from happening.
     */
    public void firePreRenameEvent(Node node, ResponseHandler handler, String oldName, String newName) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The names are passed as given and are not checked for null or equality.
        RenameEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RenameListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // Pre and post events use the same constructor shape, with a null exception.
                    event = new RenameEvent(node, handler, null, oldName, newName);
                }
                ((RenameListener) listeners[i + 1]).preRename(event);
            }
        }
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link RenameEvent#POST_RENAME POST_RENAME}.
     * @param node The folder to fire the event for.
     * @param handler The ResponseHandle used to execute the rename command.
     * @param oldName The previous name of the node.
     * @param newName The new name of the node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostRenameEvent(Node node, ResponseHandler handler, String oldName, String newName) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        RenameEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RenameListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new RenameEvent(node, handler, null, oldName, newName);
                }
                ((RenameListener) listeners[i + 1]).postRename(event);
            }
        }
    }

    /**
     * Fires a {@link RenameEvent RenameEvent} with ID {@link RenameEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the rename.
     * @param oldName The current name of the node.
     * @param newName The requested new name of the node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreRenameEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, java.lang.String, java.lang.String)
     */
    public void fireFailedRenameEvent(Node node, ResponseHandler handler, Throwable exception, String oldName, String newName) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        RenameEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RenameListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new RenameEvent(node, handler, exception, oldName, newName);
                }
                ((RenameListener) listeners[i + 1]).failedRename(event);
            }
        }
    }

    /*
     * Add, remove and get MoveListener.
     */
    /**
     * Adds a {@link MoveListener MoveListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeMoveListener(net.lorrerel.JXDK.events.MoveListener)}.
     * Note that a listener must not be registered twice.
     * @param l The MoveListener
     */
    public void addMoveListener(MoveListener l) {
        // No duplicate check; a listener added twice gets each move event twice.
        listenerList.add(MoveListener.class, l);
    }

    /**
     * Removes a {@link MoveListener MoveListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addMoveListener(net.lorrerel.JXDK.events.MoveListener)
     */
    public void removeMoveListener(MoveListener l) {
        listenerList.remove(MoveListener.class, l);
    }

    /**
     * Returns an array of all {@link MoveListener MoveListener}.
     * @return array of all {@link MoveListener MoveListeners}.
     */
    public MoveListener[] getMoveListeners() {
        return listenerList.getListeners(MoveListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link MoveEvent#PRE_MOVE PRE_MOVE}.
     * @param node The folder to fire the event for.
     * @param handler The ResponseHandle used to execute the move command.
     * @param oldParent The current parent of the node.
     * @param newParent The new parent of the node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the move
     * from happening.
     */
    public void firePreMoveEvent(Node node, ResponseHandler handler, FolderNode oldParent, FolderNode newParent) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // The parents are passed through unchecked; there is no parameter object to clone.
        MoveEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MoveListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new MoveEvent(node, handler, null, oldParent, newParent);
                }
                ((MoveListener) listeners[i + 1]).preMove(event);
            }
        }
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link MoveEvent#POST_MOVE POST_MOVE}.
     * @param node The folder to fire the event for.
     * @param handler The ResponseHandle used to execute the move command.
     * @param oldParent The previous parent of the node.
     * @param newParent The new parent of the node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostMoveEvent(Node node, ResponseHandler handler, FolderNode oldParent, FolderNode newParent) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        MoveEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MoveListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new MoveEvent(node, handler, null, oldParent, newParent);
                }
                ((MoveListener) listeners[i + 1]).postMove(event);
            }
        }
    }

    /**
     * Fires a {@link MoveEvent MoveEvent} with ID {@link MoveEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the move.
     * @param oldParent The current parent of the node.
     * @param newParent The requested new parent of the node.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreMoveEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.FolderNode, net.lorrerel.JXDK.FolderNode)
     */
    public void fireFailedMoveEvent(Node node, ResponseHandler handler, Throwable exception, FolderNode oldParent, FolderNode newParent) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        MoveEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MoveListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new MoveEvent(node, handler, exception, oldParent, newParent);
                }
                ((MoveListener) listeners[i + 1]).failedMove(event);
            }
        }
    }

    /*
     * Add, remove and get UndoCheckOutListener.
     */
    /**
     * Adds a {@link UndoCheckOutListener UndoCheckOutListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeUndoCheckOutListener(net.lorrerel.JXDK.events.UndoCheckOutListener)}.
     * Note that a listener must not be registered twice.
     * @param l The UndoCheckOutListener
     */
    public void addUndoCheckOutListener(UndoCheckOutListener l) {
        // No duplicate check; a listener added twice gets each undo-check-out event twice.
        listenerList.add(UndoCheckOutListener.class, l);
    }

    /**
     * Removes a {@link UndoCheckOutListener UndoCheckOutListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addUndoCheckOutListener(net.lorrerel.JXDK.events.UndoCheckOutListener)
     */
    public void removeUndoCheckOutListener(UndoCheckOutListener l) {
        listenerList.remove(UndoCheckOutListener.class, l);
    }

    /**
     * Returns an array of all {@link UndoCheckOutListener UndoCheckOutListener}.
     * @return array of all {@link UndoCheckOutListener UndoCheckOutListeners}.
     */
    public UndoCheckOutListener[] getUndoCheckOutListeners() {
        return listenerList.getListeners(UndoCheckOutListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link UndoCheckOutEvent#PRE_UNDO_CHECKOUT PRE_UNDO_CHECKOUT}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#undoCheckOut}.
     * @param handler The ResponseHandle used to execute the undoCheckOut command.
     * @return The new parameter object.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the undoCheckOut
     * from happening.
     */
    public UndoCheckOutCommand firePreUndoCheckOutEvent(Node node, ResponseHandler handler, UndoCheckOutCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all listeners.
        UndoCheckOutEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndoCheckOutListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone keeps the caller's command unchanged by listener edits.
                    param = (UndoCheckOutCommand) param.clone();
                    event = new UndoCheckOutEvent(node, handler, null, param);
                }
                ((UndoCheckOutListener) listeners[i + 1]).preUndoCheckOut(event);
            }
        }
        // Callers should continue with this possibly cloned command.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link UndoCheckOutEvent#POST_UNDO_CHECKOUT POST_UNDO_CHECKOUT}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#undoCheckOut}.
     * @param handler The ResponseHandle used to execute the undoCheckOut command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostUndoCheckOutEvent(Node node, ResponseHandler handler, UndoCheckOutCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        UndoCheckOutEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndoCheckOutListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new UndoCheckOutEvent(node, handler, null, param);
                }
                ((UndoCheckOutListener) listeners[i + 1]).postUndoCheckOut(event);
            }
        }
    }

    /**
     * Fires a {@link UndoCheckOutEvent UndoCheckOutEvent} with ID {@link UndoCheckOutEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param ex The exception occurred during the undo check out.
     * @param param The parameter object used to call {@link ProjectNode#undoCheckOut}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreUndoCheckOutEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.UndoCheckOutCommand)
     */
    public void fireFailedUndoCheckOutEvent(Node node, ResponseHandler handler, Throwable ex, UndoCheckOutCommand param) throws CommandFailedException, OperationVetoException {
        // Rejected even when no listener is registered.
        if (ex == null) {
            throw new NullPointerException("ex");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        UndoCheckOutEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndoCheckOutListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new UndoCheckOutEvent(node, handler, ex, param);
                }
                ((UndoCheckOutListener) listeners[i + 1]).failedUndoCheckOut(event);
            }
        }
    }

    /*
     * Add, remove and get GetLatestVersionListener.
     */
    /**
     * Adds a {@link GetLatestVersionListener GetLatestVersionListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeGetLatestVersionListener(net.lorrerel.JXDK.events.GetLatestVersionListener)}.
     * Note that a listener must not be registered twice.
     * @param l The GetLatestVersionListener
     */
    public void addGetLatestVersionListener(GetLatestVersionListener l) {
        // No duplicate check; a listener added twice gets each get-latest-version event twice.
        listenerList.add(GetLatestVersionListener.class, l);
    }

    /**
     * Removes a {@link GetLatestVersionListener GetLatestVersionListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addGetLatestVersionListener(net.lorrerel.JXDK.events.GetLatestVersionListener)
     */
    public void removeGetLatestVersionListener(GetLatestVersionListener l) {
        listenerList.remove(GetLatestVersionListener.class, l);
    }

    /**
     * Returns an array of all {@link GetLatestVersionListener GetLatestVersionListener}.
     * @return array of all {@link GetLatestVersionListener GetLatestVersionListeners}.
     */
    public GetLatestVersionListener[] getGetLatestVersionListeners() {
        return listenerList.getListeners(GetLatestVersionListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link GetLatestVersionEvent#PRE_GET_LATEST_VERSION PRE_GET_LATEST_VERSION}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#getLatestVersion}.
     * @param handler The ResponseHandle used to execute the getLatestVersion command.
     * @return The new parameter object.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the getLatestVersion
     * from happening.
     */
    public GetLatestVersionCommand firePreGetLatestVersionEvent(Node node, ResponseHandler handler, GetLatestVersionCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all listeners.
        GetLatestVersionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GetLatestVersionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone keeps the caller's command unchanged by listener edits.
                    param = (GetLatestVersionCommand) param.clone();
                    event = new GetLatestVersionEvent(node, handler, null, param);
                }
                ((GetLatestVersionListener) listeners[i + 1]).preGetLatestVersion(event);
            }
        }
        // Callers should use this possibly cloned command.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link GetLatestVersionEvent#POST_GET_LATEST_VERSION POST_GET_LATEST_VERSION}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#getLatestVersion}.
     * @param handler The ResponseHandle used to execute the getLatestVersion command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostGetLatestVersionEvent(Node node, ResponseHandler handler, GetLatestVersionCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        GetLatestVersionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GetLatestVersionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new GetLatestVersionEvent(node, handler, null, param);
                }
                ((GetLatestVersionListener) listeners[i + 1]).postGetLatestVersion(event);
            }
        }
    }

    /**
     * Fires a {@link GetLatestVersionEvent GetLatestVersionEvent} with ID {@link GetLatestVersionEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the get latest version.
     * @param param The parameter object used to call {@link ProjectNode#getLatestVersion}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreGetLatestVersionEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.GetLatestVersionCommand)
     */
    public void fireFailedGetLatestVersionEvent(Node node, ResponseHandler handler, Exception exception, GetLatestVersionCommand param) throws CommandFailedException, OperationVetoException {
        // This failure method takes Exception rather than Throwable, so Errors cannot be reported
        // through it.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        GetLatestVersionEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == GetLatestVersionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new GetLatestVersionEvent(node, handler, exception, param);
                }
                ((GetLatestVersionListener) listeners[i + 1]).failedGetLatestVersion(event);
            }
        }
    }

    /*
     * Add, remove and get RollbackListener.
     */
    /**
     * Adds a {@link RollbackListener RollbackListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeRollbackListener(net.lorrerel.JXDK.events.RollbackListener)}.
     * Note that a listener must not be registered twice.
     * @param l The RollbackListener
     */
    public void addRollbackListener(RollbackListener l) {
        // No duplicate check; a listener added twice gets each rollback event twice.
        listenerList.add(RollbackListener.class, l);
    }

    /**
     * Removes a {@link RollbackListener RollbackListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addRollbackListener(net.lorrerel.JXDK.events.RollbackListener)
     */
    public void removeRollbackListener(RollbackListener l) {
        listenerList.remove(RollbackListener.class, l);
    }

    /**
     * Returns an array of all {@link RollbackListener RollbackListener}.
     * @return array of all {@link RollbackListener RollbackListeners}.
     */
    public RollbackListener[] getRollbackListeners() {
        return listenerList.getListeners(RollbackListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link RollbackEvent#PRE_ROLLBACK PRE_ROLLBACK}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#rollback}.
     * @param handler The ResponseHandle used to execute the rollback command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the rollback
     * from happening.
     */
    public RollbackCommand firePreRollbackEvent(Node node, ResponseHandler handler, RollbackCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all listeners.
        RollbackEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RollbackListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone keeps the caller's command unchanged by listener edits.
                    param = (RollbackCommand) param.clone();
                    event = new RollbackEvent(node, handler, null, param);
                }
                ((RollbackListener) listeners[i + 1]).preRollback(event);
            }
        }
        // Callers should use this possibly cloned command.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link RollbackEvent#POST_ROLLBACK POST_ROLLBACK}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#rollback}.
     * @param handler The ResponseHandle used to execute the rollback command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostRollbackEvent(Node node, ResponseHandler handler, RollbackCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        RollbackEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RollbackListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new RollbackEvent(node, handler, null, param);
                }
                ((RollbackListener) listeners[i + 1]).postRollback(event);
            }
        }
    }

    /**
     * Fires a {@link RollbackEvent RollbackEvent} with ID {@link RollbackEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the rollback.
     * @param param The parameter object used to call {@link ProjectNode#rollback}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreRollbackEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.RollbackCommand)
     */
    public void fireFailedRollbackEvent(Node node, ResponseHandler handler, Throwable exception, RollbackCommand param) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        RollbackEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RollbackListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new RollbackEvent(node, handler, exception, param);
                }
                ((RollbackListener) listeners[i + 1]).failedRollback(event);
            }
        }
    }

    /*
     * Add, remove and get ImportListener.
     */
    /**
     * Adds a {@link ImportListener ImportListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeImportListener(net.lorrerel.JXDK.events.ImportListener)}.
     * Note that a listener must not be registered twice.
     * @param l The ImportListener
     */
    public void addImportListener(ImportListener l) {
        // No duplicate check; a listener added twice gets each import event twice.
        listenerList.add(ImportListener.class, l);
    }

    /**
     * Removes a {@link ImportListener ImportListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addImportListener(net.lorrerel.JXDK.events.ImportListener)
     */
    public void removeImportListener(ImportListener l) {
        listenerList.remove(ImportListener.class, l);
    }

    /**
     * Returns an array of all {@link ImportListener ImportListener}.
     * @return array of all {@link ImportListener ImportListeners}.
     */
    public ImportListener[] getImportListeners() {
        return listenerList.getListeners(ImportListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link ImportEvent#PRE_IMPORT PRE_IMPORT}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#imports}.
     * @param handler The ResponseHandle used to execute the imports command.
     * @return The new parameter object used for the import.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the imports
     * from happening.
     */
    public ImportCommand firePreImportEvent(Node node, ResponseHandler handler, ImportCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all listeners.
        ImportEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ImportListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // No cast here, unlike the other pre events; clone() on ImportCommand is
                    // already typed as ImportCommand.
                    param = param.clone();
                    event = new ImportEvent(node, null, handler, null, param);
                }
                ((ImportListener) listeners[i + 1]).preImport(event);
            }
        }
        // Callers should use this possibly cloned command.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link ImportEvent#POST_IMPORT POST_IMPORT}.
     * @param node The folder to fire the event for.
     * @param importedNode
     * @param param The parameter object used to call {@link ProjectNode#imports}.
     * @param handler The ResponseHandle used to execute the imports command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostImportEvent(Node node, Node importedNode, ResponseHandler handler, ImportCommand param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // importedNode is not checked for null here, unlike the created node in the create events.
        ImportEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ImportListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ImportEvent(node, importedNode, handler, null, param);
                }
                ((ImportListener) listeners[i + 1]).postImport(event);
            }
        }
    }

    /**
     * Fires a {@link ImportEvent ImportEvent} with ID {@link ImportEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the import.
     * @param param The parameter object used to call {@link ProjectNode#imports}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreImportEvent(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.commands.ImportCommand)
     */
    public void fireFailedImportEvent(Node node, ResponseHandler handler, Throwable exception, ImportCommand param) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        ImportEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ImportListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ImportEvent(node, null, handler, exception, param);
                }
                ((ImportListener) listeners[i + 1]).failedImport(event);
            }
        }
    }

    /*
     * Add, remove and get ConnectionListeners.
     */
    /**
     * Adds a {@link ConnectionListener ConnectionListener} to the weak listener list. It can be removed with
     * {@link #removeWeakConnectionListener(net.lorrerel.JXDK.events.ConnectionListener)   removeWeakConnectionListener}.
     * @param l The ConnectionListener
     */
    public void addWeakConnectionListener(ConnectionListener l) {
        // A connection listener can sit in both lists at once. It is then notified twice per
        // event, once from each.
        weakListenerList.add(ConnectionListener.class, l);
    }

    /**
     * Removes the listener from the weak listener list.
     * @param l The listener to remove from the listener list.
     * @see #addWeakConnectionListener(net.lorrerel.JXDK.events.ConnectionListener)
     */
    public void removeWeakConnectionListener(ConnectionListener l) {
        weakListenerList.remove(ConnectionListener.class, l);
    }

    /**
     * Returns all weak listener.
     * @return An array of all weak listeners.
     */
    public ConnectionListener[] getWeakConnectionListeners() {
        // Returns only the weak list, not the strong one.
        return weakListenerList.getListeners(ConnectionListener.class);
    }

    /**
     * Adds a {@link ConnectionListener ConnectionListener}.
     * @param l The ConnectionListener
     */
    public void addConnectionListener(ConnectionListener l) {
        listenerList.add(ConnectionListener.class, l);
    }

    /**
     * Removes the listener from the model.
     * @param l The listener to remove from the listener list.
     * @see #addConnectionListener(net.lorrerel.JXDK.events.ConnectionListener)
     */
    public void removeConnectionListener(ConnectionListener l) {
        listenerList.remove(ConnectionListener.class, l);
    }

    /**
     * Returns all listeners added by using {@link #addConnectionListener(net.lorrerel.JXDK.events.ConnectionListener)   addConnectionListener}.
     * @return An array of all listeners.
     */
    public ConnectionListener[] getConnectionListeners() {
        // Returns only the strong list; weak connection listeners are not included.
        return listenerList.getListeners(ConnectionListener.class);
    }

    /**
     * Fires a {@link ConnectionEvent ConnectionEvent} with ID {@link ConnectionEvent#CONNECTION_WILL_OPEN CONNECTION_WILL_OPEN}.
     * This method will be called when a the node is opened.
     * @param projectNode
     */
    public void fireConnectionWillOpen(ProjectNode projectNode) {
        // The strong list is notified first. Its event, or null if it had no listener, is handed
        // to the weak pass so both share one instance.
        ConnectionEvent event = fireConnectionWillOpen(listenerList.getListenerList(), null, projectNode);
        fireConnectionWillOpen(weakListenerList.getListenerList(), event, projectNode);
    }

    /**
     * Takes the raw pair array, unlike the node-event helpers, which take the list.
     */
    private ConnectionEvent fireConnectionWillOpen(Object[] listeners, ConnectionEvent event, ProjectNode projectNode) {
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ConnectionEvent(projectNode);
                }
                ((ConnectionListener) listeners[i + 1]).connectionWillOpen(event);
            }
        }
        return event;
    }

    /**
     * Fires a {@link ConnectionEvent ConnectionEvent} with ID {@link ConnectionEvent#CONNECTION_WILL_CLOSE CONNECTION_WILL_CLOSE}.
     * This method will be called when a the node is closed.
     * @param projectNode
     */
    public void fireConnectionWillClose(ProjectNode projectNode) {
        // Same strong-then-weak order with one shared event.
        ConnectionEvent event = fireConnectionWillClose(listenerList.getListenerList(), null, projectNode);
        fireConnectionWillClose(weakListenerList.getListenerList(), event, projectNode);
    }

    private ConnectionEvent fireConnectionWillClose(Object[] listeners, ConnectionEvent event, ProjectNode projectNode) {
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ConnectionEvent(projectNode);
                }
                ((ConnectionListener) listeners[i + 1]).connectionWillClose(event);
            }
        }
        return event;
    }

    /**
     * Fires a {@link ConnectionEvent ConnectionEvent} with ID {@link ConnectionEvent#CONNECTION_OPENED CONNECTION_OPENED}.
     * This method will be called after a the node was opened.
     * @param projectNode
     */
    public void fireConnectionOpened(ProjectNode projectNode) {
        // Same strong-then-weak order with one shared event.
        ConnectionEvent event = fireConnectionOpened(listenerList.getListenerList(), null, projectNode);
        fireConnectionOpened(weakListenerList.getListenerList(), event, projectNode);
    }

    private ConnectionEvent fireConnectionOpened(Object[] listeners, ConnectionEvent event, ProjectNode projectNode) {
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ConnectionEvent(projectNode);
                }
                ((ConnectionListener) listeners[i + 1]).connectionOpened(event);
            }
        }
        return event;
    }

    /**
     * Fires a {@link ConnectionEvent ConnectionEvent} with ID {@link ConnectionEvent#CONNECTION_CLOSED CONNECTION_CLOSED}.
     * This method will be called after a the node was closed.
     * @param projectNode
     */
    public void fireConnectionClosed(ProjectNode projectNode) {
        // Same strong-then-weak order with one shared event.
        ConnectionEvent event = fireConnectionClosed(listenerList.getListenerList(), null, projectNode);
        fireConnectionClosed(weakListenerList.getListenerList(), event, projectNode);
    }

    private ConnectionEvent fireConnectionClosed(Object[] listeners, ConnectionEvent event, ProjectNode projectNode) {
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ConnectionEvent(projectNode);
                }
                ((ConnectionListener) listeners[i + 1]).connectionClosed(event);
            }
        }
        return event;
    }

    /**
     * Fires a {@link ConnectionEvent ConnectionEvent} with ID {@link ConnectionEvent#CONNECTION_WILL_RECONNECT CONNECTION_WILL_RECONNECT}.
     * This method will be called before a reconnect. If an exception is thrown, no reconnect will occur.
     * @param projectNode
     */
    public void fireConnectionWillReconnect(ProjectNode projectNode) throws OperationVetoException {
        // A veto thrown by a strong listener leaves the weak listeners unnotified, and the
        // reconnect is refused.
        ConnectionEvent event = fireConnectionWillReconnect(listenerList.getListenerList(), null, projectNode);
        fireConnectionWillReconnect(weakListenerList.getListenerList(), event, projectNode);
    }

    /**
     * Throwing OperationVetoException from any listener stops the loop and propagates as the
     * refusal.
     */
    private ConnectionEvent fireConnectionWillReconnect(Object[] listeners, ConnectionEvent event, ProjectNode projectNode) throws OperationVetoException {
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ConnectionEvent(projectNode);
                }
                ((ConnectionListener) listeners[i + 1]).connectionWillReconnect(event);
            }
        }
        return event;
    }

    /**
     * Fires a {@link ConnectionEvent ConnectionEvent} with ID {@link ConnectionEvent#CONNECTION_RECONNECTED CONNECTION_RECONNECTED}.
     * This method will be called if the connection was successfully re-established.
     * @param projectNode
     */
    public void fireConnectionReconnected(ProjectNode projectNode) throws NonAtomarCommandException {
        // A NonAtomarCommandException from a strong listener skips the weak listeners entirely.
        ConnectionEvent event = fireConnectionReconnected(listenerList.getListenerList(), null, projectNode);
        fireConnectionReconnected(weakListenerList.getListenerList(), event, projectNode);
    }

    private ConnectionEvent fireConnectionReconnected(Object[] listeners, ConnectionEvent event, ProjectNode projectNode) throws NonAtomarCommandException {
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new ConnectionEvent(projectNode);
                }
                ((ConnectionListener) listeners[i + 1]).connectionReconnected(event);
            }
        }
        return event;
    }

    /*
     * Add, remove and get AddSyncedProjectListener.
     */
    /**
     * Adds a {@link AddSyncedProjectListener AddSyncedProjectListener} to the model. This listener will not be garbage collected and must
     * be removed manually, using {@link #removeAddSyncedProjectListener(net.lorrerel.JXDK.events.AddSyncedProjectListener)}.
     * Note that a listener must not be registered twice.
     * @param l The AddSyncedProjectListener
     */
    public void addAddSyncedProjectListener(AddSyncedProjectListener l) {
        // No duplicate check; a listener added twice gets each synced-project event twice.
        listenerList.add(AddSyncedProjectListener.class, l);
    }

    /**
     * Removes a {@link AddSyncedProjectListener AddSyncedProjectListener} to the model.
     * @param l The listener to remove from the listener list.
     * @see NodeEventModel#addAddSyncedProjectListener(net.lorrerel.JXDK.events.AddSyncedProjectListener)
     */
    public void removeAddSyncedProjectListener(AddSyncedProjectListener l) {
        listenerList.remove(AddSyncedProjectListener.class, l);
    }

    /**
     * Returns an array of all {@link AddSyncedProjectListener AddSyncedProjectListener}.
     * @return array of all {@link AddSyncedProjectListener AddSyncedProjectListeners}.
     */
    public AddSyncedProjectListener[] getAddSyncedProjectListeners() {
        return listenerList.getListeners(AddSyncedProjectListener.class);
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link AddSyncedProjectEvent#PRE_ADD_SYNCED_PROJECT PRE_ADD_SYNCED_PROJECT}.
     * @param node The folder to fire the event for.
     * @param param The parameter object used to call {@link ProjectNode#createFolder}.
     * @param handler The ResponseHandle used to execute the createRemoteLocal command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException Thrown to prevent the createRemoteLocal
     * from happening.
     */
    public CreateParam firePreAddSyncedProjectEvent(FolderNode node, ResponseHandler handler, CreateParam param) throws CommandFailedException, OperationVetoException {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // One event per call, shared by all listeners.
        AddSyncedProjectEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AddSyncedProjectListener.class) {
                // Lazily create the event:
                if (event == null) {
                    // The clone keeps the caller's CreateParam unchanged by listener edits.
                    param = (CreateParam) param.clone();
                    event = new AddSyncedProjectEvent(node, null, handler, null, param);
                }
                ((AddSyncedProjectListener) listeners[i + 1]).preAddSyncedProject(event);
            }
        }
        // Callers should use this possibly cloned parameter.
        return param;
    }

    /**
     * Fires a {@link NodeEvent NodeEvent} with id {@link AddSyncedProjectEvent#POST_ADD_SYNCED_PROJECT POST_ADD_SYNCED_PROJECT}.
     * @param node The folder to fire the event for.
     * @param createdProject
     * @param param The parameter object used to call {@link ProjectNode#createFolder}.
     * @param handler The ResponseHandle used to execute the createRemoteLocal command.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     */
    public void firePostAddSyncedProjectEvent(FolderNode node, FolderNode createdProject, ResponseHandler handler, CreateParam param) throws CommandFailedException, OperationVetoException {
        // The created project is mandatory, checked even without listeners.
        if (createdProject == null) {
            throw new NullPointerException("createdProject");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        AddSyncedProjectEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AddSyncedProjectListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new AddSyncedProjectEvent(node, createdProject, handler, null, param);
                }
                ((AddSyncedProjectListener) listeners[i + 1]).postAddSyncedProject(event);
            }
        }
    }

    /**
     * Fires a {@link AddSyncedProjectEvent AddSyncedProjectEvent} with ID {@link AddSyncedProjectEvent#FAILED_SYNCHRONIZE FAILED_SYNCHRONIZE}.
     * @param node The folder to fire the event for.
     * @param handler The handler used for the command.
     * @param exception The exception occurred during the addSyncedProject.
     * @param param The parameter object used to call {@link ProjectNode#createFolder}.
     * @throws net.lorrerel.JXDK.CommandFailedException
     * @throws net.lorrerel.JXDK.OperationVetoException
     * @see #firePreAddSyncedProjectEvent(net.lorrerel.JXDK.FolderNode, net.lorrerel.JXDK.ResponseHandler, net.lorrerel.JXDK.params.CreateParam)
     */
    public void fireFailedAddSyncedProjectEvent(FolderNode node, ResponseHandler handler, Throwable exception, CreateParam param) throws CommandFailedException, OperationVetoException {
        // A cause is mandatory for failure events.
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        AddSyncedProjectEvent event = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AddSyncedProjectListener.class) {
                // Lazily create the event:
                if (event == null) {
                    event = new AddSyncedProjectEvent(node, null, handler, exception, param);
                }
                ((AddSyncedProjectListener) listeners[i + 1]).failedAddSyncedProject(event);
            }
        }
    }
}
