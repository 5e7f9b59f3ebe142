/*
 * Defines the Move Media action, an ArchiveAction whose engine, MoveMediaer, moves the media of
 * selected clips and folders in online projects to another workspace under the DMS provider
 * "com.dratetro.dms.MoveMedia". actionPerformed builds a MoveMediaer from the current selection.
 * popUpDialog fetches the project's workspace list into a shared field, fills a MoveMediaDialog
 * with presets, workspaces and the project's video resolutions, and converts the user's choice
 * into WorkgroupPicker results. prepareArgunments turns those results into DMS parameters: either
 * explicit workspace, quality and audio values, or just a profile name. The dialog's Details
 * button uses MoveMediaDetails, which resolves the same choices into profile keys and checks each
 * destination workspace against the shared list.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.abplugins.util.MediaDetailEx;
import com.dratetro.workgroup.abplugins.util.Resolution;
import com.dratetro.workgroup.gui.dialog.MoveMediaDialog;
import com.dratetro.workgroup.gui.dialog.WorkgroupPicker;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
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
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * The Move Media action
 *
 */

public class MoveMediaAction extends ArchiveAction
{
    /** The usual logger */
    private static final Logger LOG = Logger.getLogger(MoveMediaAction.class.getName());

    /**
     * Creates the action and sets its localized name
     */
    public MoveMediaAction() throws Exception
    {
        super();
        // getName is overridden below to return the localized PluginName string, so that text is
        // what gets stored as the action name.
        setName(getName());
    }

    @Override
    protected String getNameLocalizationKey() {
        return "com.dratetro.workgroup.actions.MoveMedia.MenuName";
    }

    @Override
    protected String getMnemonicLocalizationKey() {
        return "com.dratetro.workgroup.actions.MoveMedia.Mnemonic";
    }

