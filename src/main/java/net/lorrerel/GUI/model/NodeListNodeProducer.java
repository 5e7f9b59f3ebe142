/*
 * Producer backed by its own list of nodes, which it shows through the current filter and keeps in
 * step with node events and with explicit add and remove calls. The list holds every node given to
 * it, filtered or not; only the UI sees the filtered set. Flushes and removal events take affected
 * nodes out of the list first and then out of the GUI in blocks of getBlockSize, while explicit
 * removals go through delayedRemoveNodes. Command failures on these paths are logged and shown in
 * a dialog; interruptions end the work silently.
 */
package net.lorrerel.GUI.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

public class NodeListNodeProducer extends AbstractNodeProducer implements MutableNodeProducer
{
    private final List nodes;

    public NodeListNodeProducer(Node[] nodes)
    {
        this(Arrays.asList(nodes));
    }

    public NodeListNodeProducer(List nodes)
    {
        this(nodes, null);
    }

    public NodeListNodeProducer(List nodes, NodeFilter nodeFilter)
    {
        // Copied so removals never touch the caller's list, which for the array constructor is a
        // fixed-size Arrays.asList view that would reject them.
        this.nodes = new ArrayList(nodes);
        setNodeFilter(nodeFilter);
        // The first node of the given list becomes the event node; an empty list leaves it unset.
        if (nodes.size() > 0)
        {
            setEventNode((Node) nodes.get(0));
        }
    }

    public NodeProducer newInstance() throws CommandFailedException
    {
        // Built from the current list, which the constructor copies again, so the two producers
        // never share a list.
        return new NodeListNodeProducer(nodes, getNodeFilter());
    }

    public List getAllNodes()
    {
        // Read-only view that follows later changes and includes nodes the filter hides.
        return Collections.unmodifiableList(nodes);
    }

    protected final void addNodesFiltered(List nodes, boolean fireEvents, AvidSwingWorker worker) throws CommandFailedException, OperationVetoException
    {
        NodeFilter nodeFilter = getNodeFilter();
        // Wraps the given list, not the field, so addNodes can display only the newly added nodes.
        NodeGenerator nodeGenerator = Algorithms.fromCollection(nodes).select(nodeFilter);
        addToUI(worker, nodeGenerator, getEventNode(), fireEvents);
    }

    protected Object construct(AvidSwingWorker worker) throws Exception
    {
        // Initial production shows the whole list with events on, unlike addNodes.
        addNodesFiltered(nodes, true, worker);
        return null;
    }

    public void nodeFlushed(final NodeEvent nodeEvent)
    {
        // Events carrying this flag bit are ignored entirely.
        if ((nodeEvent.getFlags() & 0x10) != 0)
        {
            return;
        }
        try
        {
            int blockSize = getBlockSize();
            ArrayList nodesToRemove = new ArrayList(blockSize);
            // Walks backwards so remove(i) shifts only entries already visited. With blockSize 2
            // and three affected nodes, two leave the GUI inside the loop and the third after it.
            for (int i = nodes.size() - 1; i >= 0; i--)
            {
                Node node = (Node) nodes.get(i);
                if (nodeEvent.isAffectedNode(node))
                {
                    nodes.remove(i);
                    nodesToRemove.add(node);
                    if (nodesToRemove.size() >= blockSize)
                    {
                        removeFromGUIInBlocks(nodesToRemove, null);
                        nodesToRemove = new ArrayList(blockSize);
                    }
                }
            }
            if (nodesToRemove.size() > 0)
            {
                removeFromGUIInBlocks(nodesToRemove, null);
            }
        }
        catch (InterruptedCommandException ex)
        {
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(ex);
        }
    }

