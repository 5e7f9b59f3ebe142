/*
 * Turns change events about one parent node's children into deferred calls on a node producer, so
 * that the producer's model follows the parent. Added, removed and updated children are passed on
 * with the worker the event supplies. A flushed or removed parent clears the whole model.
 */
package net.lorrerel.GUI.model;

import java.util.List;

import net.lorrerel.GUI.eventhandler.AbstractChildrenNodeListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;

class ChildrenNodeProducerNodeListener extends AbstractChildrenNodeListener {

    /**
     * Required and never reassigned; every event callback forwards to it.
     */
    private AbstractNodeProducer producer;

    public ChildrenNodeProducerNodeListener(Node parentNode, AbstractNodeProducer producer, NodeFilter nodeFilter) {
        super(parentNode, nodeFilter);
        if (producer == null) {
            throw new NullPointerException("producer");
        }
        this.producer = producer;
    }

    protected AbstractNodeProducer getNodeProducer() {
        return producer;
    }

    //------------------------------------------------------------------------------------------

    protected void nodeUpdated(Node node, AvidSwingWorker worker) {
        producer.delayedUpdateNode(node, worker);
    }

    protected void nodesAdded(List nodes, AvidSwingWorker worker)
            throws CommandFailedException {
        producer.delayedAddNodes(nodes, worker);
    }

    protected void nodesRemoved(List nodes, AvidSwingWorker worker) {
        producer.delayedRemoveNodes(nodes, worker);
    }

    //------------------------------------------------------------------------------------------

    protected void parentFlushed(AvidSwingWorker worker) {
        // remove all nodes from model!
        producer.delayedRemoveAll(worker);
    }

    /**
     * A removed parent is handled like a flush, since no child of it can stay in the model.
     */
    protected void parentRemoved(AvidSwingWorker worker) {
        // remove all nodes from the model
        producer.delayedRemoveAll(worker);
    }

}
