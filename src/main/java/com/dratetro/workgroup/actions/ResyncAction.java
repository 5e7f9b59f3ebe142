/*
 * Adds an admin action that resyncs media files from selected media indexer workspaces into the
 * project, offered only on Windows for a project named "AvidWG". performAction queries the
 * workspaces and shows a selection dialog, then performActionImpl handles each chosen workspace
 * path. For each path it pulls ids in chunks of 100 from a data source iterator, and
 * getItemsForResync keeps the ids that have no matching node in the project and resolves their
 * file paths. processChunk then reads each file and either checks in a generated metadata file or
 * adds a file mob locator to an existing clip. One ResyncResult carries the counters shown in
 * progress events and in the final summary.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.hm.AvFolder;
import com.dratetro.workgroup.abplugins.interfaces.AvAddFileMobCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.metadata.ResyncMedia;
import com.dratetro.workgroup.abplugins.metadata.locator;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DataSourceIterator;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;
import com.dratetro.workgroup.gui.dialog.ResyncDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.model.filters.AdminFilter;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.platform.PlatformManager;

/**
 * Provides the <em>Resync unity files</em> action for the AvidWG project.
 */
public class ResyncAction extends AbstractNodeAction {
	/** The Logger. */
	private static final Logger LOG = Logger.getLogger(ResyncAction.class.getName());

	// Property key to check if AAFBinary exists.
	private static final PropertyKey AAFBINARYKEY_FORWARD = PropertyKey.get("StreamedProperty_AAFBinary_HandoverIndex", 16);

	/**
	 * Default constructor.
	 */
	public ResyncAction() {
		setShowsDialog(true);
	}

	/**
	 * @return The <em>Resync unity files</em> name.
	 */
	@Override
	protected String getNameLocalizationKey() {
		return "com.dratetro.workgroup.actions.ResyncAction.Name";
	}

	/**
	 * @return The <em>Resync unity files</em> mnemonic;
	 */
	@Override
	protected String getMnemonicLocalizationKey() {
		return "com.dratetro.workgroup.actions.ResyncAction.Mnemonic";
	}

	/**
	 * Simply check that the target node is an AvidWG project
	 *
	 * @return The result.
	 */
	@Override
	protected ActionEnableChecker createEnableChecker() {
		// Restricting to ProjectNode comes first, so ResyncFilter can always resolve a project
		// from the node it receives.
		ClassNodeFilter classFilter = new ClassNodeFilter();
		classFilter.accept(ProjectNode.class);

		ResyncFilter resyncFilter = new ResyncFilter();

		return new NodeFilterEnableChecker(Filters.and(classFilter, resyncFilter), false);
	}

	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(final ActionEvent e) {
		// Each action event gets its own executor, so the selected workspaces and the user's
		// choice are held per run.
		return new ResyncActionExecutor(e);
	}

	//
	// Inner Class
	//

	private class ResyncActionExecutor extends AsynchronousExecutor {

		/**
		 * Holds the server name passed to the dialog and to performActionImpl; getWorkSpaceList
		 * sets it to an empty string.
		 */
		private String unityServerName = null;
		/**
		 * Recreated on each dialog call and filled by ResyncDialog.showDialog with the workspace
		 * paths the user chose.
		 */
		private List<String> workSpaceSelected;

		/** This value is TRUE when the user has accepted the current action. */
		private boolean userAction = false;

		public ResyncActionExecutor(final ActionEvent e) {
			super(e);
			setTransactionsEnabled(false);
		}

		@Override
		public void performAction(final Node node, final ResponseHandler h) throws CommandFailedException, OperationVetoException {
			// Fires a progress event with the querying text before the indexer is contacted, so
			// the user sees activity while the workspace list loads.
			ProjectNode pNode = JXDKUtilities.getProjectNode(node);
			String queryingMI = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ResyncAction.QueryMI.Text");
			h.fireOperationEvent(pNode, "Resync", true, queryingMI, 1);

			// The resync runs only when the user accepted the dialog; a cancel ends the action
			// without touching the project.
			if (invokeResyncDialog(pNode)) {
				performActionImpl(h, pNode, unityServerName, workSpaceSelected);
			}
		}

