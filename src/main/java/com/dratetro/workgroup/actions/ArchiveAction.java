/*
 * Decides when archiving is offered for selected nodes and, when run, submits an archive job to a
 * DMS service. createEnableChecker builds the enabling filter and stores the clip/project part in
 * archiveFilter, which the Archiver reuses when it submits. Archiver runs in three stages: a
 * background worker fetches projects and archive presets after a DMS login, the finished callback
 * shows the WorkgroupPicker, and a second worker builds the job arguments, submits the batch and
 * logs out. Every path after the login ends with dmsLogout; a successful submit may then open the
 * DMS status window.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractActionEnableChecker;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.attributes.EffectiveRoleAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * The Archive action displays a chooser used for selecting an archive preset
 * to submit as an archive service job.
 * This class handles validation of the nodes actually selected.
 */
@SuppressWarnings("serial")
public class ArchiveAction extends AbstractNodeSelectionAction {

	private static Logger LOG = Logger.getLogger(ArchiveAction.class.getName());

    private static final String ICON_RESOURCE = "images/icon_archive.png";
    private static final String LARGE_ICON_RESOURCE = "images/icon_archive_large.png";
    /**
     * Assigned by createEnableChecker from getFilter and passed to SubmitBatch, so submission
     * applies the same clip and online-project rules as enablement, without the class rejections.
     */
    protected NodeFilter archiveFilter;

	public ArchiveAction() throws Exception {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        this.setShowsDialog(true);
	}

