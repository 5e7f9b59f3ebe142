package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Component;

import net.lorrerel.JXDK.events.FileOperationListener;
import net.lorrerel.JXDK.events.OperationListener;

public interface MaintenanceTaskView
{
    /**
     * Returns the controller that owns this view and its task.
     */
    public MaintenanceTaskController getController();
    
    /**
     * Listener that receives operation progress events while the task runs.
     */
    public OperationListener getOperationListener();
    
    /**
     * Listener that receives file operation events while the task runs.
     */
    public FileOperationListener getFileOperationListener();
    
    /**
     * Returns <code>true</code> if the user has asked to cancel the operation.
     * @return <code>true</code> if the user has asked to cancel the operation.
     */
    public boolean isCancelled();
    
    /**
     * Notification that a task is about to be started.
     */    
    public void taskWillBeStarted();    

    /**
     * Cancel modifications done by taskWillBeStarted().
     */
    public void taskWillNotBeStarted();
    
    /**
     * Notifies the task pane that the task has been started.
     */
    public void taskStarted();

    /**
     * Notifies the task pane that the task has been completed.
     */
    public void taskCompleted();
    
    /**
     * Prepares a newly created view for execution.
     */
    public void resetView();

    /**
     * Makes the view visible for the current task; pairs with closeView().
     */
    public void openView();

    /**
     * Hides the view again; pairs with openView().
     */
    public void closeView();

    /**
     * Gets the root component of the view. 
     */
    public Component getRootComponent();

    /**
     * Appends a string to the task log.
     * 
     * @param resultString A result string to be appended.
     */
    public void appendToLog(String resultString);        

}
