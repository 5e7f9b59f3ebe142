/*
 * Provides a menu action that restores archived clips or folders by submitting a DMS job, in two
 * background steps. When the user triggers it, a new Restorer runs initInfo off the calling
 * thread. initInfo logs in to an archive server when the current project is reported online, and
 * collects DMS profiles and clip resolutions through FileMobClipFilter and
 * GetArchiveClipsAllResolutionCommand. When that work finishes, openDialog shows a picker, and a
 * second worker turns the choices into job parameters and calls SubmitBatch. The enable checker
 * combines the restore filter with a node class filter and turns the action off for users whose
 * effective role on the node is READ.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.archivemgr.GetArchiveClipsResolutionCommand;
import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvRestorableClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;
import com.dratetro.workgroup.gui.model.attributes.FileMobOnlineAttribute;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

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
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.attributes.EffectiveRoleAttribute;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

/**
 * Action that submits a DMS restore job for the selected archived clips.
 * 
 */
public class RestoreAction extends AbstractNodeSelectionAction
{

	private static final String ICON_RESOURCE = "images/icon_restore.png";
	private static final String LARGE_ICON_RESOURCE = "images/icon_restore_large.png";
	
	/**
	 * Carries initInfo's result to the worker's finished(): presets holds the DMS profiles,
	 * resolutions is the list offered in the picker, serverName is the server the clips were
	 * looked up on, and clipNotFound is the lookup's miss count, which is filled in only when
	 * isRemote is true.
	 */
	public class RestoreInfo
	{
		public List presets;
		public List resolutions;
		public String serverName;
		public int clipNotFound = 0;
		public boolean isRemote;
	}
	
	/**
	 * showGetProfileDialog uses these two labels both as the option pane's buttons and to compare
	 * against the chosen value, so both uses must refer to the same strings.
	 */
	private static final String OPIONCANCEL = GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText");
	private static final String OPIONAPPLY = GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.ApplyButtonText");
	
	/**
	 * Label added to the video resolution list for clips whose mime type is one of the archive
	 * mime types, since no real format is read from those nodes.
	 */
	public final static String WG4ARCHIVEDCLIPSRESOLUTION = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Restore.UnknownResolution");
	
    /**
     * Set as a side effect of createEnableChecker and later passed to SubmitBatch, so it stays
     * null until the enable checker has been built.
     */
    protected NodeFilter restoreFilter;


    /**
     * Default constructor
     */
    public RestoreAction() throws Exception
    {
        super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
        setShowsDialog(true);
    }

