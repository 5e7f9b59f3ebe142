/*
 * Runs background work for admin screens while reporting progress. Every constructor ends in the
 * last one, which picks the executor (the default dispatcher unless one is given) and builds a
 * ResponseHandler whose progress listener is tied to the parent component, task name and icon.
 * Subclasses do their work in construct(ResponseHandler), and the final construct() wraps it so
 * that a closing operation event is fired afterwards. Failures reach handleException, which drops
 * naming-interruption errors and otherwise hands them on to the base class, and displayed errors
 * are written to the log first.
 */
package net.lorrerel.GUI.admin.util;

import java.awt.Component;
import java.util.concurrent.ExecutorService;

import javax.naming.InterruptedNamingException;
import javax.swing.Icon;

import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminMenuItem;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;

import org.jetbrains.annotations.NonNls;

public abstract class AdminSwingWorker<T> extends AvidSwingWorker<T>
{
    private final ResponseHandler responseHandler;

    /**
     * Uses the menu item's display name as the task name and its large icon for the progress
     * display.
     */
    public AdminSwingWorker(AdminMenuItem menuItem, AbstractAdminScreen screen)
    {
        this(menuItem.getDisplayName(), menuItem, screen);
    }

    public AdminSwingWorker(AdminMenuItem menuItem, AbstractAdminScreen screen, ExecutorService executorService)
    {
        this(menuItem.getDisplayName(), menuItem, screen, executorService);
    }

    public AdminSwingWorker (@NonNls String name,
                             AdminMenuItem menuItem,
                             AbstractAdminScreen screen)
    {
        this(name, screen, menuItem.getLargeIcon());
    }

    public AdminSwingWorker (@NonNls String name,
                             AdminMenuItem menuItem,
                             AbstractAdminScreen screen,
                             ExecutorService queueId)
    {
        this(name, screen, menuItem.getLargeIcon(), queueId);
    }

    public AdminSwingWorker(@NonNls String name, Component parent, Icon icon)
    {
        this(name, parent, icon, Dispatchers.getDefault());
    }

    public AdminSwingWorker(@NonNls String name, Component parent, Icon icon, ExecutorService queueId)
    {
        super(queueId);
        // createResponseHandler is called here during construction, so an override runs before the
        // subclass's own fields are initialised.
        this.responseHandler = createResponseHandler(parent, name, icon);
    }

    /**
     * Each call creates a new handler with one progress-monitor listener, and the worker keeps
     * that handler for its whole life.
     */
    protected ResponseHandler createResponseHandler(Component parent, @NonNls String name, Icon icon)
    {
        ResponseHandler responseHandler = new ResponseHandler();
        ProgressMonitorOperationListener listener = new ProgressMonitorOperationListener(parent, name, icon, true);
        responseHandler.addOperationListener(listener);
        return responseHandler;
    }

    public ResponseHandler getResponseHandler()
    {
        return responseHandler;
    }

    @Override
    public final T construct() throws Exception
    {
        ResponseHandler responseHandler = getResponseHandler();
        try
        {
            return construct(responseHandler);
        }
        finally
        {
            // Fired in finally, so listeners get the closing event with null arguments and false
            // both after a normal return and after an exception; a veto is swallowed so it can't
            // replace the result or the original exception.
            try
            {
                responseHandler.fireOperationEvent(null, null, false);
            }
            catch (OperationVetoException ex)
            {}
        }
    }

    @Override
    protected void handleException(Throwable ex)
    {
        if (ignoreException(ex))
        {
            return;
        }
        Throwable lastCause;
        // Walks the cause chain to its root; the loop header alone advances lastCause, so the body
        // is empty.
        for(lastCause = ex; lastCause.getCause() != null; lastCause = lastCause.getCause());
        // An InterruptedNamingException is ignored whether it is thrown directly or sits at the
        // bottom of a cause chain; one in the middle of the chain is not checked.
        if (ignoreException(lastCause))
        {
            return;
        }
        super.handleException(ex);
    }

    private boolean ignoreException(Throwable ex)
    {
        if (ex instanceof InterruptedNamingException)
        {
            return true;
        }
        return false;
    }

    protected abstract T construct(ResponseHandler handler) throws Exception;

    @Override
    protected void displayException(Throwable ex)
    {
        // Logs before the base class shows the error, so every displayed error is also written to
        // the log.
        Log.write(ex);
        super.displayException(ex);
    }
}