		@Override
		protected boolean showDialog(final Component parent, final Object preparedValue) throws Exception {
			// Returns true without showing anything; the workspace dialog is shown from
			// performAction once the indexer has been queried.
			return true;
		}

		/**
		 * Shows the resync dialog so that the user can select the workspaces to resync.
		 * <p/>
		 * Fails when no workspace is available; otherwise returns whether the user accepted the dialog.
		 */
		protected boolean invokeResyncDialog(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException {

			workSpaceSelected = new ArrayList<String>();

			// Connection used only to list workspaces; performActionImpl opens its own connection
			// for the resync itself.
			final MediaIndexerConnection derivativeQuery = DefaultMediaIndexerConnection.getConnection(projectNode);

			/*
			 * Creating workspace list.
			 */
			List<String> workSpaceList = getWorkSpaceList(derivativeQuery);

			// getWorkSpaceList has just set unityServerName to an empty string, so in practice
			// this fails only when the indexer reports no workspaces.
			if (workSpaceList.size() <= 0 || null == unityServerName) {
				throw CommandFailedException.format(GuiLocalization.getInstance(), "com.dratetro.workgroup.actions.ResyncAction.NoWorksapce.error");
			}

			try {
				// The dialog is built and shown on the Swing event thread while this worker thread
				// blocks until it closes, so workSpaceSelected and userAction are complete when
				// this call returns.
				SwingTask.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						try {
							ResyncDialog rDialog = new ResyncDialog(getParentFrame(), unityServerName, workSpaceList);
							userAction = rDialog.showDialog(workSpaceSelected);
						} catch (final CommandFailedException e) {
							LOG.log(Level.SEVERE, "", e);
							AvPluginUtils.handleError(e.getMessage(), null, e);
							userAction = false;
						}
					}
				});
			} catch (final InvocationTargetException it) {
				// An unchecked cause from the event thread is rethrown as is; any other cause ends
				// in an AssertionError.
				ExceptionUtilities.forwardUncheckedCause(it);
				throw new AssertionError(it);
			} catch (final InterruptedException e) {
				throw new InterruptedCommandException(e);
			}

