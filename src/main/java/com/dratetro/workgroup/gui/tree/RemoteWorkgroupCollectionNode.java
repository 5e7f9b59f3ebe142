/*
 * Keeps a list of configured remote workgroup entries (server, type, project) and turns them into
 * child tree nodes the first time its structure cache fills. Callers add entries with
 * addRemoteWorkgroupProject. When the cache initializes, it looks up each entry through
 * WorkgroupUtil, makes a logged-in ProjectNode for one recognized type and a LegacyWorkgroupNode
 * for any other, and stores each lookup result by upper-cased server name. After that pass,
 * registered listeners are told the children are ready. cleanup logs out project children,
 * detaches legacy ones and drops the cache, so later removals skip the cache.
 */
package com.dratetro.workgroup.gui.tree;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil;
import com.dratetro.workgroup.abplugins.util.WorkgroupUtil.RemoteWorkgroupInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.cache.VirtualStructureCache;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.common.Log;

public class RemoteWorkgroupCollectionNode extends VirtualNode
{
 	public RemoteWorkgroupCollectionNode(UserAuthentification auth)
 	{
        mChildren = new LinkedList();
 	    mAuth = auth;
 	}

    /**
     * Appends without checking for duplicates; the entry only becomes a node when the cache next
     * fills, because initChildren returns early once filled.
     */
    public void addRemoteWorkgroupProject(String servername, String servertype, String projectname) throws Exception
    {
        WorkgroupInfo info = new WorkgroupInfo();

        info.projectname = projectname;
        info.servername = servername;
        info.servertype = servertype;

        mChildren.add(info);
    }

    public void removeRemoteWorkgroupProject(ProjectNode projectNode)
    {
        WorkgroupInfo info  = new WorkgroupInfo();

        info.projectname = projectNode.getProjectName();
        info.servername = projectNode.getServerName();

        // Matching ignores servertype, since the probe has none.
        for (Iterator iterator = mChildren.iterator(); iterator.hasNext();)
        {
            WorkgroupInfo child = (WorkgroupInfo) iterator.next();

            if (info.servername.equalsIgnoreCase(child.servername) &&
                    info.projectname.equalsIgnoreCase(child.projectname))
            {
                iterator.remove();
                // Only the first match is removed, even if the same project was added more than
                // once.
                break;
            }
        }

        // sc will be null after cleanup
        if (sc != null)
            sc.remove(projectNode);
    }

    /**
     * Completes at most once: after the children are logged out or detached, sc is set to null and
     * any later call returns at once.
     */
    public synchronized void cleanup()
    {
        if (sc == null)
            return;

        try
        {
            // Takes a snapshot of the children as an array before logging them out or resetting
            // them.
            Node[] nodes = Algorithms.toArray(children());

            for (int i=0; i<nodes.length; i++)
            {
                if (nodes[i] instanceof ProjectNode)
                {
                    ProjectNode pn = (ProjectNode) nodes[i];
                    pn.logout();
                }
                else if (nodes[i] instanceof LegacyWorkgroupNode)
                {
                    LegacyWorkgroupNode legacyWorkgroupNode = (LegacyWorkgroupNode) nodes[i];
                    legacyWorkgroupNode.reset();
                }
            }

            // Reached only if reading the children succeeded; if that throws, sc stays set and
            // cleanup can be called again.
            sc = null;
        }
        catch (CommandFailedException cfe)
        {
            Log.writeError("Failed to retrieve child nodes from WorkgroupPicker root in order to perform project logouts.");
            Log.write(cfe);
        }
    }

    public void addRemoteWorkgroupCollectionNodeListener(RemoteWorkgroupCollectionNodeListener listener)
    {
        mListeners.add(listener);
    }