	/**
	 * @return the localization key for the names of this action.
	 */
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.Archive.MenuName";
    }

    /**
	 * @return the localization key for the mnemonics of this action.
	 */
    protected String getMnemonicLocalizationKey() {
        return "com.dratetro.workgroup.actions.Archive.Mnemonic";
    }

    /**
     * @return the localized name of this plugin.
     */
    public String getName() {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Archive.PluginName");
    }

    /**
     * Determines what kind of node should be allowed.
     * @return enable checker for choosing what kind of nodes are enabled for selection
     */
	protected ActionEnableChecker createEnableChecker() {

        // Accepts DbNode and its subclasses, except the three kinds rejected below.
        ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
        // reject some stuff
        classFilter.reject(HistoryNode.class);
        classFilter.reject(VirtualNode.class);
        classFilter.reject(DeletedItemsFolderBaseNode.class);
        archiveFilter =  getFilter();
        // A node must pass both the clip/project filter and the class filter.
        NodeFilter actionFilter = Filters.and(archiveFilter, classFilter);

        // The true argument lets the action stay enabled for a selection of several nodes.
        return new ArchiveActionEnableChecker(actionFilter, true);
    }

	/**
	 * NodeEnableChecker for Archive
	 */
	public class ArchiveActionEnableChecker extends AbstractActionEnableChecker {

		private NodeFilterEnableChecker nodeFilterEnableChecker;

		public ArchiveActionEnableChecker(NodeFilter filter, boolean allowMultiSelect) {
			nodeFilterEnableChecker = new NodeFilterEnableChecker(filter, allowMultiSelect);
		}

		public boolean acceptNode(Node node) throws CommandFailedException {

			// The filter runs first, so the role is only looked up for nodes that already match.
			if (!nodeFilterEnableChecker.acceptNode(node)) {
				return false;
			}

			Role userRole = EffectiveRoleAttribute.getInstance().get(node);
			// Any effective role other than READ enables the action; a READ role disables it for
			// that node.
			return userRole != Role.READ;
		}

		/**
		 * Collects every property key either check reads, so the caller can resolve them before
		 * acceptNode runs; duplicate keys are not removed.
		 */
		public Collection<PropertyKey> getKeys() {
			Collection<PropertyKey> list = new ArrayList<PropertyKey>();
			list.addAll(EffectiveRoleAttribute.getInstance().getKeys());
			list.addAll(nodeFilterEnableChecker.getKeys());
			return list;
		}

	}

	protected NodeFilter getFilter() {
		// need to reject filemobs
		AvClipNodeFilter nf = new AvClipNodeFilter();
		// File mobs and rendered effects are excluded from archiving.
		nf.reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
		nf.reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
		// accept folders
		nf.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
		// Also limits the result to nodes inside an online project.
		return Filters.and(new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), nf);
	}
	

    public void actionPerformed(ActionEvent e) {
        try {
            LOG.log(Level.INFO, "ArchiveAction.actionPerformed");
            // The constructor starts the background work and returns at once; everything after
            // that happens in the worker callbacks.
            new Archiver(getSelectedNodes());

        } catch (Exception ex) {
            // Only failures while creating the Archiver reach here; no user-facing message is
            // passed.
            AvPluginUtils.handleError(
                "ERROR: " + getName() + "::actionPerformed, Failed to create Archiver", null, ex);
        }
    }
    
    /**
     * Utility class used for archiving clips.
     */
    protected class Archiver extends ArchiveRestoreBaseAction {

        /**
         * Held so both worker callbacks and the submit stage work on the same selection.
         */
        protected List mSelectedNodes;

        public Archiver(List selectedNodes) throws Exception {
            mSelectedNodes = selectedNodes;

            // construct performs the blocking DMS calls; its return value reaches finished through
            // get().
            new AvidSwingWorker() { // -- init information for the dialog for user input --
				public Object construct() throws Exception {
                    LOG.log(Level.INFO, "Archiver: fetching Archive presets for selected nodes: ");
                    logSelectedNodes(mSelectedNodes);
                    return initInfo(mSelectedNodes);
				}

				// -- pop up UI and launch actual submit in background --
				public void finished() {
					ArrayList presets = (ArrayList) get();
					// A null result ends the flow without opening the dialog.
					if (presets == null) {
		                LOG.log(Level.INFO, "Archiver: finished fetching Archive presets for selected nodes. Presets are null.");
						return;
		            }
		            LOG.log(Level.INFO, "Archiver: finished fetching Archive presets for selected nodes. Presets are ok.");
					openDialog(presets, mSelectedNodes);
				}
			}.start();
        }
        /**
         * Log information about selected nodes.
         * @param mSelectedNodes list of nodes selected by user
         * @throws CommandFailedException
         */
        private void logSelectedNodes(List mSelectedNodes) throws CommandFailedException {
            NodeListNodeCollection nlc = new NodeListNodeCollection(mSelectedNodes);
            // Resolves name, display name and mimetype for all nodes in one call, so the loop
            // below reads values that are already fetched.
            Collection<Node> selectedNodesCollection = Algorithms.toCollection(nlc.resolve(Arrays.asList(new PropertyKey[]{ 
                PropertyKey.NAME_DIRECT, PropertyKey.DISPLAY_NAME_FORWARD, 
                PropertyKey.MIMETYPE_DIRECT.deriveKey(16, 0) })));
            for (Object name : selectedNodesCollection) {
                Node node = (Node) name;
                NodeProperties properties = node.properties();
                StringBuffer nodeInfoBuffer = new StringBuffer();
                nodeInfoBuffer.append("Name: ").append(node.getName()).append(", ");
                nodeInfoBuffer.append("NxN_Display_Name: ").append(properties.get(PropertyKey.DISPLAY_NAME_FORWARD, "")).append(", ");
                // A missing property is logged as an empty string rather than failing.
                nodeInfoBuffer.append("Mimetype: ").append(properties.get(PropertyKey.MIMETYPE_DIRECT.deriveKey(16, 0), "")).append(".");
                String nodeInfo = nodeInfoBuffer.toString();
                LOG.log(Level.INFO, nodeInfo);
            }
        }

        /**
         * Used both to look up profiles in initInfo and as the Service job parameter.
         */
        public String getDMSProviderName() {
			return "com.dratetro.dms.archive";
		}        

        protected String getPluginName() {
			return ArchiveAction.this.getName();			
		}


		/**
		 * @return ArrayList of workgroup archive presets
		 * @throws CommandFailedException
		 * @throws OperationVetoException
		 */
		protected ArrayList initInfo(List selectedNodes) throws CommandFailedException,	OperationVetoException {

			// Steps run in this order: base info for the selection, destination projects filtered
			// by the current project's type, the broker for that project, login, then profiles for
			// this provider.
			getBaseInfo(selectedNodes);

			mProjects = getProjectsFromWorkspace(getDestinationPorjectFilter(mCurrentProject));

			getDMSBroker(mCurrentProject);

			dmsLogin();

			ArrayList presets = dmsGetProfiles(getDMSProviderName());

			// Throws only when both lists are empty; for example, no projects but two presets
			// still returns the presets.
			if (!(mProjects.isEmpty() && presets.isEmpty())) {
				return presets;
			} else {
				// The exception propagates out of construct, so no dialog opens.
				throw new CommandFailedException(GuiLocalization
						.getInstance().getString("com.dratetro.workgroup.actions.Archive.NoArchiveProjects"));
			}
		}

		protected WorkgroupPicker.PickerResults popUpDialog(ArrayList presets, List selectedNodes) throws Exception
		{
			// Passes the authenticated session, the candidate projects and the presets, along with
			// localized title, checkbox and profile labels.
			return WorkgroupPicker.showPicker(GuiLocalization.getInstance()
					.getString(ArchiveAction.this.getNameLocalizationKey()),
					SelectionManager.getInstance().getFocusedFrame(), mAuth,
					mProjects, presets, null,
					GuiLocalization.getInstance().getString(
							"com.dratetro.workgroup.actions.ArchiveRestore.OpenDMSStatusCheckbox"),
					null,
					GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ArchiveRestore.ProfileLabel"),
					true, false, false, false,
					this.getDMSProviderName());
		}

		protected void prepareArgunments(WorkgroupPicker.PickerResults pr,
				HashMap<String, String> parms) {
			// A null preset name means the user entered a destination by hand; then server, path
			// and quality are sent instead of a profile.
			if(pr.presetName == null)
			{
				parms.put("Destination_Server", pr.serverName);

				parms.put("Destination_Path", pr.destinationPath);

				// Only "Highest" and "Lowest" add TargetVideoQuality; any other resolution leaves
				// it out.
				if(pr.resolution.equals("Highest"))
					parms.put("TargetVideoQuality", DMSHelper.QUALITY_HIGHEST);
				else if(pr.resolution.equals("Lowest"))
					parms.put("TargetVideoQuality", DMSHelper.QUALITY_LOWEST);
			}
			else
			{
				// With a preset chosen, only the profile name is sent and the manual fields are
				// ignored.
				parms.put("profile", pr.presetName);
			}
		}

		/**
		 * Display WorkgroupPicker to select preset and job arguments and then submit the job.
		 */
		protected void openDialog(ArrayList presets, List selectedNodes) {
			WorkgroupPicker.PickerResults presults = null;

			/*
			 * pop up the workgroup picker so user can make some project and
			 * path choices
			 */
			try {
                LOG.log(Level.INFO, "Archiver.openDialog: select Workgroup for archive.");
				presults = popUpDialog(presets, selectedNodes);
				
                // A null result means the user cancelled; the login made in initInfo is ended
                // here.
                if (presults == null) {
                    LOG.log(Level.INFO, "Archiver.openDialog: finished selecting Workgroup for archive. Nothing selected.");
					dmsLogout();
					return; // user cancelled
				}
                LOG.log(Level.INFO, "Archiver.openDialog: finished selecting Workgroup for archive. Selected.");
			} catch (Exception ex) {
				AvPluginUtils.handleError("ERROR: " + ArchiveAction.this.getName()
						+ "::actionPerformed, Caught exception in WorkgroupPicker dialog",
						GuiLocalization.getInstance().formatMessage(
								"com.dratetro.workgroup.actions.ArchiveRestore.Exception", new Object[]{GuiLocalization.getInstance()
                                        .getString(ArchiveAction.this.getNameLocalizationKey())}), ex);
				// Logs out on dialog failure too, since no later stage will run.
				dmsLogout();
				return;
			}

			// Copied to a final variable so the anonymous worker can read it.
			final WorkgroupPicker.PickerResults pr = presults;		
			
			// Submit the selected nodes as a new batch to the service broker
			new AvidSwingWorker() { // -- submit the job in background --
						public Object construct() throws Exception {
							HashMap jobargs = new HashMap();
							HashMap<String, String> parms = new HashMap<String, String>();

							// For example a preset job sends Service=com.dratetro.dms.archive,
							// Source_Server=the current project's server, profile=the preset name.
							parms.put("Service", getDMSProviderName());

							parms.put("Source_Server", mCurrentProject.getServerName());

							// Add values specific to user preset choices
							prepareArgunments(pr, parms);

							// The job arguments wrap the parameter map under the "parms" key.
							jobargs.put("parms", parms);

							ResponseHandler responseHandler = ArchiveAction.this.createResponseHandler(
									SelectionManager.getInstance().getFocusedFrame());
							// Request notification before we start.
							responseHandler.fireOperationEvent(mCurrentProject, null, true, ArchiveAction.this.getName(), 1);

							try {
                                LOG.log(Level.INFO, "Archiver.openDialog: submit selected nodes for archive.");
								// Now submit the batch.  rc is number of jobs submitted successfully.
								int rc = SubmitBatch(responseHandler, selectedNodes, jobargs, archiveFilter);
								// A zero count means nothing was submitted: close the notification
								// and tell the user no clip was found, with a single OK button.
								if (rc == 0) {
									// We didn't actually submit anything, so cleanup anything that might be depending on notifications.
									responseHandler.fireOperationEvent(null, null, false); // Force cleanup.

									// Tell user why nothing happened.
									responseHandler.fireUserEvent(mCurrentProject, GuiLocalization.getInstance()
										.formatMessage("com.dratetro.workgroup.actions.ArchiveRestoreBaseAction.NoClipFound",
											new Object[] { ArchiveAction.this.getName() }), ArchiveAction.this.getName(), new String[] { GuiLocalization
											.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText") }, 0);
								}
                                LOG.log(Level.INFO, "Archiver.openDialog: finished submit selected nodes for archive.");
							} catch (Exception ex) {
                                AvPluginUtils.handleError("ERROR: " + ArchiveAction.this.getName()
										+ "::actionPerformed, Caught exception from submitBatch()",
                                        GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Archive.SubmitJobFailed"),
                                        ex);
								// FALSE keeps finished from opening the status window.
								return Boolean.FALSE;
							} finally {
								// Runs on every path through the submit, so the DMS session is
								// always closed and the notification ended; when rc is 0 the
								// closing event fires a second time.
								dmsLogout();	
								if (responseHandler != null) {
									responseHandler.fireOperationEvent(null, null, false);
								}
							}
							return Boolean.TRUE;
						}

						// -- show the status window after a successful submit --
						public void finished() {
							// TRUE is returned whenever SubmitBatch did not throw, including when
							// it submitted no jobs.
							Boolean showStatus = (Boolean)get();
							
							if((showStatus != null) && showStatus.equals(Boolean.TRUE))
							{
								// checked reflects the picker's open-status checkbox; the window
								// reuses the DMS host and credentials from the login.
								if(pr.checked)
								{
									DMSStatusAction.showWindow(mDMSHostname, mAuth.getUserName(), 
											mAuth.getEncryptedPassword());					
								}
							}		
						}
					}.start();

		}

		protected NodeFilter getDestinationPorjectFilter(ProjectNode project)  throws CommandFailedException
		{
			// Only online projects have a destination filter; any other type throws and stops
			// initInfo before the broker lookup and login.
			if(isOnlineProject(project))
				return new ArchiveRestoreBaseAction.ArchiveProjectNodeFilter();
			else
				throw new CommandFailedException("Current project type is not supported");
		}
    }


}
