/*
 * Defines the maintenance task that scans a project for invalid dependencies and, when its
 * checkbox is ticked, also removes them. The menu item supplies the identifier, icon and localized
 * texts, and creates a controller. The controller builds a one-checkbox options panel, enables and
 * disables it through the lock and unlock hooks, and reads the checkbox into a new worker. The
 * worker runs CleanupInvalidDependenciesCommand against the controller's project node. It writes
 * the chosen option, each intermediate count and the final totals to the task log, and brackets
 * the run with start and end operation events.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.CleanupInvalidDependenciesCommand;

public class CleanupInvalidDependenciesMenuItem extends MaintenanceTaskMenuItem {


    public CleanupInvalidDependenciesMenuItem() {
        this(null);
    }

    /**
     * Constructor
     */
    public CleanupInvalidDependenciesMenuItem(String title) {
        super(title);
    }

    /**
     * Returns the unique identifier for this item.
     *
     * @return item name
     */
    public String getName() {
        // Fixed identifier, independent of the localized display name.
        return "CleanupInvalidDependencies";
    }

    /**
     * Returns large icon
     *
     * @return icon
     */
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_PROJECT_CLEANUP_INVALID_DEPENDENCIES");
    }

    /**
     * This method should return a name under which this task will be displayed
     *
     * @return name
     */
    public String getDisplayName() {
        return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.MenuString");
    }

    /**
     * This method should return a short description of this task
     *
     * @return description
     */
    public String getShortDescription() {
        return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.Description");
    }

    /**
     * This task has no screen of its own.
     *
     * @return null
     */
    public Component createScreen() {
        return null;
    }

    public MaintenanceTaskController createController(MaintenanceScreen maintenanceScreen) {
        // Each call creates a new controller bound to the given screen and to this item.
        return new TaskController(maintenanceScreen, this);
    }


    private static class TaskController extends MaintenanceTaskController {

        /**
         * Assigned only in createTaskOptionsComponent, so that method must run before
         * createTaskWorker and before the lock and unlock methods.
         */
        private JCheckBox doCleanupCheckBox;

        private TaskController(MaintenanceScreen maintenanceScreen, CleanupInvalidDependenciesMenuItem menuItem) {
            super(maintenanceScreen, menuItem);
        }

        /**
         * This method can be called to get a new worker, which will perform the
         * task.
         *
         * @return maintenance task worker
         */
        protected MaintenanceTaskWorker<?> createTaskWorker() {
            // The checkbox is read once here; toggling it later does not change a worker that
            // already exists.
            boolean doCleanup = doCleanupCheckBox.isSelected();
            return new TaskWorker(this, doCleanup);
        }

        protected JComponent createTaskOptionsComponent() {
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));

            doCleanupCheckBox = new JCheckBox(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.doRemoveCheckBox.Text"));
            doCleanupCheckBox.setToolTipText(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.doRemoveCheckBox.Description"));
            doCleanupCheckBox.setName("admin.project.maintenance.task.cleanupInvalidDependencies.dialog.doRemoveCheckBox");

            panel.add(doCleanupCheckBox);

            return panel;
        }

        protected void lockTaskSpecificControls() {
            doCleanupCheckBox.setEnabled(false);
        }

        protected void unlockTaskSpecificControls() {
            doCleanupCheckBox.setEnabled(true);
        }
    }

    private static class TaskWorker extends MaintenanceTaskWorker<Void> {

        private ProjectNode projectNode;
        /**
         * Passed to setDoCleanup on the command; it also decides which counts the progress and
         * total messages include.
         */
        private boolean doCleanup;

        private static final String OPERATION_ID = "CleanupInvalidDependencies";

        private TaskWorker(TaskController controller, boolean doCleanup) {
            super(controller, false);
            this.doCleanup = doCleanup;
            // Project node taken from the controller when the worker is built.
            this.projectNode = controller.getProjectNode();
        }

        /**
         * Steps in order: configure the command, log the option, attach the listener, fire the
         * start event, execute, log the totals, then fire the end event. An OperationVetoException
         * from any step is swallowed so the end event still fires. Any other exception propagates
         * out before the end event.
         */
        protected Void doConstruct() throws Exception {
            CleanupInvalidDependenciesCommand.Result result = null;
            try {
                // create command for cleaning up invalid dependencies
                CleanupInvalidDependenciesCommand cleanupInvalidDependenciesCommand = CleanupInvalidDependenciesCommand.create();
                cleanupInvalidDependenciesCommand.setDoCleanup(doCleanup);

                printOptionStatus2Log(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.doRemoveCheckBox.Text"), doCleanup);

                // create listener to process intermediate results of the command
                cleanupInvalidDependenciesCommand.setResultListener(new CleanupInvalidDependenciesCommand.ResultListener() {
                    // Called for each intermediate result: logs the running counts and fires a
                    // progress event with 0 as its value.
                    public void handleIntermediateResult(CleanupInvalidDependenciesCommand.ResultEvent event) throws OperationVetoException {
                        log(formatCurrentResult(event));
                        getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
                    }

                    // On cancellation, the totals from the last result received are logged after
                    // the cancel notice.
                    public void handleOperationCanceled(CleanupInvalidDependenciesCommand.Result lastResult) throws OperationVetoException {
                        log("\n" + AdminLocalization.getInstance().formatMessage(
                                "net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled"));
                        log(formatFinalResult(lastResult));
                    }
                });

                // The command gets its own response handler, separate from the worker's handler
                // that receives the operation events.
                ResponseHandler commandResponseHandler = new ResponseHandler();
                // fire operation event
                getResponseHandler().fireOperationEvent(null, OPERATION_ID, true, 1);

                // execute command
                log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing"));
                // The completion notice and totals are logged only when execute returns normally.
                result = cleanupInvalidDependenciesCommand.execute(commandResponseHandler, projectNode);

                log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete"));
                log(formatFinalResult(result));

            } catch (OperationVetoException ex) {
                // ignored
            }

            // fire operation event
            getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);

            return null;
        }

        protected void doFinished() {
        }

        /**
         * Builds one line per total, joined by newlines; the removed total is added only when
         * cleanup was requested. Example: 250 processed and 4 found with cleanup off gives two
         * lines; with cleanup on, a third line carries the removed count.
         */
        private String formatFinalResult(CleanupInvalidDependenciesCommand.Result result) {
            StringBuilder text = new StringBuilder(512);

            text.append(AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.Messages.TotalProcessed",
                    result.getTotalProcessedCount()));
            text.append("\n").append(AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.Messages.TotalFound",
                    result.getTotalFoundCount()));
            if (doCleanup) {
                text.append("\n").append(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.Messages.TotalRemoved",
                        result.getTotalRemovedCount()));
            }

            return text.toString();
        }

        /**
         * Chooses the message by mode: with cleanup on it passes the processed, found and removed
         * counts, otherwise only processed and found.
         */
        private String formatCurrentResult(CleanupInvalidDependenciesCommand.ResultEvent current) {
            if (doCleanup) {
                return AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.Messages.CurrentFixedResult",
                        current.getProcessed(), current.getFound(), current.getRemoved());
            } else {
                return AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupInvalidDependenciesMenuItem.Messages.CurrentFoundResult",
                        current.getProcessed(), current.getFound());
            }
        }
    }
}
