/*
 * Contract for objects that produce nodes for a consumer, possibly on an executor. Such producers
 * can be interrupted, copied through newInstance and disposed, and they expose a node filter,
 * operation listeners and property change listeners.
 */
package net.lorrerel.GUI.model;

import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutorService;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.filters.NodeFilter;

public interface NodeProducer
{
    String PRODUCTION = "NodeProduction";

    void startProduction(ExecutorService executorService);

    void interrupt();

    NodeProducer newInstance() throws CommandFailedException;

    void dispose();

    NodeConsumer getConsumer();

    boolean isProductionFinished();

    void setConsumer(NodeConsumer nodeConsumer);

    void addOperationListener(OperationListener listener);

    void removeOperationListener(OperationListener listener);

    void setNodeFilter(NodeFilter nodeFilter);

    NodeFilter getNodeFilter();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
