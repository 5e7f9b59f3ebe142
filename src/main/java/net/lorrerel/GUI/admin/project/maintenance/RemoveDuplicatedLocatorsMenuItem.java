/*
 * Adds a maintenance task that runs RemoveDuplicatedLocatorsCommand against the controller's
 * project node, either only reporting duplicated locators or also removing them. The menu item
 * supplies its identifier, icon and localized texts, and hands out a TaskController. The
 * controller builds two option check boxes and, when a run starts, copies their states into a new
 * TaskWorker. The worker sets up the command, listens for its intermediate and cancel results, and
 * writes progress lines, per-locator lines and totals to the maintenance log. The check boxes must
 * exist before createTaskWorker is called.
 */
package net.lorrerel.GUI.admin.project.maintenance;

import java.awt.Component;
import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.maintenance.RemoveDuplicatedLocatorsCommand;

import org.apache.commons.codec.binary.Hex;

/**
 * Finds, and optionally removes, duplicated Locators.
 */
public class RemoveDuplicatedLocatorsMenuItem extends MaintenanceTaskMenuItem {
	public RemoveDuplicatedLocatorsMenuItem() {
		this(null);
	}

	public RemoveDuplicatedLocatorsMenuItem(String name) {
		super(name);
	}

	/**
	 * Returns a fixed identifier whatever name was passed to the constructor.
	 */
	public String getName() {
		return "RemoveDuplicatedLocators";
	}

	public Icon getLargeIcon() {
		return(AdminResources.getIcon("admin.ICON_ACTIVATE_PROJECT"));
	}

