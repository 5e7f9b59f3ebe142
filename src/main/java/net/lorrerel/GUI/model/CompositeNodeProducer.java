/*
 * Presents several node producers as one: filter, consumer, start, interrupt and dispose calls fan
 * out to every child, while the children's operation events are merged into one stream fired from
 * the composite. One shared listener is attached to each child at construction and detached in
 * dispose. The merged stream reports a start at the first child start, progress from any child,
 * and a finish only once every child is finished, then arms itself for the next round.
 */
package net.lorrerel.GUI.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.ToStringHelper;

public class CompositeNodeProducer extends AbstractOperationNodeProducer {

    private final List producers;
    private final OperationListener forwardListener;

    public CompositeNodeProducer(Collection producers, NodeFilter filter) {
        // The children are held in a private read-only copy, so later changes to the passed
        // collection do not alter which producers are driven.
        this.producers = Collections.unmodifiableList(new ArrayList(producers));
        forwardListener = new ForwardOperationListener();
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            producer.addOperationListener(forwardListener);
        }
        // Runs after the listener is attached and pushes the filter into every child as well as
        // the composite.
        setNodeFilter(filter);
    }

    /**
     * The new composite holds new instances of the child producers, so it does not share them
     * with this one.
     */
    public NodeProducer newInstance() throws CommandFailedException {
        List copies = new ArrayList(producers.size());
        for (Iterator i = producers.iterator(); i.hasNext();) {
            copies.add(((NodeProducer) i.next()).newInstance());
        }
        // The constructor pushes the same filter into the copies; no consumer is passed on, so it
        // has to be set again on the new composite.
        return new CompositeNodeProducer(copies, getNodeFilter());
    }

    public void dispose() {
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            // Detaching first means events a child fires while it is disposed are no longer
            // forwarded.
            producer.removeOperationListener(forwardListener);
            producer.dispose();
        }
    }

    public void interrupt() {
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            producer.interrupt();
        }
    }

    /**
     * Returns false at the first child still producing; it is true only when all are finished, and
     * also true with no children.
     */
    public boolean isProductionFinished() {
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            boolean finished = producer.isProductionFinished();
            if (!finished) {
                return false;
            }
        }
        return true;
    }

    public void setConsumer(NodeConsumer consumer) {
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            producer.setConsumer(consumer);
        }
        super.setConsumer(consumer);
    }

    public void setNodeFilter(NodeFilter nodeFilter) {
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            producer.setNodeFilter(nodeFilter);
        }
        super.setNodeFilter(nodeFilter);
    }

    /**
     * Every child runs on the same dispatcher; the composite fires nothing itself here, only what
     * the children's events forward.
     */
    public void startProduction(ExecutorService dispatcher) {
        for (Iterator i = producers.iterator(); i.hasNext();) {
            NodeProducer producer = (NodeProducer) i.next();
            producer.startProduction(dispatcher);
        }
    }

//-----------------------------------------------------------------------------------------------------

    private final class ForwardOperationListener implements OperationListener {

        /**
         * True while the current round's start has not been forwarded yet.
         */
        private boolean firstEvent = true;

        /**
         * Only the first child start of a round is forwarded, carrying that child's node, ID and
         * data. The lock on the listener makes the flag test and update one step with
         * operationFinished.
         */
        public synchronized void operationStarted(OperationEvent e) throws OperationVetoException {
            if (firstEvent) {
                fireOperationStarted(e.getNode(), e.getID(), e.getChildren(), e.getParameter(), e.getFlags());
                firstEvent = false;
            }
        }

        /**
         * Example with children A and B: A finishes while B runs, so nothing is fired; when B
         * finishes every child is done, the finish is fired with B's event data, and the next
         * start will be forwarded again.
         */
        public synchronized void operationFinished(OperationEvent e) throws OperationVetoException {
            if (isProductionFinished()) {
                fireOperationFinished(e.getNode(), e.getID(), e.getChildren(), e.getParameter(), e.getFlags());
                firstEvent = true;
            }
        }

        public void operationProgress(OperationEvent e) throws OperationVetoException {
            // Progress from every child is forwarded as it comes, without locking.
            fireOperationProgress(e.getNode(), e.getID(), e.getChildren(), e.getParameter(), e.getFlags());
        }
    }
//-----------------------------------------------------------------------------------------------------

    public String toString() {
        return new ToStringHelper(this)
                .append("producers", producers)
                .toString();
    }
//-----------------------------------------------------------------------------------------------------
}
