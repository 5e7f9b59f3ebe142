/*
 * Narrows the global node event stream to events about one parent's children and turns them into
 * subclass callbacks. The constructor registers it with the shared NodeEventModel, and dispose
 * removes it. Added children are filtered before nodesAdded, but removed children are passed
 * unfiltered. A removal or flush that affects the parent becomes parentRemoved or parentFlushed,
 * and updates reach nodeUpdated only for accepted direct children. While handleEvents is false,
 * every event is ignored.
 */
package net.lorrerel.GUI.eventhandler;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Watches the node events that concern the children of one parent node and hands them, reduced to
 * the children the filter accepts, to the subclass. It is registered as a weak listener, so it
 * lives as long as its owner holds it.
 */
public abstract class AbstractChildrenNodeListener implements NodeListener {

    private final Node parentNode;

    private final NodeFilter nodeFilter;

    /**
     * Volatile so a flag set on one thread is seen by the thread delivering events.
     */
    private volatile boolean handleEvents = true;

    public AbstractChildrenNodeListener(Node parentNode, NodeFilter nodeFilter) {
        // Fails at construction so a null parent never silently matches event sources.
        if (parentNode == null)
            throw new NullPointerException("parentNode");
        this.parentNode = parentNode;
        this.nodeFilter = nodeFilter;
        NodeEventModel.getInstance().addWeakNodeListener(this);
    }

    public Node getParentNode() {
        return parentNode;
    }

    public void setHandleEvents(boolean handleEvents) {
        this.handleEvents = handleEvents;
    }

    public boolean getHandleEvents() {
        return handleEvents;
    }

    public void dispose() {
        NodeEventModel.getInstance().removeWeakNodeListener(this);
    }

    /**
     * Each hook is called from this class with a null worker.
     */
    protected abstract void nodeUpdated(Node node, AvidSwingWorker worker);

    protected abstract void nodesAdded(List nodes, AvidSwingWorker worker) throws CommandFailedException;

    protected abstract void nodesRemoved(List nodes, AvidSwingWorker worker);

    protected abstract void parentFlushed(AvidSwingWorker worker);

    protected abstract void parentRemoved(AvidSwingWorker worker);

    public void nodesAdded(NodeEvent evt) {
        // Only events whose source is the parent itself count; additions under other nodes are
        // ignored.
        if (!handleEvents || evt.getSource() != parentNode)
            return;
        try {
            // For example, if 3 children are added and the filter accepts 2, nodesAdded receives
            // those 2; with none accepted, there is no call.
            List<Node> accepted = accepted(evt.getNodeList());
            if (!accepted.isEmpty())
                nodesAdded(accepted, null);
        }
        catch (CommandFailedException ex) {
            // The failure is logged and that event is dropped.
            Log.write(ex);
        }
    }

    public void nodesRemoved(NodeEvent evt) {
        if (!handleEvents)
            return;
        try {
            // Removed children are not filtered, so a subclass may receive nodes it never got as
            // added. An event from another source that marks the parent as affected becomes
            // parentRemoved.
            if (evt.getSource() == parentNode)
                nodesRemoved(evt.getNodeList(), null);
            else if (evt.isAffectedNode(parentNode))
                parentRemoved(null);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
        }
    }

    public void nodeFlushed(NodeEvent evt) {
        if (!handleEvents)
            return;
        try {
            // Covers a flush of the parent itself or of any event that marks it as affected.
            if (evt.getSource() == parentNode || evt.isAffectedNode(parentNode))
                parentFlushed(null);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
        }
    }

    public void nodeUpdated(NodeEvent evt) {
        // Events whose source is not a Node are ignored.
        if (!handleEvents || !(evt.getSource() instanceof Node))
            return;
        Node node = (Node) evt.getSource();
        try {
            // Identity comparison, so updates to grandchildren or to the parent itself never reach
            // nodeUpdated.
            if (node.getParent() == parentNode && (nodeFilter == null || nodeFilter.accept(node)))
                nodeUpdated(node, null);
        }
        catch (CommandFailedException ex) {
            Log.write(ex);
        }
    }

    /**
     * With no filter, it returns the same list instance; otherwise it returns a new list of
     * accepted nodes in their original order.
     */
    private List<Node> accepted(List<Node> nodes) throws CommandFailedException {
        if (nodeFilter == null)
            return nodes;
        List<Node> result = new ArrayList<Node>(nodes.size());
        for (Node node : nodes) {
            if (nodeFilter.accept(node))
                result.add(node);
        }
        return result;
    }
}
