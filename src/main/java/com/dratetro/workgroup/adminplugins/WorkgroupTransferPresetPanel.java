/*
 * Lets an administrator list, add, edit and delete transfer presets for one project, and stores
 * the whole list back through AvPluginUtils after each change. setProjectNode shows the "loading"
 * card and calls load(). Its background worker maps each remote server to its workgroup info,
 * reads the stored presets, and then builds the folder tree, fills the combo boxes and shows the
 * main card. A list selection passes through PresetSelectionModel, which offers to save pending
 * edits before valueChanged copies the new preset into the form. Apply reads the form back,
 * validates it against the server's info and saves the full list; the enabled state of the Apply
 * button serves as the shared "unsaved changes" flag.
 */
package com.dratetro.workgroup.adminplugins;

import com.dratetro.workgroup.abplugins.util.AvExclusionFilter;
import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;
import net.lorrerel.common.LocalizationHelper;
import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.gui.tree.LegacyWorkgroupNode;
import com.dratetro.workgroup.tm.TmUtil;
import com.dratetro.workgroup.tm.datamodel.TMInfo;
import com.dratetro.workgroup.tm.datamodel.WGInfo;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.common.Log;
import net.lorrerel.common.PluginClassLoader;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The panel uses a CardLayout with two cards, "mainContents" (the split pane with the list and
 * form) and "loading" (a progress bar), and it is its own ListSelectionListener for the preset
 * list.
 */
@SuppressWarnings({"serial"})
public class WorkgroupTransferPresetPanel extends javax.swing.JPanel implements ListSelectionListener {
  
	// Keeps an exception and a message so that the error can be reported later through
	// AvPluginUtils.handleError, with no parent component, whenever the Runnable is run.
	private class Alerter implements Runnable {
		Exception mException;
		String mMessage;
		
		public Alerter(Exception e, String message) {
			mException = e;
			mMessage = message;
		}
		
		public void run() {
			AvPluginUtils.handleError(null, mMessage, mException);
		}
	}
	
