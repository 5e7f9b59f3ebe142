/*
 * Keeps one shared pool of actions and their enable checkers for a node selection model, and
 * recomputes their enabled state in a background worker. A selection listener calls startWorker on
 * each selection change or node update. startWorker disables the affected actions at once, then
 * starts an ActionEnableWorker for the current selection. The worker first asks each checker about
 * the whole selection, then prefetches the needed keys and tests every node. Only the most recent
 * worker, held in the worker field, may apply its results, so a replaced worker's output is
 * dropped.
 */
package net.lorrerel.GUI.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Action;

import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.util.WeakTargetListener;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;

class ActionCheckerMultiplexer {
    /**
     * Weak keys let an action that is no longer referenced elsewhere drop out of the pool without
     * an explicit removeAction call.
     */
    private final Map<Action, ActionEnableChecker> actionMap = new WeakHashMap<Action, ActionEnableChecker>();
    /**
     * The worker whose results are still wanted; null when none is running.
     */
    private ActionEnableWorker worker;

    public ActionCheckerMultiplexer() {
    }

    public void addAction(List<? extends Node> selectedNodes, Action action, ActionEnableChecker checker) {
        DebugUtilities.assertIsGuiThread();
        actionMap.put(action, checker);
        // Passing selectionChanged as true disables every registered action and rechecks them all,
        // including the new one.
        startWorker(selectedNodes, true, false);
    }

    public void removeAction(List<? extends Node> selectedNodes, Action action) {
        DebugUtilities.assertIsGuiThread();
        actionMap.remove(action);
        if (worker != null) {
            worker.interrupt();
            worker = null;
            // The worker is cleared before the restart, so startWorker does not carry over its
            // pending actions; with selectionChanged true every remaining action is queued again
            // anyway.
            startWorker(selectedNodes, true, false);
        }
    }

    public void addToSelectionModel(NodeSelectionModel model) {
        model.addNodeSelectionListener(new SelectionListener(this));
    }

    /**
     * All the actions to recheck go into one new worker. An empty selection, or nothing to update,
     * leaves those actions disabled and starts no worker.
     */
    private void startWorker(List<? extends Node> selection, boolean selectionChanged, boolean nodeUpdated) {
        DebugUtilities.assertIsGuiThread();
        Map<Action, ActionEnableChecker> actionsToUpdate = new HashMap<Action, ActionEnableChecker>(actionMap.size());
        if (worker != null) {
            worker.interrupt();
            // Pending actions of the interrupted worker are carried over so they still get a final
            // state. For example, a worker checking A and B after a selection change is cut short
            // by a node update that only B handles. Without this merge, A would stay disabled.
            actionsToUpdate.putAll(worker.actionsMap);
            worker = null;
        }
        disableAllActions(selectionChanged, nodeUpdated, actionsToUpdate);
        if (!selection.isEmpty() && !actionsToUpdate.isEmpty()) {
            worker = new ActionEnableWorker(selection, Collections.unmodifiableMap(actionsToUpdate));
            worker.start();
        }
    }

    /**
     * Mark all actions as disabled
     *
     * @param selectionChanged marks if the selection has changed between now and the last worker
     * @param nodeUpdated      marks if a node is updated
     * @param actionsToUpdate  marks which actions to update
     * @return the new list of actions to update
     */
    private Map<Action, ActionEnableChecker> disableAllActions(boolean selectionChanged, boolean nodeUpdated, Map<Action, ActionEnableChecker> actionsToUpdate) {
        for (Map.Entry<Action, ActionEnableChecker> e : actionMap.entrySet()) {
            Action action = e.getKey();
            ActionEnableChecker checker = e.getValue();
            // && binds tighter than ||: a selection change disables every action, while a node
            // update disables only those whose checker handles update events.
            if (nodeUpdated && checker.isHandleUpdateEvents() || selectionChanged) {
                action.setEnabled(false);
                actionsToUpdate.put(action, checker);
            }
        }
        return actionsToUpdate;
    }

    // This worker first asks each checker about the whole selection, then prefetches the keys
    // needed by the enabled actions and checks every node against those actions only.

    private final class ActionEnableWorker extends AbstractActionEnableWorker<Map<Action, Boolean>> {
        private final List<Node> nodes;
        private final Map<Action, ActionEnableChecker> actionsMap;

        /**
         * The node list is copied because construct removes invalid nodes from it in place.
         */
        public ActionEnableWorker(List<? extends Node> nodes, Map<Action, ActionEnableChecker> actionsMap) {
            if (nodes == null)
                throw new NullPointerException("nodes");
            if (actionsMap == null)
                throw new NullPointerException("actionsMap");
            this.nodes = new ArrayList<Node>(nodes);
            this.actionsMap = actionsMap;
        }

