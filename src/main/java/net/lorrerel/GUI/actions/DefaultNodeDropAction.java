/*
 * Routes a node drop to the link, paste or import action, which it fetches from the shared action
 * factory by class. actionPerformed sends drops without the node-list flavor to import, and
 * performNodeListFlavor picks a path from the drop action. Link drops go to the link action, and
 * drops other than link or move are pasted unchanged. A move resolves the dropped nodes in a Job,
 * builds a new copy-flavored transferable and runs the paste on the Swing thread through
 * SwingTask.invokeAndWait.
 */
package net.lorrerel.GUI.actions;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

import org.jetbrains.annotations.NonNls;

/**
 * This action will be used in dispatching node drop events within a drop target onto one of a number of alternate
 * actions. The class of action will be determined by inspecting the transferFlavor and the drop target selected.
 *
 * <p><b>Important</b>: Ensure that the Transferable provided with the event is performed before leaving the actionPerformed();
 *
 * </p>
 */
public class DefaultNodeDropAction extends AbstractGUIAction {

    /**
     * equals and hashCode are not overridden, so actionMap matches keys by identity and only the
     * three static constants below can find an entry.
     */
    private final static class DnDAction {

        private final String name;

        public DnDAction(final @NonNls String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private static final DnDAction ACTION_LINK = new DnDAction("LINK");
    private static final DnDAction ACTION_PASTE = new DnDAction("PASTE");
    private static final DnDAction ACTION_IMPORT = new DnDAction("IMPORT");
    /**
     * Holds action classes, not instances, so each dispatch asks the current ActionFactory for the
     * instance to run.
     */
    private final Map actionMap;

    public DefaultNodeDropAction() {
        setName(getClass().getName());
        this.actionMap = new HashMap();
        this.actionMap.put(ACTION_LINK, CreateLinkAction.class);
        this.actionMap.put(ACTION_PASTE, PasteAction.class);
        this.actionMap.put(ACTION_IMPORT, ImportAction.class);
    }

    private AbstractGUIAction getAction(DnDAction dndAction) {

        Class actionClass = (Class) this.actionMap.get(dndAction);
        if (actionClass == null) {
            // Reached only for a DnDAction that the constructor did not put in the map.
            throw new AssertionError("Action " + dndAction + " not supported");
        }

        ActionFactory actionFactory = ActionManager.getActionFactory();
        return actionFactory.getAction(actionClass);
    }


    /**
     * Events that are not NodeDropEvents are ignored without any message.
     */
    public void actionPerformed(ActionEvent e) {
        if (e instanceof NodeDropEvent) {
            NodeDropEvent dropEvent = (NodeDropEvent) e;
            // Get a reference to the transferable -- all data must be read prior to exiting this method.

            Transferable data = dropEvent.getTransferable();
            if (data.isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
                performNodeListFlavor(dropEvent);
            } else {
                dispatchAction(ACTION_IMPORT, dropEvent);
            }
        }
    }


    private void performNodeListFlavor(NodeDropEvent dropEvent) {
        Transferable data = dropEvent.getTransferable();

        // The drop action picks the branch: link, move, or anything else, such as copy, which
        // pastes the original event as it is.
        int transferAction = dropEvent.getDropAction();

        final Object source = dropEvent.getSource();
        final Node target = dropEvent.getTarget();


        if (transferAction == DnDConstants.ACTION_LINK) {
            dispatchAction(ACTION_LINK, dropEvent);
        } else if (transferAction == DnDConstants.ACTION_MOVE) {

            try {
				// The transfer data is read here, before actionPerformed returns, as the class
				// comment requires; the job only captures the extracted object.
				final Object nodeList = data.getTransferData(NodeSelection.nodeListFlavor);
				// Resolve the nodes off the GUI thread, then paste back on it
				new Job() {

                    public void run() {
                        try {
                        	List nodes = NodeSelection.resolveNodes(nodeList);
                            ProjectNode project = JXDKUtilities.getProjectNode(target);
                            // When every dropped node belongs to the target's project, the paste
                            // event keeps ACTION_MOVE; otherwise the move becomes ACTION_COPY. For
                            // example, two nodes from project A dropped on a node of project B
                            // produce a copy event. Both branches build the transferable with
                            // ACTION_COPY.
                            if (!listHasProjectAsParent(project, nodes)) {
                                final Transferable transferable = DefaultNodeTransferableFactory.getInstance().createTransferable(nodes, DnDConstants.ACTION_COPY);
                                final NodeDropEvent newDropEvent = new NodeDropEvent(source, target, transferable, DnDConstants.ACTION_COPY);
                                // invokeAndWait blocks the job until the paste action has
                                // finished, so the job does not end before the paste is done.
                                SwingTask.invokeAndWait(new Runnable() {
                                    public void run() {
                                        dispatchAction(ACTION_PASTE, newDropEvent);
                                    }
                                });
                            } else {
                                final Transferable transferable = DefaultNodeTransferableFactory.getInstance().createTransferable(nodes, DnDConstants.ACTION_COPY);
                                final NodeDropEvent newDropEvent = new NodeDropEvent(source, target, transferable, DnDConstants.ACTION_MOVE);
                                SwingTask.invokeAndWait(new Runnable() {
                                    public void run() {
                                        dispatchAction(ACTION_PASTE, newDropEvent);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Failures inside the job are logged and shown in a dialog here,
                            // because they are never thrown back to the caller of actionPerformed.
                            Log.write(e);
                            ShowMessageDialogInvoker.handleException(getParentFrame(), e);
                        }
                    }
                }.start();
            }
            catch (Exception e) {
                Log.write(e);
                ShowMessageDialogInvoker.handleException(getParentFrame(), e);
            }
        } else {
            dispatchAction(ACTION_PASTE, dropEvent);
        }
    }

    private void dispatchAction(DnDAction dndAction, NodeDropEvent event) {
        getAction(dndAction).actionPerformed(event);
    }

    /**
     * Returns no localization key; the constructor sets the name to the class name instead.
     */
    protected String getNameLocalizationKey() {
        return null;
    }

    /**
     * Compares projects by reference, so it returns true only when each node's project is the same
     * instance as the target's project. An empty collection returns true.
     */
    private boolean listHasProjectAsParent(ProjectNode project, Collection nodes) throws CommandFailedException {
        Iterator i = nodes.iterator();
        while (i.hasNext()) {
            Node node = (Node) i.next();
            ProjectNode p = JXDKUtilities.getProjectNode(node);
            if (!(project == p)) {
                return false;
            }
        }
        return true;
    }


    public void dispose() {
        super.dispose();
    }
}
