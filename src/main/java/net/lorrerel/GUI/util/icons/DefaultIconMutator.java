/*
 * Picks the base icon for a node from the Swing look-and-feel defaults. getMutatorFlags runs a
 * visitor over the node, and the visit method for the node's type stores a UIManager icon key.
 * That key goes into the shared flags map under ICONNAME. getIcon later looks up the key and
 * replaces whatever icon came before. Because the key is part of that map, it also becomes part of
 * the map DefaultIconFactory uses as its icon cache key.
 */
package net.lorrerel.GUI.util.icons;

import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.combobox.UserComboBox;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.DeletedItemsFolderNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.attributes.VersionActionAttribute;
import net.lorrerel.JXDK.visitors.DefaultNodeVisitor;
import net.lorrerel.common.ListBuilder;

public class DefaultIconMutator implements IconMutator {
    /**
     * These are the property keys reported to the factory, which gathers them from every mutator
     * and fetches their values in one call when the project is connected: the direct MIME type and
     * the keys of the version action attribute.
     */
    private static final Collection<PropertyKey> KEYS = new ListBuilder().
            add(PropertyKey.MIMETYPE_DIRECT)
            .addAll(VersionActionAttribute.getInstance().getKeys())
            .create();
    private static final String ICONNAME = "DefaultIconMutator.iconName";


    public Collection<PropertyKey> getKeys() {
        return KEYS;
    }

    public Map<String, Object> getMutatorFlags(Node node, PropertyMap values, Map<String, Object> mutatorFlagsMap) throws CommandFailedException {
        BasicIconVisitor visitor = new BasicIconVisitor(values);
        try {
            // Double dispatch: the node calls the visit method that matches its own type, and that
            // method sets iconName.
            node.accept(visitor);
        } catch (OperationVetoException e) {
            // A veto is treated as impossible here and is turned into an error instead of being
            // declared.
            throw new AssertionError();
        }
        // The key is stored even when it is null, so a node that no visit method handled still
        // gets an ICONNAME entry.
        mutatorFlagsMap.put(ICONNAME, visitor.getIconName());
        return mutatorFlagsMap;
    }

    public Icon getIcon(Icon currentIcon, Map<String, ?> mutatorFlagsMap) {
        String iconName = (String) mutatorFlagsMap.get(ICONNAME);
        // A null key means no visit method chose an icon, so the icon from earlier mutators passes
        // through unchanged.
        if (iconName != null) {
            // The key names a look-and-feel default. UIManager returns null if the key is not
            // registered, and the factory's checkIcon rejects a null icon with an AssertionError.
            return UIManager.getIcon(iconName);
        } else {
            return currentIcon;
        }
    }

    /**
     * Collects one icon key per visit. A new instance is made for each node, so iconName starts
     * out null.
     */
    protected static class BasicIconVisitor extends DefaultNodeVisitor {
        protected String iconName;
        protected PropertyMap propertyMap;

        protected BasicIconVisitor(PropertyMap propertyMap) {
            this.propertyMap = propertyMap;
        }

        protected String getIconName() {
            return iconName;
        }

        public void visitNode(Node node) {
            iconName = "Tree.folderIcon";
        }

        public void visitProject(ProjectNode projectNode) {
            iconName = "Tree.projectNodeIcon";
        }

        public void visitWorkspace(WorkspaceNode workspaceNode) {
            iconName = "Tree.workspaceNodeIcon";
        }

        public void visitSystemFile(SystemFileNode systemFileNode) {
            iconName = "Tree.systemFileIcon";
        }

        public void visitServer(ServerNode serverNode) {
            iconName = "Tree.serverIcon";
        }

        public void visitSystemFolder(SystemFolderNode systemFolderNode) throws CommandFailedException {
            iconName = "Tree.systemFolderIcon";
        }

