/*
 * Defines the maintenance task that checks a project for parentless objects and, when its checkbox
 * is ticked, runs the command in fix mode. The task is valid only when the administration model
 * reports both the exclusive-access and the property-object validation capabilities. The
 * controller builds a one-checkbox options panel and passes its value into a new worker. The
 * worker runs CleanupParentlessObjectsCommand against the project node, logs the chosen option and
 * final totals, and brackets the run with start and end operation events.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.CleanupParentlessObjectsCommand;
import net.lorrerel.JXDK.connection.CapabilityType;

public class CleanupParentlessObjectsMenuItem extends MaintenanceTaskMenuItem {


    public CleanupParentlessObjectsMenuItem() {
        this(null);
    }

    /**
     * Constructor
     */
    public CleanupParentlessObjectsMenuItem(String title) {
        super(title);
    }

    /**
     * Returns the unique identifier for this item.
     *
     * @return item name
     */
    public String getName() {
        // Fixed identifier, independent of the localized display name.
        return "CleanupParentlessObjects";
    }

    /**
     * Returns large icon
     *
     * @return icon
     */
    public Icon getLargeIcon() {
        return AdminResources.getIcon("admin.ICON_PROJECT_CLEANUP_PARENTLESS_OBJECTS");
    }

    /**
     * This method should return a name under which this task will be displayed
     *
     * @return name
     */
    public String getDisplayName() {
        return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.MenuString");
    }

    /**
     * This method should return a short description of this task
     *
     * @return description
     */
    public String getShortDescription() {
        return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.Description");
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

    @Override
    public boolean isValid() {
        // Both capabilities must be present; if either is missing, the task reports itself as not
        // valid.
        return AdministrationModel.getInstance().hasCapability(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)
                && AdministrationModel.getInstance().hasCapability(CapabilityType.VALIDATE_PROPERTY_OBJECTS_CAPABLE);
    }

    private static class TaskController extends MaintenanceTaskController {

        /**
         * Assigned only in createTaskOptionsComponent, so that method must run before
         * createTaskWorker and before the lock and unlock methods.
         */
        private JCheckBox doFixCheckBox;

        private TaskController(MaintenanceScreen maintenanceScreen, CleanupParentlessObjectsMenuItem menuItem) {
            super(maintenanceScreen, menuItem);
        }

        /**
         * This method can be called to get a new worker, which will perform the
         * task.
         *
         * @return maintenance task worker
         */
        protected MaintenanceTaskWorker<?> createTaskWorker() {
            // Read once when the worker is created; the value fills the worker's doFix field
            // despite the local name.
            boolean doCleanup = doFixCheckBox.isSelected();
            return new TaskWorker(this, doCleanup);
        }

        protected JComponent createTaskOptionsComponent() {
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));

            doFixCheckBox = new JCheckBox(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.doFixCheckBox.Text"));
            doFixCheckBox.setToolTipText(AdminLocalization.getInstance().getString(
                    "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.doFixCheckBox.Description"));
            doFixCheckBox.setName("admin.project.maintenance.task.cleanupParentlessObjects.dialog.doFixCheckBox");

            panel.add(doFixCheckBox);

            return panel;
        }

        protected void lockTaskSpecificControls() {
            doFixCheckBox.setEnabled(false);
        }

        protected void unlockTaskSpecificControls() {
            doFixCheckBox.setEnabled(true);
        }
    }

    private static class TaskWorker extends MaintenanceTaskWorker<Void> {

        private ProjectNode projectNode;
        /**
         * Passed to setDoFix on the command; it also chooses between the Fix and NotFix wording of
         * the restored and removed totals.
         */
        private boolean doFix;

        private static final String OPERATION_ID = "CleanupParentlessObjects";

        private TaskWorker(TaskController controller, boolean doFix) {
            super(controller, false);
            this.doFix = doFix;
            this.projectNode = controller.getProjectNode();
        }

        /**
         * Unlike CleanupInvalidDependenciesMenuItem, no result listener is attached, so nothing is
         * logged between the processing notice and the final totals. An OperationVetoException is
         * swallowed so the end event still fires; any other exception propagates out before it.
         */
        protected Void doConstruct() throws Exception {
            CleanupParentlessObjectsCommand.Result result = null;
            try {
                // create command for cleaning up parentless objects
                CleanupParentlessObjectsCommand cleanupParentlessObjectsCommand = CleanupParentlessObjectsCommand.create();
                cleanupParentlessObjectsCommand.setDoFix(doFix);

                printOptionStatus2Log(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.doFixCheckBox.Text"), doFix);

                // The command gets its own response handler, while operation events go through the
                // worker's handler.
                ResponseHandler commandResponseHandler = new ResponseHandler();
                // fire operation event
                getResponseHandler().fireOperationEvent(null, OPERATION_ID, true, 2);

                // execute command
                log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing"));
                // The completion notice and totals are logged only when execute returns normally.
                result = cleanupParentlessObjectsCommand.execute(commandResponseHandler, projectNode);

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
         * Always produces three lines: processed, restored and removed. doFix only switches the
         * message keys between Fix and NotFix wording, not which counts appear. Example: 80
         * processed, 2 restored and 1 removed gives three lines in either mode.
         */
        private String formatFinalResult(CleanupParentlessObjectsCommand.Result result) {
            StringBuilder text = new StringBuilder(512);

            text.append(AdminLocalization.getInstance().formatMessage(
                    "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.Messages.TotalProcessed",
                    result.getProcessed()));
            if (doFix) {
                text.append("\n").append(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.Messages.Fix.TotalRestored",
                        result.getRestored()));
                text.append("\n").append(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.Messages.Fix.TotalRemoved",
                        result.getRemoved()));

            } else {
                text.append("\n").append(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.Messages.NotFix.TotalRestored",
                        result.getRestored()));
                text.append("\n").append(AdminLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.admin.project.CleanupParentlessObjectsMenuItem.Messages.NotFix.TotalRemoved",
                        result.getRemoved()));
            }

            return text.toString();
        }
    }
}