    @Override
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.Restore.MenuName";
    }

    @Override
    protected String getMnemonicLocalizationKey() {
        return "com.dratetro.workgroup.actions.Restore.Mnemonic";
    }

    /**
	 * @see net.lorrerel.GUI.actions.AbstractAction#createEnableChecker()
	 */
	protected ActionEnableChecker createEnableChecker() 
	{
		// A node must be a DbNode to enable the action; history, virtual and deleted-items folder
		// nodes are rejected even when the restore filter would accept them.
		ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
		classFilter.reject(HistoryNode.class);
		classFilter.reject( VirtualNode.class );
		classFilter.reject( DeletedItemsFolderBaseNode.class );
		
		// The stored filter is reused at submit time, so the nodes that enable the action are
		// filtered by the same rule when the batch is built.
		restoreFilter = getFilter();
		
        NodeFilter actionFilter = Filters.and( restoreFilter, classFilter );

        // true allows the action on a multi-node selection.
        return new RestoreActionEnableChecker(actionFilter, true);

	}


	public void actionPerformed( ActionEvent e ) 
	{
		try
		{
			// The constructor starts the background work itself, so the new Restorer is not kept;
			// an exception thrown before the worker starts ends up in the error handler below.
			new Restorer(getSelectedNodes());
		}
		catch( Exception ex )
		{
			AvPluginUtils.handleError("ERROR: " + getName() + " ::actionPerformed, Failed to create Restorer", null, ex);
		}
	}

    /**
     * get a node filter to check the mime type and online status is correct before we actually perform the transfer
     */
    protected NodeFilter getFilter()
    {
        // Adding the folder mime type lets a selected folder enable the action alongside
        // restorable clips.
        AvRestorableClipNodeFilter restoreFilter = new AvRestorableClipNodeFilter() ;
        restoreFilter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);        
        return restoreFilter;
    }
    
	/**
	 * The class that actually does the archive restore work
	 */
	protected class Restorer extends ArchiveRestoreBaseAction
	{

		/**
		 * Snapshot of the selection taken when the action fired; both workers read it later, so
		 * later selection changes don't affect the job.
		 */
		protected List mSelectedNodes;
		/**
		 * Becomes true only in the local branch of initRestoreInfo, where no profiles were
		 * fetched, and is handed to the picker.
		 */
		protected boolean mDownloadDMSProfiles = false;
		protected Collection resolutionsSet;
		
		public Restorer( List selectedNodes ) throws Exception
		{
			mSelectedNodes = selectedNodes;
			
			AvidSwingWorker worker = new AvidSwingWorker() 
			{
				// Runs off the event thread; initInfo logs in, queries and may throw, and any
				// exception becomes the worker's outcome instead of a dialog.
				public Object construct() throws Exception 
				{					
				    return initInfo(mSelectedNodes);
				}

				public void finished() 
				{
					RestoreInfo ri = (RestoreInfo)this.get();
					// A null result means no restore info was produced, so no picker is opened.
					if (null == ri)
					    return;
				    
					openDialog(ri.presets, ri.resolutions, mSelectedNodes);
				};
			};
			
		    worker.start();
		}
		

		public String getDMSProviderName()
		{
			return "com.dratetro.dms.restore";
		}

		@Override
		protected String getPluginName() {
		    return RestoreAction.this.getName();
		}


		/**
		 * Get source connection
		 * 
		 * @param currentProject project we're transferring to
		 * @return connection to source
		 * @throws CommandFailedException 
		 */
		protected AvConnection getRestoreSourceConnection(ProjectNode currentProject) throws CommandFailedException
		{
			// The archive host comes from a property of the current project, and the login reuses
			// that project's own user, encrypted password and method. The caller owns the returned
			// connection and must log out, as initRestoreInfo does in its finally block.
			String archiveServerHost = currentProject.properties().getString(AvPropertyKeys.ARCHIVEHOSTNAMEDIRECT);
			UserAuthentification uAu = currentProject.getAuthentification();
			
			AvConnection connection = new AvConnection();
			connection.init(archiveServerHost, "AvidAM");
			
			connection.login(uAu.getUserName(), uAu.getEncryptedPassword(), uAu.getMethod());
			
			return connection;
		}
		
		private RestoreInfo initInfo(List selectedNodes) throws CommandFailedException, OperationVetoException
		{
			// Runs before any code below reads mCurrentProject.
			this.getBaseInfo(selectedNodes);
			
			ResponseHandler responseHandler = RestoreAction.this.createResponseHandler( SelectionManager.getInstance().getFocusedFrame());
            try
            {
                // Shows a progress operation while profiles and resolutions are fetched; the
                // finally block closes it on every path, including a thrown exception.
                responseHandler.fireOperationEvent( 
                        mCurrentProject,
                        null,
                        true,
                        GuiLocalization.getInstance().getString( "com.dratetro.workgroup.actions.Restore.Prepare"),
                        1 );
    
    		    // Builds the destination project list through the overridden filter, so only
    		    // projects accepted by OnlineProjectNodeFilter are offered.
    		    mProjects = getProjectsFromWorkspace(getDestinationPorjectFilter(mCurrentProject));
    		    	
                RestoreInfo restoreInfo = initRestoreInfo(responseHandler, selectedNodes);
                // Missing clips produce a warning only; the dialog still opens for the clips that
                // were found.
                if(restoreInfo.clipNotFound > 0)
                {
                    responseHandler.fireOperationEvent( null, null, false );
                    responseHandler.fireUserEvent(mCurrentProject, 
                    		GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.Restore.NotAllClipsFound", new Object[]{restoreInfo.serverName, RestoreAction.this.getName()} ),
                    		RestoreAction.this.getName(), 
                            new String[] { GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText") }, 0 );
                }

                // Fails only when there is neither a destination project nor a DMS profile to
                // choose. For example, two projects and no presets still proceeds.
                if(mProjects.isEmpty() && restoreInfo.presets.isEmpty())
                    throw new CommandFailedException(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Restore.NoOnlineProjects"));
                
                return restoreInfo;
            }
            finally
            {
                if(responseHandler!=null)
                    responseHandler.fireOperationEvent( null, null, false );
            }
		}
		
		private RestoreInfo getRestoreInfo(ProjectNode projectNode) throws CommandFailedException
		{
			RestoreInfo restoreInfo = new RestoreInfo();
			// isRemote picks the branch in initRestoreInfo: remote means profiles come from the
			// DMS broker and clip lookups go through the archive server's project.
			restoreInfo.isRemote = isOnlineProject(projectNode);
			return restoreInfo;
		}		
	
		private RestoreInfo initRestoreInfo(ResponseHandler responseHandler, List selectedNodes) throws CommandFailedException, OperationVetoException
		{
		    RestoreInfo restoreInfo = getRestoreInfo(mCurrentProject);
		    
		    AvConnection conn = null;
		    ProjectNode useProject = null;
            try
            {
                // In the remote branch the broker login happens before dmsGetProfiles, and the
                // archive connection opened here is closed in the finally block below.
                if(restoreInfo.isRemote)
                {
                    getDMSBroker(mCurrentProject);
                    dmsLogin();
                    restoreInfo.presets = dmsGetProfiles(getDMSProviderName());
                    restoreInfo.isRemote = true;
                    
                    conn = getRestoreSourceConnection(mCurrentProject);
                    // Resolutions are looked up in the archive server's project, not in the
                    // current one.
                    useProject = conn.getProjectNode();
                }
                else
                {
                    // Locally no profiles are fetched; the preset list is empty but not null, so
                    // the isEmpty check in initInfo is safe.
                    restoreInfo.presets = new ArrayList();
                    mDownloadDMSProfiles = true;
                    useProject = mCurrentProject;
                    restoreInfo.isRemote = false;
                }
    
                restoreInfo.serverName = useProject.getServerName();
                List videoList = new ArrayList();
                List audioList = new ArrayList();
                // The filter records resolutions into these two lists as a side effect while the
                // command visits nodes, so both lists are only complete after
                // executeGetResolutions returns.
                FileMobClipFilter fileMobNodeFilter = new FileMobClipFilter(videoList, audioList);
                // Rendered effects are also accepted, in addition to the rules coded in
                // FileMobClipFilter.accept.
                fileMobNodeFilter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);

                GetArchiveClipsAllResolutionCommand cmd = new GetArchiveClipsAllResolutionCommand(fileMobNodeFilter);
                cmd.setNodeFilter(fileMobNodeFilter);
                cmd.setArchiveProject(useProject);
                cmd.executeGetResolutions(responseHandler,selectedNodes);

                // Video resolutions win whenever any were found. Only if none were does the audio
                // list take their place: video [] and audio ["A1"] gives ["A1"].
                restoreInfo.resolutions = videoList.isEmpty()?audioList:videoList;
                // The miss count is copied only for the remote lookup, so a local restore never
                // shows the not-found warning.
                if(restoreInfo.isRemote)         
                    restoreInfo.clipNotFound = cmd.notfound;
            }
            finally
            {
                if(conn!=null)
                    conn.logout();
            }
		
			return restoreInfo;
		}
						
		/**
		 * Returns null when the pane is closed or Cancel is picked; otherwise checked is true and
		 * presetName is the profile the user selected from profileList.
		 */
		protected WorkgroupPicker.PickerResults showGetProfileDialog(final List profileList) {
		    
			// Show legacy option pane
			JOptionPane op = new 
			JOptionPane(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.PartialTransferAction.Dialog.Message", 
			        new Object[]{RestoreAction.this.getName()}),
			        JOptionPane.QUESTION_MESSAGE,
			        JOptionPane.YES_NO_OPTION);

			op.setSelectionValues(profileList.toArray());
			op.setOptions(new Object[]{OPIONAPPLY,OPIONCANCEL});
			op.setInitialValue(OPIONAPPLY);
			JDialog dialog = op.createDialog(SelectionManager.getInstance().getFocusedFrame(), RestoreAction.this.getName());
			dialog.setVisible(true);

			// getValue is null when the dialog is closed without a button press.
			if(op.getValue()==null || !OPIONAPPLY.equals(op.getValue().toString()))
				return null;
			   
			WorkgroupPicker.PickerResults result = new WorkgroupPicker.PickerResults();
			result.checked = true;
			result.presetName = op.getInputValue().toString();
			return result;
		}
		
        /**
         * Passes three fixed flags that show and enable the checkbox and turn on restore mode.
         * mDownloadDMSProfiles tells the picker whether profiles were left unfetched.
         */
        protected WorkgroupPicker.PickerResults popupDialog(List presets, List resolutions, List selection) throws Exception
        {
        	return WorkgroupPicker.showPicker(GuiLocalization.getInstance().getString(RestoreAction.this.getNameLocalizationKey()),
            		                     SelectionManager.getInstance().getFocusedFrame(), 
            		                     mAuth, mProjects, 
            		                     presets,resolutions,                                     
            		                     GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ArchiveRestore.OpenDMSStatusCheckbox"), 
            		                     GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Restore.PartialRestoreCheckbox"), 
            		                     GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.ArchiveRestore.ProfileLabel"), 
            		                     true, //Show Check Box                                 
            		                     true, //Enable Check Box
            		                     true, //Enable Restore
            		                     mDownloadDMSProfiles, getDMSProviderName());
        }

		/**
		 * A chosen profile replaces every explicit destination setting. presetName "P" gives only
		 * profile=P. A null presetName sends server, path, workspace, resolution and Partial, with
		 * checked2 written as "true" or "false".
		 */
		protected void prepareArgunments(WorkgroupPicker.PickerResults pr, HashMap parms)
		{
			if (pr.presetName==null)
			{
				parms.put("Destination_Server", pr.serverName);
				parms.put("Destination_Path", pr.destinationPath);
				parms.put("Destination_Workspace", pr.workspace);
				parms.put("TargetVideoQuality", pr.resolution);
				parms.put("Partial", Boolean.toString(pr.checked2) );
			}
			else
			{
				parms.put("profile", pr.presetName);
			}
		}
		
		/**
		 * Display the dialog for choosing the transfer options
		 * @param presets DMS profile list
		 * @param resolutions resolution list
		 * @param selectedNodes 
		 */
		@SuppressWarnings("unchecked")
		public void openDialog(final List presets, final List resolutions, final List selectedNodes)
		{
			
			WorkgroupPicker.PickerResults presults = null;
			// Choose where we are transferring to
			try 
			{
				// If the picker is cancelled or fails, the DMS session opened during
				// initRestoreInfo is closed and nothing is submitted.
				presults = popupDialog( presets, resolutions, selectedNodes );
								
				
				if (null == presults) 
				{
					dmsLogout();
					return;
				}

			}
			catch( Exception ex )
			{
				AvPluginUtils.handleError("ERROR: " + RestoreAction.this.getName() + "::actionPerformed, caught exception in WorkgroupPicker dialog", null, ex);
				dmsLogout();
				return;
			}
			final WorkgroupPicker.PickerResults pr = presults;
			AvidSwingWorker worker = new AvidSwingWorker() 
			{
				public Object construct() throws Exception 
				{
					// For an archive project the broker must come from the picker. An empty host
					// aborts with FALSE, which also keeps the status window closed.
					if( isArchiveProject( mCurrentProject ))
					{
						if (pr.dmsBroker == null || pr.dmsBroker.length() <= 0)
						{
							Log.writeError("ERROR: " + RestoreAction.this.getName() + "::actionPerformed, WorkgroupPicker did not retrieve destination DMS Broker hostname");
							return Boolean.FALSE;
						}
						
						setDMSBroker(pr.dmsBroker);

						dmsLogin();
					}
					
					HashMap jobargs = new HashMap();
					HashMap parms = new HashMap();

					// Source keys are always sent; prepareArgunments then adds either the profile
					// or the destination keys.
					parms.put( "Service", getDMSProviderName() );
					parms.put( "Source_Server", mCurrentProject.getServerName() );
					parms.put( "Source_Project", mCurrentProject.getProjectName() );

					prepareArgunments(pr, parms);

					// The job arguments wrap the parameter map under the single key "parms".
					jobargs.put( "parms", parms );

					// Fire the events that allow the progress dialog to pop up
					ResponseHandler responseHandler = 
						RestoreAction.this.createResponseHandler( SelectionManager.getInstance().getFocusedFrame() );

					
					String errMsg = null;
					
					try 
					{
						// A return of 0 means no selected node was submitted, so the user is told
						// that no clip was found instead of seeing a silent no-op.
						if(0 == SubmitBatch(responseHandler, selectedNodes, jobargs, RestoreAction.this.restoreFilter ))
						{
	                        responseHandler.fireOperationEvent( null, null, false );
	                        responseHandler.fireUserEvent(mCurrentProject, 
	                        		GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.ArchiveRestoreBaseAction.NoClipFound", 
	                        		        new Object[]{RestoreAction.this.getName()} ),
	                        		RestoreAction.this.getName(), 
	                                new String[] { GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.OkButtonText") }, 0 );
						}
					}
					catch( Exception ex )
					{
						errMsg = "ERROR: " + RestoreAction.this.getName() + "::actionPerformed, SubmitJob failed!"; 
						AvPluginUtils.handleError( errMsg, 
							 GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.Restore.SubmitJobFailed"), ex );
						// Returning FALSE here still runs the finally block, so the DMS logout and
						// progress cleanup happen on failure too.
						return Boolean.FALSE;
					}
					finally
					{
						dmsLogout();
						if( responseHandler != null )
						{
							responseHandler.fireOperationEvent( null, null, false );
						}
					}					
					
					return Boolean.TRUE;
				}
				public void finished() 
				{
					// The status window opens only after a successful submit and when pr.checked,
					// the picker's first checkbox, is set.
					final Boolean showStatus = (Boolean)get();
					// Pop DMS status dialog if requested
					if (showStatus!=null && showStatus.equals(Boolean.TRUE) && pr.checked)
					{
						DMSStatusAction.showWindow(mDMSHostname, mAuth.getUserName(), mAuth.getEncryptedPassword());
					}
				};
			};				
			
			worker.start();						
		}

		@Override
		protected NodeFilter getDestinationPorjectFilter(ProjectNode project)
				throws CommandFailedException 
		{
			// Every destination project is filtered by online status, whatever project is passed
			// in.
			return new OnlineProjectNodeFilter();
		}
		
	}
	
	/**
	 * Used as the command's node filter, and it also collects resolutions into the two lists owned
	 * by the caller, so a single instance belongs to one lookup.
	 */
	public static class FileMobClipFilter extends MimeTypeNodeFilter
	{
		List videoResolutions;
		List audioResolutions;
		
		public FileMobClipFilter(List videoResolutions, List audioResolutions)
		{
			super();
			this.videoResolutions = videoResolutions;
			this.audioResolutions = audioResolutions;
		}
		
		@Override
		public boolean accept(Node node) throws CommandFailedException 
		{
		    // Nodes that are not DbNodes, including null, are rejected.
		    if(node != null && node instanceof DbNode)
		    {
				// Version-controlled files are accepted without recording any resolution.
				if (node instanceof VersionControlFileNode)
				{
					return true;
				}
		    	
				DbNode dbnode = (DbNode)node;
				String mineType = dbnode.getMimeType();
				if(mineType == null)
					return false;
				
				Iterator iter = InterplayUtil.getAvidWG4ArchiveMimeTypes().iterator();
				while(iter.hasNext()) {
				    if(iter.next().equals(mineType)) {
		                videoResolutions.add(WG4ARCHIVEDCLIPSRESOLUTION);
		                return true;
				    }
				}
				
				if(AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET.equals(mineType))
				{
                    videoResolutions.add("FileAsset");
                    return true;
				}
				
				// For online file mobs the format property is recorded without duplicates. A track
				// type starting with "V" goes to video, any other goes to audio. The node is
				// accepted even when no track type is set.
				if(FileMobOnlineAttribute.isOnline(node)) 
				{
				    String trackType = node.properties().getString(AvPropertyKeys.TRACKTYPEDIRCT, null);
				    if(trackType!=null)
				    {	
				    	String resolution = node.properties().getString(AvPropertyKeys.FILEMOBFORMATDIRECT, null);
				    	if(trackType.startsWith("V"))
				    	{
						    if(!videoResolutions.contains(resolution))
						        videoResolutions.add(resolution);
				    	}
				    	else
				    	{
						    if(!audioResolutions.contains(resolution))
						        audioResolutions.add(resolution);				    		
				    	}
				    }
					return true;
				}
		    }
			return false;
		}
	}
	
	/**
	 * Lets the base resolution command decide from the given filter, instead of its own rules,
	 * which nodes to return directly.
	 */
	private static class GetArchiveClipsAllResolutionCommand extends GetArchiveClipsResolutionCommand 
	{
		NodeFilter nodeFilter;
		
		public GetArchiveClipsAllResolutionCommand(NodeFilter nf) throws CommandFailedException 
		{
			nodeFilter = nf;
		}

		/**
		 * Resolves the selected node; returns it if it passes the filter,
		 * otherwise visits its file mobs
		 */
		protected DbNode checkNode(Node node) throws CommandFailedException 
		{
			// A null node is an error rather than a skipped entry.
			if(node==null) 
				throw new CommandFailedException("Node is invalid");
			
			// An unresolved node, or a resolved one the filter rejects, has its file mobs visited
			// instead, and null is returned. Only an accepted resolved node is returned.
			DbNode result = AvUtil.resolveNode(node);
			if(result==null)
				visitFileMob(null, node);
			else
			{
			    if(nodeFilter.accept(result))
			        return result;
			    else
			        visitFileMob(null, result);
			}
			return null;
		}
	}
	
	   /**
     * Action enable checker
     */
    public class RestoreActionEnableChecker extends AbstractActionEnableChecker
    {
        private NodeFilterEnableChecker nodeFilterEnableChecker;
        
        public RestoreActionEnableChecker(NodeFilter filter, boolean allowMultiSelect)
        {
            nodeFilterEnableChecker = new NodeFilterEnableChecker(filter, allowMultiSelect);
        }
        
        /**
         * @see net.lorrerel.GUI.actions.ActionEnableChecker#acceptNode(net.lorrerel.JXDK.Node)
         */
        public boolean acceptNode(Node node) throws CommandFailedException 
        {
            // The node filter check runs first, so the role lookup happens only for nodes that
            // already pass it.
            if(!nodeFilterEnableChecker.acceptNode(node))
            {
                return false;
            }
            
            Role userRole = EffectiveRoleAttribute.getInstance().get(node);
            // Only an effective role of exactly READ disables the action; any other role value,
            // null included, passes.
            return userRole != Role.READ;
        }
        
        
        /**
         * Reports the role attribute's keys together with the filter checker's keys.
         */
        public Collection<PropertyKey> getKeys()
        {
            Collection<PropertyKey> list = new ArrayList<PropertyKey>();
            list.addAll(EffectiveRoleAttribute.getInstance().getKeys() );
            list.addAll(nodeFilterEnableChecker.getKeys());
            return list;
        }        
    }
}
