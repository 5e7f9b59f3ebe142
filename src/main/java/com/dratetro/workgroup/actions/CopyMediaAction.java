/*
 * Copies selected clip media, folders and version-controlled files to another project and
 * workspace by reusing the move-media flow. actionPerformed builds a CopyMediaer from the current
 * selection. CopyMediaer supplies the copy provider name, the copy dialog, the extra ad hoc
 * arguments and a destination filter that leaves out the source project. The dialog's Details
 * button uses CopyMediaDetails to total the selected media per profile. Those profiles come from
 * the values entered in the dialog, or from every profile of the chosen preset.
 * CopyMediaActionNodeFilter decides which nodes count as copyable, both for enabling the action
 * and for the details totals.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.MediaDetailEx;
import com.dratetro.workgroup.gui.dialog.CopyMediaToWorkgroupDialog;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * Defines the action of copying selected clip media to the specified project and workspace
 * 
 */
public class CopyMediaAction extends MoveMediaAction {
  
  /* Class private constants */
  private static final Logger LOG = Logger.getLogger(CopyMediaAction.class.getName());
  
  /**
   * Construct the CopyMedia action
   * @throws Exception
   */
  public CopyMediaAction() throws Exception {
    // The action name is taken from the localized PluginName key through getName, not from the
    // MenuName key used for the menu.
    super();
    
    // set this action name
    setName(getName());
  }

  /**
   * Return the key to the localized name of the plug-in.
   */
  protected   String getNameLocalizationKey() {
    return "com.dratetro.workgroup.actions.CopyMediaAction.MenuName";
  }

  /**
   * Returns key to mnemonic value for this action.
   */
  protected String getMnemonicLocalizationKey() {
    return "com.dratetro.workgroup.actions.CopyMediaAction.Mnemonic";
  }

