package net.lorrerel.GUI.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A special type of {@link NodeListNodeProducer}.<br/> 
 * In contrast to its super class this implementation fills the
 * final {@link #getNodeList()} only on the first time of execution.<br/>
 * For each later execution only filtered that saved original nodes will be
 * re-sent to clients.<br/>
 * <b>Note:</b> Setting a new node filter via
 * {@link #setNodeFilter(net.lorrerel.JXDK.filters.NodeFilter)} clears
 * {@link #getNodeList()}.
 */
public abstract class CachedNodeProducer extends NodeListNodeProducer
{

    public CachedNodeProducer(NodeFilter filter)
    {
        // The empty list is only a placeholder; the real nodes are cached through getNodeList,
        // which this class clears and fills.
        super(Collections.EMPTY_LIST, filter);
    }


    // Indicates that all nodes have already been added
    private boolean collectionResolved = false;


    /**
     * Calls {@link #initialConstruct(net.lorrerel.GUI.util.AvidSwingWorker)} as long
     * as {@link #collectionResolved} is not set, otherwise sends the cached nodes again.
     */
    protected Object construct(AvidSwingWorker worker) throws Exception
    {
        // After the first full run, nodes come from the cache, not from a fresh resolve.
        if (collectionResolved)
        {
            // delayedAddNodes caches what is sent, so the cache is emptied and filled again; an
            // interrupted run leaves it to be resolved anew
            List cached = new ArrayList(super.getNodeList());
            super.getNodeList().clear();
            collectionResolved = false;
            addNodesFiltered(cached, true, worker);
            collectionResolved = true;
            return null;
        }
        else
        {
            // Node list is not completely resolved; drop what an interrupted run left
            super.getNodeList().clear();
            Object result = initialConstruct(worker);
            collectionResolved = true;
            return result;
        }

    }


    /**
     * Resolves all nodes instead of super.construct()
     * @return The result passed to {@link #finished(Object)}
     */
    protected abstract Object initialConstruct(AvidSwingWorker worker)
        throws Exception;


    /**
     * Sets the nodeFilter for this instance.
     * NOTE: Setting a new node filter will clear the collection
     * for the next time.
     */
    public synchronized void setNodeFilter(NodeFilter nodeFilter)
    {
        // The cache must be cleared before the new filter is set, so a later construct cannot
        // serve nodes kept under the old filter.
        prepareSetNodeFilter(nodeFilter);

        super.setNodeFilter(nodeFilter);
    }


    protected synchronized void prepareSetNodeFilter(NodeFilter nodeFilter)
    {
        // And drop all cached elements
        super.getNodeList().clear();

        // The next construct resolves all nodes again.
        collectionResolved = false;
    }


    /**
     * Adds the nodes to {@link #getNodeList()} and passes them on to the
     * consumer.
     */
    protected void delayedAddNodes(List nodes, AvidSwingWorker worker)
    {
        // Add to our cache 
        super.getNodeList().addAll(nodes);

        // pass the nodes on to the consumer
        super.delayedAddNodes(nodes, worker);
    }

}