  /** Creates new form WorkgroupTransferPresetPanel */
  public WorkgroupTransferPresetPanel() {
    // initComponents must run first: initHelp binds to buttonHelp, and the lines below configure
    // listPresets, and both of those widgets are created there.
    initComponents();
    initHelp();

    // Replaces the list's default selection model with one that can refuse a change when the user
    // cancels the save prompt; single selection is set again because the mode set in
    // initComponents belonged to the model that is being replaced.
    PresetSelectionModel psm = new PresetSelectionModel();
    psm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listPresets.setSelectionModel(psm);
    listPresets.setCellRenderer(new PresetListCellRenderer());
    // Each completed selection change reaches valueChanged, which loads that preset into the form.
    listPresets.addListSelectionListener(this);
    
    // Any keystroke typed in the name field enables Apply, so a rename counts as an unsaved
    // change.
    textfieldName.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        setModified(true);
      }
    });         
    
    
  }
  
  // Builds the destination tree lazily, and only once, because it is called from load()'s finished
  // step and the guard makes later calls no-ops. The model filter admits project, legacy workgroup
  // and folder nodes and rejects system folders, and a FolderNode class filter is set as the leaf
  // filter.
  private void initTree() {
    if (mTree != null) {
      return;
    }
    mTree = new NodeTree();
    mTree.setExpandsSelectedPaths(true);
    mTree.setPopupBuilder(null);
    mTree.setEditable(false);
    mTree.removeDoubleClickHandler(
      ActionManager.getActionFactory().getAction( ViewAction.class ), true );
    mTree.setLeafFilter(new ClassNodeFilter(FolderNode.class));
    mModelFilter = new ClassNodeFilter();
    mModelFilter.accept(ProjectNode.class);
    mModelFilter.accept(LegacyWorkgroupNode.class);
    mModelFilter.accept(FolderNode.class);
    mModelFilter.reject(SystemFolderNode.class);
    
    // Nodes with any of these four names are hidden from the tree by the exclusion filter.
    mExclusionFilter = new AvExclusionFilter();
    mExclusionFilter.addName( "Orphan Clips" );
    mExclusionFilter.addName( "Unchecked-in Avid Assets" );
    mExclusionFilter.addName( "Local Bins" );
    mExclusionFilter.addName( "Sent to Playback" );

    // The tree filter is the default view filter AND the class filter AND the exclusion filter;
    // setTreeRoot builds the same combination for each new model it creates.
    NodeFilter treeFilter = DefaultViewNodeFilter.getDefaultTreeInstance();
    treeFilter = Filters.and( treeFilter, mModelFilter );
    treeFilter = Filters.and( treeFilter, mExclusionFilter );
    mTree.getNodeModel().setFilter( treeFilter );
    
    // Hides the tree until a preset with a destination folder is shown.
    setTreeRoot( null);
    scrollTree.setViewportView( mTree );
    mTree.getSelectionModel().setSelectionMode(  javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION );
    
    // When no preset is loading, any tree selection change is a user edit and enables Apply. While
    // loadPresetDetails restores a stored folder, mPresetIsLoading stays set until the selected
    // node's moniker equals the preset's folderMoniker. For example, its empty selection gives a
    // null path and returns with the flag still set, and the next event, on the stored folder,
    // clears the flag, so neither event marks the preset as modified.
    mTree.getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {
      public void valueChanged( TreeSelectionEvent tse ) {
        if( mPresetIsLoading == false ) {
          setModified( true);
        } else {
          WorkgroupTransferPreset preset = (WorkgroupTransferPreset)listPresets.getSelectedValue();
          if( preset == null) {
            return;
          }
          // A preset with no stored folder has nothing to restore, so the loading flag is cleared
          // at once.
          if( preset.folderMoniker == null || preset.folderMoniker.length() == 0 ) {
            // new preset or folder not yet selected, so turn off initlizing flag
            mPresetIsLoading = false;
            return;
          }
          TreePath path = mTree.getSelectionPath();
          if( path == null) {
            // tree is loading
            return;
          }
          TreeNodeWrapper leafWrapper = (TreeNodeWrapper)path.getLastPathComponent();
          Node leaf = leafWrapper.getNode();
          String folderMoniker = null;
          try {
            // If the moniker cannot be built it stays null, the equals test below fails and the
            // loading flag stays set.
            folderMoniker = new ObjectMoniker( leaf).toString();
          } catch( CommandFailedException e) {
            // just set moniker to null
          }
          if( preset.folderMoniker.equals( folderMoniker)) {
              mPresetIsLoading = false;
          }
        }
      }
    });
  }
  
  // Finds the help set through the plugin class loader and ties buttonHelp to one help topic. Any
  // Throwable is caught and logged so that missing help cannot stop the panel from being built; in
  // that case the button gets no help action.
  private void initHelp() {
    try {
      ClassLoader cl = PluginClassLoader.getInstance();
      URL url = HelpSet.findHelpSet( cl, "Avid_Interplay_Transfer_Help.hs" );
      HelpSet hs = new HelpSet( null, url );
      HelpBroker hb = hs.createHelpBroker();
      hb.enableHelpOnButton( buttonHelp, "IDH_transfer_presets", hs );
    } catch( Throwable e ) {
      Log.writeError( "WorkgroupTransferPresetPanel.initHelp, Caught EXCEPTION retrieving Interplay Transfer Help" );
      Log.write(e);
    }
  }
  
  // Logs out every project connection that is still connected in the server info map. Each entry
  // has its own try block, so a failure on one server does not stop the others from being logged
  // out.
  public void cleanupLogout() {
    Iterator it = mServerToWorkspaceListMap.values().iterator();
    while( it.hasNext()) {
      try {
      WorkgroupUtil.RemoteWorkgroupInfo wgi = (WorkgroupUtil.RemoteWorkgroupInfo)it.next();
      if( wgi.alienBrainProject != null && wgi.alienBrainProject.isConnected()) {
        wgi.alienBrainProject.logout();
      }
      } catch( Exception e) {
        // no need to know about exception here, as it does not hurt anyone
        continue;
      }
    }
  }
  
  // Does nothing before initTree has run. A null root only hides the tree and keeps the old model.
  // A root equal to the current one returns early, which keeps its expansion and selection. Any
  // other root gets a fresh NodeTreeModel with the same combined filter, because a new model does
  // not inherit the old filter.
  private void setTreeRoot(Node n) {
    if (mTree != null) {
      if (n != null) {
        Node oldNode = ((NodeTreeModel)mTree.getModel()).getRootNode();
        if (n.equals(oldNode))
          return;
        NodeTreeModel ntm = new NodeTreeModel(n);
        NodeFilter filter = Filters.and(mModelFilter, mExclusionFilter);
        filter = Filters.and(filter, DefaultViewNodeFilter.getDefaultTreeInstance());
        ntm.setFilter(filter);
        mTree.setModel(ntm);
      } else
        mTree.setVisible(false);
    }
  }
  
  // The check-and-set is synchronized so that two calls cannot both decide to reload. Passing the
  // same node again is a no-op; n must not be null because equals is called on it. The loading
  // card stays visible until load()'s finished step switches to the main contents.
  public void setProjectNode( ProjectNode n) {
    synchronized( this) {
      if( n.equals( mProjectNode)) {
        // user opened again, don't reload
        return;
      } else {
        mProjectNode = n;
      }
    }
    
    CardLayout layout = (CardLayout)getLayout();
    layout.show( this, "loading");
    
    load();
  }
 
  // Each entry is "server:type:project", split on colons; missing parts become "". For example,
  // "srv1:TransferManager" gives server srv1, type TransferManager and project "", so it is kept,
  // while "srv2:X:Other" is skipped. Only entries whose project is empty or equals the one fixed
  // name tested below are mapped. A later entry with the same server name overwrites an earlier
  // one.
  private Map buildWorkspaceMap( List workgroupList) {
    Map workspaceMap = new HashMap();
    
    Iterator i = workgroupList.iterator();
    while( i.hasNext()) {
      String workgroupStr = (String)i.next();
      
      String[] substrings = workgroupStr.split(":");
      String serverName = substrings[0] ;
      String serverType = substrings.length>1 ? substrings[1] : "";
      String projectName = substrings.length>2 ? substrings[2] : "" ;
      
      if( projectName.equals( "") || projectName.equals( "AvidWG")) {
        // This placeholder, typed "Unknown", is stored when getWorkgroupInfo throws, so the server
        // still appears but is treated as unknown or offline by the rest of the panel. On success
        // the fetched info replaces it, and its type is overwritten with the type from the entry
        // string.
        WorkgroupUtil.RemoteWorkgroupInfo wgi = new WorkgroupUtil.RemoteWorkgroupInfo();
        wgi.workgroupType = "Unknown";
        try {
          wgi = WorkgroupUtil.getWorkgroupInfo( serverName, mProjectNode.getAuthentification(), 
                                                  this);
          wgi.workgroupType = serverType;
          // When the server reports no transfer managers and its entry type is TransferManager
          // (compared ignoring case), the server name itself becomes its transfer manager.
          if( wgi.transferManagers.length() <= 0) {
            if( serverType.equalsIgnoreCase( "TransferManager")) {
              wgi.transferManagers = serverName;
            }
          }
        } catch( Exception e ) {
          Log.writeError( "WorkgroupTransferPresetPanel.buildWorkspaceMap caught exception retreiving info for: " + serverName);
          Log.write(e);
        }
        workspaceMap.put( serverName, wgi );
      }
    }
    return workspaceMap;
  }
  
  // The names are copied into a Vector because DefaultComboBoxModel takes one. Selecting the first
  // item can fire comboServersActionPerformed, which returns early while the preset list is empty.
  private void loadServersComboBox( List serverNameList) {
    Vector v = new Vector();
    v.addAll( serverNameList);
    DefaultComboBoxModel cbm = new DefaultComboBoxModel( v);
    comboServers.setModel( cbm);
    if( cbm.getSize() > 0) {
      comboServers.setSelectedIndex( 0);
    }
  }
  
  // Runs in a background worker. It reads the transfer configuration string, wraps it in a WGInfo
  // and collects the host of every TMInfo across all cache servers that is not a studio and whose
  // mWGTransfer is not 2. No matches give an empty model. A CommandFailedException leaves the
  // combo as it was. A host listed under two cache servers appears twice.
  private void loadLocalTEComboBox() {
    new AvidSwingWorker<Boolean>()
    {
      @Override
      public Boolean construct() throws Exception
      {
       	try
       	{
       		DefaultComboBoxModel<String> model = null;
       		String serversList = TmUtil.getTmUIConfig(mProjectNode);
        
       		WGInfo wgi = new WGInfo(LocalizationHelper.getString("Untitled"), serversList);
        
       		Vector<String> senders = new Vector<String>();
       		Iterator cit = wgi.cacheServerIterator();
       		while (cit.hasNext())
       		{
       			List<TMInfo> tmList = wgi.getTMList((String)cit.next());
       			if (tmList != null)
       			{
       				for (TMInfo tm : tmList)
       				{
       					if (!tm.mStudio && tm.mWGTransfer != 2)
       					{
       						senders.add(tm.mHost);
       					}
       				}
       			}
       		}
        
       		if (!CollectionUtils.isEmpty(senders))
       			model = new DefaultComboBoxModel<String>(senders);
       		else
       			model = new DefaultComboBoxModel<String>();
        
       		// The current item is read before the model is replaced and set again afterwards, so a
       		// value already shown or typed survives the reload.
       		Object curValue = comboLocalTE.getSelectedItem();
       		comboLocalTE.setModel(model);
       		comboLocalTE.setSelectedItem(curValue);
       	}
       	catch (CommandFailedException e)
       	{
       	}
      	return true;
      }
      public void finished() {
      }
    }.start();
  }
    
  // In a background worker, keeps only remote workgroups whose type part is exactly
  // "TransferManager". This test is case-sensitive, unlike the one in buildWorkspaceMap.
  // Exceptions from getRemoteWorkgroups propagate out of construct.
  private void loadRemoteTEComboBox() {
    new AvidSwingWorker<Boolean>()
    {
      @Override
      public Boolean construct() throws Exception
      {
        List wgs = AvPluginUtils.getRemoteWorkgroups(mProjectNode);
        
        Vector<String> transferWgs = new Vector<String>();
        for (Object wg : wgs)
        {
          String[] substrings = ((String)wg).split(":");
          String serverName = substrings[0];
          String serverType = substrings.length>1 ? substrings[1] : "";
          if (serverType.equals("TransferManager"))
          {
            transferWgs.add(serverName);
          }
        }
        
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(transferWgs);
        
        Object curValue = comboRemoteTE.getSelectedItem();
        comboRemoteTE.setModel(model);
        comboRemoteTE.setSelectedItem(curValue);
        
        return true;
      }
      public void finished() {
      }
    }.start();
  }
  
  // Clears the list, reads the stored presets and marks each one as not new, which
  // validatePresetForSave and checkSaveCurrentPreset depend on. A PropertyNotSetException means
  // nothing is stored, so the list stays empty and the form is still reset. A
  // CommandFailedException reports the error and returns without resetting the form.
  private void loadPresetList() {
    mPresetListModel.clear();
    List presetList = null;
    try {
      List l = new ArrayList();
      presetList = AvPluginUtils.getWorkgroupTransferPresets( mProjectNode);
      
      Iterator i = presetList.iterator();
      while( i.hasNext()) {
        WorkgroupTransferPreset p = (WorkgroupTransferPreset)i.next();
      	p.isNew = false;

        // A preset whose server is not in the map gets an "Unknown" placeholder entry, so the
        // later map lookups in loadPresetDetails, getPresetDetails and validatePresetForSave find
        // an entry. The preset's name is collected for a single warning.
        if( !mServerToWorkspaceListMap.containsKey( p.serverName)) {
          // build preset maintaening this server as disabled
        	WorkgroupUtil.RemoteWorkgroupInfo wgi = new WorkgroupUtil.RemoteWorkgroupInfo();
        	wgi = new WorkgroupUtil.RemoteWorkgroupInfo();
          wgi.workgroupType = "Unknown";
          mServerToWorkspaceListMap.put( p.serverName, wgi );
          l.add( p.name);
        }
        mPresetListModel.addElement( p);
      }
      
      if( l.size() > 0) {
        // Joins the names with ", "; for example, presets A and B give "A, B" in both the log line
        // and the dialog.
        StringBuffer sb = new StringBuffer();       
        for( int j = 0; j < l.size(); j++) {
          sb.append( (String)l.get(j));
          if(  j < l.size()-1) {
            sb.append( ", ");
          }
        }
        Log.writeError( "WorkgroupTransferPresetPanel.loadPresetList,WARNING: Some presets have destinations that are no longer configured as Remote Workgroups! ... " + sb);
        JOptionPane.showMessageDialog( null, 
                          AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.MissingServers",
                                                                        new Object[]{ sb}),
                          AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.Error"), 
		                      JOptionPane.WARNING_MESSAGE );
      }
    } catch( PropertyNotSetException pnse) {
      // do nothing...no transfer prefs are set!
    } catch( CommandFailedException cfe )  {
      AvPluginUtils.handleError("ERROR: WorkgroupTransferPresetPanel::loadPresetList, A problem occurred when trying to load the settings.", 
       AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.LoadError"),
       cfe);   
      return;
    }
    
    // No preset is selected yet, so the form is cleared and disabled.
    loadPresetDetails( null);
  }
  
  // Copies the list model into a new list on the calling thread, so the worker works on a
  // snapshot. The worker logs in only if the project is not connected, writes the whole list, and
  // logs out only if it logged in itself. An exception makes construct return null, and finished()
  // shows the localized success message.
  private void savePresetList() {
    //Build new list for saving
    List presetList = new LinkedList();
    for( int i = 0; i < mPresetListModel.size(); i++ ) {
      WorkgroupTransferPreset p = (WorkgroupTransferPreset)mPresetListModel.get( i);
      presetList.add( p);
    }
    
    new AdminSwingWorker(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WokrgroupTransferPresetPanel.savePresetList.message"),
                         this, null ) {
      @Override
      protected Object construct( ResponseHandler responseHandler ) throws Exception {
        boolean bPerformedLogin = false;
        try {
          if( mProjectNode.isConnected() == false ) {
            mProjectNode.login();
            bPerformedLogin = true;
          }
          AvPluginUtils.setWorkgroupTransferPresets( mProjectNode, presetList);
        } catch (Exception e) {
          return null;
        } finally {
          if( bPerformedLogin == true ) {
            mProjectNode.logout();
          }
        }
        return null;
      }
      public void finished() {
        ShowMessageDialogInvoker.handleSuccess( WorkgroupTransferPresetPanel.this, 
            AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.applySuccess") );
      }
    }.start();
    
    // Apply is disabled at once on the calling thread, before the background save has finished.
    setModified( false);
  }
  
  // A null preset clears and disables every field and hides the tree. Otherwise the form is filled
  // from the preset, and which controls are enabled depends on the type of its server in
  // mServerToWorkspaceListMap.
  private void loadPresetDetails( WorkgroupTransferPreset p) {
    boolean validPreset = (p != null);
    textfieldName.setEnabled( validPreset);
    labelName.setEnabled( validPreset);
    comboServers.setEnabled( validPreset);
    labelServer.setEnabled( validPreset);
    checkLocalTE.setEnabled( validPreset);
    comboLocalTE.setEnabled( validPreset);
    comboLocalTE.setEditable( validPreset);
    checkRemoteTE.setEnabled( validPreset);
    comboRemoteTE.setEnabled( validPreset);
    comboRemoteTE.setEditable( validPreset);
    comboWorkspace.setEnabled( validPreset);
    checkWorkspace.setEnabled( validPreset);
    checkDestination.setEnabled( validPreset);
    checkEnabled.setEnabled( validPreset);
    buttonDelete.setEnabled( validPreset);
    
    if( !validPreset) {
      textfieldName.setText( "");
      comboServers.setSelectedItem( null);
      checkLocalTE.setEnabled( false);
      comboLocalTE.setSelectedItem( null);
      checkRemoteTE.setEnabled( false);
      comboRemoteTE.setSelectedItem( null);
      comboWorkspace.setSelectedItem( null);
      checkDestination.setSelected( false);
      checkWorkspace.setSelected( false);
      checkEnabled.setSelected( false);
      
      labelServer.setText( AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.ServerLabel") );
      labelServer.setForeground( Color.BLACK);
      labelServer.setIcon( null);
      setTreeRoot( null);
      
      setModified( false);
      return;
    }
    
    WorkgroupUtil.RemoteWorkgroupInfo wgi = (WorkgroupUtil.RemoteWorkgroupInfo)mServerToWorkspaceListMap.get( p.serverName );
    // A server control is usable when its info exists and its type is known, or when the preset is
    // new. For example, a stored preset on a server with an "Unknown" placeholder gets a disabled
    // server combo, and the workspace and destination options are disabled as well.
    boolean serversEnabled = (wgi!=null && (!wgi.workgroupType.equals( "Unknown") || p.isNew));
    // The workspace option needs a known server of a type other than TransferManager that reports
    // at least one workspace.
    boolean workspaceEnabled = (wgi != null && serversEnabled && wgi.workspaces.size() > 0 && 
    							!wgi.workgroupType.equals("TransferManager"));
    // The destination tree is offered only for the "Alienbrain" type, whose info carries the
    // project node used as the tree root.
    boolean destinationEnabled = (wgi!=null && serversEnabled && wgi.workgroupType.equals("Alienbrain"));
    // On TransferManager servers the remote controls are disabled; other servers show the preset's
    // own remote value.
    boolean remoteTeDisabled = (wgi!=null && wgi.workgroupType.equals("TransferManager"));
    
    textfieldName.setText( p.name);
    
    comboServers.setSelectedItem( p.serverName);
    comboServers.setEnabled( serversEnabled);
    labelServer.setEnabled( true);
    
    comboLocalTE.setSelectedItem( p.localTE);
    // Each optional value drives its checkbox and combo together: a non-empty localTE checks the
    // box and enables and unlocks the combo, and an empty or null one turns all of them off.
    comboLocalTE.setEnabled( !StringUtils.isEmpty(p.localTE));
    comboLocalTE.setEditable( !StringUtils.isEmpty(p.localTE));
    checkLocalTE.setSelected( !StringUtils.isEmpty(p.localTE));
    
    if (!remoteTeDisabled)
    {
      comboRemoteTE.setSelectedItem( p.remoteTE);
      comboRemoteTE.setEnabled( !StringUtils.isEmpty(p.remoteTE));
      comboRemoteTE.setEditable( !StringUtils.isEmpty(p.remoteTE));
      checkRemoteTE.setSelected( !StringUtils.isEmpty(p.remoteTE));
      checkRemoteTE.setEnabled(true);
    }
    else
    {
      comboRemoteTE.setEnabled(false);
      comboRemoteTE.setEditable(false);
      checkRemoteTE.setEnabled(false);
    }
    
    // A workspace counts as set only when it is non-null and not empty; otherwise the combo is
    // cleared.
    boolean validWorkspace = (p.workspace != null && p.workspace.length() > 0);
    checkWorkspace.setSelected( validWorkspace);
    checkWorkspace.setEnabled( workspaceEnabled);
    comboWorkspace.setEnabled( workspaceEnabled && validWorkspace );
    comboWorkspace.setSelectedItem( validWorkspace ? p.workspace : null);
    
    
    checkEnabled.setSelected( p.isEnabled);
    
    boolean validDestination = (p.folderMoniker != null && p.folderMoniker.length() > 0);
    checkDestination.setSelected( validDestination);
    checkDestination.setEnabled( destinationEnabled);
    // Before initTree has run (during the first loadPresetList), the tree steps are skipped.
    if( mTree == null) {
      setModified( false);
      return;
    }
    
    if( destinationEnabled && validDestination ) {
      if( !wgi.workgroupType.equals( "Alienbrain")) {
        mTree.setEnabled( false);
        mTree.setVisible( false);
        setModified( false);
        return;
      } 
      // Points the tree at the server's project and resolves the stored moniker relative to that
      // project. The loading flag is set before the selection is cleared and set again, so the
      // tree listener does not mark the preset as modified. Clearing first makes sure that
      // selecting the node fires an event even when the same node was already selected.
      try {
        setTreeRoot( wgi.alienBrainProject);
        mTree.setEnabled( destinationEnabled);
        mTree.setVisible( destinationEnabled);
        //force moniker to expand
        ObjectMoniker moniker = new ObjectMoniker( p.folderMoniker);
        ResolveParam rp = new ResolveParam();
        rp.setBaseNode( wgi.alienBrainProject);
        Node n = moniker.resolve( rp);
        mPresetIsLoading = true;
        mTree.setSelectedNodes( Collections.EMPTY_LIST);
        mTree.setSelectedNodes( Collections.singletonList( n));
      } catch( CommandFailedException e) {
        // If the moniker cannot be resolved, the failure is logged and the tree is hidden; the
        // preset itself is kept.
        Log.writeError( "WorkgroupTransferPresetPanel.loadPresetDetails, caught EXCEPTION expanding destination for... Preset: " + p.name + ", Server:"+ p.serverName + ", Project:" + wgi.alienBrainProject + ", Moniker:" + p.folderMoniker);
        Log.write( e);
        mTree.setEnabled( false);
        mTree.setVisible( false);
      }
    } else {
      //disable
      mTree.setEnabled( false);
      mTree.setVisible( false);
    }

    // Programmatic changes above, such as selecting the server, can fire handlers that enable
    // Apply, so the flag is cleared last.
    setModified( false);
  }
  
  // Builds a new preset from the form. The optional values are copied only when their checkbox is
  // both enabled and checked, and a null combo value becomes "". The workspace is "" unless its
  // box is checked. The selected server must have an entry in mServerToWorkspaceListMap. The
  // folder moniker is filled only for the "Alienbrain" type with the destination box checked and a
  // tree path selected; otherwise it stays "".
  private WorkgroupTransferPreset getPresetDetails() { 
    WorkgroupTransferPreset newPreset = new WorkgroupTransferPreset();
    newPreset.name = textfieldName.getText();
    
    if( checkLocalTE.isEnabled() && checkLocalTE.isSelected())
    {
      newPreset.localTE = ( String )comboLocalTE.getSelectedItem();
      if(newPreset.localTE == null)
        newPreset.localTE = "";
    }
    if( checkRemoteTE.isEnabled() && checkRemoteTE.isSelected())
    {
      newPreset.remoteTE = ( String )comboRemoteTE.getSelectedItem();
      if(newPreset.remoteTE == null)
        newPreset.remoteTE = "";
    }
    Object o = comboServers.getSelectedItem();
    newPreset.serverName = (o != null ? o.toString() : "" );
    
    o = comboWorkspace.getSelectedItem();
    newPreset.workspace = checkWorkspace.isSelected() ? (o != null ? o.toString() : "") : "";
    
    newPreset.isEnabled = checkEnabled.isSelected();
    
    newPreset.folderMoniker = "";
    WorkgroupUtil.RemoteWorkgroupInfo wgi = (WorkgroupUtil.RemoteWorkgroupInfo)mServerToWorkspaceListMap.get( newPreset.serverName); 
    if( wgi.workgroupType.equals( "Alienbrain") &&
      		checkDestination.isSelected()) {
      TreePath path = mTree.getSelectionPath();
      if( path != null ) {
        TreeNodeWrapper leafWrapper = (TreeNodeWrapper)path.getLastPathComponent();
        Node leaf = leafWrapper.getNode();
        try {
          newPreset.folderMoniker = new net.lorrerel.JXDK.ref.ObjectMoniker( leaf).toString();
        } catch( CommandFailedException e) {
          Log.writeError( "WorkgroupTransferPresetPanel.getPresetDetails, caught EXCEPTION attemting to create folder moniker" );
          Log.write( e);
        }
      }
    }
    return newPreset;
  }
  
  /**
   * validate modified/added preset, generate a preset considering type of remote server
   * to ignore type of settings that are unknown; for example where remote workgroup is disabled
   * we enable only to save name and enabled field.
   * return null if preset is whollly invalid
   */
  private WorkgroupTransferPreset validatePresetForSave( WorkgroupTransferPreset origPreset,
                                                         WorkgroupTransferPreset newPreset) {
    // Both branches make a copy through a serializedString round trip, so the preset held in the
    // list model is not changed here. For a stored preset on an unknown server, the copy is based
    // on the original, so only the name and the enabled flag are taken from the edits; in every
    // other case the copy is based on the edits.
    WorkgroupUtil.RemoteWorkgroupInfo wgi = (WorkgroupUtil.RemoteWorkgroupInfo)mServerToWorkspaceListMap.get( origPreset.serverName);
    boolean unknownServer = wgi.workgroupType.equals( "Unknown");
    WorkgroupTransferPreset p = null;
    if( unknownServer && !origPreset.isNew) {
      // only modify name and enabled field
      p = new WorkgroupTransferPreset( origPreset.serializedString());
    } else {
      p = new WorkgroupTransferPreset( newPreset.serializedString());
    }    
    
    // find server info corresponding with preset server
    wgi = (WorkgroupUtil.RemoteWorkgroupInfo)mServerToWorkspaceListMap.get( p.serverName);
    // A server that is not a TransferManager needs a workspace or a destination folder. For
    // example, a preset on a workspace server with both empty is rejected with an error and null
    // is returned, while a TransferManager preset with both empty passes.
    if( wgi != null ) {
      if( !wgi.workgroupType.equals("TransferManager")
          && (p.workspace == null || p.workspace.length() <= 0 ) && 
          (p.folderMoniker == null || p.folderMoniker.length() <= 0)) {
        // if this server ISN'T a transfer manager AND no workspace AND no destination are set, reject this preset
        AvPluginUtils.handleError( null, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.DestinationOrWorkspaceRequired"), null);
        return null;
      }
    }

    // check preset name is unique...
    if( newPreset.name.equals( origPreset.name) == false ) {      
      if( isDuplicatePresetName( newPreset.name)) {
        AvPluginUtils.handleError( null, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.PresetExistsError"), null );
        return null;
      }
      p.name = newPreset.name;
    }
    
    // The enabled flag is always taken from the edits, even when the base is the original.
    p.isEnabled = newPreset.isEnabled;

    // A stored preset on an unknown server is saved after a warning. A new preset whose server is
    // missing from the map or unknown is refused with an error.
    if( unknownServer && !origPreset.isNew) {
      Log.writeError( "WorkgroupTransferPresetPanel.validatePresetForSave, WARNING: type of original preset server \"" + origPreset.serverName + "\" is unknown, updated preset name and enabled field only" );
      JOptionPane.showMessageDialog( null, 
          AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.UnknownServerTypeWarning",
                                                        new Object[]{ origPreset.serverName}),
          AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.Error"), 
      		JOptionPane.WARNING_MESSAGE );
    } else if( wgi == null || wgi.workgroupType.equals("Unknown")) {
      AvPluginUtils.handleError( "WorkgroupTransferPresetPanel.validatePresetForSave, ERROR: type of new preset server \"" + newPreset.serverName + "\" is unknown, keeping original preset data",
          AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.UnknownServerTypeError",
          new Object[]{ newPreset.serverName}), null);
      return null;
    }
    
    return p;
  }
  
  // An exact, case-sensitive name match against every preset in the list model, including the one
  // currently selected.
  private boolean isDuplicatePresetName( String name) {
    Object[] presetArray = mPresetListModel.toArray();
    for( int i = 0; i < presetArray.length; i++ ) {
      WorkgroupTransferPreset preset = (WorkgroupTransferPreset)presetArray[i];
      if( name.equals( preset.name)) {
        return true;
      }
    }
    return false; 
  }

  /** Listens to the list model in the list widget */
  public void valueChanged( ListSelectionEvent lse ) {
    // Adjusting events are skipped, so the form loads once for each finished selection change.
    if( lse.getValueIsAdjusting() ) {
      return;
    }
    loadPresetDetails( (WorkgroupTransferPreset)listPresets.getSelectedValue());
    
    boolean hasSelection = listPresets.getSelectedValue() != null;
    buttonDelete.setEnabled( hasSelection);
  }
  
  private void setModified( boolean isModified) {
    // The enabled state of the Apply button is the panel's only record of unsaved edits;
    // checkSaveCurrentPreset reads it to decide whether to prompt.
    buttonApply.setEnabled( isModified);
  }
  
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        splitMainContents = new JSplitPane();
        panelPresetList = new JPanel();
        scrollPresets = new JScrollPane();
        listPresets = new JList();
        labelPresetList = new JLabel();
        panelButtons = new JPanel();
        buttonAdd = new JButton();
        buttonDelete = new JButton();
        panelPresetDetails = new JPanel();
        labelName = new JLabel();
        textfieldName = new JTextField();
        labelServer = new JLabel();
        comboServers = new JComboBox();
        checkDestination = new JCheckBox();
        checkLocalTE = new JCheckBox();
        comboLocalTE = new JComboBox<String>();
        checkRemoteTE = new JCheckBox();
        comboRemoteTE = new JComboBox<String>();
        checkWorkspace = new JCheckBox();
        comboWorkspace = new JComboBox();
        checkEnabled = new JCheckBox();
        scrollTree = new JScrollPane();
        panelPresetDetailsButtons = new JPanel();
        buttonApply = new JButton();
        buttonHelp = new JButton();
        panelLoading = new JPanel();
        labelLoading = new JLabel();
        progressLoading = new JProgressBar();

        // CardLayout shows the first card added, which is "mainContents"; setProjectNode and
        // load() switch between the two cards by name.
        setLayout(new CardLayout());

        panelPresetList.setLayout(new GridBagLayout());

        // mPresetListModel already exists here because field initializers run before the
        // constructor body that calls this method.
        listPresets.setModel( mPresetListModel);
        listPresets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPresets.setViewportView(listPresets);

        // The list's scroll pane takes all spare space in row 1, between the heading label and the
        // Add/Delete button row.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        panelPresetList.add(scrollPresets, gridBagConstraints);

        labelPresetList.setFont(new Font("MS Sans Serif", Font.BOLD, 13));
        labelPresetList.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.PresetsLabel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(20, 23, 3, 20);
        panelPresetList.add(labelPresetList, gridBagConstraints);

        panelButtons.setLayout(new GridLayout(1, 0, 3, 0));

        buttonAdd.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.AddButton"));
        buttonAdd.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.AddButton.ToolTip"));
        buttonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAddActionPerformed(evt);
            }
        });

        panelButtons.add(buttonAdd);

        buttonDelete.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.DeleteButton"));
        buttonDelete.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.DeleteButton.ToolTip"));
        buttonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDeleteActionPerformed(evt);
            }
        });

        panelButtons.add(buttonDelete);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(10, 20, 20, 20);
        panelPresetList.add(panelButtons, gridBagConstraints);

        splitMainContents.setLeftComponent(panelPresetList);

        // In the detail form, labels and checkboxes sit in column 0 and editors in column 1 for
        // rows 0 to 5; the enabled checkbox (row 6) and the button bar (row 7) span both columns.
        panelPresetDetails.setLayout(new GridBagLayout());

        labelName.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.NameLabel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(40, 20, 0, 0);
        panelPresetDetails.add(labelName, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(40, 5, 0, 20);
        panelPresetDetails.add(textfieldName, gridBagConstraints);

        labelServer.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.ServerLabel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        panelPresetDetails.add(labelServer, gridBagConstraints);

        // Choosing a server rebuilds the workspace list and the tree, and updates the remote
        // controls, to match that server's type.
        comboServers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboServersActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 20);
        panelPresetDetails.add(comboServers, gridBagConstraints);

        checkLocalTE.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.LocalTELabel"));
        checkLocalTE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkLocalTEActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        panelPresetDetails.add(checkLocalTE, gridBagConstraints);

        comboLocalTE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboLocalTEActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 20);
        panelPresetDetails.add(comboLocalTE, gridBagConstraints);

        checkRemoteTE.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.RemoteTELabel"));
        checkRemoteTE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkRemoteTEActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        panelPresetDetails.add(checkRemoteTE, gridBagConstraints);

        comboRemoteTE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboRemoteTEActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 20);
        panelPresetDetails.add(comboRemoteTE, gridBagConstraints);

        checkWorkspace.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.WorkspaceLabel"));
        checkWorkspace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkWorkspaceActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        panelPresetDetails.add(checkWorkspace, gridBagConstraints);

        comboWorkspace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                comboWorkspaceActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 20);
        panelPresetDetails.add(comboWorkspace, gridBagConstraints);

        checkDestination.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.DestinationLabel"));
        checkDestination.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkDestinationActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        panelPresetDetails.add(checkDestination, gridBagConstraints);

        checkEnabled.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.EnabledLabel"));
        checkEnabled.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.EnabledTooltip"));
        checkEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkEnabledActionPerformed(evt);
            }
        });

        // The tree's scroll pane has weighty 1.0, so it takes the vertical space left in the form
        // and keeps at least 200 pixels of height.
        scrollTree.setMinimumSize(new Dimension(23, 200));
        scrollTree.setPreferredSize(new Dimension(200, 150));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 20);
        panelPresetDetails.add(scrollTree, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        panelPresetDetails.add(checkEnabled, gridBagConstraints);

        buttonApply.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.ApplyButton"));
        buttonApply.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.ApplyButton.Tooltip"));
        buttonApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonApplyActionPerformed(evt);
            }
        });

        panelPresetDetailsButtons.add(buttonApply);

        // No action listener is added to the help button here; initHelp gives it its help action.
        buttonHelp.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.HelpButtonLabel"));
        buttonHelp.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.HelpButtonLabel"));
        panelPresetDetailsButtons.add(buttonHelp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 20, 13, 20);
        panelPresetDetails.add(panelPresetDetailsButtons, gridBagConstraints);

        splitMainContents.setRightComponent(panelPresetDetails);

        add(splitMainContents, "mainContents");

        panelLoading.setLayout(new GridBagLayout());

        labelLoading.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.Loading"));
        panelLoading.add(labelLoading, new GridBagConstraints());

        // The progress bar is indeterminate because loading reports no progress.
        progressLoading.setIndeterminate(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelLoading.add(progressLoading, gridBagConstraints);

        add(panelLoading, "loading");

    }//GEN-END:initComponents

  // Picking a workspace, either by the user or in code, enables Apply.
  private void comboWorkspaceActionPerformed( ActionEvent evt) {//GEN-FIRST:event_comboWorkspaceActionPerformed
    setModified( true);
  }//GEN-LAST:event_comboWorkspaceActionPerformed

  // Toggling the enabled flag is an edit to save.
  private void checkEnabledActionPerformed( ActionEvent evt) {//GEN-FIRST:event_checkEnabledActionPerformed
    setModified( true);
  }//GEN-LAST:event_checkEnabledActionPerformed

  // Shows or hides the folder tree with the checkbox; this relies on initTree having run, which
  // happens before the main card is first shown.
  private void checkDestinationActionPerformed( ActionEvent evt) {//GEN-FIRST:event_checkDestinationActionPerformed
    mTree.setVisible( checkDestination.isSelected());
    mTree.setEnabled( checkDestination.isSelected());
    setModified(true);
}//GEN-LAST:event_checkDestinationActionPerformed

    // Checking the box selects the first workspace and unchecking it clears the selection (-1).
    // The box is enabled only when the server reports at least one workspace.
    private void checkWorkspaceActionPerformed( ActionEvent evt ) {
        comboWorkspace.setEnabled( checkWorkspace.isSelected());
        comboWorkspace.setSelectedIndex( checkWorkspace.isSelected() ? 0 : -1);
        setModified( true);
    }

    // The local combo is enabled and editable only while its box is checked, and getPresetDetails
    // reads it only in that state.
    private void checkLocalTEActionPerformed( ActionEvent evt )
    {
      comboLocalTE.setEnabled( checkLocalTE.isSelected());
      comboLocalTE.setEditable( checkLocalTE.isSelected());
      setModified(true);
    }
    
    // Same rule for the remote combo and its checkbox.
    private void checkRemoteTEActionPerformed( ActionEvent evt )
    {
      comboRemoteTE.setEnabled( checkRemoteTE.isSelected());
      comboRemoteTE.setEditable( checkRemoteTE.isSelected());
      setModified(true);
    }
    
    // Runs for user choices and also for setSelectedItem calls in loadPresetDetails;
    // loadPresetDetails clears Apply again at the end. A null selection or an empty preset list
    // returns before anything changes. An unknown or missing server turns the server label red
    // with the disabled icon.
    private void comboServersActionPerformed( ActionEvent evt ) {
      String servername = (String)comboServers.getSelectedItem();
      if( servername == null || mPresetListModel.size() <= 0 ) {
        return;
      }      
      setModified(true);
      WorkgroupUtil.RemoteWorkgroupInfo wgi = (WorkgroupUtil.RemoteWorkgroupInfo)mServerToWorkspaceListMap.get( servername);
      if( wgi == null || wgi.workgroupType.equals( "Unknown")) {
        labelServer.setText( AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.ServerOfflineLabel") );
        labelServer.setForeground( Color.RED);
        labelServer.setIcon( mIconDisabled);
      } else {
        labelServer.setText( AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.ServerLabel") );
        labelServer.setForeground( Color.BLACK);
        labelServer.setIcon( mIconEnabled);
      }
      
      boolean remoteTeDisabled = (wgi!=null && wgi.workgroupType.equals("TransferManager"));
      if (!remoteTeDisabled)
      {
        // When switching to a server type that allows remote values, the selected preset's stored
        // remote value is shown again.
        WorkgroupTransferPreset p = (WorkgroupTransferPreset)listPresets.getSelectedValue();
        if (p != null)
        {
          comboRemoteTE.setSelectedItem( p.remoteTE);
          comboRemoteTE.setEnabled( !StringUtils.isEmpty(p.remoteTE));
          comboRemoteTE.setEditable( !StringUtils.isEmpty(p.remoteTE));
          checkRemoteTE.setSelected( !StringUtils.isEmpty(p.remoteTE));
        }
        checkRemoteTE.setEnabled(true);
      }
      else
      {
        comboRemoteTE.setEnabled(false);
        comboRemoteTE.setEditable(false);
        checkRemoteTE.setEnabled(false);
      }
      
      // The workspace model is rebuilt from the server's info. wgi cannot be null in the enabled
      // test below, because a non-empty model requires a non-null wgi; when that test is true, the
      // first workspace is preselected.
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      if (wgi != null && wgi.workspaces != null ) {
        Iterator i = wgi.workspaces.iterator();
        while( i.hasNext()) {
          model.addElement( i.next());
        }
      }
      comboWorkspace.setModel( model);
      boolean workspacesEnabled = (model.getSize() > 0 && !wgi.workgroupType.equals( "Unknown"));
      checkWorkspace.setEnabled( workspacesEnabled);
      comboWorkspace.setEnabled( workspacesEnabled);
      comboWorkspace.setSelectedIndex( workspacesEnabled ? 0 : -1);
      
      // The tree is shown only for the "Alienbrain" type with the destination box checked. For any
      // other type the box is unchecked, so getPresetDetails then saves an empty folder moniker.
      boolean isAlienbrain = (wgi != null && wgi.workgroupType.equals( "Alienbrain"));
      mTree.setEnabled( isAlienbrain && checkDestination.isSelected());
      mTree.setVisible( isAlienbrain && checkDestination.isSelected());
      setTreeRoot( isAlienbrain ? wgi.alienBrainProject : null);
      checkDestination.setEnabled( isAlienbrain);
      if( !isAlienbrain ) {
        checkDestination.setSelected( false);
      }
    }
    
    // Apply is enabled only when the choice differs from the preset's stored local value, so
    // selections made in code that restore the stored value do not count as edits.
    private void comboLocalTEActionPerformed(ActionEvent evt) {
      String selected = ( String )comboLocalTE.getSelectedItem();
      WorkgroupTransferPreset p = (WorkgroupTransferPreset)listPresets.getSelectedValue();      
      
      if( selected != null && p != null && ( selected.equals(p.localTE) == false) ) {
        setModified( true);
      }
    }
    
    // Same rule for the remote value.
    private void comboRemoteTEActionPerformed(ActionEvent evt) {
      String selected = ( String )comboRemoteTE.getSelectedItem();
      WorkgroupTransferPreset p = (WorkgroupTransferPreset)listPresets.getSelectedValue();      
      
      if( selected != null && p != null && ( selected.equals(p.remoteTE) == false) ) {
        setModified( true);
      }
    }
    
    // Validates the form against the selected entry, replaces that entry at its index and saves
    // the whole list. When validation fails the user has already been shown an error, nothing
    // changes, and Apply stays enabled so the edits can be fixed.
    private void buttonApplyActionPerformed( ActionEvent evt ) {   
      int selectedIndex = listPresets.getSelectedIndex();
      if( selectedIndex == -1 ) {
        setModified( false);
      }
      
      WorkgroupTransferPreset origPreset = (WorkgroupTransferPreset)listPresets.getSelectedValue();
      WorkgroupTransferPreset p = validatePresetForSave( origPreset, getPresetDetails());
      if( p == null ) {
        // can't do anything about this right now. user has been notified of error...
      } else {
        //Add this preset to the list if everything is OK
        mPresetListModel.setElementAt( p, selectedIndex);
        
        //update status on disk
        savePresetList();
      }
    }
    
    // First offers to save pending edits; a Cancel, or an invalid save, stops the add. Nothing is
    // added when there is no server. The new preset uses the first server in the combo and is
    // selected, and Apply is enabled afterwards because valueChanged cleared it while loading the
    // form.
    private void buttonAddActionPerformed( ActionEvent evt ) {
      if( !checkSaveCurrentPreset()) {
        return;
      }
      
      if( comboServers.getItemCount() <= 0 ) {
        return;
      }
      WorkgroupTransferPreset p = new WorkgroupTransferPreset();
      String baseName = AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.DefaultPresetName");
      // The counter goes up once per add, and the loop tries later numbers until one is free. For
      // example, with mPresetNumber 1 and "P-1" taken: "P-1" is tried, the counter becomes 2, the
      // loop tries "P-2", which is free, and the preset is named "P-2".
      String fullName = baseName+"-"+mPresetNumber++;
      for( int i = mPresetNumber; isDuplicatePresetName( fullName); i++ ) {
        fullName = baseName+"-"+i;
      }
      p.name = fullName;
      p.serverName = (String)comboServers.getModel().getElementAt( 0);
      mPresetListModel.addElement( p);
      listPresets.setSelectedValue( p, true);
      buttonDelete.setEnabled( true);
      
      setModified( true);
    }
    
    // Removes the selected preset and selects a neighbour. For example, with three presets,
    // deleting index 2 selects index 1, and deleting index 0 selects the new index 0, which was
    // the old second item. When the list becomes empty, Delete is disabled. The shortened list is
    // then saved.
    private void buttonDeleteActionPerformed( ActionEvent evt ) {
      int idx = listPresets.getSelectedIndex();
      if( idx == -1 ) {
        buttonDelete.setEnabled( false);
        return;
      }
      mPresetListModel.removeElementAt( idx);
      
      if( mPresetListModel.size() <= 0 ) {
        buttonDelete.setEnabled( false);
      } else if( mPresetListModel.size() <= idx ) {
        ///last elements was deleted!
        listPresets.setSelectedIndex( mPresetListModel.size()-1);
      } else {
        listPresets.setSelectedIndex( idx);
      }
      
      savePresetList();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the panel on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new WorkgroupTransferPresetPanel().setVisible(true);
            }
        });
    }
    
    // Holds the WorkgroupTransferPreset objects shown in the list; savePresetList stores its
    // contents.
    private DefaultListModel mPresetListModel = new DefaultListModel();
    private ProjectNode mProjectNode;
    // Maps a server name to its WorkgroupUtil.RemoteWorkgroupInfo. load() replaces the whole map,
    // and loadPresetList adds "Unknown" placeholders for presets whose server is not listed.
    private Map mServerToWorkspaceListMap = new HashMap();
    private NodeTree mTree;
    // True while loadPresetDetails restores a stored tree selection; the tree listener clears it
    // once the stored folder is selected.
    private boolean mPresetIsLoading = false;
    private boolean mDisablePanel = false;
    // The next number for default preset names; it only ever increases while the panel exists.
    private int mPresetNumber = 1;
    // Icons for the server label in comboServersActionPerformed: red for an unknown or offline
    // server, green otherwise.
    private ImageIcon mIconDisabled = new ImageIcon( getClass().getResource("/com/dratetro/workgroup/resources/images/reddot.png") );
    private ImageIcon mIconEnabled = new ImageIcon( getClass().getResource("/com/dratetro/workgroup/resources/images/greendot.png") );
    // Built once in initTree and combined again by setTreeRoot for each new tree model.
    private ClassNodeFilter mModelFilter = null;
    private AvExclusionFilter mExclusionFilter = null;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton buttonAdd;
  private javax.swing.JButton buttonApply;
  private javax.swing.JButton buttonDelete;
  private javax.swing.JButton buttonHelp;
  private javax.swing.JCheckBox checkDestination;
  private javax.swing.JCheckBox checkEnabled;
  private javax.swing.JCheckBox checkWorkspace;
  private javax.swing.JComboBox comboServers;
  private javax.swing.JComboBox comboWorkspace;
  private javax.swing.JLabel labelLoading;
  private javax.swing.JPanel panelLoading;
  private javax.swing.JPanel panelPresetDetails;
  private javax.swing.JPanel panelPresetDetailsButtons;
  private javax.swing.JProgressBar progressLoading;
  private javax.swing.JSplitPane splitMainContents;
  private javax.swing.JLabel labelName;
  private javax.swing.JLabel labelPresetList;
  private javax.swing.JLabel labelServer;
  private javax.swing.JList listPresets;
  private javax.swing.JPanel panelButtons;
  private javax.swing.JPanel panelPresetList;
  private javax.swing.JScrollPane scrollPresets;
  private javax.swing.JScrollPane scrollTree;
  private javax.swing.JTextField textfieldName;
  private javax.swing.JCheckBox checkLocalTE;
  private javax.swing.JComboBox<String> comboLocalTE;
  private javax.swing.JCheckBox checkRemoteTE;
  private javax.swing.JComboBox<String> comboRemoteTE;