	public String getDisplayName() {
		return(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.MenuString"));
	}

	public String getShortDescription() {
		return(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Description"));
	}

	/**
	 * Returns null because this task has no screen of its own.
	 */
	public Component createScreen() {
		return(null);
	}

	public MaintenanceTaskController createController(final MaintenanceScreen maintenanceScreen) {
		return(new TaskController(maintenanceScreen, this));
	}

	/**
	 * Owns the option check boxes, which are created in createTaskOptionsComponent and read when a
	 * worker is built.
	 */
	private static class TaskController extends MaintenanceTaskController {
		private JCheckBox doRemoveCheckBox;
		private JCheckBox verboseOutputCheckBox;

		private TaskController(MaintenanceScreen maintenanceScreen, RemoveDuplicatedLocatorsMenuItem menuItem) {
			super(maintenanceScreen, menuItem);
		}

		/**
		 * Relies on createTaskOptionsComponent having run first, because the check boxes are only
		 * created there. The states are read once, so later clicks do not affect a worker that is
		 * already built.
		 */
		protected MaintenanceTaskWorker<?> createTaskWorker() {
			boolean doRemove = doRemoveCheckBox.isSelected();
			boolean verboseOutput = verboseOutputCheckBox.isSelected();

			return(new TaskWorker(this, doRemove, verboseOutput));
		}

		protected JComponent createTaskOptionsComponent() {
			final JPanel panel = new JPanel();

			panel.setLayout(new VerticalFlowLayout(4));

			doRemoveCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.doRemoveCheckBox.Text"));
			doRemoveCheckBox.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.doRemoveCheckBox.Description"));
			doRemoveCheckBox.setName("admin.project.maintenance.task.removeDuplicatedLocators.dialog.doRemoveCheckBox");

			panel.add(doRemoveCheckBox);

			verboseOutputCheckBox = new JCheckBox(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Text"));
			verboseOutputCheckBox.setToolTipText(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.MaintenanceScreen.verboseOutputCheckBox.Description"));
			verboseOutputCheckBox.setName("admin.project.maintenance.task.RecoverLostMasterMobs.dialog.verboseOutputCheckBox");

			panel.add(verboseOutputCheckBox);

			// Verbose output starts selected, while the remove box keeps the JCheckBox default of
			// unselected, so a first run only reports duplicates.
			verboseOutputCheckBox.setSelected(true);

			return(panel);
		}

		/**
		 * Disables both option boxes; unlockTaskSpecificControls enables them again.
		 */
		protected void lockTaskSpecificControls() {
			doRemoveCheckBox.setEnabled(false);
			verboseOutputCheckBox.setEnabled(false);
		}

		protected void unlockTaskSpecificControls() {
			doRemoveCheckBox.setEnabled(true);
			verboseOutputCheckBox.setEnabled(true);
		}
	}

	/**
	 * Runs the command with the options fixed at construction and turns its results into log text.
	 */
	private static class TaskWorker extends MaintenanceTaskWorker<Void> {
		private static final String OPERATION_ID = "RemoveDuplicatedLocators";

		private ProjectNode projectNode;
		private boolean doRemove;

		private TaskWorker(TaskController controller, boolean doRemove, boolean verboseOutput) {
			super(controller, verboseOutput);

			this.doRemove = doRemove;
			// The project node is fetched once here and reused by doConstruct.
			projectNode = controller.getProjectNode();
		}

		/**
		 * Does nothing, because all output is logged during doConstruct.
		 */
		protected void doFinished() {

		}

		/**
		 * Order: create and configure the command, log the chosen option, attach the listener,
		 * fire the start event, execute, then log completion and totals. A listener veto skips the
		 * completion logging but still reaches the closing event.
		 */
		protected Void doConstruct() throws Exception {
			RemoveDuplicatedLocatorsCommand.Result result = null;

			try {
				final RemoveDuplicatedLocatorsCommand findDuplicateLocatorsCommand = RemoveDuplicatedLocatorsCommand.create();

				findDuplicateLocatorsCommand.setDoRemove(doRemove);

				// Logs the option under the same localized label as its check box.
				printOptionStatus2Log(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.doRemoveCheckBox.Text"), doRemove);

				findDuplicateLocatorsCommand.setResultListener(new RemoveDuplicatedLocatorsCommand.ResultListener() {
					public void handleIntermediateResult(RemoveDuplicatedLocatorsCommand.ResultEvent event) throws OperationVetoException {
						// Entries are logged only when this step found some. The running counts
						// are logged and a progress event is fired for every step.
						if (!event.getFoundLocators().isEmpty()) {
							logProcessedMobs(event.getFoundLocators());
						}

						log(formatCurrentResult(event));
						getResponseHandler().fireOperationProgressEvent(null, OPERATION_ID, 0);
                    }

                    // On cancel, the totals gathered up to that point are logged after the cancel
                    // message.
                    public void handleOperationCanceled(RemoveDuplicatedLocatorsCommand.Result lastResult) throws OperationVetoException {
	                    log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Cancelled"));
	                    log(formatFinalResult(lastResult));

                    }
				});

				// The command gets its own new handler. Operation and progress events go to the
				// worker's handler from getResponseHandler.
				ResponseHandler commandResponseHandler = new ResponseHandler();

				getResponseHandler().fireOperationEvent(null, OPERATION_ID, true, 1);
				log(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.Processing"));
				result = findDuplicateLocatorsCommand.execute(commandResponseHandler, projectNode);
				log("\n" + AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.MaintenanceScreen.Messages.ProcessingComplete"));
				log(formatFinalResult(result));

			} catch (OperationVetoException ex) {
				
			}

			// Fired with false after the try block, so it follows both a normal run and a veto.
			getResponseHandler().fireOperationEvent(null, OPERATION_ID, false, 0);

			return(null);
		}

		/**
		 * Logs one verbose line for each entry, with its display name and hex handle, under a
		 * "removed" or "found" message depending on doRemove.
		 */
		private void logProcessedMobs(List<RemoveDuplicatedLocatorsCommand.ResultEvent.LocatorEntry> handles) {
			if (doRemove) {
				for(RemoveDuplicatedLocatorsCommand.ResultEvent.LocatorEntry locatorEntry : handles) {
					log(MaintenanceLogLevel.VERBOSE, AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.RemovedLocator", locatorEntry.getDisplayName(), toHexHandle(locatorEntry.getHandle())));
				}
			} else {
				for(RemoveDuplicatedLocatorsCommand.ResultEvent.LocatorEntry locatorEntry : handles) {
					log(MaintenanceLogLevel.VERBOSE, AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.FoundLocator", locatorEntry.getDisplayName(), toHexHandle(locatorEntry.getHandle())));
				}
			}
		}

		/**
		 * Drops the first character, parses the rest as a decimal long and renders it as lowercase
		 * hex without leading zeros. For example, "x255" becomes "255", then bytes 00 00 00 00 00
		 * 00 00 ff, then "00000000000000ff", then "h0xff". A negative value such as "x-1" keeps
		 * all 16 digits: "h0xffffffffffffffff".
		 */
		private String toHexHandle(final String handle) {
			String result;

			final String handleNumberDec = handle.substring(1);
			try {
				Long inLong = Long.valueOf(handleNumberDec);

				// ByteBuffer writes the long big-endian, so the most significant byte comes first
				// and encodeHex yields exactly 16 characters.
				final byte[] inBytes = ByteBuffer.allocate(8).putLong(inLong.longValue()).array();

				final char[] inChars = Hex.encodeHex(inBytes);
				result = "h0x" + String.valueOf(trimStartZeros(inChars));
			} catch (NumberFormatException ex) {
				// A rest that is not a decimal number leaves the handle unchanged.
				result = handle;
			}

			return result;
		}

		/**
		 * Returns a copy without the leading '0' characters. Zeros after the first other character
		 * are kept, and an all-zero input gives an empty array.
		 */
		private char[] trimStartZeros(char[] inChars) {
			int startIndex = 0;

			for(int i = 0; i < inChars.length; i++) {
				if (('0' == inChars[i])) {
					startIndex++;
				} else {
					break; // only leading zeros are skipped
				}
			}

			final int trimmedLength = inChars.length - startIndex;
			final char[] result = new char[trimmedLength];
			System.arraycopy(inChars, startIndex, result, 0, trimmedLength);

			return result;
		}

		/**
		 * With doRemove the message carries processed, found and fixed counts; otherwise it
		 * carries only processed and found counts.
		 */
		private String formatCurrentResult(final RemoveDuplicatedLocatorsCommand.ResultEvent current) {
			if (doRemove) {
				return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.CurrentFixedResult",
					current.getProcessedCount(), current.getFoundCount(), current.getFixedCount());
			}

			return AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.CurrentFoundResult",
				current.getProcessedCount(), current.getFoundCount());
		}

		/**
		 * Builds newline-separated totals: processed and found always, and removed only when
		 * doRemove is set.
		 */
		private String formatFinalResult(RemoveDuplicatedLocatorsCommand.Result result) {
			final StringBuilder text = new StringBuilder(512);

			text.append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.TotalProcessed", result.getTotalProcessedCount()));
			text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.TotalFound", result.getTotalFoundCount()));

			if (doRemove) {
				text.append("\n").append(AdminLocalization.getInstance().formatMessage("net.lorrerel.GUI.admin.project.RemoveDuplicatedLocatorsMenuItem.Messages.TotalRemoved", result.getTotalFixedCount()));
			}

			return text.toString();
		}
	}

}