        /**
         * Runs off the GUI thread. An interrupt during the sleep or the loops ends the run, and
         * the result is then ignored by finished.
         */
        @Override
        public Map<Action, Boolean> construct() throws Exception {
            // Sleep a bit before we really start to do anything intensive to avoid running around too much
            // during the selection process
            Thread.sleep(200);

            // Now compute
            final Map<Action, Boolean> resultMap = new HashMap<Action, Boolean>(actionsMap.size());
            // Holds only the actions that passed the whole-selection check; checkAcceptNode
            // narrows it further node by node.
            final Map<Action, ActionEnableChecker> enabledActionsMap = new HashMap<Action, ActionEnableChecker>(actionsMap.size());
            Set<PropertyKey> prefetchKeys = new HashSet<PropertyKey>();
            List<Node> validNodes = nodes;
            for (Map.Entry<Action, ActionEnableChecker> entry : actionsMap.entrySet()) {
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedException();
                Action action = entry.getKey();
                ActionEnableChecker checker = entry.getValue();
                // Invalid nodes are filtered again before each checker because a node's handle can
                // become invalid while the loop runs.
                validNodes = filterInvalidNodes(validNodes);
                if (validNodes.isEmpty())
                    throw new InterruptedException();

                boolean enabled = false;
                try {
                    // A closed connection or a missing object counts as disabled rather than
                    // failing the whole run.
                    enabled = checker.isActionEnabledFor(validNodes);
                } catch (ConnectionNotOpenException ex) {
                } catch (ObjectNotFoundException ex) {
                }
                resultMap.put(action, enabled);
                if (enabled) {
                    enabledActionsMap.put(action, checker);
                    // The union of every enabled checker's keys, plus any additional filter keys,
                    // is prefetched once for all nodes below.
                    prefetchKeys.addAll(checker.getKeys());
                    if (action instanceof AbstractNodeSelectionAction) {
                        NodeFilter extraFilter = ((AbstractNodeSelectionAction) action).getAdditionalNodeFilter();
                        if (extraFilter != null)
                            prefetchKeys.addAll(extraFilter.getKeys());
                    }
                }
            }
            // Each node is visited with its prefetched properties. An action ends enabled only if
            // it passed the selection check and every node accepted it. For example, if n1 is
            // accepted and n2 is rejected, the action ends false.
            GeneratorResult<Boolean> result = NodeListNodeCollection.createPrefetchGenerator(validNodes, prefetchKeys).foreach(null, new Command<Boolean>() {
                public Boolean execute(ResponseHandler responseHandler, Node node) throws CommandFailedException {
                    checkAcceptNode(resultMap, enabledActionsMap, node);
                    return Boolean.TRUE;
                }
            });
            // If the generator gave back no results, the run is treated as interrupted.
            if (result.results().isEmpty())
                throw new InterruptedException();
            return resultMap;
        }

        /**
         * An action that rejects a node is removed from enabledActionsMap, so later nodes are not
         * tested against it.
         */
        private void checkAcceptNode(Map<Action, Boolean> resultMap, Map<Action, ActionEnableChecker> enabledActionsMap, Node node) throws CommandFailedException {
            for (Iterator<Map.Entry<Action, ActionEnableChecker>> iter = enabledActionsMap.entrySet().iterator(); iter.hasNext();) {
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedCommandException(null); /* null - do not need to be able to resume */
                Map.Entry<Action, ActionEnableChecker> entry = iter.next();
                Action action = entry.getKey();
                ActionEnableChecker checker = entry.getValue();
                boolean enabled = false;
                try {
                    enabled = checker.acceptNode(node);
                } catch (ConnectionNotOpenException ex) { // Ignore
                } catch (ObjectNotFoundException ex) {    // Deleted node, action stays disabled
                }
                if (enabled && action instanceof AbstractNodeSelectionAction) {
                    NodeFilter extraFilter = ((AbstractNodeSelectionAction) action).getAdditionalNodeFilter();
                    if (extraFilter != null) {
                        try {
                            // The additional filter from setAdditionalNodeFilter is applied only
                            // after the checker accepts the node.
                            enabled = extraFilter.accept(node);
                        } catch (ConnectionNotOpenException e) {
                            // Ignore
                        }
                    }
                }
                if (!enabled) {
                    iter.remove();
                    resultMap.put(action, Boolean.FALSE);
                }
            }
        }

        @Override
        protected void displayException(Throwable ex) {
            // Errors from a worker that has been replaced are not shown.
            if (this == worker) {
                super.displayException(ex);
            }
        }

        @Override
        public void finished() {
            // Runs the result only if this worker is still current, so a stale worker cannot
            // overwrite newer state. Clearing the field afterwards marks that no check is running.
            if (this == worker) {
                Map<Action, Boolean> resultMap = get();
                for (Map.Entry<Action, Boolean> entry : resultMap.entrySet()) {
                    Action action = entry.getKey();
                    Boolean enabled = entry.getValue();
                    action.setEnabled(enabled);
                }
                worker = null;
            }
        }

        private List<Node> filterInvalidNodes(List<Node> nodes) {
            for (Iterator<Node> iter = nodes.iterator(); iter.hasNext();) {
                Node node = iter.next();
                if (isInvalidNode(node)) {
                    iter.remove();
                }
            }
            return nodes;
        }

        private boolean isInvalidNode(Node node) {
            // Project nodes are never treated as invalid; other database nodes are invalid when
            // their handle equals Handle.INVALID_HANDLE.
            return node instanceof DbNode && !(node instanceof ProjectNode) && ((DbNode) node).getHandle().equals(Handle.INVALID_HANDLE);
        }

        @Override
        public String toString() {
            return "ActionEnableWorker";
        }
    }

    /**
     * Holds the multiplexer through WeakTargetListener rather than directly.
     */
    private static class SelectionListener extends WeakTargetListener<ActionCheckerMultiplexer> implements NodeSelectionListener {
        public SelectionListener(ActionCheckerMultiplexer target) {
            super(target);
        }

        public final void nodeUpdated(NodeSelectionEvent e) {
            startWorker(e, false, true);
        }

        /**
         * valueChanged maps to a selection change and nodeUpdated to a node update, matching the
         * two flags of startWorker.
         */
        public final void valueChanged(NodeSelectionEvent e) {
            startWorker(e, true, false);
        }

        private void startWorker(NodeSelectionEvent e, boolean valueChanged, boolean updated) {
            ActionCheckerMultiplexer target = getTarget();
            if (target != null) {
                target.startWorker(e.getSelection(), valueChanged, updated);
            } else {
                // Once getTarget returns null, the listener detaches itself from the event source
                // instead of doing work.
                removeFromSource(e, NodeSelectionListener.class);
            }
        }

    }
}
