package net.lorrerel.GUI.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import net.lorrerel.GUI.events.OperationEventSupport;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * An abstract node producer which adds nodes by an 
 * {@link net.lorrerel.GUI.model.NodeConsumer}
 */
public abstract class AbstractOperationNodeProducer implements NodeProducer
{

    /**
     * The property change support to issue changes about bound properties
     */
    private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

    /**
     * The operation event support to issue operation events for listeners
     */
    private final OperationEventSupport operationEventSupport = new OperationEventSupport(
        this);

    /**
     * A flag which indicates if the production of the nodes has finished. It is
     * initially false. When a operationStarted event is fired it is set to
     * <code>false</code>. When operationFinished occurs it is set to
     * <code>true</code>.
     * @see #isProductionFinished()
     */
    private volatile boolean isProductionFinished = false;

    /**
     * The consumer which handles received nodes
     */
    private NodeConsumer consumer = NodeConsumer.NULL_NODE_CONSUMER;

    /**
     * The {@link NodeFilter} used to filter nodes
     */
    private NodeFilter nodeFilter = Filters.ACCEPT_ALL;


    /**
     * Returns the consumer set via
     * {@link #setConsumer(net.lorrerel.GUI.model.NodeConsumer)}. If no consumer was
     * set, {@link net.lorrerel.GUI.model.NodeConsumer#NULL_NODE_CONSUMER} is
     * returned.
     */
    public synchronized NodeConsumer getConsumer()
    {
        // The result is never null; setConsumer rejects null, and the NULL_NODE_CONSUMER default
        // stands for "no consumer".
        return consumer;
    }


    /**
     * Sets a new consumer for this producer. To remove the consumer set it to
     * {@link net.lorrerel.GUI.model.NodeConsumer#NULL_NODE_CONSUMER}.
     * @param consumer The new consumer
     * @throws NullPointerException If consumer is <code>null</code>
     */
    public synchronized void setConsumer(NodeConsumer consumer)
    {
        if (consumer == null)
            throw new NullPointerException("consumer");

        this.consumer = consumer;
    }

    public boolean isProductionFinished() {
    	return isProductionFinished;
    }


    /* (non-Javadoc)
     * @see net.lorrerel.GUI.events.OperationEventSupport#addOperationListener(net.lorrerel.JXDK.events.OperationListener)
     */
    public void addOperationListener(OperationListener l)
    {
        operationEventSupport.addOperationListener(l);
    }


    /* (non-Javadoc)
     * @see net.lorrerel.GUI.events.OperationEventSupport#removeOperationListener(net.lorrerel.JXDK.events.OperationListener)
     */
    public void removeOperationListener(OperationListener l)
    {
        operationEventSupport.removeOperationListener(l);
    }


    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        propertySupport.addPropertyChangeListener(l);
    }


    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        propertySupport.removePropertyChangeListener(l);
    }


    /**
     * Gets the {@link PropertyChangeSupport} to issue bound properties to
     * listeners
     */
    protected PropertyChangeSupport getPropertyChangeSupport()
    {
        return propertySupport;
    }


    /**
     * Sets a node filter for the producer. This filter indicates what nodes
     * should be part of this list.
     * @param nodeFilter The {@link net.lorrerel.JXDK.filters.NodeFilter} to set.
     *        <code>null</code> corresponds to the constant
     *        {@link net.lorrerel.JXDK.filters.Filters#ACCEPT_ALL}
     */
    public synchronized void setNodeFilter(NodeFilter nodeFilter)
    {
        // null is normalised to ACCEPT_ALL, so getNodeFilter never returns null.
        if (nodeFilter == null)
            nodeFilter = Filters.ACCEPT_ALL;

        // Filters are compared by identity, so an equal but different filter object still fires a
        // change event.
        if (this.nodeFilter != nodeFilter)
        {
            NodeFilter old = this.nodeFilter;
            this.nodeFilter = nodeFilter;

            // The event fires while the lock is held, so listeners run inside this monitor.
            getPropertyChangeSupport().firePropertyChange(
                "nodeFilter", old, nodeFilter);
        }
    }


    /**
     * Returns the currently used node filter
     */
    public synchronized NodeFilter getNodeFilter()
    {
        return nodeFilter;
    }


    public void fireOperationStarted(Node node, String id,
        int subOperations, Object parameter, int flags)
        throws OperationVetoException
    {
        // The flag is set before listeners run, so they already see the new state.
        isProductionFinished = false;

        operationEventSupport.fireOperationStarted(node, id, subOperations,
            parameter, flags);
    }


    public void fireOperationProgress(Node node, String id,
        int subOperations, Object parameter, int flags)
        throws OperationVetoException
    {
        operationEventSupport.fireOperationProgress(node, id, subOperations,
            parameter, flags);
    }


    public void fireOperationFinished(Node node, String id,
        int subOperations, Object parameter, int flags)
        throws OperationVetoException
    {
        isProductionFinished = true;

        operationEventSupport.fireOperationFinished(node, id, subOperations,
            parameter, flags);
    }
}