// End of variables declaration//GEN-END:variables

  public class PresetSelectionModel extends DefaultListSelectionModel {
    @Override
    public void setSelectionInterval( int index0, int index1 ) {
      // Ignores clears (-1) and selections of the current index, so neither triggers a save
      // prompt.
      if( index0 == -1 || index1 == -1 ) {
        return;
      }
      int selectedIndex = listPresets.getSelectedIndex();
      if( index0 == selectedIndex || index1 == selectedIndex ) {
        return;
      }

      // Clears the adjusting flag so that the change made by super.setSelectionInterval arrives as
      // a final event, which valueChanged does not skip.
      setValueIsAdjusting( false);
      
      // The selection changes only when any pending edits were saved or discarded; otherwise the
      // list stays on the current preset.
      if( checkSaveCurrentPreset()) {
        super.setSelectionInterval( index0, index1);
      }
    }    
  }
  
  public boolean checkSaveCurrentPreset() {
    // Uses the three-button Yes/No/Cancel prompt.
    return checkSaveCurrentPreset( JOptionPane.YES_NO_CANCEL_OPTION);
  }

  public boolean checkSaveCurrentPreset( int optionPaneType ) {
    boolean retval = true;
    // Prompts only when Apply is enabled and a preset is selected; otherwise it returns true. Yes
    // validates and saves, and returns false if validation fails. Cancel returns false. No drops
    // the edits, and a new preset is also removed from the list. Closing the dialog returns
    // CLOSED_OPTION, which falls through to true.
    if( buttonApply.isEnabled()) {
      WorkgroupTransferPreset p = (WorkgroupTransferPreset)listPresets.getSelectedValue();
      int selectedIndex = listPresets.getSelectedIndex();
      if( p != null ) {
        int option = JOptionPane.showConfirmDialog( WorkgroupTransferPresetPanel.this, 
                            AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.SaveQuestion",
                                                                          new Object[]{p.name}),
                            "", optionPaneType, JOptionPane.QUESTION_MESSAGE);        
        if( option == JOptionPane.YES_OPTION ) {
          WorkgroupTransferPreset finalPreset = validatePresetForSave( p, getPresetDetails());
          if( finalPreset != null) {
            //valid preset modifications...
            mPresetListModel.setElementAt( finalPreset, selectedIndex);
            savePresetList();
          } else {
            // invalid modifications, notify user and don't switch preset.
            retval = false;
          }
        } else if( option == JOptionPane.CANCEL_OPTION ) {
          // user hit cancel
          retval = false;
        } else if( option == JOptionPane.NO_OPTION && p.isNew ) {
          // user said, NO WAY! a new preset, don't add to list
          mPresetListModel.removeElement( p );
        } else {
          // Continue on, switch to new selection
        }        
      }
    }   
    return retval;
  }
  
  public void load() {
    // The worker reads the remote workgroups; if that fails it shows an error and continues with
    // an empty list. It then builds the server map, with one info request per server, and loads
    // the presets. It returns the server names in map key order, so their order is not fixed.
    // finished() then builds the tree, fills the combos (starting two more workers), shows the
    // main card, and disables Add when there are no servers or otherwise selects the first preset
    // if any exist.
    new AdminSwingWorker( AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.load.message"),
                          this, null ) {
      @Override
      protected Object construct( ResponseHandler responseHandler ) throws Exception {  
        List workgroupList = null;
        try {
          workgroupList = AvPluginUtils.getRemoteWorkgroups( mProjectNode);
        } catch( CommandFailedException e ) {
          AvPluginUtils.handleError( null, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.WorkgroupTransferPresetPanel.NoRemoteWorkgroups"), null );
          workgroupList = new LinkedList();
        }
        mServerToWorkspaceListMap = buildWorkspaceMap( workgroupList);  
        loadPresetList();
        List comboserverlist = new LinkedList();
        Iterator i = mServerToWorkspaceListMap.keySet().iterator();
        while( i.hasNext()) {
          comboserverlist.add( (String)i.next());
        }
        return comboserverlist;
      }
      public void finished() {
        // update comboboxes and switch cardlayout to panel contents     
        LinkedList comboserverlist = (LinkedList)get();
        initTree();
        loadServersComboBox( comboserverlist);
        loadLocalTEComboBox();
        loadRemoteTEComboBox();
        CardLayout layout = (CardLayout)getLayout();
        layout.show( WorkgroupTransferPresetPanel.this, "mainContents");
        if( mServerToWorkspaceListMap.isEmpty()) {
          buttonAdd.setEnabled( false);
        } else if( mPresetListModel.size() > 0 ) {
          listPresets.setSelectedIndex( 0);
        }
      }
    }.start();
  }
  
  /** This class is used as the renderer for the list, it just moves custom rendering code out of the main class */
  private class PresetListCellRenderer extends JLabel implements ListCellRenderer {
    /**
     * Both icons are loaded once when the renderer is built, not for each cell.
     */
    private ImageIcon iconEnabled, iconDisabled;
    
    public PresetListCellRenderer() {
      Class c = getClass();
      iconDisabled = new ImageIcon( c.getResource( "/com/dratetro/workgroup/resources/images/reddot.png" ));
      iconEnabled = new ImageIcon( c.getResource( "/com/dratetro/workgroup/resources/images/greendot.png" ));
      
      // The renderer is opaque so that the background colors set below are painted.
      setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
      setOpaque(true);
    }
    
    /**
     * The same label is reused for every cell: the icon shows whether the preset is enabled, the
     * text comes from its toString, and the colors follow the list's selection state.
     */
    public Component getListCellRendererComponent( JList list, Object value, int index, 
                                                   boolean isSelected, boolean cellHasFocus ) {
      WorkgroupTransferPreset p = (WorkgroupTransferPreset)value;
      setIcon( (p.isEnabled ? iconEnabled : iconDisabled ));
      setText( p.toString());
      if( isSelected ) {
        setBackground( list.getSelectionBackground());
        setForeground( list.getSelectionForeground());
      } else {
        setBackground( list.getBackground());
        setForeground( list.getForeground());
      }
      return this;
    }
  }
}
