/*
 * Sends the selected nodes that pass getFilter to a DMS provider service, using a profile the user
 * picks. The work runs in two AvidSwingWorker stages. The first reads the project's DMSBrokerHost
 * setting, logs in to DMS and fetches the provider's profile names. The second starts after a
 * profile is chosen in an option dialog: it passes each selected node through an
 * ArchiveRestoreBaseAction.MobVisitor with the job parameters, flushes it and logs out. At the end
 * the DMS status window for the same host and user is opened.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public class PartialTransferAction extends AbstractNodeSelectionAction {

	/**
	 * The localized OK and Cancel labels are the dialog's buttons, and popupDialog compares the
	 * pressed value with OPTIONSET to detect confirmation.
	 */
	private static final String OPTIONSET = GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText");
	private static final String OPIONCANCEL = GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText");

	private static final String ICON_RESOURCE = "images/icon_mail_forward.png";
	private static final String LARGE_ICON_RESOURCE = "images/icon_archive_large.png";

	private NodeFilter ptsFilter;

	public PartialTransferAction() throws Exception {
		super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
		setShowsDialog(true);
	}

	protected ActionEnableChecker createEnableChecker() {
		return new NodeFilterEnableChecker(getFilter(), true);
	}

	/**
	 * Built once and cached in ptsFilter, so the enable checker and the MobVisitor in openDialog
	 * use the same instance. Nodes must pass both OnlineProjectNodeFilter and the MIME-type rules.
	 */
	protected NodeFilter getFilter() {
		if (ptsFilter == null) {
			AvClipNodeFilter nf = new AvClipNodeFilter();
			nf.reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
			nf.reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
			nf.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
			ptsFilter = Filters.and(new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), nf);
		}

		return ptsFilter;
	}

	protected String getNameLocalizationKey() {
		return "com.dratetro.workgroup.actions.PartialTransferAction.Name";
	}

	protected String getMnemonicLocalizationKey() {
		return "com.dratetro.workgroup.actions.PartialTransferAction.Mnemonic";
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The worker starts its background work in its own constructor, so nothing more is
			// called on it here. Exceptions thrown while creating it are shown to the user.
			new DMSProviderWorker(getSelectedNodes(), "com.dratetro.dms.PTFService");
		} catch (Exception ex) {
			ShowMessageDialogInvoker.handleException(ex);
		}
	}

	protected class DMSProviderWorker {

		protected List<Node> mSelectedNodes;
		protected ProjectNode mCurrentProject;
		protected String mDMSHostname = "";
		protected UserAuthentification mAuth = null;
		protected DMSHelper dms = new DMSHelper();
		private String providerName;

		public DMSProviderWorker(List<Node> selectedNodes, String providerName) throws Exception {

			this.mSelectedNodes = selectedNodes;
			this.providerName = providerName;
			// The profile names returned by construct are read in finished via get(). A null
			// result ends the flow without a dialog.
			new AvidSwingWorker() {
				public Object construct() throws Exception {
					return initInfo(mSelectedNodes);
				}

				public void finished() {
					Vector presets = (Vector) get();
					if (presets == null) {
						return;
					}
					openDialog(presets, mSelectedNodes);
				}
			}.start();
		}

		/**
		 * Uses the first selected node, so an empty selection fails here. A missing or empty
		 * DMSBrokerHost raises a localized error naming the project. Every exception, that one
		 * included, is rewrapped as CommandFailedException, and the finally block closes the
		 * progress event.
		 */
		protected Vector initInfo(List<Node> selectedNodes) throws CommandFailedException, OperationVetoException {
			ResponseHandler responseHandler = createResponseHandler(SelectionManager.getInstance().getFocusedFrame());
			try {
				Node node = selectedNodes.get(0);
				responseHandler.fireOperationEvent(node, "", true, 1);
				mCurrentProject = JXDKUtilities.getProjectNode(node);
				mAuth = mCurrentProject.getAuthentification();

				mDMSHostname = InterplayUtil.getAvidConfigurationPropertyValue(mCurrentProject, "DMSBrokerHost");
				if (mDMSHostname == null || mDMSHostname.length() <= 0) {
					throw new CommandFailedException(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.DMS.HostPropertyError", new Object[] { mCurrentProject.getName() }));
				}

				return getProfile(responseHandler, mCurrentProject);
			} catch (Exception e) {
				throw new CommandFailedException(e);
			} finally {
				if (responseHandler != null) {
					responseHandler.fireOperationEvent(null, null, false);
				}
			}
		}

		protected String getPluginName() {
			return getName();
		}

		public String getDMSProviderName() {
			return this.providerName;
		}

		/**
		 * Logs in as "Plug-in" with the broker host and the credentials set by initInfo, which
		 * must run first. The session stays open for openDialog, which logs out on both the cancel
		 * and the transfer path.
		 */
		protected Vector getProfile(ResponseHandler responseHandler, ProjectNode currentProject) throws Exception {
			responseHandler.fireOperationEvent(currentProject, getName(), true, GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTranscodeAction.getProfile.retrievingDMSProfiles"),
					1);
			dms.login("Plug-in", mDMSHostname, mAuth);
			return dms.getProfileNames(getDMSProviderName());
		}

		/**
		 * setVisible blocks until the modal dialog closes. The chosen profile is returned only
		 * when OK was pressed; Cancel or closing the window gives null.
		 */
		protected String popupDialog(Vector profiles, List<Node> nodes) {
			JOptionPane op = new JOptionPane(getMSGText());
			op.setSelectionValues(profiles.toArray());
			op.setOptionType(JOptionPane.YES_NO_OPTION);
			Object[] buttons = { OPTIONSET, OPIONCANCEL };
			op.setOptions(buttons);
			op.setMessageType(JOptionPane.QUESTION_MESSAGE);
			op.setInitialValue(OPTIONSET);
			JDialog dialog = op.createDialog(SelectionManager.getInstance().getFocusedFrame(), getName());
			dialog.setVisible(true);

			String buttonsSelected = (String) op.getValue();
			return OPTIONSET.equals(buttonsSelected) ? (String) op.getInputValue() : null;
		}

		protected String getMSGText() {
			return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.PartialTransferAction.Dialog.Message", new Object[] { getName() });
		}

		/**
		 * Only the profile is set here, beside the Service and Source_Server entries that
		 * openDialog adds; being protected, it can be overridden to add more parameters.
		 */
		protected void prepareDMSArgunments(HashMap<String, String> parms, String profileName) {
			parms.put("profile", profileName);
		}

		protected void openDialog(final Vector presets, final List<Node> selectedNodes) {
			final String profileName = popupDialog(presets, selectedNodes);
			// A cancelled dialog still closes the DMS session, and a failing logout is ignored.
			if (profileName == null) {
				try {
					dms.logout();
				} catch (Exception e) {
				}
				return;
			}

			new AvidSwingWorker() {
				public Object construct() throws Exception {
					// jobargs holds the parms map under the key "parms", and MobVisitor receives
					// it together with the cached filter.
					HashMap jobargs = new HashMap();
					HashMap<String, String> parms = new HashMap<String, String>();
					parms.put("Service", getDMSProviderName());
					parms.put("Source_Server", mCurrentProject.getServerName());

					prepareDMSArgunments(parms, profileName);

					jobargs.put("parms", parms);

					ResponseHandler responseHandler = createResponseHandler(SelectionManager.getInstance().getFocusedFrame());
					responseHandler.fireOperationEvent(mCurrentProject, null, true, PartialTransferAction.this.getName(), 1);
					try {
						ArchiveRestoreBaseAction.MobVisitor amv = new ArchiveRestoreBaseAction.MobVisitor(dms, jobargs, PartialTransferAction.this.getFilter());
						Algorithms.foreach(selectedNodes.iterator(), responseHandler, amv);
						amv.flush();
					} catch (Exception ex) {
						ShowMessageDialogInvoker.handleException(ex);
						return Boolean.FALSE;
					} finally {
						if (responseHandler != null) {
							responseHandler.fireOperationEvent(null, null, false);
						}
						dms.logout();
					}

					return Boolean.TRUE;
				}

				// Runs whatever construct returned, so the status window opens after failures too.
				// mAuth, set in initInfo, supplies the user name and encrypted password.
				public void finished() {
					DMSStatusAction.showWindow(mDMSHostname, mAuth.getUserName(), mAuth.getEncryptedPassword());
				}
			}.start();
		}

	}
}
