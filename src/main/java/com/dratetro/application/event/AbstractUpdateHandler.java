/*
 * Collapses annotation add, remove and update events into a single delayed store. Each event that
 * shouldUpdate accepts schedules storeChanges 200 ms ahead on one shared scheduler thread and
 * cancels the store that was pending before. A burst of edits therefore ends in one save once the
 * events stop. Subclasses choose which events count and how to store; veto is ignored,
 * interruption is logged quietly, and command failures are logged and shown to the user.
 */
package com.dratetro.application.event;

import com.dratetro.editor.model.AnnotationAdapter;
import com.dratetro.editor.model.AnnotationEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;

abstract class AbstractUpdateHandler extends AnnotationAdapter
{
    private static Logger LOG = Logger.getLogger(AbstractUpdateHandler.class.getName());

    /**
     * Static and single-threaded, so the stores of all handlers run one after another and never at
     * the same time.
     */
    private static final ScheduledExecutorService SCHEDULED_SERVICE = Executors
            .newScheduledThreadPool(1);

    private final StoreChanges changesRunnable = new StoreChanges();

    /**
     * Holds the most recently scheduled store; getAndSet swaps it in one step, so each event
     * cancels exactly the task it replaced.
     */
    private AtomicReference<Future> pendingTask = new AtomicReference<Future>();

    @Override
    public final void annotationAdded(AnnotationEvent event)
    {
        modelUpdated(event);
    }

    @Override
    public final void annotationRemoved(AnnotationEvent event)
    {
        modelUpdated(event);
    }

    @Override
    public final void annotationUpdated(AnnotationEvent event)
    {
        modelUpdated(event);
    }

    private void modelUpdated(AnnotationEvent event)
    {
        if (shouldUpdate(event))
        {
            // Schedule a delayed store and cancel the previously pending one.
            Future oldTask = pendingTask.getAndSet(SCHEDULED_SERVICE.schedule(changesRunnable, 200,
                    TimeUnit.MILLISECONDS));
            if (oldTask != null)
            {
                // Passing false lets a store that has already started finish, and only one not yet
                // started is dropped. Example: events at 0 ms and 150 ms leave one store, run at
                // 350 ms.
                oldTask.cancel(false);
            }
        }
    }

    abstract boolean shouldUpdate(AnnotationEvent event);

    abstract void storeChanges() throws OperationVetoException, CommandFailedException;

    private class StoreChanges implements Runnable
    {
        public void run()
        {
            try
            {
                AbstractUpdateHandler.this.storeChanges();
            }
            catch (OperationVetoException e)
            {
                // We are not allowed to write
                // do nothing
            }
            catch (InterruptedCommandException e)
            {
                // An interrupted store is only logged at the finest level, and no dialog is shown.
                LOG.log(Level.FINEST, "Saving chnages interrupted.", e);
            }
            catch (CommandFailedException e)
            {
                LOG.log(Level.SEVERE, "", e);
                // Beyond the log entry, the failure is reported to the user through a message
                // dialog.
                ShowMessageDialogInvoker.handleException(e);
            }
        }
    }
}
