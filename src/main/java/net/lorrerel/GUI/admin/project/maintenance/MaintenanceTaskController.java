package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminExecutorServices;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.eventhandler.OperationEventContext;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.AcquireExclusiveAccessCommand;
import net.lorrerel.JXDK.commands.ExclusiveAccessInfo;
import net.lorrerel.JXDK.commands.ReleaseExclusiveAccessCommand;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.StreamUtilities;

public class MaintenanceTaskController {

    protected static final Logger LOG = Logger.getLogger(MaintenanceTaskController.class.getName());

    /** Global task logger */
    protected Logger globalTaskLogger;

    /** Task logger */
    protected Logger taskLogger;

    /** Task log file */
    protected File taskLogFile;

    /** Task file log handler */
    protected FileHandler taskFileLogHandler;

    /** Task view log handler */
    protected ViewLogHandler taskViewLogHandler;

    /** Maintenance screen */
    protected MaintenanceScreen maintenanceScreen;

    /** Associated maintenance task menu item */
    protected MaintenanceTaskMenuItem menuItem;

    /** Maintenance task view */
    protected MaintenanceTaskView view;

    /** Maintenance task worker */
    protected MaintenanceTaskWorker<?> worker;

    /** Server node */
    protected ServerNode serverNode;

    /** Project node */
     protected ProjectNode projectNode;

    /** Exclusive access watchdog */
    private ExclusiveAccessWatchdog exclusiveAccessWatchdog;

    /** Whether user has confirmed exclusive access mode activation */
    private boolean exclusiveAccessModeActivationConfirmed;

    /** Exclusive access information prior to setting requested exclusive access mode */
    private ExclusiveAccessInfo prevExclusiveAccessInfo;

    /** Time when the previous exclusive access mode state was obtained from the server */
    private long prevExclusiveAccessCheckTime;

    /**
     * Class Constructor.
     *
     * @param maintenanceScreen maintenance screen
     * @param menuItem particular maintenance task menu item being driven
     */
    public MaintenanceTaskController(MaintenanceScreen maintenanceScreen, MaintenanceTaskMenuItem menuItem) {
        this.maintenanceScreen = maintenanceScreen;
        this.menuItem = menuItem;
        initLogging();
        projectNode = maintenanceScreen.getProjectNode();
        serverNode = AdministrationModel.getInstance().getServerNode();
    }

    /**
     * Gets maintenance screen
     * @return maintenance screen
     */
    public MaintenanceScreen getMaintenanceScreen() {
        return maintenanceScreen;
    }

    /**
     * Gets maintenance task menu item
     * @return maintenance task menu item
     */
    public MaintenanceTaskMenuItem getTaskMenuItem() {
        return menuItem;
    }

    /**
     * Gets task name
     *
     * @return name of task this task controller controls
     */
    public String getTaskName() {
        return menuItem.getName();
    }

    /**
     * Initialization of logging system.
     */
    protected void initLogging() {

        // Init Global Maintenance Task Logger
        try {
            globalTaskLogger = createGlobalTaskLogger(null);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Couldn't create maintenance task logger due to error: " + ex, ex);
            throw new RuntimeException("Couldn't create maintenance task logger due to error: " + ex, ex);
        }
    }

    /**
     * Inits task logger.
     */
    protected void initTaskLogger() {

        // Init Task Logs
        disposeTaskLogger();
        try {
            taskLogger = createTaskLogger(null);
            taskLogger.setParent(globalTaskLogger);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Couldn't create maintenance task logger due to error: " + ex, ex);
            throw new RuntimeException("Couldn't create maintenance task logger due to error: " + ex, ex);
        }
    }


    //
    // Private methods
    //

    /**
     * Creates global logger.
     *
     * @param loggerName logger name
     * @return the newly created logger
     * @throws IOException if an I/O error occurs
     */
    private Logger createGlobalTaskLogger(String loggerName) throws IOException {

        // Create logger
        MaintenanceLogger logger = new MaintenanceLogger(loggerName, null);
        // Global records go only to this file, never to the root console handlers. Task loggers
        // have the global logger as parent, so their records also land here.
        logger.setUseParentHandlers(false);

        // Remove all current handlers
        Handler[] handlers = logger.getHandlers();
        for (Handler handler : handlers) {
            logger.removeHandler(handler);
        }

        // Create File Handler
        FileHandler handler = new FileHandler(getGlobalTaskLogFile().getAbsolutePath(), 0, 1, true);
        handler.setLevel(MaintenanceLogLevel.INFO);
        handler.setFormatter(new MaintenanceFormatter(true));
        logger.addHandler(handler);

        return logger;
    }