    @Override
    protected NodeFilter getFilter() {
       
        // Media filter: file-mob and rendered-effect MIME types are rejected and folders are
        // accepted.
        AvClipNodeFilter nf = new AvClipNodeFilter();
        nf.reject( AvConstants.AB_PROPERTY_MIME_TYPE_FILEMOB );
        nf.reject( AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT );
        nf.accept( AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER );
        
        // Only DbNode subclasses pass, excluding history nodes, virtual nodes and deleted-items
        // folders.
        ClassNodeFilter classFilter = new ClassNodeFilter(DbNode.class);
        classFilter.reject( HistoryNode.class );
        classFilter.reject( VirtualNode.class );
        classFilter.reject( DeletedItemsFolderBaseNode.class );
        
        // A node must pass all three filters: it must belong to an online project, be of an
        // accepted class and have an accepted MIME type.
        return Filters.and( new ArchiveRestoreBaseAction.OnlineProjectNodeFilter(), Filters.and( classFilter, nf ) );
    }
    
    
    @Override
    public String getName() {
        return GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.MoveMedia.PluginName");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The engine is not kept after construction; any exception thrown while building it is
            // shown in a message dialog.
            new MoveMediaer(getSelectedNodes());
        } catch (Exception ex) {
            ShowMessageDialogInvoker.handleException(ex);
        }
    }
    
    /**
     * Move media engine
     */
    public class MoveMediaer extends Archiver{
      
        /**
         * Set by popUpDialog and null until then; verifyWorkspace treats null as accepting every
         * workspace name.
         */
        protected List<String> workspaceList;
        
        protected class MoveMediaDetails extends ArchiveRestoreMediaDetail
        {
            private final MoveMediaDialog.PickerResults dialogResult;

            public MoveMediaDetails(
                MoveMediaDialog.PickerResults dialogResult,
                final List<Node> selectedNodes, final NodeFilter nodeFilter)
            {
                super(selectedNodes, nodeFilter);
                this.dialogResult = dialogResult;
            }

         
            /**
             * Turns every forward slash into a backslash, e.g. "//srv/ws" becomes "\\srv\ws"; null
             * and empty strings are returned as they are.
             */
            private String flipFileSeparator(String path)
            {
                if (path != null && path.length() > 0) 
                {
                    return path.replace('/', '\\');
                } 
                else
                {
                    return path;
                }
            }

            private String getWorkspaceFromPath(String path)
            {
                if (path == null)
                {
                    return path;
                }
                
                String returnPath = path;
                String flippedPath = flipFileSeparator(path);
                // The regex matches one literal backslash. For example, "\\srv\ws" splits into
                // ["", "", "srv", "ws"]: it has at least four parts, the first two are empty and
                // the next two are not, so "ws" is returned. Any other shape returns the original,
                // unflipped path.
                String[] splittedPath = flippedPath.split("\\\\"); 
                if (splittedPath.length >= 4 && 
                    splittedPath[0].equals("") && //correct UNC path starts with '\\'
                    splittedPath[1].equals("") && 
                    !splittedPath[2].equals("") &&
                    !splittedPath[3].equals(""))
                {
                    returnPath = splittedPath[3];
                }
                
                return returnPath;
            }
            
            /**
             * Returns true when the list is missing or when either the raw name or its UNC-derived
             * name matches a listed workspace, ignoring case.
             */
            protected boolean verifyWorkspace(String wsName) throws CommandFailedException, OperationVetoException
            {
                if(workspaceList == null )
                    return true;
                String nonUNCWSName = getWorkspaceFromPath(wsName);
                
                Iterator<String> iter = workspaceList.iterator();
                while(iter.hasNext())
                {
                    String element = iter.next();
                    if(element.equalsIgnoreCase(wsName))
                        return true;
                    if(element.equalsIgnoreCase(nonUNCWSName))
                        return true;
                }
                    
                // Answering No aborts the move by veto; Yes or closing the dialog
                // returns false and the move goes on.
                if(JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(null, 
                    GuiLocalization.getInstance().formatMessage(
                        "com.dratetro.workgroup.actions.MoveMedia.WorkspaceNotFound", 
                        new Object[]{dialogResult.presetName, wsName}), 
                    MoveMediaAction.this.getName(), JOptionPane.YES_NO_OPTION))
                    throw new OperationVetoException();
                return false;
            }
            
            
            @Override
            protected Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> resolveSelection() 
                throws OperationVetoException, CommandFailedException
            {
                // Each profile key is mapped to an empty item list that still has to be filled;
                // the map is a Hashtable, so it cannot hold null keys or values.
                Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> result = new Hashtable<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>>();
            
                // With no preset there is exactly one key, built from the dialog's own values: the
                // trimmed quality, the lower-cased workspace name and the audio flag.
                if(dialogResult.presetName == null){
                    result.put( 
                        new MediaDetailEx.ProfileKey(
                            dialogResult.videoQuality.trim(), 
                            dialogResult.workSpaceName.toLowerCase(),
                            dialogResult.includeAudio), 
                        new ArrayList<MediaDetailEx.MediaDetailsItem>() );
                }else{
                    Map map;
                    try {
                        // Each value in the returned map is itself a map holding one profile's
                        // parameters; any failure is rethrown as CommandFailedException.
                        map = mDMS.getProfileParameters( dialogResult.getProviderName(), dialogResult.presetName );
                    } catch (Exception e) {
                          throw new CommandFailedException(e);
                    }
                    Iterator iter = map.values().iterator();
                    while( iter.hasNext() )
                    {
                        Map profileParams = (Map)iter.next();
                        String currentWS = (String)profileParams.get("Destination_Workspace");
                        // The boolean result is not used here; only a No answer matters, because
                        // its veto aborts the whole resolution.
                        verifyWorkspace(currentWS);
                        String currentVideo = (String)profileParams.get("TargetVideoQuality");
                        // parseBoolean yields true only for "true" in any letter case; a missing
                        // value or the "" written by prepareArgunments gives false.
                        boolean includeAudio = (Boolean.parseBoolean((String)profileParams.get("Include Audio")));
                        result.put( 
                            new MediaDetailEx.ProfileKey(
                                currentVideo.trim(), 
                                currentWS.toLowerCase(),
                                includeAudio), 
                            new ArrayList<MediaDetailEx.MediaDetailsItem>() );
                    }
                }
                return result;
            }

            @Override
            protected String makeItemTitleMsg(MediaDetailEx.ProfileKey profile, int totalFiles, long totalSizeInKB)
            {
                // Kilobytes divided by 1024.0 give megabytes as a double, e.g. 3072 KB becomes
                // 3.0; the second format argument is left empty.
                return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.MoveMedia.DetailsHeader", 
                    new Object[]{totalFiles, "", Double.valueOf(totalSizeInKB/1024.0), profile.getWorkspace()});
            }

            @Override
            protected String makeItemMsg(MediaDetailEx.MediaDetailsItem item)
            {
                // The item's media size is divided by 1024.0 in the same way as in the header.
                return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.MoveMedia.DetailsItem", 
                    new Object[]{item.totalFile, item.getDisplayName(), Double.valueOf(item.totalMediaSize/1024.0)});
            }       
        }
        
        
        protected class DetailAction extends AbstractAction
        {
            protected MoveMediaDetails moveMediaDetails;
            
            public DetailAction(MoveMediaDialog.PickerResults dialogResult, final List<Node> selectedNodes, NodeFilter nodeFilter)
            {
                super(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.DeleteDialog.Button.Details"));
                // Built once per dialog. It holds the same dialogResult object the dialog fills
                // in, not a copy of its values.
                moveMediaDetails = new MoveMediaDetails(dialogResult, selectedNodes, nodeFilter);
            }
            
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // A veto, such as the user answering No in verifyWorkspace, closes the action
                    // without a message; command failures are logged and then shown.
                    JOptionPane.showMessageDialog(MoveMediaAction.this.getParentFrame(), moveMediaDetails.getOutput(), MoveMediaAction.this.getName(), JOptionPane.INFORMATION_MESSAGE);
                }
                catch(OperationVetoException v)
                {
                    // do nothing for this one.
                }
                catch(CommandFailedException fe)
                {
                    LOG.log(Level.SEVERE, fe.getMessage(), fe);
                    ShowMessageDialogInvoker.handleException(fe);
                }
            }
        };

        
        
        /**
         * The raw selection list is handed unchanged to the Archiver base.
         */
        public MoveMediaer(List selectedNodes) throws Exception
        {
            super(selectedNodes);
        }
        
        
        
        @Override
        public String getDMSProviderName() {
            return "com.dratetro.dms.MoveMedia";
        }
        
        /* (non-Javadoc)
         * @see com.dratetro.workgroup.actions.ArchiveAction.Archiver#getDestinationPorjectFilter(net.lorrerel.JXDK.ProjectNode)
         */
        @Override
        protected NodeFilter getDestinationPorjectFilter(ProjectNode project) throws CommandFailedException
        {
            // Archive projects are refused outright; any other project gets the online-project
            // filter as the destination filter.
            if( isArchiveProject(project) )
            {
                throw new CommandFailedException("Current project type is not supported");
            }
            return new ArchiveRestoreBaseAction.OnlineProjectNodeFilter();
        }

        @Override
        protected void prepareArgunments(WorkgroupPicker.PickerResults pr, HashMap<String, String> parms)
        {
            // check if we have a stored profile
            if( pr.presetName == null )
            {
                if( pr.resolution.equals( "Highest" ) ){
                    parms.put( "TargetVideoQuality", DMSHelper.QUALITY_HIGHEST );
                }else if( pr.resolution.equals( "Lowest" ) ){
                    parms.put( "TargetVideoQuality", DMSHelper.QUALITY_LOWEST );
                }
                parms.put( "Destination_Workspace", pr.workspace );
                parms.put( "TargetVideoQuality", pr.resolution );
                // A false audio choice is written as an empty string rather than "false".
                parms.put( "Include Audio", pr.includeAudio?"true":"" );
            }else{
                // With a stored profile, only its name is sent; the workspace, quality and audio
                // settings come from the profile itself.
                parms.put( "profile", pr.presetName );
            }
        }
 
        protected List<String> getVideoList( final Node node )
            throws CommandFailedException
        {             
            // Only video resolutions are kept, by display name, sorted in String natural order and
            // placed after the fixed entries. For example, video names "B" and "A" give [All,
            // Highest, Lowest, A, B].
            List<Resolution> l = AvUtil.getAvailableResolutions(node);
            ArrayList<String> list = new ArrayList<String>(l.size());   
            for (Resolution r : l)
            {
                if(r.isVideo())
                {
                    list.add(r.getDisplayName());
                }
            }
            Collections.sort( list );
            // The extra capacity of three is for the three fixed choices added below.
            ArrayList<String> rt= new ArrayList<String>(list.size()+3);
            rt.add("All");
            rt.add("Highest");
            rt.add("Lowest");
            rt.addAll(list);
            return rt;
        }
        
        
        @Override
        protected WorkgroupPicker.PickerResults popUpDialog(ArrayList presets, List selectedNodes) throws Exception
        {
            final ResponseHandler rh = new ResponseHandler();                
            // Stored in the field so that verifyWorkspace, run later from the Details action,
            // checks against this same list.
            workspaceList = getWorkspaceList( rh, mCurrentProject );
           
            MoveMediaDialog.PickerResults dialogResult = new MoveMediaDialog.PickerResults();
            // Lets resolveSelection ask the DMS for profile parameters under the same provider
            // name this engine reports.
            dialogResult.setProviderName( this.getDMSProviderName() );
            
            MoveMediaDialog dialog =            
                new MoveMediaDialog(
                    SelectionManager.getInstance().getFocusedFrame(),
                    presets,
                    workspaceList,
                    getVideoList( mCurrentProject ),
                    dialogResult );

            //configure the dialog
            dialog.initializeDialog( GuiLocalization.getInstance().getString( MoveMediaAction.this.getNameLocalizationKey() ) );
            // The Details view uses a plain AvClipNodeFilter, not the combined filter from
            // getFilter.
            dialog.setDetailsAction(new MoveMediaAction.MoveMediaer.DetailAction( dialogResult, selectedNodes, new AvClipNodeFilter() ));
            if (dialog.showDialog())
            {
                // The dialog's results are converted only when the user confirms.
                return dialogResult.toWorkgroupPickerResults();
            }
            
            return null; //return null if user canceled the dialog
        }
        
        
    } // end class MoveMediaer
}