			return userAction;
		}

		/*
		 * Get the list of workspace for this project
		 */
		private List<String> getWorkSpaceList(final MediaIndexerConnection query) throws CommandFailedException, OperationVetoException {

			// Resets the server name before each query; the indexer call supplies only the
			// workspace list.
			unityServerName = "";
			return query.getWorkspaces();
		}
	}

	/**
	 * Reads the next chunk of ids from the iterator and adds a ResyncItem for each id that has no
	 * node in the project and has a path in the indexer. Returns false only when the chunk is
	 * empty, which ends the loop in performActionImpl.
	 */
	private static boolean getItemsForResync(final ResponseHandler h, final ProjectNode project, final DataSourceIterator iterator, final MediaIndexerConnection query, final ResyncResult result, final List<ResyncItem> resyncItemList)
			throws CommandFailedException, OperationVetoException {
		List<String> chunkFileItemsList = iterator.nextChunk();
		if (chunkFileItemsList.size() <= 0) {
			return false;
		}

		// One bulk lookup covers the whole chunk; the map holds a node only for ids already
		// present in the project.
		Map<String, Node>fileMobNameepMap = AvUtil.bulkFastMobIDLookup(project, chunkFileItemsList);

		for (int i = 0; i < chunkFileItemsList.size(); i++) {
			// Every id in the chunk counts as found, even ids that already have a node or whose
			// path cannot be resolved.
			result.addFounded();
			// Update the progress only on every 5th file.
			if (i % 5 == 0) {
				// Fires for i = 0, 5, 10 and so on, so a chunk of 12 ids sends three progress
				// events.
				h.fireOperationEvent(project, "Resync", true, ResyncAction.getUpdatedMessage(result), 1);
			}
			Node oldNode = fileMobNameepMap.get(chunkFileItemsList.get(i));
			if (null == oldNode) {
				// Paths are resolved one id at a time, and only for ids with no existing node.
				List<String> pathList = query.getPathById(Collections.singletonList(chunkFileItemsList.get(i)));

				if (null != pathList && pathList.size() > 0) {
					if (pathList.get(0) == null) {
						LOG.log(Level.INFO, "Resync: calling MI getPathById return null file path and skip this id");
					} else {
						ResyncItem item = new ResyncItem(chunkFileItemsList.get(i), pathList.get(0));
						resyncItemList.add(item);
					}
				} else {
					LOG.log(Level.INFO, "Resync: calling MI getPathById return empty id list");
				}
			}
		}

		return true;
	}

	private static String getUpdatedMessage(final ResyncResult result) {
		// Uses the per-workspace counters, except the orphan count, which ResyncResult never
		// resets between workspaces.
		return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.ResyncAction.Resync.WSStatus.Text",
		                                                   result.workspace,
		                                                   Integer.toString(result.totalFoundedWS),
		                                                   Integer.toString(result.totalScannedWS),
		                                                   Integer.toString(result.totalCheckinWS),
		                                                   Integer.toString(result.totalOrphanTrackFile));
	}

	/**
	 * Takes the server part of a UNC path. For \\srv\ws the first backslash after index 2 is at
	 * index 5, which gives "srv". A path without the leading double backslash, or without a later
	 * backslash, gives an empty string.
	 */
	private String getServer(final String path) {
		if (path.startsWith("\\\\")) {
			int endidx = path.indexOf("\\", 2);
			if (endidx > 2) {
				return path.substring(2, endidx);
			}
		}
		return "";
	}

	/**
	 * Returns everything after the server part of a UNC path, so \\srv\ws gives "ws" and \\srv\a\b
	 * gives "a\b". It returns an empty string in the same cases as getServer.
	 */
	private String getWS(final String path) {
		if (path.startsWith("\\\\")) {
			int endidx = path.indexOf("\\", 2);
			if (endidx > 2) {
				return path.substring(endidx + 1, path.length());
			}
		}
		return "";
	}

	/**
	 * This is the implementation of the action.
	 *
	 * Each entry of the workSpacePathList is a workspace path of the form <code>\\server\workspace</code>.
	 *
	 * @param rh
	 * @param projectNode
	 * @param serverName
	 * @param workSpacePathList
	 *
	 */
	public void performActionImpl(final ResponseHandler rh, final ProjectNode projectNode, final String serverName, final List<String> workSpacePathList) throws CommandFailedException, OperationVetoException {
		LOG.log(Level.INFO, "Resync: beginning");

		final Localization gLoc = GuiLocalization.getInstance();
		// Status text that gets one summary line appended for each workspace and is shown in a
		// message dialog once every workspace has been handled.
		String resyncingStatus = gLoc.getString("com.dratetro.workgroup.actions.ResyncAction.Resync.Status.Text");
		try {
			LOG.log(Level.INFO, "Resync: Before MI init.  Server name = " + serverName);
			final MediaIndexerConnection miQuery = DefaultMediaIndexerConnection.getConnection(projectNode);

			final ResyncResult result = new ResyncResult();

			for (final String workSpacePath : workSpacePathList) {
				LOG.log(Level.INFO, "Resync: workSpacePath=" + workSpacePath);
				// Resets the per-workspace counters and records the path shown in progress and
				// status messages.
				result.setWorkspace(workSpacePath);

				//get the destination folder
				FolderNode dstFolder = getDestinationFolder(projectNode, workSpacePath);
				//get the orphan media folder
				FolderNode dstFolderOrphanMedia = getOrphanMediaFolder(projectNode, workSpacePath);

				try {
					String currentServerName = getServer(workSpacePath);
					String workSpaceName = getWS(workSpacePath);
					LOG.log(Level.INFO, "Resync: getServer path = \\\\" + currentServerName + "\\" + workSpaceName);
					final DataSourceIterator iterator = getIterator(miQuery, currentServerName, workSpaceName);

					if (iterator != null) {
						// This is the same object as result, so per-workspace and overall counters
						// go to one instance.
						final ResyncResult resyncResultPerWorkSpace = result;
						final List<ResyncItem> fileMobItemList = new ArrayList<ResyncItem>();

						while (getItemsForResync(rh, projectNode, iterator, miQuery, resyncResultPerWorkSpace, fileMobItemList)) {
							try {
								// A failure in one chunk is logged and the next chunk is still
								// processed; the item list is cleared in both cases.
								processChunk(rh, projectNode, dstFolderOrphanMedia, dstFolder, fileMobItemList, miQuery, result);
							} catch (CommandFailedException e) {
								ResyncAction.LOG.log(Level.SEVERE, "Resync: error processing chunk for workspace:" + result.workspace, e);
							}
							fileMobItemList.clear();

						}
						resyncingStatus += getUpdatedMessage(result);
						LOG.log(Level.INFO, "Resync: workspace completed " + result.toString());
					} else {
						// A workspace whose iterator cannot be opened is reported in the status
						// text and skipped, not treated as an error.
						resyncingStatus += gLoc.formatMessage("com.dratetro.workgroup.actions.ResyncAction.NoMediaIndexer.Text", workSpaceName);
					}
				} catch (final OperationVetoException ve) {
					// Vetoes pass through unchanged. Any other exception is wrapped and stops
					// processing of the remaining workspaces.
					throw ve;
				} catch (final Exception e) {
					LOG.log(Level.SEVERE, "Resync: error during searching for clips", e);
					throw CommandFailedException.format(GuiLocalization.getInstance(), "com.dratetro.workgroup.actions.ResyncAction.performActionImpl.errorMessage.processingWorkspace", workSpacePath, e);
				}
			}

			LOG.log(Level.INFO, "Resync: completed " + result.toString());
		} finally {
			// Notify that the work has finished.
			rh.fireOperationEvent(null, null, false);
		}
		// Reached only when every workspace finished without an exception; a failure leaves
		// through the finally block with no summary dialog.
		JOptionPane.showMessageDialog(SelectionManager.getInstance().getFocusedFrame(), resyncingStatus);

		LOG.log(Level.INFO, "Resync: end");
	}


	private static DataSourceIterator getIterator(final MediaIndexerConnection miQuery, final String currentServerName, final String workSpaceName) throws CommandFailedException {
		DataSourceIterator iterator = null;
		try {
			// Rebuilds the UNC path from its parts and asks the indexer for ids in batches of 100.
			iterator = miQuery.dataSourceIterator("\\\\" + currentServerName + "\\" + workSpaceName, 100);
		} catch (CommandFailedException e) {
			// An indexer failure comes back as null, which performActionImpl reports as no media
			// indexer for that workspace.
			iterator = null;

		}
		return iterator;
	}

	private static void processChunk(final ResponseHandler rh, final ProjectNode project, final FolderNode dstFolderOrphanMedia, final FolderNode dstFolder, final List<ResyncItem> fileMobItemList, final MediaIndexerConnection query, final ResyncResult result)
			throws CommandFailedException, OperationVetoException {

		// Reference mob ids of files already handled in this chunk. Later items with those ids are
		// skipped because their file was covered by an earlier check-in. The set is local, so it
		// does not carry over to the next chunk.
		Set<String> fileMobIdsToIgnore = new HashSet<String>();

		for (ResyncItem item : fileMobItemList) {
			// Fires a progress event for every item, including items that are skipped below.
			rh.fireOperationEvent(project, "Resync", true, ResyncAction.getUpdatedMessage(result), 1);

			if (fileMobIdsToIgnore.contains(item.id)) {
				continue;
			}

			final String filePath = item.path;

			LOG.log(Level.INFO, "Resync: scanning file : " + filePath + " file mob id=" + item.id);

			final ResyncMedia resyncObj = new ResyncMedia(query, filePath, item.id);

			if (resyncObj.readMediaFile()) {
				result.addScanned(1);
				// Check if the clip requires to be Checked-In
				if (needFullResync(project, resyncObj)) {
					// If the file does not exist under any masterclip, check it in.
					// Without a metadata file the clip is not checked in.
					String metaDataFilepath = resyncObj.getMetaDataFile();

					if (metaDataFilepath != null) {
						// A generation error of -1 sends the metadata file to the orphan media
						// folder, and its reference ids are not added to the skip set. Any other
						// value checks it into the workspace folder.
						if (resyncObj.metaDataGenerationError == -1) {
							result.addOrphanTrackFile();
							checkin(rh, dstFolderOrphanMedia, metaDataFilepath, result);
						} else {
							result.addCheckined();
							checkin(rh, dstFolder, metaDataFilepath, result);
							fileMobIdsToIgnore.addAll(resyncObj.referenceMobIDs);
						}
					} else {
						// With no metadata file, nothing is checked in, the item counts as an
						// error, and its reference ids are still skipped for the rest of the
						// chunk.
						fileMobIdsToIgnore.addAll(resyncObj.referenceMobIDs);
						result.addError();
					}
				} else {
					// If the orphan folder already has a child for this master mob id, the file
					// mob is added there instead of in the workspace folder.
					final Node clipNode = AvUtil.findFirstChild(dstFolderOrphanMedia, resyncObj.getMasterMobID());
					if (clipNode == null) {
						// Does not exist an orphan clip with the same master mob id
						result.addCheckined();
						stitchFileMobs(rh, dstFolder, resyncObj, result);
					} else {
						// There is an orphan clip with the same master mob id, we stitch on the orphan clip
						result.addOrphanTrackFile();
						stitchFileMobs(rh, dstFolderOrphanMedia, resyncObj, result);
					}
				}
			} else {
				LOG.log(Level.SEVERE, "Resync: failed to readMediaFile:" + filePath);
				result.addError();
			}
		}
	}

	/**
	 * Check if a full resync is required
	 * @param project
	 * @param resyncObj
	 * @return
	 * @throws CommandFailedException
	 */
	private static boolean needFullResync(final FolderNode project, final ResyncMedia resyncObj) throws CommandFailedException {
		// A full resync is needed when no asset node has the master mob id, or the node has no AAF
		// binary property. For OMF media it is also needed when the node's display name starts
		// with "Capturing - ". Otherwise the existing clip only gets a new file mob.
		Node clipNode = AvUtil.findFirstAbstractAssetFileNode(project, resyncObj.getMasterMobID());
		if (null == clipNode) { //the clip does not exist
			return true;
		}
		if (clipNode.properties().getString(AAFBINARYKEY_FORWARD, null) == null) { //the clip doesn't have aaf binary property
			return true;
		}
		if (resyncObj.isOMF()) {
			LOG.log(Level.INFO, "Resync: existing OMF clips name is " + clipNode.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD, ""));
			// If the existing clip is a capturing OMF, we need to trigger a full resync.
			return clipNode.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD, "").startsWith("Capturing - ");
		}
		return false;
	}

	private static void stitchFileMobs(final ResponseHandler rh, final FolderNode clip, final ResyncMedia resyncObj, final ResyncResult result) throws OperationVetoException {

		LOG.log(Level.INFO, "Resync: master clip already exists for file: " + resyncObj.filePath);
		// Only a generation error of exactly 0 leads to stitching; any other value leaves the clip
		// unchanged, and no error is counted.
		if (resyncObj.metaDataGenerationError == 0) {
			// Backslashes become forward slashes, so \\srv\ws\a.mxf is stored as //srv/ws/a.mxf in
			// the locator.
			String path = resyncObj.filePath.replace('\\', '/');

			locator loc = new locator(resyncObj.fileMobIdforfile, path, "", resyncObj.mediaType, resyncObj.VCID, resyncObj.format, resyncObj.size);
			if (loc.isValid()) {
				try {
					AvAddFileMobCmd cmd = new AvAddFileMobCmd();
					cmd.setMasterMobId(resyncObj.getMasterMobID());
					cmd.setLocator(loc);
					// A failed add is only logged; the item has already been counted as checked in
					// or orphaned by the caller.
					cmd.execute(rh,clip);
				} catch (CommandFailedException e) {
					LOG.log(Level.SEVERE, "", e);
				}
			}
		}
	}

	/**
	 * Return the folder under the catalogs where the resynced clips of the specified WS are checked in
	 *
	 * @param project
	 * @param workspaceName
	 * @return
	 * @throws CommandFailedException
	 */
	private static FolderNode getDestinationFolder(final ProjectNode project, final String workspaceName) throws OperationVetoException, CommandFailedException {
		// Builds a two-level path under the catalogs node: a folder with the localized resync
		// name, then a folder named by the workspace string.
		FolderNode tmp = AvFolder.createFolderNode(AvFolder.getCatalogsNode(project), GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ResyncAction.getDestinationFolder.displayName.resync"), AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);

		return AvFolder.createFolderNode(tmp, workspaceName, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
	}

	/**
	 * Return folder to where an orphan media clip is located
	 *
	 * @param project
	 * @param workspaceName
	 * @return
	 * @throws CommandFailedException
	 */
	private static FolderNode getOrphanMediaFolder(final ProjectNode project, final String workspaceName) throws OperationVetoException, CommandFailedException {
		// Same two-level layout as getDestinationFolder and the same localized name, but under the
		// disassociated media node.
		FolderNode tmp = AvFolder.createFolderNode(AvFolder.getAvidDisassociatedMediaNode(project), GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ResyncAction.getDestinationFolder.displayName.resync"), AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);

		return AvFolder.createFolderNode(tmp, workspaceName, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
	}

	private static boolean checkin(final ResponseHandler rh, final FolderNode folder, final String filepath, final ResyncResult result) {
		if (filepath == null) {
			return false;
		}

		try {
			// The check-in runs with a new ResponseHandler, so its events do not reach the
			// action's progress handler.
			AvCheckinFolderCmd checkinCmd = AvCheckinFolderCmd.create();
			checkinCmd.setBinaryFile(filepath);
			checkinCmd.execute(new ResponseHandler(), folder);
		} catch (CommandFailedException e) {
			LOG.log(Level.SEVERE, "Resync: checkin get an CommandFailedException for file : " + filepath, e);
			return false;
		} catch (Throwable f) {
			LOG.log(Level.SEVERE, "Resync: checkin failed for file : " + filepath, f);
			return false;
		}

		// The metadata file is removed only after a successful check-in; after a failure the
		// method returns before reaching this line.
		ResyncMedia.removeMetaDataFile(filepath);

		return true;
	}

	// ----------------------- Inner Classes ----------------------- //

	private class ResyncFilter extends AdminFilter {
		public ResyncFilter() {
			// Relies on AdminFilter for the admin check; accept below adds the platform and
			// project name conditions.
			super(true);
		}

		@Override
		public boolean accept(Node node) throws CommandFailedException {
			// On any platform other than Windows the action is never enabled.
			if (!PlatformManager.isWindows()) {
				return false;
			}

			if (super.accept(node)) {
				ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
				String name = projectNode.getProjectName();

				// Exact, case-sensitive match on the project name.
				if (name.equals("AvidWG")) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * An indexer id together with the file path resolved for it by getPathById.
	 */
	private static class ResyncItem {
		public String id;
		public String path;

		public ResyncItem(final String id, final String path) {
			this.id = id;
			this.path = path;
		}
	}

	/**
	 * The ResyncResult bean.
	 */
	private static class ResyncResult {
		/**
		 * Counters ending in WS are reset by setWorkspace for each workspace; the others run
		 * across the whole resync.
		 */
		public String workspace;
		public int totalCheckinWS;
		public int totalCheckin;
		public int totalErrorsWS;
		public int totalErrors;
		public int totalScannedWS;
		public int totalScanned;
		public int totalFoundedWS;
		public int totalFounded;
		/**
		 * Not reset by setWorkspace, so both status messages and toString show the running total
		 * across all workspaces.
		 */
		public int totalOrphanTrackFile;


		/**
		 * Must be called before each workspace is processed; the totals without the WS suffix are
		 * left unchanged.
		 */
		public void setWorkspace(final String workspace) {
			this.workspace = workspace;
			this.totalScannedWS = 0;
			this.totalCheckinWS = 0;
			this.totalErrorsWS = 0;
			this.totalFoundedWS = 0;
		}

		public void addError() {
			totalErrorsWS++;
			totalErrors++;
		}

		public void addCheckined() {
			totalCheckinWS++;
			totalCheckin++;
		}

		public void addFounded() {
			totalFoundedWS++;
			totalFounded++;
		}

		public void addScanned(final int total) {
			totalScannedWS += total;
			totalScanned += total;
		}

		@Override
		public String toString() {
			// Lists only the workspace and per-workspace values plus the orphan count; the overall
			// totals are not included.
			return new ToStringHelper(this).append("workspace", this.workspace).append("totalScannedWS", this.totalScannedWS).append("totalCheckinWS", this.totalCheckinWS).append("totalOrphanTrackFile", this.totalOrphanTrackFile).append("totalErrorsWS", this.totalErrorsWS)
					.toString();
		}

		public void addOrphanTrackFile() {
			this.totalOrphanTrackFile++;
		}

		public int getTotalOrphanTrackFile() {
			return totalOrphanTrackFile;
		}
	}
}