    /**
     * Creates logger.
     *
     * @param loggerName logger name
     * @return the newly created logger
     * @throws IOException if an I/O error occurs
     */
    private Logger createTaskLogger(String loggerName) throws IOException {

        // Create logger
        MaintenanceLogger logger = new MaintenanceLogger(loggerName, null);

        // Remove all current handlers
        Handler[] handlers = logger.getHandlers();
        for (Handler handler : handlers) {
            logger.removeHandler(handler);
        }

        // Create File Handler
        File path = FileUtilities.getLogFolder(true);
        // A unique temp file per run, deleted on exit and also by disposeTaskLogger. Its prefix is
        // the task name followed by "_".
        taskLogFile = File.createTempFile(getTaskName() + "_", ".log", path);
        taskLogFile.deleteOnExit();
        // Not appending, since each run starts a new file. Limit 0 means no size limit, and count
        // 1 means a single file.
        taskFileLogHandler = new FileHandler(taskLogFile.getAbsolutePath(), 0, 1, false);
        taskFileLogHandler.setLevel(MaintenanceLogLevel.INFO);
        taskFileLogHandler.setFormatter(new MaintenanceFormatter(true));
        logger.addHandler(taskFileLogHandler);

        // Create View Log Handler
        taskViewLogHandler = new ViewLogHandler(1);
        // The view shows only USER level and above by default, while the file gets INFO and above.
        taskViewLogHandler.setLevel(MaintenanceLogLevel.USER);
        taskViewLogHandler.setFormatter(new MaintenanceFormatter());
        logger.addHandler(taskViewLogHandler);

        return logger;
    }

    /**
     * Disposes global task logger.
     */
    private void disposeGlobalLogger() {

        // Get out
        if(globalTaskLogger == null) {
            return;
        }

        // Release handlers
        Handler[] handlers = globalTaskLogger.getHandlers();
        for (Handler handler : handlers) {

            // Close and remove handler including output stream!
            handler.flush();
            handler.close();
            globalTaskLogger.removeHandler(handler);
        }

        // Cleanup
        globalTaskLogger = null;
    }

    /**
     * Disposes task logger.
     */
    private void disposeTaskLogger() {

        // Get out
        if(taskLogger == null) {
            return;
        }

        // Release handlers
        Handler[] handlers = taskLogger.getHandlers();
        for (Handler handler : handlers) {

            // Close and remove handler including output stream!
            handler.flush();
            handler.close();
            taskLogger.removeHandler(handler);
        }

        // Delete task file
        if(taskLogFile != null  &&
           taskLogFile.exists()) {
            taskLogFile.delete();
        }

        // Release handles
        taskViewLogHandler = null;
        taskFileLogHandler = null;
        taskLogFile        = null;
        taskLogger         = null;
    }

    /**
     * Gets global task Log File.
     *
     * @return global task Log File
     * @throws IOException if fails
     */
    private File getGlobalTaskLogFile() throws IOException{
        File path = FileUtilities.getLogFolder(true);
        File logFile = new File(path, getLogFileName());
        // Ensures the file exists. A file already present is kept, not truncated.
        logFile.createNewFile();
        return logFile;
    }


    /**
     * Create task GUI component.
     * Creates GUI component which allows user to manipulate the task settings
     * and start the task.
     *
     * @return user interface for task settings
     */
    protected MaintenanceTaskView createTaskView() {
        Frame parentFrame = DialogUtilities.getFrame(maintenanceScreen);
        return new MaintenanceTaskDialog(this,
            parentFrame,
            AdminLocalization
                .getInstance()
                .formatMessage("net.lorrerel.GUI.admin.project.MaintenanceTaskDialog.Title",
                               new Object[] { projectNode.getProjectName(),
                                              menuItem.getDisplayName() }),
            createTaskOptionsComponent());
    }

    /**
     * Creates project option component. Default implementation returns null.
     * @return created component
     */
    protected JComponent createTaskOptionsComponent() {
        return null;
    }

    /**
     * Creates task worker.
     *
     * @return task worker
     */
    protected MaintenanceTaskWorker<?> createTaskWorker() {
        return null;
    }

    /**
     * Gets log file name.
     *
     * @return log file name
     */
    protected String getLogFileName() {
        String logFileName = getTaskName() + ".log";
        return logFileName;
    }

    /**
     * Is exclusive access required.
     *
     * @return true if exclusive access is required, otherwise false
     */
    protected boolean isExclusiveAccessRequired() {
        return true;
    }

    /**
     * Gets time when this task has been started.
     *
     * @return time when this task has been started
     */
    public long getTaskStartTime() {
        return worker != null ? worker.getTaskStartTime() : -1;
    }

    /**
     * Handles task started event.
     */
    public void taskStarted() {

        // Invoke later
        SwingTask.invokeLaterIfNeeded(new Runnable() {
            @Override
            public void run() {
                handleViewEventTaskStarted();
            }
        });
    }

    /**
     * Handles view will be started event.
     */
    protected void handleViewEventTaskWillBeStarted() {

        // Must be called on GUI thread
        DebugUtilities.assertIsGuiThread();

        // Notify view
        view.taskWillBeStarted();

        // Lock task specific controls
        lockTaskSpecificControls();
    }

    /**
     * Handles task will not be started event.
     */
    protected void handleViewEventTaskWillNotBeStarted() {

        // Must be called on GUI thread
        DebugUtilities.assertIsGuiThread();

        // Notify view
        view.taskWillNotBeStarted();

        // Unlock task specific controls
        unlockTaskSpecificControls();
    }

    /**
     * Lock task specific controls.
     */
    protected void lockTaskSpecificControls() {
        // Default implementation - does nothing
    }