    public void removeRemoteWorkgroupCollectionNodeListener(RemoteWorkgroupCollectionNodeListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Notifies listeners in the order they registered; the structure cache calls this at the end
     * of initChildren.
     */
    public void childrenInitialized()
    {
        Iterator iterator;

        for (iterator = mListeners.iterator(); iterator.hasNext();)
        {
            RemoteWorkgroupCollectionNodeListener listener =
                (RemoteWorkgroupCollectionNodeListener)iterator.next();

            listener.childrenInitialized();
        }
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by callers affect which
     * entries the next initialization sees.
     */
    public List getRemoteWorkgroupProjectList()
    {
        return mChildren;
    }

    /**
     * Counts distinct upper-cased server names that were looked up successfully, so two projects
     * on one server count as one.
     */
    public int getSizeOfInitializedChildren()
    {
        return mServernameToWorkgroupInfoMap.size();
    }

    public RemoteWorkgroupInfo getWorkgroupInfo(String servername)
    {
        // Upper-cases the argument to match the map keys, so "srv1" finds a result stored under
        // "SRV1"; returns null for a server with no stored result.
        return mServernameToWorkgroupInfoMap.get(servername.toUpperCase());
    }

    public String getWorkgroupType(String servername)
    {
        // Scans the configured entries rather than the lookup results and returns the type of the
        // first entry whose server name matches ignoring case, or null if none matches.
        for (WorkgroupInfo info : mChildren)
        {
            if (info.servername.equalsIgnoreCase(servername))
                return info.servertype;
        }

        return null;
    }

    public Children children()
    {
        // The children come from the structure cache, whose initChildren builds them.
        return JXDKUtilities.children(sc);
    }

    public String getDisplayName() throws CommandFailedException
    {
        return getName();
    }

    public String getName() throws CommandFailedException
    {
        return GuiLocalization.getInstance().getString("net.lorrerel.JXDK.WorkspaceNode.DisplayName");
    }

    /**
     * One configured remote project; addRemoteWorkgroupProject fills all three fields directly.
     */
    private class WorkgroupInfo
    {
        public WorkgroupInfo()
        {

        }

        /**
         * Equal when server name, type and project name all match ignoring case; mChildren.remove
         * relies on this to drop failed entries after initialization.
         */
        @Override
        public boolean equals(Object o) {
            if(o == null || o instanceof WorkgroupInfo == false)
                return false;
            
            WorkgroupInfo other = (WorkgroupInfo) o;

            if((servername != null && other.servername != null)
                    || (servername == null && other.servername == null))
            {
                if(servername.equalsIgnoreCase(other.servername) &&
                        servertype.equalsIgnoreCase(other.servertype) &&
                        projectname.equalsIgnoreCase(other.projectname))
                    return true;

                return false;
            }

            return false;
        }

        public String servername;
        public String servertype;
        public String projectname;
    }

    private class MyStructureCache extends VirtualStructureCache
    {
        public MyStructureCache(DefaultNode parent)
        {
            super(parent);
        }

        /**
         * Builds the children in one pass: failed lookups are collected and removed from mChildren
         * afterwards, new nodes are gathered and added only after the loop, all errors go to the
         * user in one summary, and the owning collection's listeners are notified at the end.
         */
        protected void initChildren() throws CommandFailedException
        {
            StringBuffer errors = new StringBuffer();
            Iterator iterator;

            if (isFilled())
                return;

            // Set before any lookup, so it is true even when every entry fails.
            childrenInitialized = true;

            LinkedList<Node> nodesToAdd = new LinkedList();
            List<WorkgroupInfo> childrenToRemove = new LinkedList();

            for (iterator = mChildren.iterator(); iterator.hasNext();)
            {
                WorkgroupInfo info = (WorkgroupInfo)iterator.next();

                // For server "srv1" and project "Art" the path is "srv1:Art", used both as the
                // lookup key and as the label in error messages.
                String projectpath = info.servername + ":" + info.projectname;
                String servername = info.servername;
                String servertype = info.servertype;

                RemoteWorkgroupInfo rwi = null;
                try
                {
                    rwi = WorkgroupUtil.getWorkgroupInfo(projectpath, mAuth, getParent(), null);

                    // The lookup's own type is replaced by the configured type, which decides
                    // below whether a project node or a legacy node is made.
                    rwi.workgroupType = servertype;

                    // For the transfer manager type, the server name itself is recorded as the
                    // transfer manager and the result's workspace list is emptied.
                    if (servertype.equalsIgnoreCase("TransferManager"))
                    {
                        rwi.transferManagers = servername;
                        rwi.workspaces.clear();
                    }
                }
                catch (CommandFailedException cfe)
                {
                    errors.append(projectpath + ": " + cfe.getMessage() + "\n");
                    Log.writeError("Remote Workgroup Error for: " + projectpath);
                    Log.write(cfe);
                    // A failed lookup drops the entry from mChildren after the loop, so later
                    // initializations do not retry it.
                    childrenToRemove.add(info);
                    continue;
                }

                Node childNode = null;

                // This type match is case-sensitive, unlike the transfer manager check above.
                if (rwi.workgroupType.equals("Alienbrain"))
                {
                    ProjectNode remoteProject = rwi.alienBrainProject;

                    // A missing or disconnected project from the lookup is replaced by a new one
                    // whose address is resolved from the server name, logged in with this
                    // collection as its parent.
                    if (remoteProject == null || (remoteProject != null && remoteProject.isConnected() == false))
                    {
                        try
                        {
                            Project project = new Project(InetAddress.getByName(servername),
                                              servername,
                                              info.projectname);
                            remoteProject = new ProjectNode(project, mAuth, RemoteWorkgroupCollectionNode.this);
                            remoteProject.setLicenseClass("121");
                            remoteProject.login();
                        }
                        catch (Exception e)
                        {
                            errors.append(projectpath + ": " + e.getMessage() + "\n");
                            Log.writeError("Remote Workgroup Error for: " + projectpath);
                            Log.write(e);
                            // Unlike a failed lookup, a failed login keeps the entry in mChildren
                            // and stores no map entry for it.
                            continue;
                        }
                    }

                    childNode = remoteProject;
                }
                else
                    childNode = new LegacyWorkgroupNode(servername, getParent());

                nodesToAdd.add(childNode);
                // A later project on the same server replaces the earlier result under the same
                // key.
                mServernameToWorkgroupInfoMap.put(servername.toUpperCase(), rwi);
            }

            // Removal goes through WorkgroupInfo.equals, so entries are matched ignoring case.
            for (iterator = childrenToRemove.iterator(); iterator.hasNext();)
                mChildren.remove(iterator.next());                

            // do the adds
            for (iterator = nodesToAdd.iterator(); iterator.hasNext();)
                add((Node) iterator.next());

            if (errors.length() > 0)
            {
                AvPluginUtils.handleError(
                        "ERROR: RemoteWorkgroupCollectionNode$MyStructureCache.initChildren, Errors: " + errors.toString(),
                        GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.Tree.RemoteWorkgroupCollectionNode.SummaryError",
                        new Object[] { errors.toString() }), null);
            }

            // The cache's parent is the collection node it was created for, whose listeners learn
            // here that children are ready.
            RemoteWorkgroupCollectionNode rwcn = (RemoteWorkgroupCollectionNode)getParent();

            if (rwcn != null)
                rwcn.childrenInitialized();
        }
    }

    /**
     * Configured entries in insertion order; the source for initChildren and for type lookups.
     */
    private List<WorkgroupInfo> mChildren;
    private String mName;
    /**
     * Created with this node as parent; cleanup sets it to null.
     */
    private MyStructureCache sc = new MyStructureCache(this);
    private UserAuthentification mAuth;
    /**
     * Lookup results from initialization, keyed by upper-cased server name.
     */
    private Map<String, RemoteWorkgroupInfo> mServernameToWorkgroupInfoMap = new HashMap<String, RemoteWorkgroupInfo>();
    private List<RemoteWorkgroupCollectionNodeListener> mListeners = new ArrayList<RemoteWorkgroupCollectionNodeListener>();
}
