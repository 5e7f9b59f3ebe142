/*
 * Produces no nodes: starting production fires a started and a finished event back to back with a
 * count of zero, so listeners see a complete, empty run.
 */
package net.lorrerel.GUI.model;

import java.util.concurrent.ExecutorService;

import net.lorrerel.JXDK.OperationVetoException;

public class EmptyNodeProducer extends AbstractOperationNodeProducer {

    public void startProduction(ExecutorService queueId) {
        try {
            fireOperationStarted(null, "NodeProduction", 0, null, 4);
            fireOperationFinished(null, "NodeProduction", 0, null, 0);
        } catch (OperationVetoException ex) {
            // ignore
        }
    }

    public void interrupt() {

    }

    public NodeProducer newInstance() {
        return this;
    }

    public void dispose() {

    }
}
