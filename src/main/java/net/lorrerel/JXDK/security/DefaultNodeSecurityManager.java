package net.lorrerel.JXDK.security;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.AbstractAssetFolderNode;
import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.BrokenLinkException;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileCommands;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.NoSuchVersionException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.connection.CapabilityType;

/**
 * The default implementation of {@link NodeSecurityManager}. Unless changed
 * with {@link #setInstance(NodeSecurityManager)} an instance of this class
 * will be returned by {@link #getInstance()}.
 * 
 * @see NodePermissionVisitor
 * 
 */
public class DefaultNodeSecurityManager implements NodePermissionVisitor,
        NodeSecurityManager {
    private static final String SYSTEM_ROOT_PATH = "/System/";

    private static NodeSecurityManager globalInstance;

    protected DefaultNodeSecurityManager() {
    }

    /**
     * For links, properties carrying flag 0x10 are checked against the link
     * target's security manager; all other property changes are allowed.
     */
    public boolean checkSetProperty(Node n, SetPropertyPermission p)
            throws CommandFailedException {
        if ((n instanceof LinkNode)
                && ((p.getPropertyKey().getFlags() & 0x10) != 0)) {
            DbNode target = (DbNode) ((LinkNode) n).getTarget();
            if (target == null)
                throw new BrokenLinkException((LinkNode) n, n.getName());
            return (target.getSecurityManager().check(target, p));
        } else
            return true;
    }

    /**
     * <p>
     * This operation will be successful if:
     * 
     * <ul>
     * <li>The item is a {@link ProjectNode}.
     * <li>The item is a version controlled {@link DbNode} that is not both locked and
     * flagged with 0x100.
     * </ul>
     * 
     */
    public boolean checkCheckOut(Node n, CheckOutPermission p)
            throws CommandFailedException {
        if (n instanceof ProjectNode)
            return true;

        if ((n instanceof DbNode) && (n instanceof BasicVersionControlCommands)) {
            DbNode dbNode = (DbNode) n;
            // locked items carrying flag 0x100 cannot be checked out
            if (dbNode.isLocked()
                    && ((dbNode.getFlags() & 0x100) != 0))
                return false;

            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * This operation will be successful if:
     * 
     * <ul>
     * <li>The item is checked out.
     * <li>The item is a {@link FolderNode}.
     * </ul>
     * 
     */
    public boolean checkCheckIn(Node n, CheckInPermission p)
            throws CommandFailedException {
        if ((n instanceof BasicVersionControlCommands) && n instanceof DbNode) {
            DbNode dbNode = (DbNode) n;
            return (dbNode.isCheckedOut() || dbNode instanceof FolderNode);
        } else {
            return false;
        }
    }

    /**
     * <p>
     * This operation will be successful if:
     * 
     * <ul>
     * <li>The item is a {@link ProjectNode}.
     * <li>The item is changed by any user.
     * <li>The item is a {@link FolderNode}.
     * </ul>
     * </p>
     * 
     */
    public boolean checkUndoCheckOut(Node n, UndoCheckOutPermission p)
            throws CommandFailedException {
        if (n instanceof ProjectNode)
            return true;

        if ((n instanceof DbNode) && (n instanceof BasicVersionControlCommands)) {
            DbNode dbNode = (DbNode) n;
            return (dbNode.isChangedByAnyUser() || dbNode instanceof FolderNode);
        } else {
            return false;
        }
    }

    public boolean checkDeleteLocalCopy(Node n, DeleteLocalCopyPermission p)
            throws CommandFailedException {
        if ((n instanceof DbNode) && (n instanceof FileCommands)) {
            if (n instanceof ProjectNode) {
                ProjectNode projectNode = (ProjectNode) n;
                if (!projectNode.isConnected())
                    return false;
            }
            if (n instanceof AbstractAssetFolderNode) {
                AbstractAssetFolderNode fNode = (AbstractAssetFolderNode) n;
                return fNode.isDiskItem();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean checkGetLatestVersion(Node n, GetLatestVersionPermission p)
            throws CommandFailedException {
        if ((n instanceof DbNode) && (n instanceof FileCommands)) {
            if (n instanceof AbstractAssetFolderNode) {
                AbstractAssetFolderNode aafNode = (AbstractAssetFolderNode) n;
                return aafNode.isDiskItem();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean checkRename(Node n, RenamePermission p)
            throws CommandFailedException {
        // Can rename any db node except deleted items, projects, messages and history items;
        //  system folders need a connected administrator and the system root, users and groups cannot be renamed.
        if (!(n instanceof DbNode) || n instanceof DeletedItemsFolderBaseNode
                || n instanceof DeletedItemCommands || n instanceof ProjectNode
                || n instanceof MessageNode || n instanceof MessengerNode || n instanceof HistoryNode) {
            return false;
        } else {
        	if( n instanceof SystemFolderNode ) {
	    		SystemFolderNode sfNode = (SystemFolderNode)n;
	    		if ( sfNode.getDbPath().equalsIgnoreCase(SYSTEM_ROOT_PATH) ==true ) {
	    			return false;
	    		} else if ( n instanceof UserNode || n instanceof UserGroupNode ) {
                    return false;	    			
                } else {
	    			// Check isAdministrator        		
	            	return isConnectedAdministrator(n);
                }
        	} else {
        		return true;
        	}
        }
    }

    public boolean checkGetVersion(Node n, GetVersionPermission p)
            throws CommandFailedException {
        /* Allow users to get versions from history folder's only if the
         * version is online.
         */
        if (n instanceof HistoryNode) {
            if (n instanceof VersionNode) {
                if (((VersionNode) n).isOnline() == false) {
                    return false;
                }
            }
            // Check the parent of the history item instead
            n = ((HistoryNode) n).getDbParent();
        }

        if (n instanceof VersionControlCommands)
            return true;
        else
            return false;
    }

    public boolean checkImport(Node n, ImportPermission p)
            throws CommandFailedException {
        if (n instanceof AbstractAssetFolderNode) {
            AbstractAssetFolderNode fn = (AbstractAssetFolderNode) n;
            return fn.isDiskItem();
        } else {
            return n instanceof VersionControlFolderNode;
        }
    }

    public boolean checkRollback(Node n, RollbackPermission p)
            throws CommandFailedException {
        if (n instanceof BasicVersionControlCommands) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkEdit(Node n, EditPermission p)
            throws CommandFailedException {
        // traverse links if we have one
        if (n instanceof LinkNode) {
            n = ((LinkNode) n).getTarget();
        }

        if ((n instanceof DbNode) && (n instanceof FileCommands)
                && !(n instanceof FolderNode)) {
            return check(n, new CheckOutPermission());
        } else {
            return false;
        }
    }

    public boolean checkViewVersion(Node n, ViewVersionPermission p)
            throws CommandFailedException {
        if (n instanceof HistoryNode) {
            Node dbParent = ((HistoryNode) n).getDbParent();
            if (dbParent instanceof VersionControlFileNode) {
                if (n instanceof VersionNode) {
                    VersionNode vNode = (VersionNode) n;
                    return vNode.isOnline();
                }
                if (n instanceof LabelNode) {
                    try {
                        LabelNode lNode = (LabelNode) n;
                        VersionNode vNode;
                        vNode = lNode.getVersion();
                        return vNode.isOnline();
                    } catch (NoSuchVersionException e) {
                        // Label is an invalid version, discard exeption and return false.
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public boolean checkView(Node n, ViewPermission p)
            throws CommandFailedException {
        return (n instanceof VersionControlFileNode)
                || (n instanceof AbstractAssetFileNode);
    }

    public boolean checkMove(Node n, MovePermission p)
            throws CommandFailedException {
        Node newParent = p.getTarget();

        if (n instanceof ProjectNode) {
            // projects cannot be renamed, moved or deleted
            return false;
        } else if (n instanceof AppDataNode) {
            // App data file can be moved to system folders within the same project
            if (newParent instanceof SystemFolderNode) {
                return isInSameProject(n, newParent);
            }
            return false;
        } else if (n instanceof VersionControlCommands) {
            // Version controlled item can be moved to version controlled folders
            // or the deleted items folder.
            if ((newParent instanceof VersionControlCommands)
                    || (newParent instanceof DeletedItemsFolderBaseNode)) {
                return isInSameProject(n, newParent);
            }
            return false;
        } else if (n instanceof DeletedItemCommands) {
            // Delete items can only be moved to a folder but not the Deleted Items folder
            if ((newParent instanceof FolderNode)
                    && !(newParent instanceof DeletedItemsFolderBaseNode)) {
                return isInSameProject(n, newParent);
            }
            return false;
        } else if (n instanceof BasicVersionControlCommands) {
            // External dependencies can only be moved to BasicVersionControlCommands
            // or the deleted items folder.
            if ((newParent instanceof BasicVersionControlCommands)
                    || (newParent instanceof DeletedItemsFolderBaseNode)) {
                return isInSameProject(n, newParent);
            }
            return false;
        } else if (n instanceof UserNode) {
            // Can only move users into a group if system has multiple groups for a users
            // capability.
            return ((UserNode) n)
                    .hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)
                    && (newParent instanceof UserGroupNode);
        } else if ((n instanceof SystemFileNode)
                || (n instanceof SystemFolderNode)) {
        	// Currently only administrators can move system files.
        	boolean isAdmin = isConnectedAdministrator(n);
        	return (isAdmin && (newParent instanceof SystemFolderNode));
        } else {
            return false;
        }
    }

    private boolean isInSameProject(final Node n1, final Node n2)
            throws CommandFailedException {
        ProjectNode project1 = JXDKUtilities.getProjectNode(n1);
        if (project1 == null) {
            throw new AssertionError("Failed to get project for n1");
        }
        ProjectNode project2 = JXDKUtilities.getProjectNode(n2);
        if (project2 == null) {
            throw new AssertionError("Failed to get project for n2");
        }
        return project1 == project2;
    }

    public boolean checkCopy(Node n, CopyPermission p)
            throws CommandFailedException {
        Node newParent = p.getTarget();
        if (n instanceof VersionControlCommands) {
            // Version control can be copied to version controlled folders.
            return newParent instanceof VersionControlCommands;
        } else if (n instanceof BasicVersionControlCommands) {
            // External dependencies can only be copied to BasicVersionControlCommands
            return newParent instanceof BasicVersionControlCommands;
        } else if (n instanceof UserNode) {
            // Can only copy users into a group if system has multiple groups for a users
            // capability.
            return ((UserNode) n)
                    .hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)
                    && (newParent instanceof UserGroupNode);
        } else {
            return false;
        }
    }

    public boolean checkDelete(Node n, DeletePermission p)
            throws CommandFailedException {
        // can arbitrarily delete anything except deleted items, history items,
        // messages and the project node
        // can also delete media nodes
        if (!(n instanceof DbNode) || (n instanceof DeletedItemsFolderBaseNode)
                || (n instanceof DeletedItemCommands)
                || (n instanceof ProjectNode) || (n instanceof HistoryNode)
                || (n instanceof MessengerNode) || (n instanceof MessageNode)) {
        	if (n instanceof MediaNode) {
        		return true;
        	}
            return false;
        } else {
    		if (n instanceof SystemFolderNode) {
        		SystemFolderNode sfNode = (SystemFolderNode)n;
        		if (sfNode.getDbPath().equalsIgnoreCase(SYSTEM_ROOT_PATH) == true) {
	    			return false;
        		}
        		else if (n instanceof UserGroupNode || n instanceof UserNode) {
	    			// Check if admin
	    			return isConnectedAdministrator(n);
        		}
    		}
    		
    		return true;
        }
    }

    public boolean checkDestroy(Node n, DestroyPermission p)
            throws CommandFailedException {
        // can only destroy labels or db nodes that are neither projects nor history items
        if (!((n instanceof LabelNode) || ((n instanceof DbNode) && !(n instanceof ProjectNode)
                && !(n instanceof HistoryNode)))) {
            return false;
        } else {
    		if (n instanceof SystemFolderNode) {
	    		SystemFolderNode sfNode = (SystemFolderNode)n;
	    		if (sfNode.getDbPath().equalsIgnoreCase(SYSTEM_ROOT_PATH) == true) {
	    			return false;
	    		}
	    		else if (n instanceof UserGroupNode || n instanceof UserNode) {
	    			// Check if admin
	    			return isConnectedAdministrator(n);
	    		}
    		}

    		return true;
        }
    }
    
    public boolean checkPreview(Node n, PreviewPermission p) throws CommandFailedException {
        if( (n instanceof SystemFolderNode) || (n instanceof WorkspaceNode) ) {
            return false;
        }
        return true;
   }

    public boolean checkCreateAbstractAsset(Node n,
            CreateAbstractAssetPermission p) throws CommandFailedException {
        if (n instanceof FolderNode)
            return true;
        else
            return false;
    }

    public boolean checkCreateFile(Node n, CreateFilePermission p)
            throws CommandFailedException {
        // cannot create a file in a deleted items folder of any type
        if ((n instanceof FolderNode)
                && !(n instanceof DeletedItemsFolderBaseNode)) {
            if (n instanceof AbstractAssetFolderNode) {
                AbstractAssetFolderNode aafNode = (AbstractAssetFolderNode) n;
                return aafNode.isDiskItem();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean checkCreateFolder(Node n, CreateFolderPermission p)
            throws CommandFailedException {
        // cannot create a folder in a deleted items folder of any type
        if ((n instanceof FolderNode)
                && !(n instanceof DeletedItemsFolderBaseNode)) {
            if (n instanceof AbstractAssetFolderNode) {
                AbstractAssetFolderNode aafNode = (AbstractAssetFolderNode) n;
                return aafNode.isDiskItem();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean checkCreateLink(Node n, CreateLinkPermission p)
            throws CommandFailedException {
        return (n instanceof VersionControlFolderNode);
    }

    public boolean checkAddDependency(Node n, AddDependencyPermission p)
            throws CommandFailedException {
        // Dependencies can be added to any db node.
        if (n instanceof DbNode) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkRemoveDependency(Node n, RemoveDependencyPermission p)
            throws CommandFailedException {
        // Dependencies can be removed from any db node.
        if (n instanceof DbNode) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkRemoveUser(Node n, RemoveUserPermission p)
            throws CommandFailedException {
        // Only non-original users can be removed.
        if (n instanceof UserNode) {
        	return !((UserNode)n).isOriginal();
        }
        else {
            return false;
        }
    }

    public boolean checkUndelete(Node n, UndeletePermission p)
            throws CommandFailedException {
        // Can only undelete DeletedItem nodes depending on the restorable property.
        if (n instanceof DeletedItemCommands) {
            DeletedItemCommands dicNode = (DeletedItemCommands) n;
            return dicNode.isRestorable();
        } else {
            return false;
        }
    }

    public boolean checkAddSyncedProject(Node n, AddSyncedProjectPermission p)
            throws CommandFailedException {
        return ((n instanceof FolderNode) && !(n instanceof DeletedItemsFolderBaseNode));
    }

    public boolean check(Node n, NodePermission p)
            throws CommandFailedException {
        return p.accept(n, this);
    }

    public static synchronized NodeSecurityManager getInstance() {
        if (globalInstance == null)
            globalInstance = new DefaultNodeSecurityManager();
        return globalInstance;
    }

    public static synchronized void setInstance(NodeSecurityManager instance) {
        globalInstance = instance;
    }
    
    private boolean isConnectedAdministrator(Node n) throws CommandFailedException {
        ProjectNode project = JXDKUtilities.getProjectNode(n);
        if ((project != null) && (project.isConnected() == true)) {
        	return JXDKUtilities.isCurrentUserAdmin(n); 
        }
        return false;
    }
}
