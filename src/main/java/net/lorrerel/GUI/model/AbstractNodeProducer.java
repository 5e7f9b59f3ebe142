package net.lorrerel.GUI.model;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.eventhandler.AbstractHandler;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;

/**
 * An abstract node producer which adds nodes via a 
 * {@link net.lorrerel.GUI.model.NodeConsumer}
 */
public abstract class AbstractNodeProducer extends
	AbstractOperationNodeProducer implements NodeListener
{

    /**
     * This reads the structure cache's request block size, so GUI blocks match the size of the
     * cache requests.
     */
    private static final int BLOCK_SIZE = Configuration.getInstance().getInt(
        "net.lorrerel.JXDK.cache.StructureCache.requestBlockSize");

    /**
     * Bounds the recursion in addToUI: each restart adds one stack frame and one removeAll.
     */
    private static final int MAX_ITERATION_RESTARTS = Configuration.getInstance()
        .getInt(
            "net.lorrerel.GUI.model.AbstractNodeProducer.maxIterationRestarts", 25);

    /**
     * When true, delayedRemoveNodes blocks the worker until the GUI has removed the nodes, instead
     * of queueing the removal.
     */
    private static final boolean REMOVE_NODES_SYNCHRONOUSLY = Configuration
        .getInstance().getBoolean(
            "net.lorrerel.GUI.removeNodesSynchronously", false);


    public AbstractNodeProducer()
    {
    }


    private boolean nodeListenerAdded = false;


    /**
     * Both listener methods are synchronized and guarded by the flag, so repeated calls never
     * register or remove the weak listener twice.
     */
    private synchronized void uninstallListener()
    {
        if (nodeListenerAdded)
        {
            NodeEventModel.getInstance().removeWeakNodeListener(this);
            nodeListenerAdded = false;
        }
    }


    private synchronized void installListener()
    {
        if (!nodeListenerAdded)
        {
            NodeEventModel.getInstance().addWeakNodeListener(this);
            nodeListenerAdded = true;
        }
    }


    /**
     * The worker is stopped before the listener is detached, so a running iteration gets no
     * further node events.
     */
    public void dispose()
    {
        interrupt();
        uninstallListener();
    }


    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }


    /**
     * The previous worker is interrupted and cleared first, so its queued GUI tasks fail
     * isActiveWorker and are dropped.
     */
    public final void startProduction(ExecutorService executorService)
    {
        DebugUtilities.assertIsGuiThread();

        // In case something is running for this producer
        interrupt();

        // Installing the listener and replacing the worker under the same lock keeps event
        // handlers from seeing a half-set state.
        synchronized (this)
        {
            // this should be called here synchronized as the listener
            // may modify the model
            installListener();

            // Creating the task
            worker = new AvidSwingWorker(executorService)
            {
                public Object construct() throws Exception
                {
                    return AbstractNodeProducer.this.construct(this);
                }


                public void finished()
                {
                    AbstractNodeProducer.this.finished(get());
                }
            };

            worker.start();
        }
    }


    /**
     * Clearing the field is what makes pending handlers of the old worker skip their consumer
     * calls.
     */
    public synchronized void interrupt()
    {
        if (worker != null)
        {
            worker.interrupt();
            worker = null;
        }
    }


    /**
     * When implementing this method the implementation will not be wrapped by
     * {@link OperationListener#operationStarted(net.lorrerel.JXDK.events.OperationEvent)}
     * and
     * {@link OperationListener#operationFinished(net.lorrerel.JXDK.events.OperationEvent)}.
     * The returned value is passed to {@link #finished(java.lang.Object)} in
     * the GUI thread. Use
     * <ul>
     * <li>
     * {@link #delayedAddNodes(java.util.List, net.lorrerel.GUI.util.AvidSwingWorker)}</li>
     * <li>
     * {@link #delayedRemoveNodes(java.util.List, net.lorrerel.GUI.util.AvidSwingWorker)}</li>
     * <li>
     * {@link #delayedUpdateNode(net.lorrerel.JXDK.Node, net.lorrerel.GUI.util.AvidSwingWorker)}</li>
     * <li>{@link #delayedRemoveAll(net.lorrerel.GUI.util.AvidSwingWorker)}</li>
     * </ul>
     * to transfer nodes to the {@link net.lorrerel.GUI.model.NodeConsumer}. <br>
     * <br>
     * <b>Implementors note: </b> This method is executed in a worker thread so
     * it should <b>not </b> call any GUI.
     * 
     * @param worker The worker who is running the construct() task
     */
    protected abstract Object construct(AvidSwingWorker worker) throws Exception;


    /**
     * Called in the GUI thread after {@link #construct(AvidSwingWorker)} has
     * run. Extending classes may override this method.
     * @param constructResult The result from {@link #construct(AvidSwingWorker)}
     */
    protected void finished(Object constructResult)
    {
    }


    // The node used in operation events
    private Node eventNode;


    /**
     * Registeres an event node for this producer. This is important to send
     * operation events as the node. The {@link #getEventNode()} will return
     * this node. By default, the event node is <b>null </b>.
     * 
     * @param node The new event node
     */
    protected void setEventNode(Node node)
    {
        eventNode = node;
    }


    /**
     * Gets an event node set via {@link #setEventNode(Node)}. If not set, this
     * method will return <b>null </b>.
     * 
     * @return node The node if set, otherwise <b>null </b>
     */
    protected Node getEventNode()
    {
        return eventNode;
    }

    // The currently running worker
    private AvidSwingWorker worker;


    /**
     * Checks if the given worker is the currently active worker.
     * 
     * @return <b>true </b> if the given worker is <b>null </b> or the active
     *         worker, otherwise <b>false </b>
     */
    private synchronized boolean isActiveWorker(AvidSwingWorker worker)
    {
        // A null worker counts as active, so delayed calls made without a worker always reach the
        // consumer.
        return worker == null || worker == this.worker;
    }


    /**
     * Executes a certain operation on sub nodes. Its results will be send to the
     * GUI.
     * 
     * @param generator The generator to use for actual iteration
     * @param eventNode The event node to use in notification events
     * @param fireEvents <b>true </b> if events should be issued, <b>false
     *        </b> if not. Use {@link #setEventNode(Node)} to set the event node
     *        for events.
     * @throws CommandFailedException
     */
    protected void addToUI(AvidSwingWorker worker, NodeGenerator generator,
        Node eventNode, boolean fireEvents) throws CommandFailedException,
        OperationVetoException
    {
        addToUI(worker, generator, eventNode, fireEvents, 0);
    }


    /**
     * Executes a certain operation on sub nodes. Its results will be send to the
     * GUI.
     * 
     * @param generator The generator to use for actual iteration
     * @param eventNode The event node to use in notification events
     * @param fireEvents <b>true </b> if events should be issued, <b>false
     *        </b> if not. Use {@link #setEventNode(Node)} to set the event node
     *        for events.
     * @param callCount The amount of times the iteration was restarted. The
     *        iteration is restarted at most {@link #MAX_ITERATION_RESTARTS}
     *        times.
     * @throws CommandFailedException If a command failed inside iteration but
     *         no iteration restart is allowed.
     * @throws OperationVetoException If the operation was vetoed
     */
    protected void addToUI(AvidSwingWorker worker, NodeGenerator generator,
        Node eventNode, boolean fireEvents, int callCount)
        throws CommandFailedException, OperationVetoException
    {

        // start event
        if (fireEvents)
            fireOperationStarted(eventNode, "NodeProduction", 0,
                null, 5);


        // The inner try handles restarts. The outer catches send exactly one failed finish event
        // and rethrow.
        try
        {
            try
            {
                // The buffer is sized for one block; FetchCommand flushes it whenever it fills.
                ArrayList nodesToAdd = new ArrayList(getBlockSize());

                // Nodes arrive one at a time in FetchCommand; only the last partial block is still
                // in nodesToAdd afterwards.
                generator.foreach(null, new FetchCommand(nodesToAdd, worker, fireEvents));

                // last one
                if (nodesToAdd.size() > 0)
                {
                    addToGUIInBlocks(nodesToAdd, worker);
                }

                // as we are finished now call finished
                fireOperationFinishedSuccess(eventNode, fireEvents);
            }
            catch (ServerCommandFailedException scfe)
            {
                // Check if this error allows restart
                if (shouldRestartIteration(scfe)
                    && callCount < MAX_ITERATION_RESTARTS)
                {
                    // Restart iteration. Take care that the call count
                    // does not reach the limit
                    Log.writeDebug("Restart iteration");
                    // A restart clears the consumer and runs the whole iteration again through
                    // recursion, with callCount one higher.
                    Log.write(scfe, Log.DEBUG);

                    // Clear all nodes
                    delayedRemoveAll(worker);

                    // The iteration statement is kept in generator
                    addToUI(worker, generator, eventNode, fireEvents,
                        ++callCount);

                    // The restarted iteration succeeded, so finish this frame's operation too
                    fireOperationFinishedSuccess(eventNode, fireEvents);
                }
                else
                {
                    // Either the error code does not allow a restart or the limit is reached; the
                    // outer catch then sends the failed event.
                    throw scfe;
                }
            }
        }
        // Do not break up other exceptions
        catch (CommandFailedException ex)
        {
            // Finished
            fireOperationFinishedFailed(eventNode, ex, fireEvents);
            throw ex;
        }
        catch (OperationVetoException ex)
        {
            // Finished
            fireOperationFinishedFailed(eventNode, ex, fireEvents);
            throw ex;
        }
        // Do not forget to finish it if an exception occurs
        catch (RuntimeException ex)
        {
            fireOperationFinishedFailed(eventNode, ex, fireEvents);
            throw ex;
        }
        // Do not forget the event here as well
        catch (Error ex)
        {
            fireOperationFinishedFailed(eventNode, ex, fireEvents);
            throw ex;
        }
    }


    /**
     * Only these two server error codes allow a restart; every other code ends production with a
     * failure.
     */
    private static boolean shouldRestartIteration(
        ServerCommandFailedException scfe)
    {
        switch (scfe.getErrorCode())
        {
        case 0x89990043:
            return true;
        case 0x899901A4:
            return true;
        default:
            return false;
        }
    }


    /**
     * Fires a {@link #fireOperationFinished} event with no error.
     * 
     * @param eventNode The node to pass to
     *        {@link #fireOperationFinished}
     * @param fireEvents Determines if the event
     *        {@link #fireOperationFinished} should be fired. If
     *        <code>false</code> nothing will happen.
     */
    private void fireOperationFinishedSuccess(Node eventNode, boolean fireEvents)
    {
        // A veto on the finish event is swallowed, because the operation has already completed.
        if (fireEvents)
        {
            try
            {
                fireOperationFinished(eventNode,
                    "NodeProduction", 0, null, 0);
            }
            catch (OperationVetoException ignored)
            {
                // ignored
            }
        }
    }


    /**
     * Fires a {@link #fireOperationFinished} event with an occurred exception.
     * 
     * @param eventNode The node to pass to
     *        {@link #fireOperationFinished}
     * @param fireEvents Determines if the event
     *        {@link #fireOperationFinished} should be fired. If
     *        <code>false</code> nothing will happen.
     */
    private void fireOperationFinishedFailed(Node eventNode, Throwable ex, boolean fireEvents)
    {
        if (fireEvents)
        {
            try
            {
                fireOperationFinished(eventNode,
                    "NodeProduction", 0, ex, 0);
            }
            catch (OperationVetoException ignored)
            {
                // ignored
            }
        }
    }


    // buffers nodes and transfers them to the UI if the buffer reaches
    // getBlockSize()
    private final class FetchCommand implements Command
    {
        private final List nodesToAdd;
        private final AvidSwingWorker worker;
        private final boolean fireEvents;

        private FetchCommand(List nodesToAdd, AvidSwingWorker worker, boolean fireEvents)
        {
            this.nodesToAdd = nodesToAdd;
            this.worker = worker;
            this.fireEvents = fireEvents;
        }

        public Object execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException
        {
            // Abort the iteration if the thread was interrupted
            if (Thread.currentThread().isInterrupted())
            {
                // Throwing a veto stops the generator's foreach; addToUI then reports the
                // operation as failed.
                throw new OperationVetoException();
            }

            // add to list
            nodesToAdd.add(node);

            // transfer a full block to the GUI
            if (nodesToAdd.size() >= getBlockSize())
            {
                // A copy is passed because the buffer is cleared right after, while the GUI task
                // still reads its list later.
                addToGUIInBlocks(new ArrayList(nodesToAdd), worker);
                nodesToAdd.clear();

                if (fireEvents)
                {
                    fireOperationProgress(getEventNode(),
                        "NodeProduction", 0, null, 1);
                }
            }
            return null;
        }
    }

    /**
     * Delays an "add nodes" operation for the GUI
     * 
     * @param nodes The node list to add
     * @param worker
     */
    protected void delayedAddNodes(final List nodes,
        final AvidSwingWorker worker)
    {

        // Cache the consumer instance
        final NodeConsumer consumer = getConsumer();
        // Without a consumer, nodes are neither prepared nor queued.
        if (consumer == NodeConsumer.NULL_NODE_CONSUMER)
            return;

        try
        {
            // Preparation runs on the calling worker thread, before the GUI task is queued.
            consumer.prepareNodes(nodes);

            SwingTask.invokeLater(new AbstractHandler()
            {
                {
                    // The handler is registered with the consumer when it is created, so the
                    // consumer can disable it before it runs.
                    consumer.addHandler(this);
                }


                public void run()
                {
                    try
                    {
                        // Check if it is cancelled
                        if (!this.isDisabled() && isActiveWorker(worker))
                        {
                            consumer.addNodes(nodes);
                        }
                    }
                    finally
                    {
                        // The handler always unregisters itself, even when it was skipped as
                        // cancelled or the consumer threw.
                        consumer.removeHandler(this);
                    }
                }
            });
        }
        catch (InterruptedCommandException ex)
        {
            // Occurs if the thread is already interrupted, just ignore
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(ex);
        }
    }

    /**
     * Delays an "remove nodes" operation for the GUI.
     * 
     * @param nodes The node list to remove
     * @param worker
     */
    protected void delayedRemoveNodes(final List nodes,
        final AvidSwingWorker worker)
    {

        // Cache the consumer instance
        final NodeConsumer consumer = getConsumer();
        if (consumer == NodeConsumer.NULL_NODE_CONSUMER)
            return;

        try
        {
            final AbstractHandler removeNodesHandler = new AbstractHandler()
            {
                {
                    consumer.addHandler(this);
                }


                public void run()
                {
                    try
                    {
                        // Check if it is cancelled
                        if (!this.isDisabled() && isActiveWorker(worker))
                        {
                            consumer.removeNodes(nodes);
                        }
                    }
                    finally
                    {
                        consumer.removeHandler(this);
                    }
                }
            };

            // Removing the nodes, synchronously if configured
            if (REMOVE_NODES_SYNCHRONOUSLY)
            {
                // On the event thread invokeAndWait would fail, so the removal runs directly
                // without the cancellation check.
                if (SwingUtilities.isEventDispatchThread())
                {
                    consumer.removeNodes(nodes);
                }
                else
                {
                    SwingTask.invokeAndWait(removeNodesHandler);
                }
            }
            else
            {
                SwingTask.invokeLater(removeNodesHandler);
            }

        }
        catch (InvocationTargetException e)
        {
            Log.write(e);
            ShowMessageDialogInvoker.handleException(e);
        }
        catch (InterruptedException e)
        {
            // this is ok
        }
    }


    /**
     * Delays an "update node" operation for the GUI
     * 
     * @param node The node to update
     * @param worker
     */
    protected void delayedUpdateNode(final Node node,
        final AvidSwingWorker worker)
    {

        // Cache the consumer instance
        final NodeConsumer consumer = getConsumer();
        if (consumer == NodeConsumer.NULL_NODE_CONSUMER)
            return;

        try
        {
            consumer.prepareNodes(Collections.singletonList(node));

            SwingTask.invokeLater(new AbstractHandler()
            {
                {
                    consumer.addHandler(this);
                }


                public void run()
                {
                    try
                    {
                        // Check if it is cancelled
                        if (!this.isDisabled() && isActiveWorker(worker))
                        {
                            consumer.updateNode(node);
                        }
                    }
                    finally
                    {
                        consumer.removeHandler(this);
                    }
                }
            });
        }
        catch (InterruptedCommandException ex)
        {
            // Occurs if the thread is already interrupted, just ignore
        }
        catch (CommandFailedException ex)
        {
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(ex);
        }
    }


    /**
     * Delays an "remove all" operation for the GUI
     * 
     * @param worker
     */
    protected void delayedRemoveAll(final AvidSwingWorker worker)
    {

        // Cache the consumer instance
        final NodeConsumer consumer = getConsumer();
        if (consumer == NodeConsumer.NULL_NODE_CONSUMER)
            return;

        SwingTask.invokeLater(new AbstractHandler()
        {
            {
                consumer.addHandler(this);
            }


            public void run()
            {
                // Check if it is cancelled
                if (!this.isDisabled() && isActiveWorker(worker))
                {
                    // No finally here: if removeAll throws, the handler stays registered with the
                    // consumer.
                    consumer.removeAll();
                }

                // Do not forget to remove self
                consumer.removeHandler(this);
            }
        });
    }

    /**
     * Adds a list of nodes to the GUI
     * 
     * @param nodes The nodes
     * @param worker
     * @throws OperationVetoException If the operation was vetoed
     * @throws CommandFailedException
     */
    protected void addToGUIInBlocks(List nodes, AvidSwingWorker worker) throws OperationVetoException,
        CommandFailedException
    {

        int blockSize = getBlockSize();

        // Up to one block is forwarded as is. Larger lists are cut into subList views, e.g. 250
        // nodes with block size 100 give 100, 100 and 50.
        if (nodes.size() <= blockSize)
        {
            delayedAddNodes(nodes, worker);
        }
        else
        {
            int numBlocks = nodes.size() / blockSize;
            int remain = nodes.size() % blockSize;

            for (int i = 0; i < numBlocks
                && !Thread.currentThread().isInterrupted(); i++)
            {
                List block = nodes.subList(i * blockSize, (i + 1)
                    * blockSize);
                assert block.size() == blockSize;
                delayedAddNodes(block, worker);

                // This uses the field eventNode from setEventNode, not the eventNode parameter
                // given to addToUI.
                fireOperationProgress(eventNode, "NodeProduction", block.size(), null, 0);
            }

            // Remaining block:
            if (remain > 0 && !Thread.currentThread().isInterrupted())
            {
                List block = nodes.subList(numBlocks * blockSize, nodes.size());
                assert block.size() == remain;
                delayedAddNodes(block, worker);

                fireOperationProgress(eventNode, "NodeProduction", block.size(), null, 0);
            }
        }
    }

    /**
     * Removes a list of nodes for the GUI
     * 
     * @param nodes The nodes
     * @param worker
     */
    protected void removeFromGUIInBlocks(List nodes, AvidSwingWorker worker)
    {

        int blockSize = getBlockSize();

        // No single-block shortcut is needed here: the loop and the remainder cover every size,
        // and an empty list queues nothing.
        int numBlocks = nodes.size() / blockSize;
        int remain = nodes.size() % blockSize;

        for (int i = 0; i < numBlocks
            && !Thread.currentThread().isInterrupted(); i++)
        {
            List block = nodes.subList(i * blockSize, (i + 1)
                * blockSize);
            assert block.size() == blockSize;
            delayedRemoveNodes(block, worker);
        }

        // Remaining block:
        if (remain > 0 && !Thread.currentThread().isInterrupted())
        {
            List block = nodes.subList(numBlocks * blockSize, nodes.size());
            assert block.size() == remain;
            delayedRemoveNodes(block, worker);
        }
    }

}
