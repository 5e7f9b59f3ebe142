/*
 * Runs a maintenance task on a background worker and brackets it with start and completion
 * bookkeeping. construct() records the start time, notifies the controller and logs a localized
 * start message, then hands over to the subclass's doConstruct(). finished() runs the subclass's
 * doFinished(), and handleException() logs the failure before deferring to the superclass; both
 * then call taskCompleted() from a finally block, which stamps the end time, logs a completion
 * message and notifies the controller. All logging goes through the controller, which also
 * supplies the response handler when the worker is built.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.util.logging.Level;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Base worker class for maintenance tasks.
 */
public abstract class MaintenanceTaskWorker<T> extends AvidSwingWorker<T>
{
    private MaintenanceTaskController controller;    
    private ResponseHandler responseHandler;
    /**
     * Both times stay at -1 until taskStarted() or taskCompleted() sets them, so -1 means that
     * phase has not happened yet.
     */
    private long taskStartTime = -1;
    private long taskEndTime = -1;
    private boolean verboseUserLevelLoggingEnabled;
    
    protected MaintenanceTaskWorker(MaintenanceTaskController controller, boolean verboseUserLevelLoggingEnabled)
    {
        this.controller = controller;
        this.verboseUserLevelLoggingEnabled = verboseUserLevelLoggingEnabled;            
        // The controller is used here at construction, so a null controller fails before any task
        // work begins.
        this.responseHandler = controller.createResponseHandler();    
    }

    public boolean isVerboseUserLevelLoggingEnabled()
    {
        return this.verboseUserLevelLoggingEnabled;
    }
    
    public MaintenanceTaskController getController()
    {
        return controller;
    }
    
    public ResponseHandler getResponseHandler()
    {
        return responseHandler;
    }
    
    public long getTaskStartTime()
    {
        return taskStartTime;
    }
    
    public long getTaskEndTime()
    {
        return taskEndTime;
    }
    
    public T construct() throws Exception
    {
        // Start bookkeeping comes before the task body, so the start time and controller
        // notification always precede work; if taskStarted() throws, doConstruct() never runs.
        taskStarted();
        return doConstruct();
    }
    
    /**
     * Logs the exception and marks the task as completed.
     */
    protected void handleException(Throwable t)
    {
        try
        {
            // The throwable is logged at SEVERE with its stack before the superclass gets it, so
            // the failure reaches the task log.
            log(MaintenanceLogLevel.SEVERE, t.getMessage(), t);

            super.handleException(t);            
        }
        finally
        {
            // Kept in finally so the controller learns of completion even if logging or the
            // superclass handler throws.
            taskCompleted();
        }
    }    
    
    
    protected void taskStarted()
    {
        taskStartTime = System.currentTimeMillis();
        
        controller.taskStarted();
        log(AdminLocalization.getInstance().formatMessage(
        		"net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.TaskStarted",
        		controller.getTaskMenuItem().getName()
        	));        
    }        
    
    protected void taskCompleted()
    {
        taskEndTime = System.currentTimeMillis();
        log(AdminLocalization.getInstance().formatMessage(
        		"net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.TaskCompleted",
        		controller.getTaskMenuItem().getName()
           	));
        controller.taskCompleted();
    }    
    
    protected abstract T doConstruct() throws Exception;
    
    public void finished()
    {
        try
        {
            doFinished();
        }
        finally
        {
            // Completion is signalled even when the subclass's doFinished() throws.
            taskCompleted();
        }
    }

    protected abstract void doFinished();
    
    protected void log(String message)
    {
        controller.log(message);
    }
    
    protected void log(Level level, String message)
    {
        controller.log(level, message);
    }

    protected void log(Level level, String message, Throwable thrown)
    {
        controller.log(level, message, thrown);
    }

    /**
     * Picks the checked or unchecked message key, so the log records every option setting passed
     * in, whichever way it is set.
     */
    protected void printOptionStatus2Log(String optionName, boolean enabled)
    {
        if (enabled)
        {
            log(AdminLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.OptionChecked", 
                optionName
            ));           
        }
        else
        {
            log(AdminLocalization.getInstance().formatMessage(
                "net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.OptionUnchecked", 
                optionName
            ));
        }    	
    }
}