  /** {@inheritDoc} */
  protected NodeFilter getFilter() {
    // A node qualifies only when all three tests pass: its project passes the online-project
    // filter, it is a DbNode that is not a history, virtual or deleted-items folder node, and it
    // passes the clip filter.
    CopyMediaActionNodeFilter nodeFilter = new CopyMediaActionNodeFilter();
    // Folders are accepted in addition to clips, so a whole folder can be selected for copying.
    nodeFilter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
    ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
    classFilter.reject(HistoryNode.class);
    classFilter.reject(VirtualNode.class);
    classFilter.reject(DeletedItemsFolderBaseNode.class);
    return Filters.and(new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), Filters.and(classFilter, nodeFilter));
  }
  
  public String getName() {
    return GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.CopyMediaAction.PluginName"); 
  }

  /**
   * opens a dialog for copy media, and becoming the inner class method actionPerformed to fire the cp to action.
   * @param e
   */
  public void actionPerformed(ActionEvent e) {
    
    try {
      // All of the work starts in the CopyMediaer constructor, and the instance is not kept; any
      // exception thrown while building it is reported to the user.
      new CopyMediaer(getSelectedNodes());
    } 
    catch (Exception ex) {
      ShowMessageDialogInvoker.handleException(ex);
    }
  }
  

  /**
   * The inner class of a CopyMedia action which implements all the abstract methods in superclass.<br>
   * 
   * 
   */ 
  protected class CopyMediaer extends MoveMediaer {
    
    /**
     * Construct an instance
     * @param selectedNodes
     * @throws Exception
     */
    public CopyMediaer(List<Node> selectedNodes) throws Exception {
      super(selectedNodes);
    }

    /**
     * Uses the outer action's localized PluginName, so the dialogs and the action show the same
     * title.
     */
    protected String getPluginName() {
      return CopyMediaAction.this.getName(); 
    }
    
    public String getDMSProviderName() {
      return "com.dratetro.dms.CopyMedia";
    }
    
    protected void prepareArgunments(WorkgroupPicker.PickerResults pr,
        HashMap<String, String> parms) {
      // The base move parameters are always added first; the copy-specific keys below are added
      // only for an ad hoc copy, and with a preset those settings come from the preset's stored
      // profiles.
      super.prepareArgunments(pr, parms);
      if (pr.presetName == null) {
        // The value is "true" when the second checkbox is set and an empty string otherwise, never
        // "false".
        parms.put("File Asset", pr.checked2 ? "true" : ""); 
        parms.put("Destination_Path", pr.destinationPath);
        parms.put("Destination_Server", pr.serverName); 
      }
    }
    
    
    protected WorkgroupPicker.PickerResults popUpDialog(ArrayList presets,
        List selectedNodes) throws Exception {
      
      CopyMediaToWorkgroupDialog.PickerResults dialogResult = new CopyMediaToWorkgroupDialog.PickerResults();
      String name = getDMSProviderName();
      // The provider name is stored before the dialog opens so that
      // CopyMediaDetails.resolveSelection can load preset profiles from the same provider.
      dialogResult.setProviderName(name);
      CopyMediaToWorkgroupDialog dialog = new CopyMediaToWorkgroupDialog(
          SelectionManager.getInstance().getFocusedFrame(), mProjects, presets, getVideoList(mCurrentProject),mCurrentProject.getAuthentification(),dialogResult);
      dialog.initializeDialog(GuiLocalization.getInstance().getString(CopyMediaAction.this.getNameLocalizationKey()));
      // The same dialogResult instance is passed to both the dialog and the details action, so
      // Details reads whatever values the dialog holds at the moment of the click.
      dialog.setDetailsAction(new CopyMediaDetailAction(dialogResult, selectedNodes, new CopyMediaActionNodeFilter()));
      // Confirming returns the converted results; cancelling returns null.
      if (dialog.showDialog()) {
        return dialogResult.toWorkgroupPickerResults();
      }
      return null;
    }

    
    
  @Override  
  protected NodeFilter getDestinationPorjectFilter(ProjectNode project) throws CommandFailedException {
    // Archive projects cannot be a copy source, so the whole operation fails with a
    // CommandFailedException here.
    if(isArchiveProject(project)) {
      throw new CommandFailedException("Current project type is not supported");
    }
    
    return new CopyMediaTargetProjectNodeFilter(project);
  }

    /**
     * Backs the dialog's Details button, which reuses the Details label of the delete dialog.
     */
    public class CopyMediaDetailAction extends AbstractAction {

      protected CopyMediaDetails copyMediaDetails;
      public CopyMediaDetailAction(CopyMediaToWorkgroupDialog.PickerResults dialogResult, List<Node> selectedNodes, NodeFilter nodeFilter) {
        super(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Button.Details"));
        // One CopyMediaDetails is built per dialog and reused on every click, with the node filter
        // the action uses to select media.
        copyMediaDetails = new CopyMediaDetails (dialogResult, selectedNodes,nodeFilter);
        
      }
      public void actionPerformed(ActionEvent e) {
        try {
          StringBuffer details = new StringBuffer(copyMediaDetails.getOutput());
          // The localized warning is appended after the per-profile totals; a veto is dropped
          // without a message, while any other failure is logged and then shown.
          details.append(GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.CopyMediaAction.DetailsWarning"));
          JOptionPane.showMessageDialog(CopyMediaAction.this.getParentFrame(),
              details.toString(),CopyMediaAction.this.getName(),JOptionPane.INFORMATION_MESSAGE);
        }
        catch (OperationVetoException v) {
          // canceled
        }
        catch (Exception fe) {
          LOG.log(Level.SEVERE, fe.getMessage(), fe);
          ShowMessageDialogInvoker.handleException(fe);
        }
      }
    };

    
    protected class CopyMediaDetails extends ArchiveRestoreBaseAction.ArchiveRestoreMediaDetail {
      private final CopyMediaToWorkgroupDialog.PickerResults dialogResult;

      public CopyMediaDetails(CopyMediaToWorkgroupDialog.PickerResults dialogResult,
          List<Node> selectedNodes, NodeFilter nodeFilter) {
        super(selectedNodes, nodeFilter);
        this.dialogResult = dialogResult;
      }


      
      /** {@inheritDoc} */
      @Override
      protected Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> resolveSelection() throws OperationVetoException,
      CommandFailedException {
        
        // Each key stands for one destination profile, and its list starts empty for the media
        // totals to fill; Hashtable rejects null keys and values.
        Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> result = new Hashtable<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>>();
        // With no preset name, the one ad hoc profile is built from the dialog values, with the
        // video quality trimmed.
        if(dialogResult.presetName == null ) { //is it "adhoc" use and has not been saved as a preset? 
          MediaDetailEx.ProfileKey     key =  new MediaDetailEx.ProfileKey(dialogResult.videoQuality.trim(),dialogResult.workSpaceName, dialogResult.includeAudio);
          key.setDestinationServer(dialogResult.getServerName());
          key.setFileAssetIncluded(dialogResult.NAVChecked);
          result.put( key, new ArrayList<MediaDetailEx.MediaDetailsItem>());

        } else {
          // read the profiles of the preset
          Map map;
          try {
            // Any provider failure is wrapped in a CommandFailedException so the details action
            // reports it as a command failure.
            map = CopyMediaer.this.mDMS.getProfileParameters(dialogResult.getProviderName(), dialogResult.presetName);
          } catch (Exception e) {
            throw new CommandFailedException(e);
          }
          for (Iterator iter = map.values().iterator(); iter.hasNext(); ) {
            Map profileParams = (Map) iter.next();
            String currentWorksapce = (String)profileParams.get("Destination_Workspace");
            String currentVideo = (String)profileParams.get("TargetVideoQuality");
            // Only a case-insensitive "true" turns a flag on; a missing or other value gives
            // false.
            boolean includeAudio = "true".equalsIgnoreCase((String)profileParams.get("Include Audio"));
            boolean includeNAV= "true".equalsIgnoreCase((String)profileParams.get("File Asset"));
            // For preset profiles the workspace name is lower-cased, while the ad hoc branch keeps
            // the workspace as entered in the dialog.
            MediaDetailEx.ProfileKey key = new MediaDetailEx.ProfileKey(currentVideo.trim(), currentWorksapce.toLowerCase(), includeAudio);
            key.setDestinationServer((String)profileParams.get("Destination_Server"));
            key.setFileAssetIncluded(includeNAV);
            result.put(key, new ArrayList<MediaDetailEx.MediaDetailsItem>());
          } // end for each profile in preset. 
        } // end if presetname !=null
        return result;
      } // end method resolveSelection


      @Override
      protected void initMediaDetail(List<Node> selectedNodes,
          NodeFilter nodeFilter) {
        // The workspace check accepts every profile and node, so no selected item is dropped for a
        // workspace mismatch.
        mediaDetail = new MediaDetailEx (selectedNodes, nodeFilter) {

          protected boolean matchWorkspace(ProfileKey profile, Node filemob) throws  CommandFailedException {
            return true;
          }
        };
      } // end method initMediaDetails.

      
      @Override
      protected String makeItemMsg(MediaDetailEx.MediaDetailsItem item) {
         // An item whose display name equals "FileAsset" in any case gets the file-asset message,
         // which leaves out the name. Its size is divided by 1024.0, so 3072 becomes 3.0.
         if ("FileAsset".equalsIgnoreCase(item.getDisplayName()))
          return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.CopyMediaAction.DetailsItemNAV",
              new Object[] {item.totalFile, item.totalMediaSize/1024.0});
        return GuiLocalization.getInstance().formatMessage(
            "com.dratetro.workgroup.actions.CopyMediaAction.DetailsItem", 
            new Object[] {item.totalFile, item.getDisplayName(), item.totalMediaSize/1024.0});

      }

      @Override
      protected String makeItemTitleMsg(MediaDetailEx.ProfileKey profile, int totalFiles,
          long totalSizeInKB) {
            // The size in KB is divided by 1024.0, so 5120 KB is shown as 5.0 MB. The second
            // message argument is left as an empty string.
            String msg = GuiLocalization.getInstance().formatMessage(
                "com.dratetro.workgroup.actions.CopyMediaAction.DetailsHeader",
                new Object[]{totalFiles,"",  totalSizeInKB/1024.0, profile.getDestinationServer(), profile.getWorkspace()});
          return msg;
      }
     
    } // end inner class CopyMediaDetails

  protected class CopyMediaTargetProjectNodeFilter extends ArchiveRestoreBaseAction.OnlineProjectNodeFilter  {
      private ProjectNode excludedProject;
      public CopyMediaTargetProjectNodeFilter(ProjectNode excludedProject) {
        this.excludedProject = excludedProject;
      }

      public boolean accept(Node node) throws CommandFailedException {
        // The source project is rejected by reference identity; every other node must pass the
        // base online-project check.
        if(excludedProject == node) return false;
        return isValidProject(node);
      }
  } // end inner class CopyMediaTargetProjectNodeFilter
    
  } // end inner class CopyMediaer
  
  /**
   * The Class CopyMediaActionNodeFilter.
   */
  public static class CopyMediaActionNodeFilter extends AvClipNodeFilter {
    /**
     * Construct an instance
     */
    public CopyMediaActionNodeFilter() {
      super(false);
      // File mobs and rendered effects are rejected on top of the base clip rules, so they never
      // count as copyable media.
      reject(AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB);
      reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
    }
    
    public boolean accept(Node node) throws CommandFailedException {
      // A node rejected by the clip rules is still accepted if it is a version-controlled file
      // that is not a link. For example, a link node the clip rules reject stays rejected.
      if (!super.accept(node)) {
        return !(node instanceof LinkNode) && node instanceof VersionControlFileNode;
      }
      return true;
    }
  }
} // end CopyMediaAction.