    public void nodesRemoved(final NodeEvent nodeEvent)
    {
        try
        {
            int blockSize = getBlockSize();
            List nodesToRemove = new ArrayList(blockSize);
            ArrayList hardLinks = new ArrayList(nodeEvent.getNodeList().size());
            final Iterator iter = nodeEvent.getNodeList().iterator();
            while (iter.hasNext())
            {
                Node node = (Node) iter.next();
                hardLinks.add(node.properties());
            }
            // When any removed node is a folder, each held node is tested with isAffectedNode;
            // otherwise only held nodes listed in the event are removed.
            boolean folderDeleted = false;
            for (Iterator iterator = nodeEvent.getNodeList().iterator(); iterator.hasNext();)
            {
                Object o = iterator.next();
                if (o instanceof FolderNode)
                {
                    folderDeleted = true;
                    break;
                }
            }
            if (folderDeleted)
            {
                // Nodes the prefetch never hands to the command stay in this set and are removed
                // after the loop as well.
                final HashSet notSeenNodes = new HashSet(nodes);
                try
                {
                    // Prefetches the direct database path key for every held node before each is
                    // passed to the command.
                    NodeListNodeCollection.createPrefetchGenerator(nodes, Collections.singleton(PropertyKey.DBPATH_DIRECT)).foreach(new ResponseHandler(), new Command()
                    {
                        public Object execute(ResponseHandler r, Node node) throws CommandFailedException
                        {
                            notSeenNodes.remove(node);
                            if (nodeEvent.isAffectedNode(node))
                            {
                                nodesToRemove.add(node);
                                nodes.remove(node);
                            }
                            // A full block is flushed as soon as it fills, even in the middle of
                            // the iteration.
                            if (nodesToRemove.size() >= blockSize)
                            {
                                // A copy is passed, as the list is cleared in place (the
                                // anonymous command holds this reference) before the removal runs.
                                removeFromGUIInBlocks(new ArrayList(nodesToRemove), null);
                                nodesToRemove.clear();
                            }
                            return null;
                        }
                    });
                }
                catch (OperationVetoException e)
                {
                    // this command will not be cancelled
                    throw new AssertionError(e);
                }
                // With nodes A, B and C held and the generator yielding only A and B, C is still
                // removed here.
                nodesToRemove.addAll(notSeenNodes);
                nodes.removeAll(notSeenNodes);
            }
            else
            {
                // Intersection of held nodes and event nodes, kept in held order; the HashSets
                // make the contains checks constant time.
                nodesToRemove.addAll(nodes);
                nodesToRemove.retainAll(new HashSet(nodeEvent.getNodeList()));
                nodes.removeAll(new HashSet(nodesToRemove));
            }
            // Sends whatever is left below a full block.
            if (nodesToRemove.size() > 0)
            {
                removeFromGUIInBlocks(nodesToRemove, null);
            }
        }
        catch (InterruptedCommandException ex)
        {
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(ex);
        }
    }

    /**
     * Added-node events leave the list unchanged.
     */
    public void nodesAdded(final NodeEvent nodeEvent)
    {
    }

    public void nodeUpdated(NodeEvent nodeEvent)
    {
        Node node = (Node) nodeEvent.getSource();
        // Only held nodes are refreshed; the check is a linear scan of the list.
        if (containsNode(node))
        {
            delayedUpdateNode(node, null);
        }
    }

    public void addNodes(List nodes, AvidSwingWorker worker)
    {
        try
        {
            // Every node joins the list, duplicates included, but only the filtered ones reach the
            // UI, and without events.
            this.nodes.addAll(nodes);
            addNodesFiltered(nodes, false, worker);
        }
        catch (InterruptedCommandException ex)
        {
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(ex);
        }
        catch (OperationVetoException ex)
        {
        }
    }

    public void removeAllNodes(AvidSwingWorker worker)
    {
        // Copied before clearing so the delayed removal still gets the old contents.
        List nodesToRemove = new ArrayList(nodes);
        nodes.clear();
        delayedRemoveNodes(nodesToRemove, worker);
    }

    public void removeNodes(List nodes, AvidSwingWorker worker)
    {
        // The single-node path passes the caller's list itself, and only when the node was held.
        if (nodes.size() == 1)
        {
            // List.remove drops only the first equal entry, so a duplicate stays in the list.
            if (this.nodes.remove(nodes.get(0)))
            {
                delayedRemoveNodes(nodes, worker);
            }
        }
        else
        {
            // Nodes not held are skipped; an empty argument reaches this branch and does nothing.
            int blockSize = getBlockSize();
            ArrayList nodesToRemove = new ArrayList(blockSize);
            for (Iterator i = nodes.iterator(); i.hasNext();)
            {
                Node removedNode = (Node) i.next();
                if (this.nodes.remove(removedNode))
                {
                    nodesToRemove.add(removedNode);
                    if (nodesToRemove.size() >= blockSize)
                    {
                        // A new list is made after the call, so delayedRemoveNodes may keep this
                        // list.
                        delayedRemoveNodes(nodesToRemove, worker);
                        nodesToRemove = new ArrayList(blockSize);
                    }
                }
            }
            if (nodesToRemove.size() > 0)
            {
                delayedRemoveNodes(nodesToRemove, worker);
            }
        }
    }

    public boolean containsNode(Node node)
    {
        return nodes.contains(node);
    }

    protected List getNodeList()
    {
        // The live list, not a view: changes made through it bypass the GUI updates.
        return nodes;
    }
}