        public void visitVersion(VersionNode versionNode) throws CommandFailedException {

            // The recorded action takes priority over online state. A moved version shows the move
            // icon even if it is online, and only versions with none of the four listed actions
            // fall through to the online or plain icon.
            VersionNode.ActionType action = VersionActionAttribute.getInstance().get(versionNode);

            if (action == VersionNode.ActionType.ACTION_MOVE) {
                iconName = "History.versionFileMoveIcon";
            } else if (action == VersionNode.ActionType.ACTION_RENAME) {
                iconName = "History.versionFileRenameIcon";
            } else if (action == VersionNode.ActionType.ACTION_DELETED) {
                iconName = "History.versionFileDeletedIcon";
            } else if (action == VersionNode.ActionType.ACTION_UNDELETED) {
                iconName = "History.versionFileUndeletedIcon";
            } else if (versionNode.isOnline()) {
                iconName = "History.versionFileOnlineIcon";
            } else {
                iconName = "History.versionFileIcon";
            }
        }

        public void visitLabel(LabelNode labelNode) throws PropertyTypeException {
            iconName = "History.versionLabelIcon";
        }

        public void visitAbstractAssetFile(AbstractAssetFileNode abstractAssetFileNode) {
            iconName = "Tree.abstractAssetFileIcon";
        }

        public void visitVirtual(VirtualNode virtualNode) {
            // The checks run from most specific to least: user entries of the user combo box, then
            // media nodes, and otherwise the generic virtual icon.
            if (virtualNode instanceof UserComboBox.VirtualUserNode) {
                iconName = "Tree.userIcon";
            } else if ((Object) virtualNode instanceof MediaNode) {
                iconName = "Tree.mediaIcon";
            } else {
                iconName = "Tree.defaultVirtualNodeIcon";
            }
        }

        public void visitHistoryContainer(HistoryContainerNode historyContainerNode) {
            iconName = "Tree.historyContainerIcon";
        }

        public void visitMessenger(MessengerNode messengerNode) {
            iconName = "Tree.messengerIcon";
        }

        public void visitLink(LinkNode linkNode) throws CommandFailedException, OperationVetoException {
            iconName = "Tree.fileIcon";
        }

        public void visitUserGroup(UserGroupNode userGroupNode) {
            iconName = "Tree.userGroupIcon";
        }

        public void visitUser(UserNode userNode) {
            iconName = "Tree.userIcon";
        }

        public void visitRole(RoleNode roleNode) {
            iconName = "Tree.roleIcon";
        }

        public void visitVersionControlFile(VersionControlFileNode fileNode) throws CommandFailedException {
            // A node with no MIME type gets the file icon.
            if ("bundle".equals(fileNode.getMimeType())) {
                iconName = "Tree.bundleIcon";
            } else {
                iconName = "Tree.fileIcon";
            }
        }

        public void visitVersionControlFolder(VersionControlFolderNode folderNode) throws CommandFailedException {
            // Saved searches are also version control folders, so they are tested for before
            // falling back to the folder icon.
            if (SearchUtilities.isSearchNode(folderNode)) {
                iconName = "Tree.savedSearchIcon";
            } else {
                iconName = "Tree.folderIcon";
            }
        }

        public void visitFile(FileNode fileNode) {
            iconName = "Tree.fileIcon";
        }

        public void visitFolder(FolderNode folderNode) {
            iconName = "Tree.folderIcon";
        }

        public void visitDeletedFolder(DeletedFolderNode folderNode) {
            iconName = "Tree.deletedFolderIcon";
        }

        public void visitDeletedFile(DeletedFileNode fileNode) {
            iconName = "Tree.deletedFileIcon";
        }

        public void visitDeletedItemsFolder(DeletedItemsFolderBaseNode deletedItemsFolderNode) {
            // The cast to Object lets the subclass check compile. The main deleted-items folder
            // gets the large trashcan, and every other kind gets the small one.
            if ((Object) deletedItemsFolderNode instanceof DeletedItemsFolderNode) {
                iconName = "Tree.trashcanIcon";
            } else {
                iconName = "Tree.trashcanSmallIcon";
            }
        }
    }
}
