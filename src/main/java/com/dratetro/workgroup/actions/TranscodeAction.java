/*
 * Sends selected clips to a DMS transcode service under a profile the user picks. A background
 * worker resolves the first selected node's project, logs the shared DMS helper into that
 * project's broker and fetches the sorted profile names. When the worker finishes, a dialog offers
 * those profiles. A chosen profile starts a Job that submits every selected node as one batch and
 * then logs out, while a DMS status window opens. Cancelling logs out at once, so login must come
 * before profile fetch, submit and logout.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.job.Job;

public class TranscodeAction extends AbstractNodeSelectionAction {
	
	static final Logger LOG = 
	        Logger.getLogger(TranscodeAction.class.getName());
	
	/**
	 * Button labels for the profile dialog; the dialog treats the user's answer as Apply by
	 * comparing it with OPIONAPPLY using equals, so the two localized labels must differ.
	 */
	private String OPIONCANCEL = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Button.Cancel"); //$NON-NLS-1$
    private  String OPIONAPPLY = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Button.Set"); //$NON-NLS-1$
    
    /**
     * One helper per action instance holds the broker session from the worker's login until the
     * Job's or the cancel path's logout, so overlapping invocations share it.
     */
    protected DMSHelper dms = null;
    
    /**
     * Written by the worker's construct and read in finished to open the status window.
     */
    ProjectNode currentProject= null;
	
	/**
	 * Constructor
	 */
    public TranscodeAction() throws Exception {
		
		setName(getName());
		setShowsDialog(true);
		dms = new DMSHelper();
		
		/** Action is disabled when there is no default project **/
		this.setEnabled(getMainProject() != null);
		
	}
    
    private ProjectNode getMainProject() {
    	return AvUtil.getDefaultProject();
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.lorrerel.GUI.actions.AbstractNodeSelectionAction#getNameLocalizationKey()
	 */
	protected String getNameLocalizationKey() {
		return "com.dratetro.workgroup.actions.TranscodeAction.Name";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seenet.nxn.GUI.actions.AbstractNodeSelectionAction#
	 * getMnemonicLocalizationKey()
	 */
	protected String getMnemonicLocalizationKey() {
		return "com.dratetro.workgroup.actions.TranscodeAction.Mnemonic";
	}
	
	protected ActionEnableChecker createEnableChecker() {
		
		// Accepts database nodes except history and virtual nodes.
		ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
		classFilter.reject(HistoryNode.class);
		classFilter.reject(VirtualNode.class);

		// The node must also sit in an online project and pass the clip filter that excludes file
		// mobs and effect types.
		NodeFilter onlineTranscodeFilter = Filters.and(
				new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), new TrascodeNodeFilter());

		NodeFilter actionFilter = Filters.and(onlineTranscodeFilter, classFilter);
		return new NodeFilterEnableChecker(actionFilter, true);
		
}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Only the first node chooses the project used for login and profiles; the whole list is
		// submitted later.
		List nodes = this.getSelectedNodes();
		if( nodes.isEmpty() ) return;
		
		final Node node = (Node) nodes.get(0);
		// fetch the profiles in the background
		AvidSwingWorker job = new AvidSwingWorker(){
			
			public Object construct() throws Exception{
				
				currentProject = JXDKUtilities.getProjectNode(node);
				
				// login
				dmsLogin(currentProject);

				/** transcode profiles **/
				Object[] profileList = getProfile(currentProject);
				
				// No profiles is reported to the user, and null tells finished to do nothing
				// further.
				if( profileList.length==0) {
					AvPluginUtils.handleError(getName(), getErrMsg(), null);	
					return null;
				}

				return profileList;
				
			}
			
			public void handleException(Throwable e){
				
				// Reports the wrapped cause's message rather than the reflection wrapper's.
				if( e instanceof InvocationTargetException) {
					InvocationTargetException it = (InvocationTargetException)e;
					AvPluginUtils.handleError(getName(), it.getTargetException().getMessage(), it.getTargetException());
				}

				else if( e instanceof CommandFailedException ) {
					AvPluginUtils.handleError(getName(),  e.getMessage(), e);
				} 
				else {
					AvPluginUtils.handleError(getName(), "Exception in Transcode", e);
				}
			}
			

			public void finished(){
				
				// Holds construct's result, which is null when no profiles were found.
				Object [] profileList = (Object []) this.get();
				
				if( profileList == null ) return;
				
				String profileSelected = showGetProfileDialog(profileList);
				
				if( profileSelected!=null) {
					LOG.info("Transcode using profile="+profileSelected);
					
					// Submission and logout run in a Job started from this callback; the finally
					// block logs out even when the submit throws.
					Job serverJob = new Job() {

						public void run() {

							try {
								sentToTranscode(nodes, profileSelected);
							} catch (Exception e) {
								// Routes failures through the worker's handler, so they reach the
								// user in the same ways as fetch errors.
								handleException(e);
							} finally {
								try {
									dms.logout();
								} catch (Exception e) {
									handleException(e);
								}
							}
						}
					};
					
					// The status window opens right after start, without waiting for the submit to
					// complete.
					serverJob.start();
					
					/** Open the DMS status window */
					if ( currentProject!=null ) {
						
						try {
						
							UserAuthentification auth = currentProject.getAuthentification();
							
							// The broker host is read again from the project configuration for the
							// status window.
							String mDMSHostname =  InterplayUtil.getAvidConfigurationPropertyValue( currentProject, "DMSBrokerHost");
						
							DMSStatusAction.showWindow(mDMSHostname, auth.getUserName(), auth.getEncryptedPassword());
						

						} catch (CommandFailedException cf1) {
							LOG.log(Level.SEVERE, cf1.getMessage(), cf1);
						}
					}
					
				} else {
					// No profile chosen: the session opened for the profile list is closed.
					try {
						dms.logout();
					} catch (Exception ex) {
						handleException(ex);
					}
				}

			}
		};
		
		/**  start the job **/
		job.start();
		
		
	}
	
	
	/**
	 * Shows the profile selection dialog.
	 * 
	 * @param profileList the profiles to choose from
	 * @return the selected profile, or null if none was applied
	 */
	protected String showGetProfileDialog(Object[] profileList){
		
		JOptionPane op = new JOptionPane(
				GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.TranscodeAction.Dialog.Title") //$NON-NLS-1$
				);

		// Supplying selection values makes the pane show a chooser of profiles, whose choice is
		// read back with getInputValue.
		op.setSelectionValues(profileList);
		op.setOptionType(JOptionPane.YES_NO_OPTION);

		Object[] buttons = {OPIONAPPLY, OPIONCANCEL};
		op.setOptions(buttons);
		op.setInitialValue(OPIONAPPLY);
		op.setMessageType(JOptionPane.QUESTION_MESSAGE);

		final Container contentpane = SelectionManager.getInstance().getFocusedFrame();
		JDialog dialog = op.createDialog(contentpane, getName());
		// The dialog blocks here until the user answers or closes it.
		dialog.show();
		String profileSelected = null; // return nul by default
		Object selected = op.getValue();

		if (selected == null || selected.equals(new Integer(-1))) { // dialog closed 
			LOG.info("Button not selected."); //$NON-NLS-1$
		} else {
			String buttonsSelected = (String)selected;
			// Only the Apply button returns the profile picked in the chooser.
			profileSelected = (OPIONAPPLY.equals(buttonsSelected))?(String)op.getInputValue():null;
            String logProfileSelected = profileSelected==null?"null":profileSelected;
            LOG.info("Button="+buttonsSelected+" Profile="+logProfileSelected);
		}

		return profileSelected;
	}
	
	
	protected String getErrMsg(){
		return GuiLocalization.getInstance().getString(
		"com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.ErrText"); //$NON-NLS-1$
	}
	
	
	/**
	 * Submits the given nodes to the DMS transcode service.
	 * 
	 * @param nodes
	 * @param profileSelected
	 * @throws Exception
	 */
	protected void sentToTranscode(List nodes, String profileSelected) throws Exception {
		// With no profile or no nodes, nothing is submitted.
		if ( profileSelected == null) return;
		
		if ( nodes.size()<=0 ) return;
		
		// The project of the first node supplies the source server name for the whole batch.
		ProjectNode currentProject = JXDKUtilities.getProjectNode( (Node) nodes.get(0) );
		
		// Both maps are keyed by moniker, so nodes sharing a moniker collapse to one entry and the
		// last node's names win.
		HashMap assets = new HashMap();
		HashMap assetsIDs = new HashMap();
		Iterator i = nodes.iterator();
		while( i.hasNext() ) {
			Node lnode = ( Node ) i.next();
			String displayname =  lnode.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD);
			String monikerString = AvUtil.getMonikerFromNode(lnode);
			assets.put( monikerString, displayname);	
			assetsIDs.put( monikerString, lnode.getName());
			
			LOG.info("Submit to Transcode="+ monikerString +" name="+lnode.getName());
		}
		
		// Layout: asset_monikers maps moniker to display name, asset_unique_mobids maps moniker to
		// node name, parms holds service, profile and source server.
		HashMap jobargs = new HashMap();
		jobargs.put("asset_monikers", assets);
		jobargs.put("asset_unique_mobids", assetsIDs);
		
		HashMap parms =  new HashMap();
		
		LOG.info("Transcode set DMS profile ="+profileSelected );
		parms.put("Service", "com.dratetro.dms.transcodeservice");
		parms.put("profile", profileSelected );
				
		LOG.info("Transcode set DMS host srever ="+currentProject.getServerName());
		parms.put("Source_Server", currentProject.getServerName() );
				
		jobargs.put( "parms", parms);
		
		dms.submitBatch( jobargs );
		
	}
	
	/**
	 * Logs in to the DMS broker configured for the project.
	 * 
	 * @param currentProject
	 * @throws Exception
	 */
	protected void dmsLogin(ProjectNode currentProject) throws Exception {
		
		String DMSHostname =  InterplayUtil.getAvidConfigurationPropertyValue(currentProject, "DMSBrokerHost"); //$NON-NLS-1$
		// A missing or empty host setting fails with the tool and project names; in the worker
		// this reaches handleException as a CommandFailedException.
		if (DMSHostname == null || DMSHostname.length() <= 0) {
			Object[] objects = { getName(), currentProject.getProjectName() };
			throw CommandFailedException.format(
					GuiLocalization.getInstance(),
					"com.dratetro.workgroup.actions.ArchiveRestore.HostPropertyError", objects);
		}
		
		// Opens the session on the shared helper that getProfile and sentToTranscode use
		// afterwards.
		dms.login("Plug-in", DMSHostname, currentProject.getAuthentification());
		
	}
	
	/**
	 * Returns the sorted transcode profile names.
	 * 
	 * @throws Exception
	 */
	protected Object[] getProfile(ProjectNode currentProject) throws Exception {
		
		Vector profiles = dms.getProfileNames("com.dratetro.dms.transcodeservice");
		Object[] result = profiles.toArray();
		// Sorts by natural order, so the profile names must be mutually comparable; for strings,
		// "Zed" sorts before "alpha" because uppercase letters come first.
		Arrays.sort(result);
		
		return result;
	}
	
	/**
	 * A clip filter that rejects file-mob, rendered-effect, effect and motion-effect mime types.
	 */
	private static class TrascodeNodeFilter extends AvClipNodeFilter {
		public TrascodeNodeFilter() {
			this.reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
			this.reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
			this.reject(AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT);
			this.reject(AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT);
		}
	}
	
	
}
