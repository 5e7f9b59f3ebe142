/*
 * Adds a maintenance task that runs ValidateAssignedRolesTableCommand on the controller's project
 * node, optionally removing entries the command deems invalid. The menu item supplies its
 * identifier, icon and texts, and creates a TaskController. The controller offers a single check
 * box whose state is copied into a TaskWorker when a run starts. The worker configures the
 * command, logs its intermediate and cancel results, and brackets the run with start and end
 * operation events on its own response handler. As in the other maintenance items, the check box
 * must be created before a worker is built.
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
import net.lorrerel.JXDK.commands.maintenance.ValidateAssignedRolesTableCommand;

/**
 * Validates the assigned roles table and optionally removes invalid entries.
 */
public class ValidateAssignedRolesTableMenuItem extends MaintenanceTaskMenuItem {
	public ValidateAssignedRolesTableMenuItem() {
		this(null);
	}

	public ValidateAssignedRolesTableMenuItem(String name) {
		super(name);
	}

	public String getName() {
		return "ValidateAssignedRolesTable";
	}

	public Icon getLargeIcon() {
		return(AdminResources.getIcon("admin.ICON_VALIDATE_ASSIGNED_ROLES_TABLE"));
	}

	public String getDisplayName() {
		return(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.MenuString"));
	}

	public String getShortDescription() {
		return(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.Description"));
	}

	public Component createScreen() {
		return(null);
	}

	public MaintenanceTaskController createController(final MaintenanceScreen maintenanceScreen) {
		return(new TaskController(maintenanceScreen, this));
	}

	/**
	 * Owns the single remove check box, which is created in createTaskOptionsComponent and read by
	 * createTaskWorker.
	 */
	private static class TaskController extends MaintenanceTaskController {
		private JCheckBox doRemoveInvalidEntriesCheckBox;

		private TaskController(MaintenanceScreen maintenanceScreen, ValidateAssignedRolesTableMenuItem menuItem) {
			super(maintenanceScreen, menuItem);
		}

		/**
		 * Would fail if createTaskOptionsComponent has not run yet, because the check box field is
		 * only set there.
		 */
		protected MaintenanceTaskWorker<?> createTaskWorker() {
			boolean doRemove = doRemoveInvalidEntriesCheckBox.isSelected();

			return new TaskWorker(this, doRemove);
		}

		protected JComponent createTaskOptionsComponent() {
			final JPanel panel = new JPanel();

			panel.setLayout(new FlowLayout(FlowLayout.LEFT));

			doRemoveInvalidEntriesCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.doRemoveCheckBox.Text"));
			doRemoveInvalidEntriesCheckBox.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.doRemoveCheckBox.Text"));
			doRemoveInvalidEntriesCheckBox.setName("admin.project.maintenance.task.ValidateAssignedRolesTabl.dialog.doRemoveCheckBox");

			panel.add(doRemoveInvalidEntriesCheckBox);

			return(panel);
		}

		protected void lockTaskSpecificControls() {
			doRemoveInvalidEntriesCheckBox.setEnabled(false);
		}

		protected void unlockTaskSpecificControls() {
			doRemoveInvalidEntriesCheckBox.setEnabled(true);
		}
	}

	/**
	 * Runs the validation with the remove flag captured at construction. Verbose output is always
	 * off for this task.
	 */
	private static class TaskWorker extends MaintenanceTaskWorker<Void> {
		private ProjectNode projectNode;
		private boolean doRemove;

		private static final String OPERATION_ID = "ValidateAssignedRolesTable";

		private TaskWorker(TaskController controller, boolean doRemove) {
			// Passes false as the verbose flag, since this task has no verbose option box.
			super(controller, false);

			this.doRemove = doRemove;
			projectNode = controller.getProjectNode();
		}

		/**
		 * Configures and runs the command, logs the chosen option, the processing messages and the
		 * final totals. A listener veto jumps past the completion logging to the closing event.
		 */
		protected Void doConstruct() throws Exception {
			ValidateAssignedRolesTableCommand.Result result = null;

			try {
				final ValidateAssignedRolesTableCommand validateCommand = ValidateAssignedRolesTableCommand.create();

				validateCommand.setDoRemove(doRemove);

				// Logs the option state under the check box's localized label.
				printOptionStatus2Log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.doRemoveCheckBox.Text"), doRemove);

				// Each intermediate result logs the running counts and fires a progress event. A
				// cancel logs the cancel message and then the totals reached so far.
				validateCommand.setResultListener(new ValidateAssignedRolesTableCommand.ResultListener() {
					public void handleIntermediateResult(ValidateAssignedRolesTableCommand.ResultEvent event) throws OperationVetoException {
						log(formatCurrentResult(event));
						getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
                    }

                    public void handleOperationCanceled(ValidateAssignedRolesTableCommand.Result lastResult) throws OperationVetoException {
	                    log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled"));
	                    log(formatFinalResult(lastResult));
                    }
				});

				// Fired with true before the command runs; the matching false event follows the
				// try block.
				getResponseHandler().fireOperationEvent(null, OPERATION_ID, true, 1);
				log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing"));
				// The command receives its own new handler, separate from the worker's handler
				// that carries the operation events.
				final ResponseHandler commandResponseHandler = new ResponseHandler();
				result = validateCommand.execute(commandResponseHandler, projectNode);
				log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete"));
				log(formatFinalResult(result));
			} catch (OperationVetoException ex) {
			}

			// Runs after both a normal run and a veto, so the operation always closes.
			getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);

			return(null);
		}

		protected void doFinished() {
		}

		/**
		 * Always logs the processed total. The second line shows getTotalRemovedCount under a
		 * "removed" or "found" message depending on doRemove.
		 */
		private String formatFinalResult(ValidateAssignedRolesTableCommand.Result result) {
			final StringBuilder text = new StringBuilder(512);

			text.append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.Messages.TotalProcessed", result.getTotalProcessedCount()));
			if (doRemove) {
				text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.Messages.TotalRemoved", result.getTotalRemovedCount()));
			} else {
				text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.Messages.TotalFound", result.getTotalRemovedCount()));
			}

			return text.toString();
		}

		/**
		 * Both branches pass the processed and removed counts; only the message key depends on
		 * doRemove.
		 */
		private String formatCurrentResult(ValidateAssignedRolesTableCommand.ResultEvent current) {
			if (doRemove) {
				return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.Messages.CurrentRemovedResult", current.getProcessed(), current.getRemoved());
			}

			return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.ValidateAssignedRolesTableMenuItem.Messages.CurrentFoundResult", current.getProcessed(), current.getRemoved());
		}
	}

}