    /**
     * Unlock task specific controls.
     */
    protected void unlockTaskSpecificControls() {
        // Default implementation - does nothing
    }

    /**
     * Handles task started event.
     */
    protected void handleViewEventTaskStarted() {

        // Must be called on GUI thread
        DebugUtilities.assertIsGuiThread();

        // Notify view
        view.taskStarted();
    }

    /**
     * Handles task completed event.
     */
    public void taskCompleted() {

        // Flush task logs
        Handler[] handlers = taskLogger.getHandlers();
        for (Handler handler : handlers) {
            handler.flush();
        }

        // Deactivate exclusive access mode activated by watchdog
        deactivateExclusiveAccessMode(new Callable<Object>() {
            @Override
            public Object call() throws Exception {

                // Invoke later
                SwingTask.invokeLaterIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        handleViewEventTaskCompleted();
                    }
                });
                return null;
            }
        });
    }

    /**
     * Handles task completion event.
     */
    protected void handleViewEventTaskCompleted() {

        // Must be called on GUI thread
        DebugUtilities.assertIsGuiThread();

        // Enable task start
        view.taskCompleted();

        // Unlock task specific controls
        unlockTaskSpecificControls();
    }

    /**
     * Logs message.
     *
     * @param message message to be logged
     */
    public void log(String message){
        log(MaintenanceLogLevel.USER, message);
    }

    /**
     * Logs message.
     *
     * @param level message level
     * @param message message to be logged
     */
    public void log(Level level, String message){
        taskLogger.log(level, message);
    }

    /**
     * Logs message.
     *
     * @param level message level
     * @param message message to be logged
     * @param thrown exception to be logged
     */
    public void log(Level level, String message, Throwable thrown) {
        taskLogger.log(level, message, thrown);
    }

    /**
     * Writes Task Log to the specified writer.
     *
     * @param writer log writer
     * @throws IOException if reading of any of the logs failed for some reason
     */
    public void writeLog(Writer writer) throws IOException {

        // The file log exists only after a task run has started and before dispose.
        if(taskLogger == null) {
            throw new IllegalStateException("task is not started");
        }

        // Flush task log
        taskFileLogHandler.flush();

        // Write log
        Reader reader = new BufferedReader(new FileReader(taskLogFile));
        try {
            StreamUtilities.transfer(reader, writer);
        } finally {
            reader.close();
        }
        writer.flush();
    }

    /**
     * Creates new response handler.
     *
     * @return new response handler
     */
    protected ResponseHandler createResponseHandler() {

        // Create response handler
        ResponseHandler responseHandler = new ResponseHandler();

        // Add listeners
        if (view != null) {
            responseHandler.addOperationListener(view.getOperationListener());
            responseHandler.addFileOperationListener(view.getFileOperationListener());
        }

        return responseHandler;
    }

    /**
     * Sets previous exclusive access info object and remember the time when
     * it was checked.
     *
     * @param exclusiveAccessInfo previous exclusive access info object
     * @param exclusiveAccessCheckTime time when the previous exclusive access info object was checked
     */
    private synchronized void setPreviousExclusiveAccessMode(
            ExclusiveAccessInfo exclusiveAccessInfo,
            long exclusiveAccessCheckTime) {
        prevExclusiveAccessInfo = exclusiveAccessInfo;
        prevExclusiveAccessCheckTime = exclusiveAccessCheckTime;
    }

    /**
     * Activates exclusive access mode.
     *
     * @param reponseHandler response handler to be used
     * @param previousExclusiveAccessInfo previous exclusive access mode information
     * @param previousExclusiveAccessCheckTime time when the previous exclusive access mode information was checked
     * @return activated exclusive access state
     * @throws CommandFailedException if the command fails for some reason
     * @throws OperationVetoException if the operation has been vetoed
     */
    private synchronized ExclusiveAccessInfo activateExclusiveAccessMode(
            ResponseHandler reponseHandler,
            ExclusiveAccessInfo previousExclusiveAccessInfo,
            long previousExclusiveAccessCheckTime)
        throws CommandFailedException, OperationVetoException {

        // Assert is not GUI thread
        DebugUtilities.assertIsNotGuiThread();

        // Set previous exclusive access mode
        setPreviousExclusiveAccessMode(previousExclusiveAccessInfo, previousExclusiveAccessCheckTime);

        // Start Exclusive Access Check Watch Dog
        return startExclusiveAccessWatchdog(reponseHandler);
    }

    /**
     * Deactivates exclusive access mode.
     *
     * @param postOperation post operation to be executed when Exclusive
     * Access mode deactivation is finished
     * @return exclusive access mode deactivation worker (if new worker has
     * been started to perform deactivation etc.)
     */
    private synchronized AvidSwingWorker<Boolean> deactivateExclusiveAccessMode(final Callable<?> postOperation) {

        // No Exclusive Access mode request?
        if (exclusiveAccessWatchdog == null) {

            // Perform post-operation
            invokeExclusiveAccessDeactivationPostOperation(postOperation);

            return null;
        }

        // Release Exclusive Access Lock
        stopExclusiveAccessWatchdog();

        // Exclusive access was already active before the task started
        if(prevExclusiveAccessInfo != null) {

            // Unlimited lock?
            if(prevExclusiveAccessInfo.getTimeout() == 0) {

                // Perform post-operation
                invokeExclusiveAccessDeactivationPostOperation(postOperation);

                return null;
            }

            // Estimates when the earlier lock expires from the time of the check. For example, a
            // check time of T with a 600000 ms timeout expires at T+600000. With more than 2 s
            // left at the current time, the lock is kept.
            long previousExclusiveAccessExpirationTime = prevExclusiveAccessCheckTime + prevExclusiveAccessInfo.getTimeout();
            long currentTime = System.currentTimeMillis();

            // Keep the previous lock if it is still valid for more than 2000ms
            if(previousExclusiveAccessExpirationTime - currentTime > 2000) {

                // Perform post-operation
                invokeExclusiveAccessDeactivationPostOperation(postOperation);

                return null;
            }
        }

        // Create deactivate exclusive access mode worker
        AdminSwingWorker<Boolean> deactivateExclusiveAccessModeWorker = new AdminSwingWorker<Boolean>(maintenanceScreen.getMenuItem(), maintenanceScreen) {
            @Override
            public Boolean construct(ResponseHandler responseHandler) throws Exception {

                MaintenanceTaskController.LOG.log(Level.INFO, "Releasing Exclusive Access");
                try {

                    responseHandler.fireOperationEvent(
                            (Node) null,
                            "ExclusiveAccessMode",
                            1,
                            new OperationMessage(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.DeactivatingExclusiveAccessMode.Text")),
                            4);
                    AdministrationModel.getInstance().releaseExclusiveAccess(
                            ReleaseExclusiveAccessCommand.create(),
                            serverNode,
                            responseHandler);
                } finally {
                    // Always clears the remembered previous lock, even if the release failed, so a
                    // later deactivation does not treat stale data as a lock that was held before.
                    setPreviousExclusiveAccessMode(null, -1);
                    // Ends the progress event started above, whether or not the release succeeded.
                    responseHandler.fireOperationEvent(null, "ExclusiveAccessMode", false);
                }
                return Boolean.TRUE;
            }

            @Override
            protected void handleException(Throwable ex) {

                // Just log and forget about the error
                MaintenanceTaskController.LOG.log(Level.SEVERE, "Couldn't release Exclusive Access Lock due to error: ", ex);

                // Default handling
                super.handleException(ex);

                // Perform post-operation
                invokeExclusiveAccessDeactivationPostOperation(postOperation);
            }

            @Override
            public void finished() {
                // release current exclusive access info
                AdministrationModel.getInstance().setExclusiveAccessState(null);

                // Perform post-operation
                invokeExclusiveAccessDeactivationPostOperation(postOperation);
            }
        };
        deactivateExclusiveAccessModeWorker.start();

        return deactivateExclusiveAccessModeWorker;
    }

    /**
     * Invokes post operation to be executed after Exclusive Access deactivation
     * is finished and the temporary state of the application goes back to normal.
     *
     * @param postOperation post operation to be executed
     */
    private void invokeExclusiveAccessDeactivationPostOperation(Callable<?> postOperation) {

        // Perform post-operation
        if (postOperation != null) {
            try {
                // Post-operation failures are logged only, so a broken callback never stops the
                // deactivation sequence.
                postOperation.call();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Error occurred during invocation of Exclusive Access Mode deactivation post operation: " + postOperation, ex);
            }
        }
    }

    /**
     * Starts Exclusive Access Watchdog.
     *
     * @param responseHandler response handler to be used
     * @return exclusive access information started
     * @throws CommandFailedException if the command fails for some reason
     * @throws OperationVetoException if the operation has been vetoed
     */
    private synchronized ExclusiveAccessInfo startExclusiveAccessWatchdog(ResponseHandler responseHandler)
        throws CommandFailedException, OperationVetoException {

        // Strictly not GUI thread
        DebugUtilities.assertIsNotGuiThread();

        // Sanity check
        if(exclusiveAccessWatchdog != null) {
            throw new IllegalStateException("Exclusive Access Watchdog already active");
        }

        // Start the watch dog
        LOG.log(Level.INFO, "Activating ExclusiveAccessWatchdog");
        // The watchdog gets its own ResponseHandler for later scheduled checks. The caller's
        // handler is used only for the first check inside activate().
        exclusiveAccessWatchdog = new ExclusiveAccessWatchdog(this, new ResponseHandler());
        exclusiveAccessWatchdog.setServerNode(serverNode);
        // The first check runs on the calling thread, so acquisition failures propagate to the
        // start-task worker. After that, checks repeat on the scheduled executor.
        boolean activated = false;
        try {
            ExclusiveAccessInfo exclusiveAccessInfo = exclusiveAccessWatchdog.activate(responseHandler);
            activated = true;
            return exclusiveAccessInfo;
        } finally {
            if (!activated) {
                stopExclusiveAccessWatchdog();
            }
        }
    }

    /**
     * Stops Exclusive Access Watchdog.
     */
    private synchronized void stopExclusiveAccessWatchdog() {

        // No watch?
        if(exclusiveAccessWatchdog == null) {
            return;
        }

        // Shut down Exclusive Watch Dog
        LOG.log(Level.INFO, "Deactivating ExclusiveAccessWatchdog");
        exclusiveAccessWatchdog.deactivate();
        // Cleared so a later deactivateExclusiveAccessMode takes the "no request" path and a new
        // watchdog can be started.
        exclusiveAccessWatchdog = null;
    }

    /**
     * Disposes task and its resources.
     */
    public void dispose() {
        // The task worker is cancelled before the loggers are closed, so it stops writing to them.
        // Exclusive access is released last with no post-operation.
        maintenanceScreen.cancelWorker("TaskWorker");
        disposeTaskLogger();
        disposeGlobalLogger();
        deactivateExclusiveAccessMode(null);
    }


    /**
     * Starts this task controller that handles
     * the logic and UI of a particular maintenance task
     */
    public void startTask() {
        openTaskView();
    }

    /**
     * Gets project node.
     * 
     * @return project node
     */
    public ProjectNode getProjectNode(){
        return projectNode;
    }

    /**
     * Request exclusive access to task and start the task
     * If confirmed, it starts the task in exclusive access mode
     */
    private void requestExclusiveAccessAndStartTask() {

        // If not confirmed, ask user for confirmation
        if (!exclusiveAccessModeActivationConfirmed) {
            Frame parentFrame = DialogUtilities.getFrame(maintenanceScreen);
            // A modal dialog, so this must run on the GUI thread. It is reached from the worker's
            // finished().
            int selection = JOptionPane.showOptionDialog(parentFrame,
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.AcquireExclusiveAccessConfirmation.Text",
                            new Object[]{getTaskMenuItem().getDisplayName()}),
                    AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.AcquireExclusiveAccessConfirmation.Title",
                            new Object[]{getTaskMenuItem().getDisplayName()}),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[]{
                        AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.AcquireExclusiveAccessConfirmation.yesOption.Text"),
                        AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.AcquireExclusiveAccessConfirmation.noOption.Text")
                    },
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.AcquireExclusiveAccessConfirmation.yesOption.Text"));

            // Closing the dialog counts as "no".
            if (selection == JOptionPane.CLOSED_OPTION) {
                selection = JOptionPane.NO_OPTION;
            }

            // If yes is selected, set the confirmation flag to true
            if (selection == JOptionPane.YES_OPTION) {
                exclusiveAccessModeActivationConfirmed = true;
            }
        }

        // Start the task in exclusive access mode if confirmed
        if (exclusiveAccessModeActivationConfirmed) {
            startTaskInExclusiveAccessMode();
        } else {
            // Reset the GUI
            handleViewEventTaskWillNotBeStarted();
        }
    }

    /**
     * Indicates whether user has confirmed exclusive access mode activation
     *
     * @return true if user has confirmed exclusive access mode activation
     * otherwise returns false
     */
    private boolean isExclusiveAccessModeActivationConfirmed() {
        return exclusiveAccessModeActivationConfirmed;
    }

    /**
     * Starts task in exclusive access mode
     */
    private void startTaskInExclusiveAccessMode() {
        maintenanceScreen.startWorker("StartTaskInExclusiveAccessModeWorker",
                new StartTaskInExclusiveAccessModeWorker(menuItem.getDisplayName(),
                StartTaskWorkflowState.ACTIVATE_EXCLUSIVE_ACCESS_MODE));
    }

    /**
     * opens associated task view in a dialog
     */
    protected void openTaskView() {

        // Invoke later
        @SwingTask.IgnoreDebugMode
        class OpenTaskView implements Runnable {

            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                openTaskViewImpl();
            }

        }
        SwingTask.invokeLater(new OpenTaskView());
    }

    /**
     * implementation of openTaskView function
     */
    private void openTaskViewImpl() {

        view = createTaskView();
        view.openView();
    }

    /**
     * handles task view is closing
     */
    public void taskViewClosing() {
        // Close view
        view.closeView();
    }

    /**
     * handles end of task view is closing (task window has actually closed)
     */
    public void taskViewClosed() {
        // Cleared after close. Later view updates, such as logging to the view, would then fail.
        view = null;
        maintenanceScreen.deactivateTask(menuItem);
    }

    /**
     * handles requesting to start a task
     */
    public void taskStartRequested() {
        // Lock task specific controls
        SwingTask.invokeLaterIfNeeded(new Runnable() {

            public void run() {
                handleViewEventTaskWillBeStarted();
            }
        });

        // Start the task
        if(isExclusiveAccessRequired()) {
            // The worker first checks whether exclusive access is already active, and asks the
            // user only if it is not.
            maintenanceScreen.startWorker("StartTaskInExclusiveAccessModeWorker",
                new StartTaskInExclusiveAccessModeWorker(menuItem.getDisplayName(),
                StartTaskWorkflowState.CHECK_EXCLUSIVE_ACCESS_MODE_ACTIVE));
        }
        else {
            startTaskImpl();
        }
    }

    /**
     * Performs startTask function; should be called only after startTask() succeeded
     */
    protected void startTaskImpl(){

        // Reset view
        view.resetView();

        // Init Task logs
        initTaskLogger();

        // Create task worker
        this.worker = createTaskWorker();
        // createTaskWorker must be overridden. The default null would fail here. Verbose workers
        // also show VERBOSE records in the view.
        taskViewLogHandler.setLevel(worker.isVerboseUserLevelLoggingEnabled() ? MaintenanceLogLevel.VERBOSE : MaintenanceLogLevel.USER);

        // Start the task
        maintenanceScreen.startWorker("TaskWorker", worker);

        // Reset Exclusive Access flag
        exclusiveAccessModeActivationConfirmed = false;
    }

    /**
     * An enumeration of possible Start Task workflow states.
     */
    private enum StartTaskWorkflowState {

        CHECK_EXCLUSIVE_ACCESS_MODE_ACTIVE,
        REQUEST_EXCLUSIVE_ACCESS_MODE_ACTIVATION,
        ACTIVATE_EXCLUSIVE_ACCESS_MODE,
        EXCLUSIVE_ACCESS_MODE_ACTIVE
    }

    /**
     * This swing worker starts the maintenance task in exclusive access mode
     */
    private class StartTaskInExclusiveAccessModeWorker extends AdminSwingWorker<StartTaskWorkflowState> {

        private final StartTaskWorkflowState state;
        private final ServerNode node;

        public StartTaskInExclusiveAccessModeWorker(String name, StartTaskWorkflowState state) {
            // Requires an open view. The constructor reads view directly.
            super(name, MaintenanceTaskController.this.view.getRootComponent(), null);
            this.state = state;
            node = AdministrationModel.getInstance().getServerNode();
        }

        @Override
        protected StartTaskWorkflowState construct(ResponseHandler responseHandler) throws Exception {

            try {
                try {

                    // Fire global operation event
                    responseHandler.fireOperationEvent(
                            (Node) null,
                            "ExclusiveAccessMode",
                            1,
                            new OperationMessage(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.CheckingExclusiveAccessMode.Text")),
                            4);

                    // A shadowing local state holds the result of this step, while this.state
                    // remains the starting state given to the constructor.
                    StartTaskWorkflowState state = handleWorkflow(responseHandler, this.state);

                    // If user confirmed exclusive access mode activation then activate exclusive access mode
                    if (state == StartTaskWorkflowState.REQUEST_EXCLUSIVE_ACCESS_MODE_ACTIVATION &&
                        isExclusiveAccessModeActivationConfirmed()) {
                        state = handleWorkflow(responseHandler, StartTaskWorkflowState.ACTIVATE_EXCLUSIVE_ACCESS_MODE);
                    }

                    // If in the middle of activating exclusive access mode then do that
                    else if (state ==  StartTaskWorkflowState.ACTIVATE_EXCLUSIVE_ACCESS_MODE) {
                        state = handleWorkflow(responseHandler, state);
                    }

                    return state;
                }
                catch (Exception ex) {
                    // Log the error
                    MaintenanceTaskController.LOG.log(Level.SEVERE, "Error: " + ex, ex);
                    throw ex;
                }
            }
            finally {
                // Fire global operation event
                responseHandler.fireOperationEvent(null, "ExclusiveAccessMode", false);
            }
        }

        protected StartTaskWorkflowState handleWorkflow(ResponseHandler responseHandler, StartTaskWorkflowState state) throws Exception {

            // Check if exclusive access mode has been acquired
            if (state ==  StartTaskWorkflowState.CHECK_EXCLUSIVE_ACCESS_MODE_ACTIVE) {
                // obtain exclusive access info
                ExclusiveAccessInfo exclusiveAccessInfo = AdministrationModel.getInstance().getExclusiveAccessState(node, responseHandler);
                // The check time is recorded right after the query, so the expiry estimate in
                // deactivateExclusiveAccessMode starts from this moment.
                long checkTime = System.currentTimeMillis();

                // if exclusive access is not active we need to get user permission
                if (exclusiveAccessInfo == null) {
                    return StartTaskWorkflowState.REQUEST_EXCLUSIVE_ACCESS_MODE_ACTIVATION;
                }

                // an exclusive access mode request has been acquired; start task watchdog
                activateExclusiveAccessMode(responseHandler, exclusiveAccessInfo, checkTime);

                return StartTaskWorkflowState.EXCLUSIVE_ACCESS_MODE_ACTIVE;
            }

            // Acquire exclusive access mode
            if (state ==  StartTaskWorkflowState.ACTIVATE_EXCLUSIVE_ACCESS_MODE) {
                // No previous lock is remembered (null, -1), so deactivation always releases the
                // lock this task acquired.
                activateExclusiveAccessMode(responseHandler, null, -1);
                return StartTaskWorkflowState.EXCLUSIVE_ACCESS_MODE_ACTIVE;
            }

            // Unknown state???
            throw new IllegalStateException("illegal start task workflow state: " + state);
        }

        @Override
        public void finished() {

            // Handle errors first
            try {
                // obtain the worker result
                StartTaskWorkflowState state = get();

                // user acquisition of exclusive access mode is required
                if (state ==  StartTaskWorkflowState.REQUEST_EXCLUSIVE_ACCESS_MODE_ACTIVATION) {
                    // The user needs to confirm on the GUI thread. A YES answer starts a new
                    // worker in the ACTIVATE state.
                    requestExclusiveAccessAndStartTask();
                }

                // The task can start in exclusive access mode
                else if (state ==  StartTaskWorkflowState.EXCLUSIVE_ACCESS_MODE_ACTIVE) {
                    // startTaskImpl runs on the GUI thread from finished(), after the lock is
                    // held.
                    startTaskImpl();
                }

                // Unknown state???
                else {
                    throw new IllegalStateException("illegal start task workflow state: " + state);
                }

            } catch (Exception ex) {
                // Just log any errors again
                MaintenanceTaskController.LOG.log(Level.SEVERE, "Error: " + ex, ex);
                // Reset the GUI
                handleViewEventTaskWillNotBeStarted();
            }
        }
    }

    /**
     * Exclusive access watch dog
     */
    private static class ExclusiveAccessWatchdog {

        /** Logger */
        private static final Logger LOG = Logger.getLogger(ExclusiveAccessWatchdog.class.getName());

        /** Exclusive Access timeout */
        protected static final int TIMEOUT = 1000*60*10;

        /** Exclusive Access timeout poll interval */
        protected static final int INDEFINITE_TIMEOUT_POLL_INTERVAL = 1000*60*10;

        /** Exclusive Access timeout tolerance */
        protected static final int TOLERANCE = 1000*20;


        //
        // Attributes
        //

        /** MaintenanceController */
        private MaintenanceTaskController controller;

        /** Response handler used for setting up the checker */
        private ResponseHandler responseHandler;

        /** Server node to perform the exclusive access monitoring on */
        private ServerNode serverNode;

        /** The handle for the scheduled lock acquisition task */
        private ScheduledFuture taskHandle;

        /** Whether the watchdog has been deactivated */
        private boolean deactivated;

        //
        // Constructions
        //

        /**
         * Class constructor
         *
         * @param controller maintenance task controller
         * @param responseHandler response handler to be used
         */
        public ExclusiveAccessWatchdog(MaintenanceTaskController controller, ResponseHandler responseHandler) {
            this.controller = controller;
            this.responseHandler = responseHandler;
        }

        /**
         * Gets server node being watched.
         *
         * @return server node being watched
         */
        public ServerNode getServerNode() {
            return serverNode;
        }

        /**
         * Sets server node being watched.
         *
         * @param serverNode server node being watched
         */
        public void setServerNode(ServerNode serverNode) {
            this.serverNode = serverNode;
        }

        // Public
        public ExclusiveAccessInfo activate(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {

            // Disable built in Exclusive Lock Watcher as we are going to do that on the task level
            LOG.info("[ExclusiveAccessWatchdog] Disabling built-in ExclusiveAccessLockReleaseWatcher watcher because we are going to watch Exclusive Access by ourselves");
            // Two watchers on the same lock must not run at once. The built-in one stays off until
            // deactivate() turns it back on.
            AdministrationModel.getInstance().setExclusiveAccessLockReleaseWatcherEnabled(false);

            return checkAndReschedule(responseHandler);

        }

        /**
         * Deactivate watchdog.
         */
        public synchronized void deactivate() {

            deactivated = true;

            // Cancel scheduled operation
            if (taskHandle != null) {
                // Interrupts a check that is in progress as well as any pending one. taskHandle is
                // not cleared, so the watchdog is not meant to be reused.
                taskHandle.cancel(true);
            }

            // Re-enable built in Exclusive Lock Watcher
            SwingTask.invokeLater(new Runnable() {

                public void run() {
                    LOG.info("[ExclusiveAccessWatchdog] Re-enabling built-in ExclusiveAccessLockReleaseWatcher watcher because we finished watching Exclusive Access.");
                    AdministrationModel.getInstance().setExclusiveAccessLockReleaseWatcherEnabled(true);
                }
            });
        }

        private ExclusiveAccessInfo checkAndReschedule(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            ExclusiveAccessInfo exclusiveAccessState = checkAndAcquireExclusiveAccess(responseHandler);
            // The next check is planned from the timeout just reported or acquired. A null state
            // from the check would fail here with a NullPointerException.
            schedule(getSleepTime(exclusiveAccessState.getTimeout()));
            return exclusiveAccessState;
        }

        private synchronized void schedule(long delay) {
            if (deactivated) {
                return;
            }
            taskHandle = AdminExecutorServices.getInstance().getScheduledExecutorService().schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Recursive call
                                checkAndReschedule(responseHandler);
                            } catch (InterruptedCommandException ex) {
                                // Just ignore when we are interrupted
                            } catch (Exception ex) {
                                // Any other failure is shown to the user, and no further check is
                                // scheduled.
                                ShowMessageDialogInvoker.handleException(ex);
                            }
                        }
                    },
                    delay, TimeUnit.MILLISECONDS);
        }

        // Private
        private long getSleepTime(int timeout) {
            long sleepTime;
            if (timeout != 0) { // Limited lock
                // Limited lock: wake TOLERANCE (20 s) before expiry so the next check can
                // re-acquire in time. With the watchdog's own TIMEOUT of 600000 ms the next check
                // runs after 580000 ms. A timeout at or below 20000 ms gives zero or a negative
                // delay, and the check then runs as soon as the executor allows.
                sleepTime = timeout - TOLERANCE;
            } else { // Unlimited lock
                // Unlimited lock (timeout 0) never expires, so the check only polls every 10
                // minutes to notice whether the lock has been lost.
                sleepTime = INDEFINITE_TIMEOUT_POLL_INTERVAL;
            }
            return sleepTime;
        }

        public ExclusiveAccessInfo checkAndAcquireExclusiveAccess(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {

            ExclusiveAccessInfo exclusiveAccessState = AdministrationModel.getInstance().getExclusiveAccessState(serverNode, responseHandler);

            // Acquire if not acquired already
            if (exclusiveAccessState == null) {
                // No lock is held on the server, so the watchdog takes a fresh lock of TIMEOUT (10
                // minutes).
                LOG.info("[ExclusiveAccessWatchdog] Acquiring Exclusive Access: " + TIMEOUT);
                exclusiveAccessState = acquireExclusiveAccess(responseHandler, TIMEOUT);
            }

            // Get current timeout
            long timeout = exclusiveAccessState.getTimeout();

            // Re-acquire limited locks right before they expire
            if (timeout != 0 && timeout <= TOLERANCE) {
                LOG.info("[ExclusiveAccessWatchdog] Re-acquiring Exclusive Access: " + TIMEOUT);
                exclusiveAccessState = acquireExclusiveAccess(responseHandler, TIMEOUT);
            }

            // set acquired exclusive access info object
            setExclusiveAccessState(serverNode, exclusiveAccessState);

            return exclusiveAccessState;
        }

        public void releaseExclusiveAccess(ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
            AdministrationModel.getInstance().releaseExclusiveAccess(
                    ReleaseExclusiveAccessCommand.create(),
                    serverNode, responseHandler);
            // Clears the model's state only after the server release returns. If the release
            // throws, the model keeps the old state.
            setExclusiveAccessState(serverNode, null);
        }

        private ExclusiveAccessInfo acquireExclusiveAccess(ResponseHandler responseHandler, int timeout) throws CommandFailedException, OperationVetoException {

            AcquireExclusiveAccessCommand acquireExclusiveAccessCommand = AcquireExclusiveAccessCommand.create(timeout,
                AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.AcquireExclusiveAccess.Comment",
                    new Object[]{controller.getTaskMenuItem().getDisplayName()}));

            return AdministrationModel.getInstance().acquireExclusiveAccess(acquireExclusiveAccessCommand, serverNode, responseHandler);
        }

        private void setExclusiveAccessState(ServerNode serverNode, ExclusiveAccessInfo exclusiveAccessState) {
            // The model's exclusive access state is only updated on the GUI thread. The watchdog
            // runs on executor threads, so the update is posted.
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    AdministrationModel.getInstance().setExclusiveAccessState(exclusiveAccessState);
                }
            });
        }
    }

    /**
     * Operation message.
     */
    private static class OperationMessage implements OperationEventContext {

        private String message;

        /**
         * Class constructor.
         *
         * @param message operation message.
         */
        public OperationMessage(String message) {
            this.message = message;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getMessage(OperationEvent event) throws CommandFailedException {
            return message;
        }

    }

    /**
     * View Log Handler.
     */
    private class ViewLogHandler extends Handler {

        private int size;
        private LogRecord[] buffer;
        /**
         * start is the index of the oldest buffered record, and count is how many records are
         * pending.
         */
        int start, count;

        /**
         * Class constructor.
         *
         * @param size buffer size
         */
        private ViewLogHandler(int size) {
            this.size = size;
            buffer = new LogRecord[size];
            start = 0;
            count = 0;
        }

        @Override
        public synchronized void publish(LogRecord record) {
            if(!isLoggable(record)) {
                return;
            }
            // Ring buffer write position. With size 1 it is always 0. When full, the oldest record
            // is overwritten by moving start.
            int ix = (start + count) % buffer.length;
            buffer[ix] = record;
            if(count < buffer.length) {
                count++;
            } else {
                start++;
                start %= buffer.length;
            }
            push();
        }

        /**
         * Pushes record to the log view output.
         */
        public synchronized void push() {

            // Nothing to flush?
            if(count == 0) {
                return;
            }

            // Transfer logs
            StringBuilder builder = new StringBuilder(count * 512);
            for(int i = 0; i <count; i++) {
                int ix = (start + i) % buffer.length;
                LogRecord record = buffer[ix];
                String output = getFormatter().format(record);
                builder.append(output);
            }
            // push() drains the buffer, so each record is sent to the view only once.
            start = 0;
            count = 0;

            // Update log
            MaintenanceTaskController.this.view.appendToLog(builder.toString());
        }

        @Override
        public void flush() {
            // Do nothing - records are pushed to the view on publish, see 'push()'
        }

        @Override
        public void close() throws SecurityException {
            // Nothing to close
        }
    }
}
