/*
 * Checks in version-controlled nodes. The executor builds a CheckInCommand with a version-control
 * filter, then runs CheckinJob and waits for it to fetch the default comment from the first
 * selected node and log its project in. It shows the check-in dialog unless that dialog is hidden
 * for this event, and after approval the same command object is executed for each working node.
 * Subclasses can supply other icons and an accelerator through the protected constructor, and can
 * hide the version policy through isVersionPolicyVisible.
 */
package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import net.lorrerel.GUI.dialogs.HiddenDialogUtilities;
import net.lorrerel.GUI.dialogs.commands.CheckInDialog;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckInCommand;
import net.lorrerel.JXDK.security.CheckInPermission;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

public class CheckInAction extends AbstractNodeAction {

	protected static final String ICON_RESOURCE = "images/icon_checkin.png";

	protected static final String LARGE_ICON_RESOURCE = "images/icon_checkin_large.png";

	public CheckInAction() {
		this(ICON_RESOURCE, LARGE_ICON_RESOURCE, KeyEvent.VK_I);
	}

	protected CheckInAction(String iconResource, String iconLargeResource,
			int acceleratorKey) {
		super(iconResource, iconLargeResource, acceleratorKey);
		setShowsDialog(true);
	}

	protected boolean isVersionPolicyVisible() {
		return true;
	}

	protected ActionEnableChecker createEnableChecker() {
		return new PermissionEnableChecker(new CheckInPermission());
	}

	protected String getNameLocalizationKey() {
		return "net.lorrerel.GUI.actions.CheckInAction.Name";
	}

	protected String getMnemonicLocalizationKey() {
		return "net.lorrerel.GUI.actions.CheckInAction.Mnemonic";
	}

	/**
	 * Only checked-out nodes have a default, namely their direct checkout comment, falling back to
	 * an empty string; any other node gets an empty string.
	 */
	protected String getDefaultCheckInComment(DbNode node)
			throws CommandFailedException {
		if (node.isCheckedOut()) {
			// use current checkout comment
			return node.properties().getString(
					PropertyKey.CHECKOUTCOMMENT_DIRECT, "");
		}

		return "";
	}

	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
		return new CheckInExecutor(event);
	}

	protected class CheckInExecutor extends AsynchronousExecutor {

		private CheckInCommand param;

		protected CheckInExecutor(ActionEvent event) {
			super(event);
		}

		protected CheckInCommand getParam() {
			return param;
		}

		protected boolean showDialog(Component parent, Object ignore) {

			List selNodes = getWorkingNodes();

			param = CheckInCommand.create();
			// filter out non version controlled files
			param.setFilter(VersionControlFilters.getVersionControlNodeFilter());

			// the default comment is fetched by a separate job
			final CheckinJob job = new CheckinJob(parent, selNodes);
			job.start();

			try {
				// Blocks the calling thread until the job ends, so the comment is ready before the
				// dialog opens; an interrupt cancels the action.
				job.join();
			} catch (InterruptedException e) {
				Log.write(e);
				return false;
			}

			if (job.hasError()) {
				// the job has already informed the user
				return false;
			}

			param.setComment(job.getComment());

			// When the dialog is hidden for this event, the command runs with the fetched comment
			// and its default options.
			if (!HiddenDialogUtilities.isDialogHidden(getEvent())) {
				CheckInDialog dialog = new CheckInDialog(CheckInAction.this,
						isVersionPolicyVisible());
				dialog.updateOptions(param);
				// Only result 0 accepts: the dialog's options are copied into the command and its
				// hide choice is stored. Any other result cancels the action.
				switch (dialog.showDialog(parent)) {
				case 0:
					dialog.updateParam(param);
					HiddenDialogUtilities.setDialogHidden(getEvent(), dialog
							.isHideDialogSelected());
					break;
				default:
					return false;
				}
			}

			return true;
		}

		protected void performAction(Node node, ResponseHandler responseHandler)
				throws CommandFailedException, OperationVetoException {

			getParam().execute(responseHandler, node);
		}
	}

	protected class CheckinJob extends Job {
		private Component parent;

		private List selNodes;

		private String comment = "";

		private boolean hasError = false;

		public CheckinJob(Component parent, List selNodes) {
			this.parent = parent;
			this.selNodes = selNodes;
		}

		public void run() {
			try {
				// With no selected nodes, the comment stays empty and no login happens. Otherwise
				// only the first node supplies the comment and the project connection.
				if (!selNodes.isEmpty()) {
					comment = getDefaultCheckInComment((DbNode) selNodes.get(0));
					ProjectNode projectNode = JXDKUtilities
							.getProjectNode((Node) selNodes.get(0));

					if (projectNode != null && !projectNode.isConnected()) {
						projectNode.login();
					}
				}
			} catch (CommandFailedException e) {
				// The error flag makes showDialog return false, and the user has already seen the
				// message shown here.
				hasError = true;
				Log.write(e);
				ShowMessageDialogInvoker.handleException(parent, e);
			}
		}

		public String getComment() {
			return comment;
		}

		public boolean hasError() {
			return hasError;
		}
	}
}
