/*
 * Shows a modal Swing dialog where the user picks a transfer destination and returns the choices
 * as a PickerResults object. The choices are a node in a tree of remote workgroups, an optional
 * workspace and resolution, two checkboxes and a named preset. The static showPicker and
 * showTypedPicker methods build the dialog, block on show() and then read the results;
 * getPickerResults gives null unless OK was accepted. Tree selection, combo box and checkbox
 * handlers all write into the shared mCurrentResults, and background workers resolve destination
 * nodes off the event thread. Tree re-selection from a preset waits until TreeListener reports
 * that the root's children are initialized, which it records in mRWCInitialized.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.util.AvExclusionFilter;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;
import com.dratetro.workgroup.actions.SendToWorkgroupAction;
import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.gui.tree.LegacyWorkgroupNode;
import com.dratetro.workgroup.gui.tree.RemoteWorkgroupCollectionNode;
import com.dratetro.workgroup.gui.tree.RemoteWorkgroupCollectionNodeListener;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public class WorkgroupPicker extends JDialog implements TreeSelectionListener
{
	/**
	 * Set only when the resolution panel is removed; loadWorkspaces then puts the localized
	 * default workspace entry first in the workspace list.
	 */
	boolean showDefaultWorkspace = false;

	/**
	 * Provider name passed by the short overloads; it becomes mDMSProviderName and is handed to
	 * getProfileNames when DMS profiles are downloaded.
	 */
	private static final String DefaultDMSProviderName = "com.dratetro.dms.restore";
	/**
	 * Read once when the class loads, defaulting to false; when true, ok() shows the multiline
	 * results in a confirm dialog, and choosing Cancel there marks the dialog as cancelled.
	 */
	private static final boolean displayDebugOnOK = Configuration.getInstance().getBoolean("com.dratetro.workgroup.actions.WorkgroupPicker.displayDebugOnOK",false);
	/**
	 * Stored in PickerResults.resolution when the localized highest or lowest entry is chosen;
	 * comboResolutionActionPerformed writes the same literal values.
	 */
	public static final String RESOLUTION_HIGHEST = "Highest";
	public static final String RESOLUTION_LOWEST = "Lowest";
	
	/**
	 * Mutable holder that every handler writes into while the dialog is open; the caller receives
	 * this same object after the dialog closes.
	 */
	public static class PickerResults
	{
		public String serverName;
		public String workgroupType;
		/**
		 * String form of an ObjectMoniker; changeTreeSelection builds a new moniker from it and
		 * resolves it back to a node under the matching project.
		 */
		public String destinationNodeMoniker;
		public String destinationPath;
		/**
		 * Broker host read from the project's DMSBrokerHost property; it is also the key into
		 * mDMSProfileListMap when presets are reloaded.
		 */
		public String dmsBroker;
		public String resolution = RESOLUTION_HIGHEST;
		public String localTMs;
		public String remoteTMs;
		/**
		 * Starts null; the handlers store the empty string for the default or disabled workspace,
		 * and the send-to-workgroup readiness check only requires that it is non-null.
		 */
		public String workspace;
		/**
		 * Mirror the two checkboxes; the constructor seeds them from the initial selected state,
		 * and the checkbox handlers keep them in step afterwards.
		 */
		public boolean checked;
		public boolean checked2;
		/**
		 * Comes from the remote workgroup info, or is set to the server name itself when a
		 * preset's server has the TransferManager type.
		 */
		public String transferManagers;
		public String presetName;
		public boolean includeAudio;
		
		/**
		 * Single-line, space-separated dump used for logging; toMultilineString below also
		 * includes presetName and is what the debug confirm dialog in ok() shows.
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("server:").append(serverName).append(" ");
			buf.append("workgroup type:").append(workgroupType).append(" ");
			buf.append("direct local TE:").append(localTMs).append(" ");
			buf.append("direct remote TE:").append(remoteTMs).append(" ");
			buf.append("destination node:").append(destinationNodeMoniker).append(" ");
			buf.append("destination path:").append(destinationPath).append(" ");
			buf.append("dms broker:").append(dmsBroker).append(" ");
			buf.append("resolution:").append(resolution).append(" ");
			buf.append("workspace:").append(workspace).append(" ");
			buf.append("inlcudeAudio:").append(includeAudio).append(" ");
			buf.append("checked:").append(checked).append(" ");
			buf.append("checked2:").append(checked2);
			return buf.toString();
		}
		
		public String toMultilineString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("presetName:").append(presetName).append("\n");
			buf.append("server:").append(serverName).append("\n");
			buf.append("workgroup type:").append(workgroupType).append("\n");
			buf.append("direct local TE:").append(localTMs).append("\n");
			buf.append("direct remote TE:").append(remoteTMs).append("\n");
			buf.append("destination node:").append(destinationNodeMoniker).append("\n");
			buf.append("destination path:").append(destinationPath).append("\n");
			buf.append("dms broker:").append(dmsBroker).append("\n");
			buf.append("resolution:").append(resolution).append("\n");
			buf.append("workspace:").append(workspace).append("\n");
			buf.append("inlcudeAudio:").append(includeAudio).append("\n");
			buf.append("checked:").append(checked).append("\n");
			buf.append("checked2:").append(checked2);
			return buf.toString();
		}
	}

	/**
	 * The dialog is modal, so show() returns only after ok() or cancelDialog() disposes it; the
	 * results are then read, giving null on cancel. Exceptions thrown while the dialog is built
	 * reach the caller.
	 */
	public static PickerResults showPicker(
			String title,
			Frame parentFrame,
			UserAuthentification auth,
			List workgroups,
			List presets,
			List resolutions,
			String checkbox1Label,
			String checkbox2Label,
			String presetLabel,
			boolean presetDisables,
			boolean enableWorkspaces,
			boolean enableResolutions,
			boolean downloadDMSProfiles,
			String dmsProviderName) throws Exception
	{
		WorkgroupPicker p = new WorkgroupPicker(
				title,
				parentFrame,
				auth,
				workgroups,
				presets,
				resolutions,
				checkbox1Label,
				checkbox2Label,
				presetLabel,
				presetDisables,
				enableWorkspaces,
				enableResolutions,
				downloadDMSProfiles,
				dmsProviderName);
		DialogUtilities.setLocationRelativeTo(p, parentFrame);
		p.show();
		PickerResults results = p.getPickerResults();
		p = null;
		return results;
	}

	/**
	 * Convenience overload: no resolutions and no second checkbox, the default preset label,
	 * controls left enabled, workspaces shown, the resolution panel removed and no DMS profile
	 * download.
	 */
	public static PickerResults showPicker(
			String title,
			Frame parentFrame,
			UserAuthentification auth,
			List workgroups,
			List presets,
			String checkbox1Label) throws Exception
	{
		return showPicker(title,
				parentFrame,
				auth,
				workgroups,
				presets,
				null,
				checkbox1Label,
				null,
				GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DestinationPresetLabel"),
				false,	// don't disable picker controls
				true,	// allow workspaces
				false,	// disable resolution
				false,	// don't download dms profiles
				DefaultDMSProviderName);
	}
	
	/**
	 * Same as showPicker but records callerClass. When that is SendToWorkgroupAction, choosing a
	 * preset starts from fresh results, and OK accepts a complete preset result without a tree
	 * selection.
	 */
	public static PickerResults showTypedPicker(
			Class callerClass,
			String title,
			Frame parentFrame,
			UserAuthentification auth,
			List workgroups,
			List presets,
			List resolutions,
			String checkbox1Label,
			String checkbox2Label,
			String presetLabel,
			boolean presetDisables,
			boolean enableWorkspaces,
			boolean enableResolutions,
			boolean downloadDMSProfiles,
			String dmsProviderName) throws Exception
	{
		WorkgroupPicker p = new WorkgroupPicker(
				callerClass,
				title,
				parentFrame,
				auth,
				workgroups,
				presets,
				resolutions,
				checkbox1Label,
				checkbox2Label,
				presetLabel,
				presetDisables,
				enableWorkspaces,
				enableResolutions,
				downloadDMSProfiles,
				dmsProviderName);
		DialogUtilities.setLocationRelativeTo(p, parentFrame);
		p.show();
		PickerResults results = p.getPickerResults();
		p = null;
		return results;
	}

	/**
	 * Typed version of the short overload, with the same defaults as the untyped one.
	 */
	public static PickerResults showTypedPicker(
			Class callerClass,
			String title,
			Frame parentFrame,
			UserAuthentification auth,
			List workgroups,
			List presets,
			String checkbox1Label) throws Exception
	{
		return showTypedPicker(
				callerClass,
				title,
				parentFrame,
				auth,
				workgroups,
				presets,
				null,
				checkbox1Label,
				null,
				GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DestinationPresetLabel"),
				false,	// don't disable picker controls
				true,	// allow workspaces
				false,	// disable resolution
				false,	// don't download dms profiles
				DefaultDMSProviderName);
	}
	
	/**
	 * mCallerClass is assigned only after the delegated constructor returns, so any handler that
	 * fires during construction sees it as null.
	 */
	public WorkgroupPicker(
			Class callerClass,
			String title,
			Frame parentFrame,
			UserAuthentification auth,
			List workgroups,
			List presets,
			List resolutions,
			String checkbox1Label,
			String checkbox2Label,
			String presetLabel,
			boolean presetDisables,
			boolean enableWorkspaces,
			boolean enableResolutions,
			boolean downloadDMSProfiles,
			String DMSproviderName) throws Exception
	{
		this(title,
				parentFrame,
				auth,
				workgroups,
				presets,
				resolutions,
				checkbox1Label,
				checkbox2Label,
				presetLabel,
				presetDisables,
				enableWorkspaces,
				enableResolutions,
				downloadDMSProfiles,
				DMSproviderName);
		mCallerClass = callerClass;
	}
	
	/**
	 * Builds the dialog as modal. It parses the workgroup list into the tree root, installs the
	 * tree filters and listeners, and fills the preset and resolution combo boxes.
	 */
	public WorkgroupPicker(
			String title,
			Frame parentFrame,
			UserAuthentification auth,
			List workgroups,
			List presets,
			List resolutions,
			String checkbox1Label,
			String checkbox2Label,
			String presetLabel,
			boolean presetDisables,
			boolean enableWorkspaces,
			boolean enableResolutions,
			boolean downloadDMSProfiles,
			String DMSproviderName) throws Exception
	{
		super(parentFrame, title, true);
		
		// Must run first, because the following steps hide, remove or relabel the components it
		// creates.
		initComponents();

		// remove workspaces controls if not needed
		mEnableWorkspaces = enableWorkspaces;
		// Hidden rather than removed, so the combo still receives a model in loadWorkspaces, while
		// updateWorkspaceControlState keeps it disabled.
		if (!mEnableWorkspaces)
		{
			comboWorkspace.setVisible(false);
			labelWorkspace.setVisible(false);
		}

		// remove or modify other optional controls
		if (checkbox1Label == null || checkbox1Label.length() == 0)
		{
			// A removed checkbox still exists and stays selected, so its state is still copied
			// into the results below and by the preset handler.
			panelCheckBox.remove(jCheckBox1);
		}
		else
		{
			jCheckBox1.setText(checkbox1Label);
		}

		if (checkbox2Label == null || checkbox2Label.length() == 0)
		{
			panelCheckBox.remove(jCheckBox2);
		}
		else
		{
			jCheckBox2.setText(checkbox2Label);
		}

		if (!enableResolutions)
		{
			// Without the resolution panel, the workspace list gains a leading default entry,
			// which the workspace handler maps back to the empty string.
			remove(panelResolution);
			showDefaultWorkspace = true; // if resolution removed and workspaces selected, indicate its default
		}

		// Both checkboxes start selected in initComponents, so both flags begin as true.
		mCurrentResults.checked = jCheckBox1.isSelected();
		mCurrentResults.checked2 = jCheckBox2.isSelected();

		labelPreset.setText(presetLabel);
		mPresetDisablesCtls = presetDisables;
		mDownloadDMSProfiles = downloadDMSProfiles;
		mDMSProviderName = DMSproviderName;
		// One helper serves every broker; getDMSProfiles logs in and out around each host's
		// profile request.
		mDMS = new DMSHelper();
		mAuth = auth;

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The listener's childrenInitialized callback re-selects the tree from the current results
		// and prefetches DMS profiles once the remote workgroups are loaded.
		root = new RemoteWorkgroupCollectionNode(auth);
		root.addRemoteWorkgroupCollectionNodeListener(new TreeListener());
		Iterator i = workgroups.iterator();
		while (i.hasNext())
		{
			String workgroupStr = (String)i.next();
			// Each entry is split on colons into server, type and project, and missing parts
			// become empty strings. For example "SRV1:TransferManager" gives server SRV1, type
			// TransferManager and project "", while "SRV1" gives empty type and project. Parts
			// after the third are ignored, and entries whose project is not empty or one of the
			// two names checked below are skipped.
			String[] substrings = workgroupStr.split(":");
			String serverName = substrings[0];
			String serverType = substrings.length > 1 ? substrings[1] : "";
			String projectName = substrings.length > 2 ? substrings[2] : "";
			// currently only support TE and AM projects
			if (projectName.equals("") || projectName.equals("AvidWG") || projectName.equals("AvidAM"))
				root.addRemoteWorkgroupProject(serverName, serverType, projectName);
		}
		
		// The tree shows the root node, has no popup menu and cannot be edited; the view action is
		// removed as a double-click handler for both flag values, so double-clicking only selects.
		mTree = new NodeTree(root);
		mTree.setExpandsSelectedPaths(true);
		mTree.setPopupBuilder(null);
		mTree.setRootVisible(true);
		mTree.setEditable(false);
		mTree.removeDoubleClickHandler(ActionManager.getActionFactory().getAction(ViewAction.class),false);
		mTree.removeDoubleClickHandler(ActionManager.getActionFactory().getAction(ViewAction.class),true);
		
		// exclude everything but folders, projects amd servers
		mTree.setLeafFilter( new ClassNodeFilter( LegacyWorkgroupNode.class ) );
		
        // A node is shown only if it passes all three filters ANDed together: the default tree
        // filter, this class filter (root, projects, legacy nodes and folders, but not system
        // folders), and the name exclusion list.
        ClassNodeFilter modelFilter = new ClassNodeFilter();
        modelFilter.accept( RemoteWorkgroupCollectionNode.class );
        modelFilter.accept( ProjectNode.class );
        modelFilter.accept( LegacyWorkgroupNode.class );
        modelFilter.accept( FolderNode.class );
        modelFilter.reject( SystemFolderNode.class ); 
        // exclude a few other folders
		AvExclusionFilter exclusionFilter = new AvExclusionFilter();
		// Matched by display name, so folders with these names are hidden wherever they appear in
		// the tree.
		exclusionFilter.addName("Orphan Clips");
		exclusionFilter.addName("Unchecked-in Avid Assets");
		exclusionFilter.addName("Local Bins");
		exclusionFilter.addName("Sent to Playback");
		NodeFilter treeFilter = DefaultViewNodeFilter.getDefaultTreeInstance();
        treeFilter = Filters.and( treeFilter, modelFilter );
        treeFilter = Filters.and( treeFilter, exclusionFilter );
        mTree.getNodeModel().setFilter( treeFilter );
        mTree.setSize(100, 100);
		scrollTree.setViewportView(mTree);
		
	    // Single selection keeps valueChanged working from one selection path.
	    mTree.getSelectionModel().addTreeSelectionListener(this);
	    mTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// Presets must be loaded before any preset or tree handler reads mPresetMap, which is
		// keyed by preset name.
		loadPresetsComboBox(presets);
		loadResolutionComboBox(resolutions);
		
		// Sizes and centres the dialog here as well, so that directly constructed dialogs are
		// positioned; the static helpers centre again.
		setSize(400, 400);
		DialogUtilities.setLocationRelativeTo(this, parentFrame);
	}
	
	/** 
	 * @return Picker results or null if the dialog was cancelled
	 */
	public PickerResults getPickerResults()
	{
		// dialog was canceled, return null
		if (mCancelled)
			return null;
		// Returns the same object the handlers mutated, not a copy.
		return mCurrentResults;
	}
	
	/**
	 * Copies the server name, workgroup type and transfer managers into the results, then rebuilds
	 * the workspace combo. For example, with showDefaultWorkspace set and workspaces [A, B] the
	 * list becomes [Default, A, B] and the combo is enabled because it holds more than one item.
	 */
	private void loadWorkspaces(String servername)
	{
		if (servername == null)
			return;
		
		// Read synchronously on the event thread, so workgroupType is already set when the
		// background worker in valueChanged checks it.
		WorkgroupUtil.RemoteWorkgroupInfo info = root.getWorkgroupInfo(servername);
		
		mCurrentResults.serverName = servername;
		mCurrentResults.workgroupType = info.workgroupType;
		mCurrentResults.transferManagers = info.transferManagers;
		Vector listItems = new Vector();
		if (showDefaultWorkspace)
			listItems.add(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DefaultWorkspace"));
		
		listItems.addAll(info.workspaces); // add a new DefaultComboBOxModel with a list item for every workspace
		DefaultComboBoxModel newModel = new DefaultComboBoxModel(listItems);
		comboWorkspace.setModel(newModel);
		updateWorkspaceControlState(true);

		// Re-selects the previously chosen workspace, or otherwise the first entry. Either choice
		// fires comboWorkspaceActionPerformed; with a single item the combo is disabled, so that
		// handler stores "" as the workspace.
		if (mEnableWorkspaces && comboWorkspace.getItemCount() > 0)
		{
			if (mCurrentResults.workspace != null && mCurrentResults.workspace.length() > 0)
			{
				comboWorkspace.setSelectedItem(mCurrentResults.workspace);
			}
			else
			{
				comboWorkspace.setSelectedIndex(0);
			}
		}
	}

	/**
	 * The workspace controls are enabled only when enabling is requested, workspaces are allowed,
	 * and the list holds more than one entry; a single choice is left shown but disabled.
	 */
	private void updateWorkspaceControlState(boolean enable)
	{
		if (enable && mEnableWorkspaces)
		{
			if (comboWorkspace.getModel().getSize() > 1)
			{
				comboWorkspace.setEnabled(true);
				labelWorkspace.setEnabled(true);
			}
			else
			{
				comboWorkspace.setEnabled(false);
				labelWorkspace.setEnabled(false);
			}
		}
		else
		{
			comboWorkspace.setEnabled(false);
			labelWorkspace.setEnabled(false);
		}
	}
	/**
	 * Selection handler. It finds the top-level workgroup node of the selected path, loads its
	 * workspaces, then runs a background worker that sets or clears the destination and checks
	 * whether the current preset still fits.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		// Skips events fired while the selection is still changing, so the remote work runs only
		// once per final selection.
		if (UIUtilities.getValueIsAdjusting(mTree))
			return;

		TreePath path = mTree.getSelectionPath();
		if (path != null && path.getPathCount() > 1)
		{
			// Component 1 is the root's direct child, which is the workgroup or project that owns
			// the selection, however deep the selected node is.
			TreeNodeWrapper w = (TreeNodeWrapper)path.getPathComponent(1);
			Node n = w.getNode();
			
			// a folder rather than a project below the root: use the root node instead
			if ((n instanceof VersionControlFolderNode) && !(n instanceof ProjectNode))
			{
				// Falls back to component 0, the root node, so that the name lookup below uses the
				// root's name.
				w = (TreeNodeWrapper)path.getPathComponent(0);
				n = w.getNode();
			}
			
			try
			{
				String servername, projectname;
			    // Projects give their server and project names and servers give their server name;
			    // any other node supplies its own name for both.
			    if (n instanceof ProjectNode)
			    {
			        ProjectNode pn = (ProjectNode) n;
			    	servername = pn.getServerName();
			        projectname = pn.getProjectName();
			    }
			    else if (n instanceof ServerNode)
			    {
			    	servername = ((ServerNode)n).getServerName();
			    	projectname = n.getName();
			    }
			    else
			    {
			    	servername = n.getName();
			    	projectname = n.getName();
			    }
				final String server = servername;
				final String project = projectname;
											
				// load workspaces for this workgroup or project
				loadWorkspaces(server);
				
				new AvidSwingWorker()
				{
					public Object construct() throws Exception
					{
						// Valid for ANY item displayed in the tree (e.g. TM and server).
						// Only need to consider if this is Alienbrain or not.
						if ("Alienbrain".equalsIgnoreCase(mCurrentResults.workgroupType) && (path.getPathCount() > 1))
						{
							Object o = path.getLastPathComponent();
							if (o instanceof TreeNodeWrapper)
							{
								// an Alienbrain server is selected so the selected leaf node will be the destination
								TreeNodeWrapper leafWrapper = (TreeNodeWrapper)o;
								Node leaf = leafWrapper.getNode();
								mCurrentResults.destinationNodeMoniker = new ObjectMoniker(leaf).toString();
								mCurrentResults.destinationPath = getNodePath(leaf);
								mCurrentResults.dmsBroker = getDMSBrokerFromNode(leaf);
								return null; // nothing else to do for Alienbrain selection
							}
						}
						mCurrentResults.destinationNodeMoniker = null;
						mCurrentResults.destinationPath = "";
						mCurrentResults.dmsBroker = "";
						return null;
					}

					// Runs after construct has finished. When DMS profiles are enabled, the preset
					// list is replaced with the profiles cached for the current broker; if none
					// are cached, the lookup yields null and only the no-presets entry remains,
					// disabled.
					public void finished()
					{
						if (mDownloadDMSProfiles)
						{
							loadPresetsComboBox((List)mDMSProfileListMap.get(mCurrentResults.dmsBroker));
						}
						
						String preset = (String)comboPreset.getSelectedItem();
						// A preset that names a different destination folder, or a server that
						// differs ignoring case, is reset to index 0, the no-presets entry. For
						// example, a preset for server SRV1 survives selecting "srv1" but is
						// cleared by selecting SRV2.
						if (preset != null && !preset.equals(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.NoPresets")))
						{
							// update current results
							mCurrentResults.presetName = preset;

							// check if this server/project combination is compatible with this preset
							WorkgroupTransferPreset p = (WorkgroupTransferPreset) mPresetMap.get(preset);
							if (
									( //if preset defines destination node but it doesn't match the selected folder
											p.folderMoniker != null && p.folderMoniker.length() > 0
											&& !p.folderMoniker.equals(mCurrentResults.destinationNodeMoniker)
									)
									||
									( // or if this is an invalid combination of preset and project
											!p.serverName.equalsIgnoreCase(server)
									)
								)
							{
								comboPreset.setSelectedIndex(0);
							}
						}
					}

					// Errors from the worker are reported with a log message and a localized user
					// message, and do not reach the tree selection code.
					protected void handleException(Throwable ex)
					{
						AvPluginUtils.handleError(
								"ERROR: WorkgroupPicker::valueChanged (AvidSwingWorker), Problem retrieving list of remote workspaces",
								GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.RemoteWorkspaceError"),
								ex);
					}
				}.start();
			}
			catch (Exception ex)
			{
				AvPluginUtils.handleError(
						"ERROR: WorkgroupPicker::valueChanged, Problem retrieving list of remote workspaces",
						GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.RemoteWorkspaceError"),
						ex);
			}
		}
		else
		{
			// root node may not be selected
			updateWorkspaceControlState(false);
		}
	}
	
	/**
	 * For each direct child of the root it reads the broker host and caches that host's profile
	 * list under the host name. A failure for one child, including a child that is not a
	 * ProjectNode, is logged and the loop continues.
	 */
	private void downloadDMSProfiles() throws CommandFailedException
	{
		if (!mDownloadDMSProfiles)
			return;
		
		Node[] nodes = Algorithms.toArray( root.children() );
		String dmshost;
		for (int i = 0; i < nodes.length; i++)
		{
			try
            {
				ProjectNode pn = (ProjectNode)nodes[i];
				dmshost = getDMSBrokerFromNode(pn);
				// Children without a broker host are skipped; a host shared by several projects is
				// fetched again and its entry overwritten.
				if (dmshost != null && dmshost.length() != 0)
				{
					List profiles = getDMSProfiles(dmshost, mDMSProviderName);
					mDMSProfileListMap.put(dmshost, profiles);
				}
            }
            catch (Exception e)
            {
                Log.writeError("Caught exception dowlodading getting DMS profiles");
                Log.write(e);
            }
		}
	}
	
	/**
	 * Rebuilds the resolution list. For example ["HD", "SD"] gives [Highest, Lowest, HD, SD],
	 * ["HD"] gives just [HD], and null or empty gives a disabled placeholder entry. The results
	 * keep their initial Highest value until the combo fires an action.
	 */
	private void loadResolutionComboBox(List resolutions)
	{
		mResolutionModel.removeAllElements();
		if (resolutions != null && resolutions.size() > 0)
		{
			if (resolutions.size() > 1)
			{
				mResolutionModel.addElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.HighestResolution"));
				mResolutionModel.addElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.LowestResolution"));
			}
			Iterator i = resolutions.iterator();
			while (i.hasNext())
			{
				String name = (String)i.next();
				mResolutionModel.addElement(name);
			}
			comboResolution.setEnabled(true);
		}
		else
		{
			mResolutionModel.addElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.NoResolutions"));
			comboResolution.setEnabled(false);
		}
	}
	
	/**
	 * Index 0 is always the localized no-presets placeholder, and other handlers reset the combo
	 * to index 0 to clear a preset. mPresetMap is never cleared, so names from earlier loads can
	 * still be looked up.
	 */
	private void loadPresetsComboBox(List presets)
	{
		mPresetsModel.removeAllElements();
		mPresetsModel.addElement(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.NoPresets"));
		if (presets != null && presets.size() > 0)
		{
			Iterator i = presets.iterator();
			while (i.hasNext())
			{
				WorkgroupTransferPreset p = (WorkgroupTransferPreset)i.next();
				mPresetsModel.addElement(p.name);
				mPresetMap.put(p.name,p);
			}
			labelPreset.setEnabled(true);
			comboPreset.setEnabled(true);
		}
		else
		{
			labelPreset.setEnabled(false);
			comboPreset.setEnabled(false);
		}
	}
	
    /**
     * Uses the node itself if it is a project, otherwise its owning project, and returns that
     * project's DMSBrokerHost property. If there is no project or any exception occurs, the result
     * is the empty string.
     */
    protected String getDMSBrokerFromNode(Node node)
    {
    	ProjectNode project = null;
    	String hostname = "";
    	try
		{
    		project = node instanceof ProjectNode ? (ProjectNode)node : JXDKUtilities.getProjectNode(node);
			if (project != null)
			{
				hostname = InterplayUtil.getAvidConfigurationPropertyValue(project, "DMSBrokerHost");
			}
		}
		catch (Exception e)
		{
		}
		return hostname;
    }
	
    /**
     * Logs in to the broker and turns each profile name into a preset that has only its name set.
     * On failure it reports the error and returns whatever was built, possibly an empty list.
     * Logout is attempted in every case, and any error from it is ignored.
     */
    protected List getDMSProfiles(String dmsHostname, String providerName)
    {
        ArrayList profileList = new ArrayList();
        List profileNames = null;

        try
        {
            mDMS.login("WorkgroupPicker", dmsHostname, mAuth);
            profileNames = mDMS.getProfileNames(providerName);

            for (int i=0; i < profileNames.size(); i++)
            {
            	WorkgroupTransferPreset profile = new WorkgroupTransferPreset();
            	profile.name = (String)profileNames.get(i);
            	profileList.add(profile);
            }
        }
        catch (Exception err)
        {
            AvPluginUtils.handleError(
                    "ERROR: WorkgroupPicker::dmsGetProfiles, Failed to retrieve profiles for from DMS Broker: "+dmsHostname,
                    GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DMSProfileDownloadErr",
                    		new Object[] {dmsHostname}),
                    err);
        }
        try
        {
            mDMS.logout();
        }
        catch (Exception err)
        {
        }
        return profileList;
    }

	/**
	 * Joins the project name and the node's database path; for example project "News" with path
	 * "/Bins/Today" gives "News/Bins/Today". Returns null when the project lookup throws
	 * CommandFailedException.
	 */
	public static String getNodePath(Node node)
	{
		try
		{
			DbNode dbn = (DbNode)node;
			ProjectNode pn = JXDKUtilities.getProjectNode(dbn);
			return pn.getProjectName()+dbn.getDbPath();
		}
		catch (CommandFailedException e)
		{
		}
		return null;
	}
	
	/**
	 * Toggles the tree, workspace controls, second checkbox and resolution combo; the first
	 * checkbox and the preset combo are left alone. When disabling, the current preset name is
	 * recorded, and when enabling it is cleared, which ok() relies on for its preset-only branch.
	 */
	public void enablePickerControls(boolean enable)
	{
		mTree.setEnabled(enable);
		updateWorkspaceControlState(mEnableWorkspaces ? enable : false);
		
		mCurrentResults.presetName = enable ? null : (String)comboPreset.getSelectedItem();
		
		jCheckBox2.setEnabled(enable);
		comboResolution.setEnabled(enable);
		
	}

    /**
     * Releases the root's remote resources in the background, then disables the tree on the event
     * thread; both ok() and cancelDialog() call it before dispose().
     */
    public void cleanup()
    {
        new AvidSwingWorker()
        {
            public Object construct() throws Exception
            {
            	root.cleanup();
                return null;
            }

            public void finished()
            {
            	mTree.setEnabled(false);
            }
        }.start();
    } 

    /**
     * Callback from the root once its children are loaded. It selects the node that the current
     * results point at, prefetches DMS profiles, and only then sets mRWCInitialized.
     */
    public class TreeListener implements RemoteWorkgroupCollectionNodeListener
    {
		public void childrenInitialized()
		{
			changeTreeSelection();
			//Prefech DMS Profiles for every workgroup
			//but only if we have to display dms presets
            try
            {
				downloadDMSProfiles();
			}
			catch (Exception e)
			{
		        Log.writeError("Caught exception attmpting to download DMS profiles");
		        Log.write(e);
			}
            mRWCInitialized = true;
		}
    }

	/**
	 * Creates the controls and lays them out in one grid bag column. The preset label and combo
	 * come first, then the destination panel holding the tree above the workspace row, then
	 * resolution, checkboxes, separator and buttons; each listener forwards to its handler method
	 * below.
	 */
	private void initComponents()
	{
		resolutionGroup = new ButtonGroup();
		labelPreset = new JLabel();
		comboPreset = new JComboBox();
		panelDestination = new JPanel();
		panelWorkspace = new JPanel();
		labelWorkspace = new JLabel();
		comboWorkspace = new JComboBox();
		scrollTree = new JScrollPane();
		panelResolution = new JPanel();
		comboResolution = new JComboBox();
		panelCheckBox = new JPanel();
		jCheckBox2 = new JCheckBox();
		jCheckBox1 = new JCheckBox();
		separator = new JSeparator();
		panelButtons = new JPanel();
		buttonCancel = new JButton();
		buttonOK = new JButton();

		getContentPane().setLayout(new GridBagLayout());

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		labelPreset.setText(
				GuiLocalization.getInstance()
					.getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DestinationPresetLabel"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(15, 15, 0, 0);
		getContentPane().add(labelPreset, gridBagConstraints);

		// mPresetsModel is a field with an initializer, so it already exists here, because field
		// initializers run before the constructor body.
		comboPreset.setModel(mPresetsModel);
		comboPreset.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						comboPresetActionPerformed(evt);
					}
				});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15, 5, 0, 15);
		getContentPane().add(comboPreset, gridBagConstraints);

		panelDestination.setLayout(new GridBagLayout());

		panelDestination.setBorder(
			BorderFactory.createTitledBorder(
					GuiLocalization.getInstance()
					.getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DestinationLabel")));

		panelWorkspace.setLayout(new BoxLayout(panelWorkspace, BoxLayout.X_AXIS));

		labelWorkspace.setText(
				GuiLocalization.getInstance()
					.getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.WorkspaceLabel"));
		labelWorkspace.setEnabled(false);
		panelWorkspace.add(labelWorkspace);

		comboWorkspace.setEnabled(false);
		comboWorkspace.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				comboWorkspaceActionPerformed(evt);
			}
		});

		panelWorkspace.add(comboWorkspace);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 10, 10, 10);
		panelDestination.add(panelWorkspace, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 5, 10);
		panelDestination.add(scrollTree, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		// The large vertical weight makes the destination panel, and so the tree, take most of the
		// extra height when the dialog is resized.
		gridBagConstraints.weighty = 10.0;
		gridBagConstraints.insets = new Insets(10, 15, 0, 15);
		getContentPane().add(panelDestination, gridBagConstraints);

		panelResolution.setLayout(new GridBagLayout());

		panelResolution.setBorder(
			BorderFactory.createTitledBorder(
					GuiLocalization.getInstance()
					.getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.ResolutionLabel")));

		comboResolution.setModel(mResolutionModel);
		comboResolution.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						comboResolutionActionPerformed(evt);
					}
				});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		panelResolution.add(comboResolution, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 15, 0, 15);
		getContentPane().add(panelResolution, gridBagConstraints);

		// Both checkboxes start selected with placeholder text that the constructor replaces or
		// removes; checkbox 2 is added first, so it appears to the left of checkbox 1.
		jCheckBox2.setSelected(true);
		jCheckBox2.setText("checkbox2");
		jCheckBox2.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						jCheckBox2ActionPerformed(evt);
					}
				});

		panelCheckBox.add(jCheckBox2);

		jCheckBox1.setSelected(true);
		jCheckBox1.setText("checkbox1");
		jCheckBox1.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						jCheckBox1ActionPerformed(evt);
					}
				});

		panelCheckBox.add(jCheckBox1);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(0, 15, 0, 15);
		getContentPane().add(panelCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 15, 0, 15);
		getContentPane().add(separator, gridBagConstraints);

		// One row with equal-width cells and a 5-pixel gap, with Cancel placed before OK.
		panelButtons.setLayout(new GridLayout(1, 0, 5, 0));

		buttonCancel.setText(
				GuiLocalization.getInstance()
					.getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.CancelButton"));
		buttonCancel.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						cancelDialog(evt);
					}
				});

		panelButtons.add(buttonCancel);

		buttonOK.setText(
				GuiLocalization.getInstance()
					.getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.OkButton"));
		buttonOK.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						ok(evt);
					}
				});

		panelButtons.add(buttonOK);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 15, 15, 15);
		getContentPane().add(panelButtons, gridBagConstraints);
	}//GEN-END:initComponents

	/**
	 * Maps the localized highest and lowest entries back to the fixed values, and passes any other
	 * entry through unchanged as the resolution name.
	 */
	private void	comboResolutionActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_comboResolutionActionPerformed
		String resolution = (String)comboResolution.getSelectedItem();
		if (resolution != null)
		{
			if (resolution.equals(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.HighestResolution")))
			{
				mCurrentResults.resolution = "Highest";
			}
			else if (resolution.equals(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.LowestResolution")))
			{
				mCurrentResults.resolution = "Lowest";
			}
			else
			{
				mCurrentResults.resolution = (String)comboResolution.getSelectedItem();
			}
		}
	}//GEN-LAST:event_comboResolutionActionPerformed

	private void	jCheckBox2ActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_jCheckBox2ActionPerformed
		mCurrentResults.checked2 = jCheckBox2.isSelected();
	}//GEN-LAST:event_jCheckBox2ActionPerformed

	/**
	 * Records the workspace only while the combo is enabled; the localized default entry and a
	 * disabled combo both store "". A preset that names a different workspace is then cleared by
	 * resetting to index 0.
	 */
	private void	comboWorkspaceActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_comboWorkspaceActionPerformed
		if (comboWorkspace.isEnabled())
		{
			String workspace = (String)comboWorkspace.getSelectedItem();
			if (!workspace.equals(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DefaultWorkspace")))
				mCurrentResults.workspace = workspace;
			else
				mCurrentResults.workspace = "";

			// must check to see if any existing preset is still valid for this workspace
			String preset = (String)comboPreset.getSelectedItem();
			if (preset != null && !preset.equals(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.NoPresets")))
			{
				WorkgroupTransferPreset p = (WorkgroupTransferPreset) mPresetMap.get(preset);
				if (p.workspace != null && p.workspace.length() > 0 && !p.workspace.equals(mCurrentResults.workspace))
				{
					comboPreset.setSelectedIndex(0);
				}
				
			}
		}
		else
		{
			mCurrentResults.workspace = "";
		}
	}//GEN-LAST:event_comboWorkspaceActionPerformed

	private void	jCheckBox1ActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_jCheckBox1ActionPerformed
		mCurrentResults.checked = jCheckBox1.isSelected();
	}//GEN-LAST:event_jCheckBox1ActionPerformed

	/**
	 * OK is disabled while a preset is applied and re-enabled at the end on every path. Choosing a
	 * real preset may disable the picker controls, copies the preset into the results and
	 * re-selects the tree; choosing the placeholder re-enables the controls when presets disable
	 * them.
	 */
	private void	comboPresetActionPerformed(ActionEvent evt)
	{//GEN-FIRST:event_comboPresetActionPerformed
	
		buttonOK.setEnabled(false);
		String preset = (String)comboPreset.getSelectedItem();
		if (preset != null && !preset.equals(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.NoPresets")))
		{
			if (mPresetDisablesCtls)
				enablePickerControls(false);
			WorkgroupTransferPreset p = null;
			try
			{
				p = (WorkgroupTransferPreset) mPresetMap.get(preset);
			}
			catch (Exception e)
			{
				Log.write(e);
			}
			// Only for this caller are the results rebuilt from scratch, keeping just the checkbox
			// states; for other callers the preset's fields are layered over the current
			// selection.
			if (mCallerClass == SendToWorkgroupAction.class)
			{
				// start from fresh results, keeping only the checkbox states
				mCurrentResults = new PickerResults();
				mCurrentResults.checked = jCheckBox1.isSelected();
				mCurrentResults.checked2 = jCheckBox2.isSelected();
			}
			populateResultsFromPreset(p);
			buttonOK.setEnabled(true);
			// Before the root's children are initialized the tree cannot be searched yet, so
			// TreeListener performs this selection later.
			if (mTree.isEnabled() && mRWCInitialized)
				changeTreeSelection();
		}
		else if (mPresetDisablesCtls)
		{
			enablePickerControls(true);
		}
		buttonOK.setEnabled(true);
	}//GEN-LAST:event_comboPresetActionPerformed
	
	/**
	 * In the background, polls every 500 ms until the tree model shows as many root children as
	 * the root has initialized. It then looks for a node by destination moniker, or else by server
	 * name, and selects it on the event thread, which in turn fires valueChanged.
	 */
	private void	changeTreeSelection()
	{
		new AvidSwingWorker()
		{
			public Object construct() throws Exception
			{
				TreeModel model = mTree.getModel(); 
				Object treeroot = model.getRoot();
				int childcount = model.getChildCount(treeroot);
				
		        while (childcount < root.getSizeOfInitializedChildren())
		        {
		    		// wait for tree to load
		        	try
		            {
		    			Thread.sleep(500);
		            }
		            catch (InterruptedException e)
		            {
		            	Thread.currentThread().interrupt();
		            }
		            childcount = model.getChildCount(treeroot);
		        }

				Node selectedNode = null;
				// The moniker's project GUID picks the matching top-level project; if none
				// matches, nothing is selected. Otherwise the moniker is resolved relative to that
				// project.
				if (mCurrentResults.destinationNodeMoniker != null)
				{
					// has node moniker, select by that
					ObjectMoniker moniker = new ObjectMoniker(mCurrentResults.destinationNodeMoniker);
					ProjectGUID pguid = moniker.getProjectGUID();
					
					// look for project in tree
					ProjectNode projectNode = null;
					for (int i = 0; i < childcount; i++)
					{
						TreeNodeWrapper w = (TreeNodeWrapper)model.getChild(treeroot, i);
					    Node n = w.getNode();
					    if (n instanceof ProjectNode)
					    {
					    	ProjectNode pn = (ProjectNode)n;
						    if (pguid.equals(pn.getProject().getGUID()) )
						    {
						    	projectNode = pn;
						    	break;
						    }
					    }
					}
					if (projectNode == null)
						return null;
					
					// resolve moniker from project node
					ResolveParam rp = new ResolveParam();
					rp.setBaseNode(projectNode);
					selectedNode = moniker.resolve(rp);
	                return selectedNode;
				}
				else if (mCurrentResults.serverName != null)
				{
					// look for server by name and select it
					for (int i = 0; i < childcount; i++)
					{
						Object child = model.getChild(treeroot, i);
						TreeNodeWrapper w = (TreeNodeWrapper)child;
						
					    Node n = w.getNode();
					    String servername;
					    if (n instanceof ProjectNode)
					    {
					        ProjectNode pn = (ProjectNode) n;
					        servername = pn.getServerName();
					    }
					    else if (n instanceof ServerNode)
					    {
					    	servername = ((ServerNode)n).getServerName();
					    }
					    else
					    {
					    	// The name is upper-cased for nodes that are neither projects nor
					    	// servers; the comparison below ignores case anyway.
					    	servername = n.getName().toUpperCase();
					    }
                        if (servername.equalsIgnoreCase(mCurrentResults.serverName))
					    {
					    	selectedNode = n;
	                        return selectedNode;
	                    }
	                }
	            }
	            return selectedNode;
	        }
	        
	        public void finished()
	        {
	            Node selectedNode = (Node)this.get();
	            if (selectedNode != null)
	                mTree.setSelectedNodes( Collections.singletonList(selectedNode) );
	        }
		}.start();
	}
	
	/**
	 * Copies only the preset's non-empty fields into the results, except workspace, which is
	 * always set, to "" when the preset has none. Once the root is initialized, the type and
	 * transfer managers come from the workgroup info, and a server with no info only triggers a
	 * warning. Before that, the type comes from the root, and a TransferManager server is used as
	 * its own transfer manager.
	 */
	private void populateResultsFromPreset(WorkgroupTransferPreset p)
	{
		// populate based on preset
		if (p.name != null && p.name.length() > 0)
			mCurrentResults.presetName = p.name;
		if (p.folderMoniker != null && p.folderMoniker.length() > 0)
			mCurrentResults.destinationNodeMoniker = p.folderMoniker;
		if (p.serverName != null && p.serverName.length() > 0)
		{
			mCurrentResults.serverName = p.serverName;
			if (mRWCInitialized)
			{
				WorkgroupUtil.RemoteWorkgroupInfo info = root.getWorkgroupInfo(p.serverName);
				if (info != null)
				{
					mCurrentResults.workgroupType = info.workgroupType;
					mCurrentResults.transferManagers = info.transferManagers;
				}
				else
				{
		        	JOptionPane.showMessageDialog(null,
		                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.UnconnectedRemoteWorkgroup"),
		                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.Warning"),
		                    JOptionPane.WARNING_MESSAGE);
				}
			}
			else
			{
				mCurrentResults.workgroupType = root.getWorkgroupType(p.serverName);
				if (mCurrentResults.workgroupType != null && mCurrentResults.workgroupType.equalsIgnoreCase("TransferManager"))
					mCurrentResults.transferManagers = mCurrentResults.serverName;
			}
		}
		if (p.localTE != null && p.localTE.length() > 0)
			mCurrentResults.localTMs = p.localTE;
		if (p.remoteTE != null && p.remoteTE.length() > 0)
			mCurrentResults.remoteTMs = p.remoteTE;
		if (p.workspace != null && p.workspace.length() > 0)
			mCurrentResults.workspace = p.workspace;
		else
			mCurrentResults.workspace = "";
	}

	/**
	 * Ready only with a preset name, a destination moniker or TransferManager type, a server, a
	 * workgroup type, some transfer manager and a non-null workspace. For example, preset server
	 * SRV1 of type TransferManager with transferManagers SRV1 and workspace "" is ready without
	 * any moniker.
	 */
	private boolean isSendToWorkgroupResultReady()
	{
		boolean preset = (mCurrentResults.presetName != null && mCurrentResults.presetName.length() > 0);
		if (preset)
		{
			boolean moniker = ((mCurrentResults.destinationNodeMoniker != null && mCurrentResults.destinationNodeMoniker.length() > 0)
					|| (mCurrentResults.workgroupType != null && mCurrentResults.workgroupType.equalsIgnoreCase("TransferManager")));
			boolean serverName = (mCurrentResults.serverName != null && mCurrentResults.serverName.length() > 0);
			boolean workgroupType = (mCurrentResults.workgroupType != null && mCurrentResults.workgroupType.length() > 0);
			boolean remoteTM = ( (mCurrentResults.transferManagers != null && mCurrentResults.transferManagers.length() > 0)
					|| (mCurrentResults.remoteTMs != null && mCurrentResults.remoteTMs.length() > 0) );
			boolean workspace = (mCurrentResults.workspace != null);

			return moniker && serverName && workgroupType && remoteTM && workspace;
		}
		else
		{
			return false;
		}
	}
	
	private void	ok(ActionEvent evt)
	{//GEN-FIRST:event_ok
		// Because && binds tighter than ||, there are three ways to accept: a ready
		// send-to-workgroup result from that caller, any tree selection, or the last clause, which
		// reduces to presets disabling the controls with a preset name set. Otherwise a warning is
		// shown and the dialog stays open.
		if (mCallerClass == SendToWorkgroupAction.class && isSendToWorkgroupResultReady()
			||
			// must be a normal selection
	    	!mTree.getSelectedNodes().isEmpty() ||
	    	// or a preset selection (which doesn't require a tree selection
	    	(!mPresetDisablesCtls || mCurrentResults.presetName != null) && mPresetDisablesCtls)
		{
			mCancelled = false; // otherwise we got here from "cancel" button
			if (displayDebugOnOK)
			{
				// Cancelling this confirm dialog leaves the dialog closing but marks it cancelled,
				// so the caller receives null.
				int resp = JOptionPane.showConfirmDialog(SelectionManager.getInstance().getFocusedFrame(), mCurrentResults.toMultilineString(), "Really trigger DMS Action", JOptionPane.OK_CANCEL_OPTION);
				if(resp == JOptionPane.CANCEL_OPTION){
					mCancelled = true;
				}
			}

			cleanup();
			dispose();
		}
		else
		{		
			JOptionPane.showMessageDialog(null,
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.SelectADestinationWarn"),
                    GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.Warning"),
                    JOptionPane.WARNING_MESSAGE);
		}
	}//GEN-LAST:event_ok

	/**
	 * mCancelled stays true, so getPickerResults returns null; closing the window through its
	 * frame also disposes it without changing the flag.
	 */
	private void	cancelDialog(ActionEvent evt)
	{//GEN-FIRST:event_cancelDialog
		cleanup();
		dispose();
	}//GEN-LAST:event_cancelDialog

	/**
	 * Shared by the event-thread handlers and the background workers; the preset handler replaces
	 * it entirely for the send-to-workgroup caller.
	 */
	private PickerResults mCurrentResults = new PickerResults();
	/**
	 * Starts true, and only ok() sets it false, so every other way of closing counts as cancelled.
	 */
	private boolean mCancelled = true;
	
	private NodeTree mTree;
	/**
	 * Preset name to preset; filled by loadPresetsComboBox and read by every handler that checks
	 * preset compatibility.
	 */
	private Map mPresetMap = new HashMap();
	private DefaultComboBoxModel mPresetsModel = new DefaultComboBoxModel();
	private DefaultComboBoxModel mResolutionModel = new DefaultComboBoxModel();
	/**
	 * When true, choosing a preset disables the picker controls, and ok() can accept a preset
	 * without a tree selection.
	 */
	private boolean mPresetDisablesCtls = true;
	private boolean mEnableWorkspaces = true;
	private boolean mDownloadDMSProfiles = false;
	private String mDMSProviderName;
	private UserAuthentification mAuth = null;
	private DMSHelper mDMS = null;
	/**
	 * Broker host to its list of profile presets, filled by downloadDMSProfiles and read when a
	 * tree selection finishes.
	 */
	private Map mDMSProfileListMap = new HashMap();
	private Class mCallerClass = null;
	private RemoteWorkgroupCollectionNode root;
	/**
	 * Set by TreeListener after the root's children load; it gates tree re-selection and chooses
	 * how populateResultsFromPreset finds the workgroup type.
	 */
	private boolean mRWCInitialized = false;
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ButtonGroup resolutionGroup;
	private JButton buttonCancel;
	private JButton buttonOK;
	private JComboBox comboPreset;
	private JComboBox comboResolution;
	private JComboBox comboWorkspace;
	private JCheckBox jCheckBox1;
	private JCheckBox jCheckBox2;
	private JLabel labelPreset;
	private JLabel labelWorkspace;
	private JPanel panelButtons;
	private JPanel panelCheckBox;
	private JPanel panelDestination;
	private JPanel panelResolution;
	private JPanel panelWorkspace;
	private JScrollPane scrollTree;
	private JSeparator separator;
	// End of variables declaration//GEN-END:variables
}
