/*
 * Shared base for archive and restore actions that work with a DMS host through one DMSHelper. The
 * session fields are filled first: getBaseInfo takes the project and credentials from the first
 * selected node, and getDMSBroker or setDMSBroker sets the host. Only then can dmsLogin use them,
 * and profile lookup and SubmitBatch go through the same mDMS, while dmsLogout ends the session
 * without throwing. SubmitBatch walks the selection with MobVisitor, which gathers moniker and ID
 * path maps and sends them to the DMS in batches. Static helpers and two node filters split nodes
 * into archive-project and other nodes by project name, and ArchiveRestoreMediaDetail formats a
 * per-profile summary of the selected media.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.interfaces.AvGetWorkspaceListCmd;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.abplugins.util.MediaDetailEx;
import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.util.InterplayUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;

public abstract class ArchiveRestoreBaseAction
{

	// ******************************************************************
    // Instance Variables
    // ******************************************************************

    private static final Logger LOG = Logger.getLogger(ArchiveRestoreBaseAction.class.getName());

     // We'll use the Avid path separator of a slash for moniker strings.
    protected static final String ARCHIVE_RESTORE_PATH_SEPARATOR = "/";

    protected static final int MODE_UNKNOWN = 0;
    protected static final int MODE_ARCHIVE = 1;
    protected static final int MODE_RESTORE = 2;

    /**
     * Created once in the constructor; SubmitBatch passes this same helper to MobVisitor, so
     * batches go through the helper that dmsLogin logged in with.
     */
    protected DMSHelper mDMS = null;
    
    /**
     * Filled by getBaseInfo from the first selected node's project; the empty defaults stay until
     * then, and here the user name is read only by the dmsLogin error message.
     */
    protected String mUsername = "";
    protected String mPassword = "";
    /**
     * Set either by getDMSBroker from the project's configuration or directly by setDMSBroker;
     * dmsLogin connects to whatever value is here, and the login, profile and logout messages
     * quote it.
     */
    protected String mDMSHostname = "";
    
    protected List mProjects = new ArrayList();
    
    /**
     * Replaced as a whole by the raw name list from the last dmsGetProfiles call.
     */
    protected Vector mProfiles = new Vector();

    protected ProjectNode mCurrentProject = null;    

    /**
     * Taken from the current project in getBaseInfo and passed to the DMS login, so getBaseInfo
     * must run before dmsLogin or the login receives null.
     */
    protected UserAuthentification mAuth = null;
    
    public ArchiveRestoreBaseAction() throws Exception
    {
        this.mDMS = new DMSHelper();
    }

    // ******************************************************************
    // Methods.
    // ******************************************************************

    public abstract String getDMSProviderName();

    protected abstract String getPluginName();

    @SuppressWarnings("unused")
	protected abstract NodeFilter getDestinationPorjectFilter(ProjectNode mSelectedProject) throws CommandFailedException;
    
    /**
     * Visits the workspace children that pass the filter, casting each to ProjectNode, so the
     * filter must pass only project nodes. Each entry is server, a fixed middle tag and project
     * name joined by colons, e.g. host1 and P give host1, the tag, then P; the list is returned
     * read-only.
     */
    protected List<String> getProjectsFromWorkspace( NodeFilter projectNodeFilter) throws CommandFailedException, OperationVetoException
    {
        final ArrayList result = new ArrayList();

        WorkspaceNode.getInstance().children().select(projectNodeFilter).foreach(new ResponseHandler(), new Command()
        {
            // ***************************************************************
            // Implementation of Command interface
            // ***************************************************************

            public Object execute( ResponseHandler handler, Node node ) throws CommandFailedException, OperationVetoException
            {
                ProjectNode project = (ProjectNode) node;

                result.add(project.getServerName() + ":" + "Alienbrain" + ":" + project.getProjectName());
               
                return node;
            }
        });
        return Collections.unmodifiableList(result);
    }
    
    /**
     * Runs the workspace-list command on the given project node with an empty server name and
     * keeps only the names whose permission equals the requested value; callers get a read-only
     * list.
     */
    protected List<String> getWorkspaceList( ResponseHandler responseHandler, Node project, int permission ) throws CommandFailedException, OperationVetoException
    {
        AvGetWorkspaceListCmd workspaceCmd = AvGetWorkspaceListCmd.create();

        workspaceCmd.setServerName("");
        List wsList = workspaceCmd.execute( responseHandler, project );

        ArrayList<String> resultList = new ArrayList<String>( wsList.size() );
        for ( int j = 0; j < wsList.size() ; j++ )
        {
            AvGetWorkspaceListCmd.Result result = (AvGetWorkspaceListCmd.Result) wsList.get( j );

            // A permission of -1 accepts every workspace
            if (permission == -1 || permission == result.getPermission())
            {
                resultList.add( result.getWorkspaceName() );
            }
        }
        return Collections.unmodifiableList( resultList );
    }

    protected List<String> getWorkspaceList( ResponseHandler responseHandler, Node project ) throws CommandFailedException, OperationVetoException
    {
        // Default behaviour is to return only workspaces with read/write
        // access
        return getWorkspaceList( responseHandler, project, 2 );
    }

    
    /**
     * Get some necessary stuff from the first selected node.
     * 
     * @param nodes
     * @throws CommandFailedException
     */
    protected boolean getBaseInfo( List nodes ) throws CommandFailedException
    {
        // Only element 0 is read; the rest of the selection is ignored here. Every failure,
        // including the localized empty-selection error, leaves through the catch wrapped in a new
        // CommandFailedException, so the method either returns true or throws.
        try
        {
            if(nodes.isEmpty())
            {
                throw new CommandFailedException( GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.actions.ArchiveRestore.SelectedNodesError",
                                                                                    new Object[] { this.getPluginName() } ) );
            }
            // Default to currently selected media node.
            // Get some necessary stuff from the activeNode.
            this.mCurrentProject = JXDKUtilities.getProjectNode( (Node)nodes.get(0) );
            // mAuth must be set before the name and password are read from it, and it is the same
            // object later handed to dmsLogin.
            this.mAuth = this.mCurrentProject.getAuthentification();
            this.mUsername = this.mAuth.getUserName();
            this.mPassword = this.mAuth.getEncryptedPassword();
            
            return true;
        }
        catch(Exception err)
        {
            throw new CommandFailedException( err );
        }
    }
    
    
    /**
     * Builds a project node for a host and project name without looking it up in the workspace;
     * the host name is resolved first, so an unknown host fails here as a CommandFailedException
     * before any node exists.
     */
    protected ProjectNode getProjectNodeByHost( String archiveServerHost
                                               ,String projectName
                                               ,UserAuthentification ua) throws CommandFailedException
    {
        try
        {
            InetAddress serverAddress = InetAddress.getByName(archiveServerHost);
            Project project = new Project(serverAddress, archiveServerHost, projectName);
            ProjectNode projectNode = new ProjectNode(project, ua, null);
            projectNode.setLicenseClass("121");
            return projectNode;
        }
        catch (UnknownHostException e)
        {
            throw new CommandFailedException(e);
        }
    }    
    
    protected void setDMSBroker(String hostname)
    {
        this.mDMSHostname = hostname;
    }

    /**
     * Get DMS/AM host for the current selected project.
     * We do not need to check for the AM host again if we are 
     * working the current archive project. 
     * 
     * @return
     * @throws CommandFailedException
     */
    protected boolean getDMSBroker(ProjectNode project) throws CommandFailedException
    {
        try
        {
            if ( project == null )
            {
                return false;
            }
            // We don't need to check the AM host for the current archive server
            // since it was alread checked by the caller.
            if (!isArchiveProject( project ) )
            {
                // For any project other than the archive project, the host comes from the
                // project's DMSBrokerHost configuration property; for the archive project
                // mDMSHostname is left unchanged, so it must already hold a host, e.g. from
                // setDMSBroker.
                this.mDMSHostname = InterplayUtil.getAvidConfigurationPropertyValue( project,
                                                                                     "DMSBrokerHost" );
                // A null or empty value is an error rather than a false return; false comes only
                // from a null project. The localized error thrown here is caught below and wrapped
                // once more.
                if ( (this.mDMSHostname == null) || (this.mDMSHostname.length() <= 0) )
                {
                    throw new CommandFailedException( GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.actions.ArchiveRestore.HostPropertyError",
                                                                                                   new Object[] { this.getPluginName(), 
                                                                                                                  project.getProjectName() } ) );
                }
            }
            return true;
        }
        catch(Exception err)
        {
            throw new CommandFailedException( err );
        }
    }

    
    /**
     * Get DMS login
     * 
     * @throws CommandFailedException
     */
    protected boolean dmsLogin() throws CommandFailedException
    {
        try
        {
            // The client label is the plug-in name plus a fixed suffix, and mDMSHostname and mAuth
            // must both be set beforehand. Any Throwable, not only exceptions, becomes a localized
            // CommandFailedException naming the host and user.
            this.mDMS.login( this.getPluginName() + " Plug-in", this.mDMSHostname, this.mAuth );
            return true;
        }
        catch(Throwable err)
        {
            throw new CommandFailedException( GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.actions.ArchiveRestore.LoginError",
                                                                                           new Object[] { this.getPluginName(), 
                                                                                                          this.mDMSHostname, 
                                                                                                          this.mUsername } ), err );
        }
    }

    
    /**
     * Logout from the DMS application
     */
    protected boolean dmsLogout()
    {
        try
        {
            // Failures return false after the host and the exception are written to the log, so
            // callers can log out without a try block.
            this.mDMS.logout();
            return true;
        }
        catch(Exception err)
        {
            // Unlike dmsLogin, we won't throw an exception here.
            // We'll just log a message and continue on.
        	Log.writeError("ERROR: " + this.getPluginName() + "::ArchiveRestoreBaseAction::dmsLogout, Caught exception logging out of Host: " + this.mDMSHostname);
        	Log.write(err);
            return false;
        }
    }  
    
    
    /**
     * Fetch the DMS profile names of the given service as transfer presets.
     * 
     * @throws CommandFailedException
     */
    @SuppressWarnings("unchecked")
	protected ArrayList dmsGetProfiles( String serviceName ) throws CommandFailedException 
    {
    	ArrayList profileList = new ArrayList();
        try
        {
            // mProfiles is overwritten with the names the DMS returns for serviceName; each name,
            // cast to String, becomes a WorkgroupTransferPreset with only its name set, in the
            // same order. An empty name list gives an empty result, not an error.
            this.mProfiles = this.mDMS.getProfileNames( serviceName );

            for ( int i = 0; i < this.mProfiles.size(); i++ )
            {
                WorkgroupTransferPreset preset = new WorkgroupTransferPreset();
                preset.name = (String)this.mProfiles.get( i );
                profileList.add(preset);
            }
            
            return profileList;
        }
        catch(Exception err)
        {
            throw new CommandFailedException( GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.actions.ArchiveRestore.ProfilesError",
                                                                                           new Object[] { this.getPluginName(), 
                                                                                                          serviceName, 
                                                                                                          this.mDMSHostname } ), err );
        }
    }


    /**
     * Returns the text before the first slash, e.g. "Proj/Bin/Clip" gives "Proj"; the path must
     * contain a slash, because indexOf returns -1 otherwise and substring(0, -1) throws.
     */
    protected String getProjectFromPath(String path)
    {
        int separator = path.indexOf("/");
        return path.substring(0, separator);
    }
    
    /**
     * Recurse through the folder and submit moniker names to the DMS job.
     *
     * @param responseHandler
     * @param selectedNodes
     * @param jobargs
     * @param nodeFilter
     * @throws OperationVetoException
     * @throws CommandFailedException
     */
    protected int SubmitBatch( ResponseHandler responseHandler, List selectedNodes, HashMap jobargs, NodeFilter nodeFilter ) throws OperationVetoException, CommandFailedException
    {
    	int fileCount = 0;
    	// One visitor walks every selected node in order, sending full batches as it goes. The
    	// final flush sends whatever is left, so without it the last partial batch, or everything
    	// when batching is off, would never reach the DMS. The return value counts every clip
    	// added across all batches.
    	MobVisitor amv = new MobVisitor(this.mDMS, jobargs, nodeFilter);
        Algorithms.foreach(selectedNodes.iterator(), responseHandler, amv );
        amv.flush();
        fileCount = amv.totalClipFound;
        return fileCount;
    }
    
    /**
     * Turns visited clips into two maps keyed by the folder display-name path plus the clip's
     * moniker: one maps to the display name, the other to the same folder path plus the node name.
     * relativetPath holds the current folder depth during recursion, so the state belongs to one
     * walk at a time.
     */
    public static class MobVisitor extends AbstractVisitorCommand<Void>
    {
        private HashMap<String, String> monikerMaps = new HashMap<String, String>();
        private HashMap<String, String> mobIDMaps = new HashMap<String, String>();
        
        /**
         * Read once per visitor from configuration; the default -1, or any value up to 0, turns
         * batching off so everything goes out in the final flush. With a positive N, addClip
         * checks after inserting and uses greater-than, so each batch holds N + 1 entries, e.g.
         * 100 gives batches of 101.
         */
        private int archiveBatchSize = Configuration.getInstance().getInt( "com.dratetro.workgroup.actions.ArchiveRestoreBaseAction.BatchSize", -1 );
        
        private final NodeFilter nodeFilter;
        
        protected final DMSHelper dmsHelper;
        /**
         * Caller's job argument map; flush adds the two path maps to it under fixed keys before
         * each submission, so the caller's other arguments travel with every batch.
         */
        protected HashMap arg;
        
        private String relativetPath = "";
        
        /**
         * Counts every addClip call, including ones whose key replaces an earlier map entry, and
         * flush never resets it.
         */
        public int totalClipFound = 0;
        public MobVisitor(DMSHelper dmsHelper, HashMap arg, NodeFilter nodeFilter)
        {
            this.dmsHelper = dmsHelper;
            this.nodeFilter = nodeFilter;
            this.arg = arg;
        }

        @Override
        public void visitVersionControlFolder( VersionControlFolderNode node ) throws CommandFailedException, OperationVetoException
        {
            // Only version-control folders are descended into here; each extends the path while
            // its children are visited.
            handleFolder( node );
        }
        
        private void handleFolder(FolderNode node) throws CommandFailedException, OperationVetoException
        {
            // Pushes the folder name onto the path, e.g. "" becomes "A" and "A" becomes "A/B".
            relativetPath = relativetPath.length() == 0 ? node.getDisplayName() : relativetPath + "/" + node.getDisplayName();
            // Visits the direct children with their forward display names resolved, using this
            // visitor and its handler, so nested folders come back through handleFolder.
            node.children().direct().resolve(Collections.singleton(PropertyKey.DISPLAY_NAME_FORWARD)).foreach(getHandler(), this);
            // Pops the last segment once the children are done: "A/B" returns to "A", and "A",
            // having no slash, returns to empty, so siblings see their parent's path.
            int lastidx = relativetPath.lastIndexOf("/");
            if(lastidx  > 0 )
            {
                relativetPath = relativetPath.substring( 0, lastidx );
            }
            else
            {
                relativetPath = "";
            }
        }

        public void visitAbstractAssetFile( AbstractAssetFileNode node ) throws CommandFailedException, OperationVetoException
        {
           // Asset files are added without consulting nodeFilter, unlike version-control files and
           // links.
           addClip(node);
        }

        public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException
        {
            if(nodeFilter.accept(node))
            {
                addClip(node);
            }
        }
        
        public void visitLink(LinkNode node)throws CommandFailedException, OperationVetoException
        {
            // The filter is applied to the link's target, but the link node itself is what gets
            // added, so its own moniker and name form the map entries.
            Node target = node.getTarget();
            
            // Broken links are skipped.
            if(target != null &&  nodeFilter.accept(target))
            {
                addClip(node);
            }
            else
            {
                return;
            }
        }
        
        private void addClip(Node node) throws CommandFailedException, OperationVetoException
        {
            getHandler().fireOperationEvent(node, "", true, 1);
            // Keys both maps by folder path plus moniker, e.g. folder "A/B" and moniker M give
            // "A/B/M"; a top-level clip uses the moniker alone. A clip with the same key as an
            // earlier one in the same batch replaces that entry.
            String fullpath = relativetPath.length() > 0 ? relativetPath + "/" + AvUtil.getMonikerFromNode(node) : AvUtil.getMonikerFromNode(node); 
            monikerMaps.put(fullpath, node.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD, "") );
            // The second map's value uses the node name instead of the moniker, under the same
            // folder path.
            String fullIDspath = relativetPath.length() > 0 ? relativetPath + "/" + node.getName() : node.getName();
            mobIDMaps.put(fullpath, fullIDspath );
            totalClipFound++;
            
            if(archiveBatchSize > 0)
            {
                if(monikerMaps.size() > archiveBatchSize)
                {
                    flush();
                }
            }
        }

        public void flush() throws CommandFailedException
        {
            // The same map instances are put into arg on every flush and cleared after the submit,
            // so once flush returns arg refers to the emptied maps.
            arg.put("asset_monikers", monikerMaps);
            arg.put("asset_unique_mobids", mobIDMaps);
            try
            {
                // An empty batch is not sent, so the final flush in SubmitBatch does nothing when
                // the last batch was just sent or nothing matched.
                if(monikerMaps.size() > 0)
                {
                    dmsHelper.submitBatch(arg);
                }
            }
            catch(Exception e)
            {
                // The cause is wrapped if there is one; otherwise the exception itself is wrapped.
                throw new CommandFailedException(e.getCause() != null ? e.getCause() : e);
            }
            // Clearing happens only after a successful submit; if submitBatch throws, the entries
            // stay and the exception propagates.
            monikerMaps.clear();
            mobIDMaps.clear();
            // don't reset totalClipFound
        }
    }
    
    // ******************************************************************
    // Static methods.
    // ******************************************************************
    
    /**
     * True if the name of the node's project matches the given name, ignoring case.
     * 
     * @param node
     * @param projectName
     * @return
     * @throws CommandFailedException
     */
    private static boolean isProjectMatchByName(Node node, String projectName) throws CommandFailedException
    {
        // A null node or name gives false; otherwise the node's project is looked up and its name
        // compared ignoring case, and a node with no project also gives false.
        if ( (node == null) || (projectName == null) )
        {
            return false;
        }
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        if (projectNode != null) {
            return projectName
                    .equalsIgnoreCase(projectNode
                            .getProjectName());
        }
        return false;
    }
        
    /**
     * True if the passed node exists on the Online Project (AvidWG).
     *
     * @param node The node.
     *
     * @return True if the passed node exists on the Online Project and false
     * otherwise.
     *
     * @throws CommandFailedException Upon error.
     */
    
    
    public static boolean isOnlineProject( Node  node ) throws CommandFailedException
    {

        return isProjectMatchByName( node, "AvidWG" );
    }

    /**
     * True if the passed node exists on the Archive Project (AvidAM).
     *
     * @param node The node.
     *
     * @return True if the passed node exists on the Archive Project and false
     * otherwise.
     *
     * @throws CommandFailedException Upon error.
     */
    public static boolean isArchiveProject( Node node ) throws CommandFailedException
    {

        return isProjectMatchByName( node, "AvidAM" );
    }

    
    /**
     * Accepts any node outside the archive project, including nodes with no project, since
     * isArchiveProject returns false for them, and asks for no extra property keys. Subclasses
     * change only isValidProject and keep accept and getKeys.
     */
    protected static class OnlineProjectNodeFilter implements NodeFilter
    {

        public boolean accept( Node node ) throws CommandFailedException
        {
            
            return isValidProject( node );
        }

        protected boolean isValidProject( Node node ) throws CommandFailedException
        {
        
            return !isArchiveProject( node );
        }

        public Collection getKeys()
        {
            return Collections.EMPTY_LIST;
        }        
    }
    
    /**
     * Reverses the parent's test, accepting only nodes in the archive project.
     */
    protected static class ArchiveProjectNodeFilter extends OnlineProjectNodeFilter
    {
        protected boolean isValidProject( Node node ) throws CommandFailedException
        {
            
            return isArchiveProject( node );
        }        
    }
        
    /**
     * Inner class, so each instance is bound to an enclosing action. Subclasses supply how the
     * selection becomes per-profile item lists and how titles and item lines are worded; getOutput
     * joins them.
     */
    protected abstract class ArchiveRestoreMediaDetail 
    {
        protected MediaDetailEx mediaDetail;

        public ArchiveRestoreMediaDetail(List<Node> selectedNodes, NodeFilter nodeFilter)
        {
            // Calls an overridable method from the constructor, so an override runs before the
            // subclass's own field initializers.
            initMediaDetail(selectedNodes, nodeFilter);
        }

        protected void initMediaDetail( List<Node> selectedNodes, NodeFilter nodeFilter )
        {
            this.mediaDetail = new MediaDetailEx( selectedNodes, nodeFilter );
        }

        /**
         * Resolve all the selections and populate the profiles map
         * 
         * @return a resolved profiles map
         */
        protected abstract Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> resolveSelection() throws OperationVetoException, CommandFailedException;

        protected abstract String makeItemTitleMsg( MediaDetailEx.ProfileKey profile, int totalFiles, long totalSizeInKB );

        protected abstract String makeItemMsg( MediaDetailEx.MediaDetailsItem item );

        protected StringBuffer displayDetailOutput( Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> profiles,
                                                    List<MediaDetailEx.MediaDetailsItem> notMoveList ) throws OperationVetoException, CommandFailedException
        {
            StringBuffer result = new StringBuffer();
            long totalSizeInKB = 0;
            int totalFiles = 0;
            for ( Map.Entry<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> entry : profiles.entrySet() )
            {
                MediaDetailEx.ProfileKey profile = entry.getKey();
                ArrayList<MediaDetailEx.MediaDetailsItem> items = entry.getValue();

                // Totals reset per profile, so each title shows only that profile's files and
                // size. Items with zero files are skipped, and a profile totalling zero files gets
                // no section. Example: items with 3, 0 and 2 files and sizes 100, 50 and 200 give
                // a title for 5 files and 300 KB plus two item lines.
                totalSizeInKB = 0;
                totalFiles = 0;
                StringBuffer detailString = new StringBuffer();
                MediaDetailEx.MediaDetailsItem item;
                for ( Iterator<MediaDetailEx.MediaDetailsItem> iter = items.iterator(); iter.hasNext(); )
                {
                    item = iter.next();
                    if ( item.totalFile > 0 )
                    {
                        detailString.append( makeItemMsg( item ) );
                        totalSizeInKB += item.totalMediaSize;
                        totalFiles += item.totalFile;
                    }
                }
                if ( totalFiles > 0 )
                {
                    result.append( makeItemTitleMsg( profile, totalFiles, totalSizeInKB ) );
                    result.append( detailString );
                    result.append( "\n" );
                }
            }
            // If no profile produced a section, a localized no-files message is used instead.
            if ( result.length() == 0 )
            {
                result.append( GuiLocalization.getInstance().getString( "com.dratetro.workgroup.actions.MoveMedia.DetailsNoFilesToMove" ) );
            }

            // Items that will not be moved are listed afterwards, each size divided by 1024.0
            // (e.g. 2048 becomes 2.0), with an empty last argument.
            if ( !notMoveList.isEmpty() )
            {
                result.append( GuiLocalization.getInstance().getString( "com.dratetro.workgroup.actions.MoveMedia.DetailsItemNotMove" ) );
                for ( MediaDetailEx.MediaDetailsItem item : notMoveList )
                {
                    result.append( GuiLocalization.getInstance().formatMessage( "com.dratetro.workgroup.actions.MoveMedia.DetailsItem",
                                                                                new Object[] {
                                                                                        item.totalFile,
                                                                                        item.totalMediaSize / 1024.0,
                                                                                        item.getDisplayName(),
                                                                                        "" } ) );
                }
            }

            return result;
        }

        protected String getOutput() throws CommandFailedException, OperationVetoException
        {
            Map<MediaDetailEx.ProfileKey, ArrayList<MediaDetailEx.MediaDetailsItem>> profiles;
            // The subclass resolves the selection; filterItems then gets the map, its return
            // unused, and formatting reads that same map. The not-move list passed is empty, so
            // that section never appears in this output.
            profiles = resolveSelection();
            mediaDetail.filterItems( profiles );
            return displayDetailOutput( profiles, Collections.EMPTY_LIST ).toString();
        }
    }


}
