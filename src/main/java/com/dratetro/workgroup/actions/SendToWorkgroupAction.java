/*
 * Sends the selected nodes to a remote workgroup through Transfer Managers (TMs). actionPerformed
 * creates a Sender, whose background worker reads the local sender TMs and project from the first
 * selected node, keeps the suitable remote workgroups, and loads the enabled presets. When the
 * worker finishes, a picker dialog opens. TM routing may then rewrite the picker's TM lists. A
 * TransferWorkerThread checks out each file, gathers its bytes, may also check files in to a
 * remote project, and issues one transfer command. mProjectNode and mLocalTMs are filled by
 * initInfo and read by openDialog, so openDialog must not run before initInfo.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.archivemgr.ArchiveNodeFilter;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.TMHelper;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;
import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.tm.TmUtil;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public class SendToWorkgroupAction extends AbstractNodeSelectionAction {

	/**
	 * When false, getRoutingProfile returns the local TM list unchanged and the picker's routing
	 * fields and preset name are ignored.
	 */
	private static final boolean useTMRouting = Configuration.getInstance()
			.getBoolean(
					"com.dratetro.workgroup.actions.SendToWorkgroupAction.useTMRouting",
					true);

	/**
	 * Marker searched for in a preset name, followed by "(". With the defaults, a preset named
	 * "Daily __LocalTM(a,b) __RemoteTM(c)" routes from local TMs "a,b" to remote TMs "c".
	 */
	private static final String TMRoutingSource = Configuration
			.getInstance()
			.getString(
					"com.dratetro.workgroup.actions.SendToWorkgroupAction.TMRouting.Source",
					"__LocalTM");

	private static final String TMRoutingRemote = Configuration
			.getInstance()
			.getString(
					"com.dratetro.workgroup.actions.SendToWorkgroupAction.TMRouting.Remote",
					"__RemoteTM");

	public SendToWorkgroupAction() {
		super();
		setShowsDialog(true);
	}

	protected String getNameLocalizationKey() {
		return "com.dratetro.workgroup.actions.SendToWorkgroup.Name";
	}

	protected String getMnemonicLocalizationKey() {
		return "com.dratetro.workgroup.actions.SendToWorkgroup.Mnemonic";
	}

	protected ActionEnableChecker createEnableChecker() {
		/**
		 * Accept all non-archive nodes that are subclasses of DbNode *except*
		 * HistoryNode and VirtualNode.
		 */
		ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
		classFilter.reject(HistoryNode.class);
		classFilter.reject(VirtualNode.class);
		ArchiveNodeFilter archiveFilter = new ArchiveNodeFilter();
		NodeFilter actionFilter = Filters.and(archiveFilter, classFilter);
		return new NodeFilterEnableChecker(actionFilter, true);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The Sender constructor only starts the background work and returns. Failures inside
			// that work are reported there, so this catch covers construction alone.
			new Sender(getSelectedNodes());
		} catch (Exception ex) {
			AvPluginUtils.handleError(
					"ERROR: SendToWorkgroup.actionPerformed, Failed to create Sender",
					null, ex);
		}
	}

	/**
	 * Picks one connectable TM from each list, local first. A null from selectTM ends the call
	 * with a localized error before any transfer is attempted. An InvocationTargetException from
	 * the transfer is logged and wrapped with a localized message, while other exceptions pass
	 * through unchanged.
	 */
	private void issueTransferCommand(List localTMs, List remoteTMs,
			String username, String destinationWorkspace, List binaries)
			throws Exception {

		String localtm = TMHelper.selectTM(localTMs);
		if (localtm == null) {
			throw new Exception(
					GuiLocalization
							.getInstance()
							.getString(
									"com.dratetro.workgroup.actions.SendToWorkgroup.NoConnectableLocalTMsError"));
		}

		String remotetm = TMHelper.selectTM(remoteTMs);
		if (remotetm == null) {
			throw new Exception(
					GuiLocalization
							.getInstance()
							.getString(
									"com.dratetro.workgroup.actions.SendToWorkgroup.NoConnectableRemoteTMsError"));
		}

		try {
			TMHelper.workgroupTransfer(localtm, remotetm, username,
					destinationWorkspace, binaries);
		} catch (InvocationTargetException e) {
			Log.writeError("ERROR: SendToWorkgroup::issueTransferCommand, An exception ocurred while trying to issue the transfer request...");
			Log.write(e);
			throw new Exception(
					GuiLocalization
							.getInstance()
							.getString(
									"com.dratetro.workgroup.actions.SendToWorkgroup.TMCommandError"),
					e);
		}
	}

	// inner class

	private class Sender {

		/**
		 * Set in initInfo and used later by openDialog for the picker's authentication, so it
		 * stays null if initInfo fails before that step.
		 */
		protected ProjectNode mProjectNode = null;

		protected List mSelectedNodes = new ArrayList();

		protected List mWorkgroupList = new ArrayList();

		protected List mLocalTMs = new ArrayList();

		/**
		 * The selection must be stored before the worker starts, because construct reads it
		 * through initInfo.
		 */
		public Sender(List selectedNodes) throws Exception {

			mSelectedNodes = selectedNodes;

			new AvidSwingWorker() {

				public Object construct() throws Exception {
					return initInfo();
				}

				public void finished() {
					// get() returns what construct returned, which is the preset list from
					// initInfo.
					List presets = (List) get();
					// A null list means the selection was empty or an error was already reported,
					// so no dialog is shown.
					if (presets == null)
						return;
					openDialog(presets);
				}
			}.start();

		}

		private List initInfo() {

			List presets = null;

			try {

				if (mSelectedNodes.isEmpty()) {
					return null;
				}

				// get Transfer Managers list
				try {
					// Only the first selected node decides the sender TMs and the project,
					// whatever the other selected nodes are.
					mLocalTMs = getSenders((DbNode) mSelectedNodes.get(0));
				} catch (Exception ex) {
					Log
							.writeError("ERROR: SendToWorkgroup::initInfo, Unable to obtain a list of TMs configured for sending Workgroup transfers");
					Log.write(ex);
					throw new Exception(
							GuiLocalization
									.getInstance()
									.getString(
											"com.dratetro.workgroup.actions.SendToWorkgroup.NoLocalTMsError"),
							ex);
				}

				// get list of remote workgroups
				try {
					mProjectNode = JXDKUtilities
							.getProjectNode((Node) mSelectedNodes.get(0));
					List workgroups = AvPluginUtils
							.getRemoteWorkgroups(mProjectNode);
					Iterator i = workgroups.iterator();
					String workgroupStr;

					while (i.hasNext()) {
						workgroupStr = (String) i.next();

						// keep only workgroups whose project (third
						// colon-separated element) is absent, empty or AvidWG
						String[] substrings = workgroupStr.split(":");
						String serverName = substrings[0];
						String projectName = substrings.length > 2 ? substrings[2]
								: "";
						if (projectName.equals("")
								|| projectName.equals("AvidWG")) {
							mWorkgroupList.add(workgroupStr);
						}
					}
				} catch (Exception ex) {
					Log
							.writeError("ERROR: SendToWorkgroup::actionPerformed, The remote workgroup settings have not been configured. Please use the \"Configure Remote Workgroups\" utility to update the configuration");
					Log.write(ex);
					throw new Exception(
							GuiLocalization
									.getInstance()
									.getString(
											"com.dratetro.workgroup.actions.SendToWorkgroup.RemoteWGError"),
							ex);
				}

				// Build selectable preset list
				presets = getDestinationPresets(mProjectNode);

			} catch (Exception e) {
				// Any failure above is reported here, and presets stays null, so finished opens no
				// dialog.
				AvPluginUtils
						.handleError(
								"ERROR: SendToWorkgroupAction.Sender.initInfo, caught exception",
								null, e);
			}

			return presets;
		}

		private void openDialog(List presets) {
			try {
				WorkgroupPicker.PickerResults results = WorkgroupPicker
						.showTypedPicker(
								SendToWorkgroupAction.class,
								getName(),
								SelectionManager.getInstance()
										.getFocusedFrame(), mProjectNode
										.getAuthentification(),
								mWorkgroupList,
								presets,
								GuiLocalization
										.getInstance()
										.getString(
												"com.dratetro.workgroup.actions.SendToWorkgroup.OpenTMStatusCheckbox"));

				// A null result means the picker was closed without a choice.
				if (results == null)
					return;

				// Must run before the transferManagers check, because routing may replace that
				// field. If the user cancels the routing prompt, an OperationVetoException is
				// thrown and then swallowed below with no error shown.
				mLocalTMs = getRoutingProfile(results, mLocalTMs);

				if (results.transferManagers == null
						|| results.transferManagers.length() <= 0) {
					Log
							.writeError("ERROR: SendToWorkgroup::actionPerformed, The TransferManager settings have not been configured on the destination workgroup you selected. Please use the Transfer Manager Configuration utility to update the configuration");
					throw new Exception(
							GuiLocalization
									.getInstance()
									.getString(
											"com.dratetro.workgroup.actions.SendToWorkgroup.RemoteTMConfigError"));
				}
				// split drops trailing empty strings. So a value made only of commas, such as ",",
				// gives an empty list and reaches the error below, although it passed the length
				// check.
				List remoteTMs = Arrays.asList(results.transferManagers
						.split(","));
				if (remoteTMs.size() == 0) {
					throw new Exception(
							GuiLocalization
									.getInstance()
									.getString(
											"com.dratetro.workgroup.actions.SendToWorkgroup.NoRemoteTMsError"));
				}
				if (results.checked) {
					TransferStatusAction
							.showDialog((Node) mSelectedNodes.get(0));
				}

				// The transfer runs on its own thread, so openDialog returns right after the
				// status dialog, if any, is shown.
				Thread t = new Thread(new TransferWorkerThread(mSelectedNodes,
						mLocalTMs, results));
				t.start();

			} catch (OperationVetoException oe) {

			} catch (Exception e) {
				AvPluginUtils
						.handleError(
								"ERROR: SendToWorkgroupAction.Sender.openDialog, caught exception",
								null, e);
			}
		}

		/**
		 * Explicit local or remote TM lists from the picker take precedence, and either one stops
		 * the preset-name routing. Only when neither is given and a preset name exists is the name
		 * parsed for routing markers. A found remote list overwrites results.transferManagers in
		 * place. Cancelling the confirmation throws OperationVetoException.
		 */
		private List<String> getRoutingProfile(WorkgroupPicker.PickerResults results,
				List<String> localTMs) throws OperationVetoException {
			if (!useTMRouting) {
				return localTMs;
			}

			boolean newPreset = false;

			if (results.localTMs != null && results.localTMs.length() > 0) {
				localTMs = Arrays.asList(results.localTMs.split(","));
				newPreset = true;
			}

			if (results.remoteTMs != null && results.remoteTMs.length() > 0) {
				results.transferManagers = results.remoteTMs;
				newPreset = true;
			}

			if (!newPreset && results.presetName != null
					&& results.presetName.length() > 0) {

				boolean detectRotuing = false;

				String presetName = results.presetName;
				Log.writeDebug("Use TM routing presetName=" + presetName);

				String sourceTMs = getTMRoutingHostsname(presetName,
						TMRoutingSource + "(", ")");
				if (sourceTMs != null && sourceTMs.length() > 0) {
					Log.writeDebug("Found TM routing source TM =" + sourceTMs);
					localTMs = Arrays.asList(sourceTMs.split(","));
					detectRotuing = true;
				}

				String remoteTMs = getTMRoutingHostsname(presetName,
						TMRoutingRemote + "(", ")");
				if (remoteTMs != null && remoteTMs.length() > 0) {
					Log.writeDebug("Found TM routing remote TM =" + remoteTMs);
					results.transferManagers = remoteTMs;
					detectRotuing = true;
				}

				if (detectRotuing) {
					int result = JOptionPane
							.showConfirmDialog(
									SelectionManager.getInstance()
											.getFocusedFrame(),
									GuiLocalization
											.getInstance()
											.formatMessage(
													"com.dratetro.workgroup.actions.SendToWorkgroup.Routing",
													new Object[] {
															sourceTMs,
															remoteTMs }),
									GuiLocalization
											.getInstance()
											.getString(
													"com.dratetro.workgroup.actions.SendToWorkgroup.Name"),
									JOptionPane.OK_CANCEL_OPTION);
					// Only CANCEL_OPTION vetoes. Closing the prompt returns CLOSED_OPTION, and the
					// transfer continues with the parsed routing.
					if (JOptionPane.CANCEL_OPTION == result) {
						Log.writeDebug("Transfer direct routing user cancel operation");
						throw new OperationVetoException();
					}
				}
				Log
						.writeDebug("Transfer direct routing using local server:"
								+ sourceTMs
								+ " remote server:"
								+ remoteTMs);
			}

			return localTMs;
		}

		/**
		 * Returns the text between beg and the first end after it, or null. For source "P
		 * __RemoteTM(h1,h2)" with beg "__RemoteTM(" and end ")", it returns "h1,h2". Empty
		 * brackets "()" put end at the start index and give null, as does any exception, such as a
		 * null source.
		 */
		private String getTMRoutingHostsname(String source, String beg,
				String end) {
			try {
				int localTMIdx = source.indexOf(beg);
				if (localTMIdx < 0)
					return null;
				localTMIdx += (beg.length());
				int endlocalTMIdx = source.indexOf(end, localTMIdx);
				if (endlocalTMIdx <= localTMIdx) {
					return null;
				}
				return source.substring(localTMIdx, endlocalTMIdx);
			} catch (Exception e) {

			}
			return null;
		}

		/**
		 * A PropertyNotSetException leaves the list empty without a message. A
		 * CommandFailedException is reported and also leaves it empty. Only presets with isEnabled
		 * set are returned, in their original order.
		 */
		private List getDestinationPresets(Node n) {
			List presetList = Collections.EMPTY_LIST;
			try {
				presetList = AvPluginUtils.getWorkgroupTransferPresets(n);
			} catch (PropertyNotSetException pnse) {
			} catch (CommandFailedException cfe) {
				AvPluginUtils
						.handleError(
								"ERROR: SendToWorkgroup.getDestinationPresets, error retrieving presets",
								null, cfe);
			}
			// filter out disabled presets
			List returnList = new LinkedList();
			Iterator i = presetList.iterator();
			WorkgroupTransferPreset p;
			while (i.hasNext()) {
				p = (WorkgroupTransferPreset) i.next();
				if (p.isEnabled) {
					returnList.add(p);
				}
			}
			return returnList;
		}

		/**
		 * Splits the comma-separated sender list into a fixed-size list. The split means a single
		 * unseparated name still yields one entry.
		 */
		private List getSenders(DbNode n) throws CommandFailedException {
			String tmListString = TmUtil.getTMWorkgroupSendersList(n);
			// Convert string to List
			String[] tmlist = tmListString.split(",");
			return Arrays.asList(tmlist);
		}
	}

	private class TransferWorkerThread implements Runnable {

		private List mNodes;
		private List mLocalTMs;
		private WorkgroupPicker.PickerResults mResults;

		public TransferWorkerThread(List nodes, List localTMs,
				WorkgroupPicker.PickerResults results) {
			mNodes = nodes;
			mLocalTMs = localTMs;
			mResults = results;
		}

		public void run() {
			File tempFile = null;
			File headframeFile = null;

			ProjectNode remoteProjectNode = null;

			try {
				ProjectNode project = JXDKUtilities
						.getProjectNode((Node) mNodes.get(0));

				String servername = project.getServerName();
				UserAuthentification auth = project.getAuthentification();
				// The user is identified to the TMs as the server name and user name joined by
				// ";".
				String username = servername + ";" + auth.getUserName();

				// Check for a remote connection for headframe passing
				if (mResults.workgroupType.equals("Alienbrain")) {
					Project remoteProject = new Project(InetAddress
							.getByName(mResults.serverName), mResults.serverName,
							"AvidWG");
					remoteProjectNode = new ProjectNode(remoteProject, project
							.getAuthentification(), null);
					remoteProjectNode
							.setLicenseClass("121");
					remoteProjectNode.login();
				}

				ArrayList binaries = new ArrayList();
				// binaries is collected across all nodes and sent in one transfer after the loop.
				for (Iterator i = mNodes.iterator(); i.hasNext();) {
					// The previous node's temp files are deleted before the fields are reset on
					// each pass; the finally block deletes the last node's files.
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					if (headframeFile != null && headframeFile.exists()) {
						headframeFile.delete();
					}
					tempFile = null; // default
					headframeFile = null;

					Node n = (Node) i.next();
					if (n instanceof LinkNode) {
						// A link is replaced by its target, so the checks below look at the linked
						// node.
						n = ((LinkNode) n).getTarget();
					}
					if (n instanceof FileNode) {
						// The headframe path is the temp path plus ".jpg". It only exists on disk
						// if the jpg checkout below succeeds.
						tempFile = File.createTempFile(n.getName(), "tmp");
						headframeFile = new File(tempFile.getAbsolutePath()
								+ ".jpg");
						AvCheckoutCmd abcheckout = new AvCheckoutCmd();
						abcheckout.setMergeDRM(true);
						abcheckout.setId(n.getName());
						abcheckout.setOutputFile(tempFile.getAbsolutePath());
						abcheckout.execute(null, project);

						// The whole checked-out file is read into memory. Empty files are skipped,
						// so binaries can hold fewer entries than there are file nodes.
						byte[] buf = new byte[1024];
						InputStream is = new FileInputStream(tempFile
								.getAbsolutePath());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int numbytes;
						try {
							while ((numbytes = is.read(buf)) != -1) {
								baos.write(buf, 0, numbytes);
							}
						} finally {
							is.close();
						}
						if (baos.size() > 0) {
							binaries.add(baos.toByteArray());
						}
						if (remoteProjectNode != null) {
							try {
								try {
									// The same checkout command is reused with type "jpg". A
									// failure is ignored, and the check-in then goes ahead without
									// a headframe because the file does not exist.
									abcheckout.setType("jpg");
									abcheckout.setOutputFile(headframeFile
											.getAbsolutePath());
									abcheckout.execute(null, project);
								} catch (Exception ex) {
								}

								AvCheckinFolderCmd abcheckin = AvCheckinFolderCmd
										.create();

								abcheckin.setBinaryFile(tempFile
										.getAbsolutePath());

								ObjectMoniker moniker = new ObjectMoniker(
										mResults.destinationNodeMoniker);
								ResolveParam rp = new ResolveParam();
								rp.setBaseNode(remoteProjectNode);
								// The destination moniker from the picker is resolved against the
								// remote project, not the local one.
								Node targetNode = moniker.resolve(rp);

								if (headframeFile.exists()) {
									abcheckin.setHeadframeFile(headframeFile
											.getAbsolutePath());
								}
								abcheckin.execute(new ResponseHandler(),
										targetNode);

							} catch (Exception e) {
								// A failed remote check-in is only logged, and the loop goes on to
								// the next node and the transfer.
								Log.write(e);
							}
						}
					}
				}

				// Uses transferManagers as possibly rewritten by getRoutingProfile.
				List remoteTMs = Arrays.asList(mResults.transferManagers
						.split(","));
				issueTransferCommand(mLocalTMs, remoteTMs, username,
						mResults.workspace, binaries);

			} catch (Exception e) {
				AvPluginUtils
						.handleError(
								"SendToWorkgroup.TransferWorkerThread.run, caught exception",
								null, e);
			} finally {
				// The loop deletes each earlier node's temp files, so only the last node's files
				// remain to delete here, even after an exception.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				if (headframeFile != null && headframeFile.exists()) {
					headframeFile.delete();
				}

				if (remoteProjectNode != null && remoteProjectNode.isConnected()) {
					remoteProjectNode.logout();
				}
			}
		}

	}
}
