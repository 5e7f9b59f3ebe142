/*
 * Feeds a cached producer from a fixed node collection: on first construction it resolves the
 * collection with the keys the consumer and filter need, filters it, and passes the nodes to the
 * UI under the event node.
 */
package net.lorrerel.GUI.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeGenerator;

public class NodeCollectionNodeProducer extends CachedNodeProducer {


    private final NodeCollection collection;

    public NodeCollectionNodeProducer(NodeCollection collection, Node eventNode) {
        super(null);
        setEventNode(eventNode);
        if (collection == null) {
            throw new NullPointerException("collection");
        }
        this.collection = collection;
    }

    //-----------------------------------------------------------------------

    protected NodeCollection getNodeCollection() throws CommandFailedException {
        return collection;
    }

    protected Object initialConstruct(AvidSwingWorker worker) throws Exception {
        // resolve the collection with the prefetch keys, filter it and add the nodes to the UI
        NodeCollection collection = getNodeCollection();
        // Resolves in blocks of getBlockSize, with the filter's own keys among the prefetch keys,
        // before select applies the filter.
        NodeGenerator resolveCollection = collection.resolve(getPrefetchKeys(), getBlockSize()).select(getNodeFilter());
        addToUI(worker, resolveCollection, getEventNode(), true);
        return null;
    }

//-----------------------------------------------------------------------------------------------

    protected List getPrefetchKeys() {
        // Consumer keys come first, then filter keys, duplicates kept: consumer [name, size] and
        // filter [size] give [name, size, size]. Needs both a consumer and a filter set.
        final NodeConsumer consumer = getConsumer();
        final Collection consumerKeys = consumer.getKeys();
        final Collection filterKeys = getNodeFilter().getKeys();
        final ArrayList combined = new ArrayList(consumerKeys.size() + filterKeys.size());
        combined.addAll(consumerKeys);
        combined.addAll(filterKeys);
        return combined;
    }

//-----------------------------------------------------------------------------------------------
}
