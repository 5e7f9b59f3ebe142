/*
 * Builds a destination picker for copying media to a remote workgroup, adding a project tree, a
 * workspace combo box and a checkbox to the MoveMediaDialog panels. The constructor parses
 * "server:type:project" strings into a RemoteWorkgroupCollectionNode, which setupNodeTree later
 * shows as a filtered tree. Picking a folder records its database path and enables OK and Details.
 * Picking a node under a project on a new server loads that server's workspaces into the combo.
 * The widgets write into the shared PickerResults through listeners, and prepareResult copies
 * their final state again.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.util.AvExclusionFilter;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;
import com.dratetro.workgroup.gui.tree.LegacyWorkgroupNode;
import com.dratetro.workgroup.gui.tree.RemoteWorkgroupCollectionNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

public class CopyMediaToWorkgroupDialog extends MoveMediaDialog implements TreeSelectionListener {
    /**
     * selectedServer is the server whose workspaces were last loaded, so a reselection on the same
     * server does not reload the combo box; selectedPath is null before any selection and "" while
     * the selection is not a usable folder.
     */
    private static final Logger LOG = Logger.getLogger(CopyMediaToWorkgroupDialog.class.getName());
    protected NodeTree nodeTree;
    protected JCheckBox NAVCheckBox;
    protected JComboBox comboWorkspace;
    protected DefaultComboBoxModel workspaceModel = new DefaultComboBoxModel();
    protected RemoteWorkgroupCollectionNode remoteWorkgroupRoot;
    protected UserAuthentification auth;
    private String selectedServer;
    protected String selectedPath;
    /**
     * Same object handed to the super constructor; the listeners below write into it directly.
     */
    private final PickerResults result; 

    public CopyMediaToWorkgroupDialog(Frame frameParent, List<String> rootList, List<String> presets, List<String> videoList,
    		UserAuthentification auth, PickerResults result) throws CommandFailedException {
        super(frameParent, presets, Collections.EMPTY_LIST, videoList, result);
        this.auth = auth;
        this.result = result;
        // Runs after super(...) because it reads the auth field, which is only set at this point.
        initRoot(rootList);
    }

    private void initRoot(List<String> rootList) throws CommandFailedException{
        remoteWorkgroupRoot = new RemoteWorkgroupCollectionNode(auth);
        // each entry has the form "server:type:project"
        for(Iterator<String> rootIterator=rootList.iterator(); rootIterator.hasNext();) {
            String workgroupStr = rootIterator.next();
            // split drops trailing empty strings, so "srv::" gives one element and both type and
            // project fall back to ""; "srv:typeA" gives server "srv", type "typeA", project "".
            String[] substrings = workgroupStr.split(":");
            String serverName = substrings[0];
            String serverType = substrings.length > 1 ? substrings[1] : "";
            String projectName = substrings.length > 2 ? substrings[2] : "";
            try {
            remoteWorkgroupRoot.addRemoteWorkgroupProject(serverName, serverType, projectName);
            } catch (Exception e) {
            	LOG.log(Level.WARNING, "Failed to add to  remoteWorkgroupRoot:" + serverName, e);
            }
        }
    }

	protected Component createWSPanel(List<String> workSpaces) throws CommandFailedException{

        JScrollPane scrollPane = new JScrollPane();
        Dimension dim = new Dimension(350,200);
        scrollPane.setPreferredSize(dim);
        scrollPane.setMinimumSize(dim);
        // setupNodeTree roots the tree at remoteWorkgroupRoot, so initRoot must already have run.
        scrollPane.setViewportView(setupNodeTree());

    
        JPanel panel = new JPanel();        
        panel.setLayout(new GridBagLayout());
        // The titled border plus 6-pixel padding wraps whatever border the panel already had.
        panel.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.DestinationLabel")),
        		BorderFactory.createEmptyBorder(6, 6, 6, 6)),
        		panel.getBorder()));
                
        GridBagConstraints constraints = new GridBagConstraints();
        // The tree row takes all extra space; row 1 below only stretches horizontally (weighty 0).
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(5, 5, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        panel.add(scrollPane, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0;
        constraints.gridy = 1;
        panel.add(createWorkspaceSection(), constraints);
        return panel;
	}
	
	protected void setWSPanelEnable(boolean enable) {
		// Only the tree is toggled; the workspace combo keeps its state.
		nodeTree.setEnabled(enable);
	}
	
    private NodeTree setupNodeTree() {
    	nodeTree = new NodeTree(remoteWorkgroupRoot);
    	nodeTree.setExpandsSelectedPaths(true);
    	nodeTree.setPopupBuilder(null);
    	nodeTree.setRootVisible(true);
    	nodeTree.setEditable(false);
    	// Removed for both flag values so that double-clicking a node does not trigger the view
    	// action.
    	nodeTree.removeDoubleClickHandler(ActionManager.getActionFactory().getAction(ViewAction.class), false);
    	nodeTree.removeDoubleClickHandler(ActionManager.getActionFactory().getAction(ViewAction.class), true);
    	nodeTree.setLeafFilter(new ClassNodeFilter(LegacyWorkgroupNode.class));
    	
    	// A node is shown only if the default tree filter, the class filter and the name exclusion
    	// filter all accept it.
    	NodeFilter treeFilter = DefaultViewNodeFilter.getDefaultTreeInstance();
    	treeFilter = Filters.and(treeFilter, getInclusionNodeFilter());
    	treeFilter = Filters.and(treeFilter, getExclusionFilter());
    		
    	nodeTree.getNodeModel().setFilter(treeFilter);
    	nodeTree.getSelectionModel().addTreeSelectionListener(this);
    	// Single selection keeps getSelectionPath in valueChanged unambiguous.
    	nodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	return nodeTree;
    }

    protected NodeFilter getInclusionNodeFilter() {
    	// Remote collection, project, legacy workgroup and folder nodes are accepted, and
    	// SystemFolderNode is explicitly rejected.
    	ClassNodeFilter modelFilter = new ClassNodeFilter();
    	modelFilter.accept(RemoteWorkgroupCollectionNode.class);
    	modelFilter.accept(ProjectNode.class);
    	modelFilter.accept(LegacyWorkgroupNode.class);
    	modelFilter.accept(FolderNode.class);
    	modelFilter.reject(SystemFolderNode.class);
    	return modelFilter;
    }
    
    
    protected AvExclusionFilter getExclusionFilter() {
    	// Nodes carrying these names are hidden from the tree.
    	AvExclusionFilter exclusionFilter = new AvExclusionFilter();
    	exclusionFilter.addName("Orphan Clips");
    	exclusionFilter.addName("Unchecked-in Avid Assets");
    	exclusionFilter.addName("Local Bins");
    	exclusionFilter.addName("Sent to Playback");
    	return exclusionFilter;
    }
    
	protected JPanel createWorkspaceSection() {
	
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
        // Setup label
	    JLabel labelPreset = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.WorkgroupPicker.WorkspaceLabel"));
		// Setup workspace combo box
	    comboWorkspace = new JComboBox(workspaceModel);
		comboWorkspace.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Object o = evt.getSource();
						if (o instanceof JComboBox) {
							JComboBox jcb = (JComboBox) evt.getSource();
							String newWSName = jcb.getSelectedItem().toString();
							// The chosen name goes into the result right away; prepareResult
							// writes it again from the combo.
							result.workSpaceName = newWSName;
						}
					}
				});
				
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets( 5, 5, 0, 0);
        panel.add(labelPreset,gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets( 5, 5, 0, 0);
        gridBagConstraints.weightx = 1;
        panel.add(comboWorkspace, gridBagConstraints);		
	
		return panel;
	}
	

    protected JPanel createMediaTypePanel() {
    	JPanel panel = super.createMediaTypePanel();
    	
    	GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = 10;
        gridBagConstraints.insets = new Insets( 5, 5, 0, 0);
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        NAVCheckBox = new JCheckBox();
        NAVCheckBox.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.CopyMediaToWorkgroupDialog.IncludeFileAsset"));
        // Starts from the result's value, which defaults to true in PickerResults.
        NAVCheckBox.setSelected(result.NAVChecked);
        NAVCheckBox.addActionListener(
        	new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Object o = evt.getSource();
					if (o instanceof JCheckBox) {
						JCheckBox jcb = (JCheckBox) evt.getSource();
						result.NAVChecked = jcb.isSelected();
					}
				}
        	});
        panel.add(NAVCheckBox, gridBagConstraints);
         
        return panel;
	}

    /**
     * With a preset chosen, the checkbox and workspace combo are disabled on top of whatever the
     * superclass does.
     */
    protected void presetSelected(String newPresetName) {
    	super.presetSelected(newPresetName);
    	NAVCheckBox.setEnabled(false);
    	comboWorkspace.setEnabled(false);
    }
    
    protected void presetUnselectedSelected() {
    	super.presetUnselectedSelected();
    	NAVCheckBox.setEnabled(true);
    	comboWorkspace.setEnabled(true);
    	// OK and Details come back only if a server was loaded and a non-empty folder path is
    	// selected; otherwise they stay as the superclass left them.
    	if (selectedServer != null && selectedPath != null && selectedPath.length() > 0) {
        	btnOK.setEnabled(true);
        	btnDetails.setEnabled(true);
    	}
    }

    protected void prepareResult(MoveMediaDialog.PickerResults result) {
    	super.prepareResult(result);
    	
    	// The parameter is typed as the base results class, so the extra fields are filled only
    	// for this subclass.
    	if (result instanceof PickerResults) {
    		PickerResults new_name = (PickerResults)result;
    		new_name.workSpaceName = (String)comboWorkspace.getSelectedItem();
    		new_name.NAVChecked = NAVCheckBox.isSelected();
    		new_name.destination_path = selectedPath;
    	}
    }

    protected void initComboWorkspaces(List<String>workSpaces) {
        Vector listItems = new Vector();
        listItems.addAll(workSpaces);
        // The field is replaced as well as the combo model, so later reads of workspaceModel see
        // the new list.
        workspaceModel = new DefaultComboBoxModel(listItems);
        comboWorkspace.setModel(workspaceModel);
    }
    
	public void valueChanged(TreeSelectionEvent e) {
        // Events arriving while the selection is still adjusting are ignored.
        if (UIUtilities.getValueIsAdjusting(nodeTree)) {
            return;
        }

        TreePath path = nodeTree.getSelectionPath();
        // The root is visible, so a count of 1 means the collection root itself, which is not a
        // destination.
        if(path != null && path.getPathCount() > 1) {
        	handleNewPath(path);
        	return;
        } 
    }
    
    protected void handleNewPath(TreePath path) {
    	TreeNodeWrapper w = (TreeNodeWrapper) path.getLastPathComponent();
    	Node n = w.getNode();
    	try {
	    	// Only folder nodes whose MIME type is not "Assets" (case-insensitive) count as
	    	// destinations; any other selection clears the path and disables OK and Details.
	    	if (n instanceof FolderNode && !"Assets".equalsIgnoreCase(((DbNode)n).getMimeType())) {
	    		selectedPath = ((DbNode)n).getDbPath();
	        	btnOK.setEnabled(true);
	        	btnDetails.setEnabled(true);
	    	}
	    	else {
	    		selectedPath = "";
	    		btnOK.setEnabled(false);
	    		btnDetails.setEnabled(false);
	    	}
	    	// Index 1 is the node directly under the collection root; only a ProjectNode there
	    	// supplies a server name.
	    	TreeNodeWrapper treeNodeWrapper = (TreeNodeWrapper)path.getPathComponent(1);
	    	Node top = treeNodeWrapper.getNode();
	    	if (top instanceof ProjectNode) {
	    		ProjectNode pn =  (ProjectNode) top;
	    		String servername = pn.getServerName();
	    		// Reloads only on a change of server: moving between folders of two projects on
	    		// "srv" keeps the current workspace choice, while moving to "srv2" reloads the
	    		// list and selects its first entry.
	    		if (servername != null && servername.length() > 0 && !servername.equalsIgnoreCase(selectedServer)) {
	    			selectedServer = servername;
	    			this.result.setServerName(servername);
	    			loadWorkspaces(servername);
	    		}
	    	}
    	}
    	catch (CommandFailedException f) {
    		LOG.log(Level.SEVERE, "Excpetion in handleNewPath", f);
    	}
	}
	
    private void loadWorkspaces(String servername) {
    	WorkgroupUtil.RemoteWorkgroupInfo info = remoteWorkgroupRoot.getWorkgroupInfo(servername);
    	// With no info for the server, the combo keeps its previous entries.
    	if (info == null) {
    		return;
    	}
    	
    	ArrayList<String> listItems = new ArrayList<String>();
    	listItems.addAll(info.workspaces);
    	initComboWorkspaces(listItems);
    	if (comboWorkspace.getItemCount() > 0) {
    		comboWorkspace.setSelectedIndex(0);
    	}
	}
	
    public void dispose() {
    	// The remote root is cleaned up after the window is disposed, on a background worker.
    	super.dispose();
    	cleanup();
    }

    protected void cleanup() {
    	new AvidSwingWorker() {
			public Object construct() throws Exception {
				// Runs off the event thread through construct; finished has nothing to update in
				// the UI.
				remoteWorkgroupRoot.cleanup();
				return null;
			}

			public void finished() {
				
			}
			
					
		}
		.start();
    }

	/**
	 * Adds the file-asset checkbox state and the chosen database path to the base results.
	 */
	public static class PickerResults extends MoveMediaDialog.PickerResults {
		public boolean NAVChecked = true;
		public String destination_path;

		public WorkgroupPicker.PickerResults toWorkgroupPickerResults() {
			WorkgroupPicker.PickerResults presults = super.toWorkgroupPickerResults();
	    	// The path is prefixed as it stands, e.g. "/Proj/Bin" becomes "AvidWG/Proj/Bin"; a
	    	// null destination_path yields "AvidWG" followed by "null".
	    	presults.destinationPath = "AvidWG" + destination_path;
	    	presults.checked2 = NAVChecked;
			return presults;
		}
		
		public String toString()
		{
			StringBuffer buf = new StringBuffer(super.toString());
			// Labels are appended with no separator after the super text.
			buf.append("File Assets:"); buf.append(NAVChecked);
	 	    buf.append("destination_path:"); buf.append(destination_path);
			return buf.toString();
		}
    }
}
