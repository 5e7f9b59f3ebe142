package net.lorrerel.JXDK.appdata;

import java.util.UUID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserNode;

/**
 * Locates the folders of a project where application data (favorites, saved searches, view
 * presets, ...) is kept: the public data lives in the project's application data folder, a user's
 * private data below that user's node.
 */
public final class ProjectUtilities {
    private ProjectUtilities() {
    }

    /**
     * @return the folder holding the application data shared by all users
     */
    public static FolderNode getPublicUserSettingsDirectory(ProjectNode project) throws CommandFailedException {
        return project.getSpecialFolder(ProjectNode.FolderType.FOLDER_APPLICATION_DATA);
    }

    /**
     * @param userName the user's name; null stands for the current user
     * @return the node of the user, which holds the user's private application data, or null when
     *         the project has no such user
     */
    public static FolderNode getPrivateUserSettingsDirectory(ProjectNode project, String userName) throws CommandFailedException {
        UserNode current = project.getCurrentUser();
        // Null, or the current user's name in any letter case, yields the current user, which may
        // itself be null.
        if (userName == null || (current != null && userName.equalsIgnoreCase(current.getName()))) {
            return current;
        }
        // Other users are looked up by name in the everyone folder. The cast requires the node
        // found to be a folder.
        return (FolderNode) JXDKUtilities.findNode(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_EVERYONE), userName);
    }

    /**
     * @return the node holding the current user's private application data
     */
    public static FolderNode getPrivateUserSettingsNode(ProjectNode project) throws CommandFailedException {
        return getPrivateUserSettingsDirectory(project, null);
    }

    /**
     * @return whether the node is flagged as public application data
     */
    public static boolean isPublicSettingsResource(DbNode node) throws CommandFailedException {
        // Only a stored Boolean true counts; a missing property or any other value reads as false.
        return Boolean.TRUE.equals(node.properties().get(AppDataConstants.ISPUBLIC_INHERIT, null));
    }

    /**
     * @return whether the current user of the node's project created the node
     */
    public static boolean isCreatedByCurrentUser(DbNode node) throws CommandFailedException {
        UserNode current = JXDKUtilities.getProjectNode(node).getCurrentUser();
        // With no current user this is false. Names compare ignoring case, and a missing creator
        // name reads as empty, which no user name equals unless it is empty itself.
        return current != null
                && current.getName().equalsIgnoreCase(node.properties().getString(AppDataConstants.CREATORNAME_DIRECT, ""));
    }

    /**
     * @return a new identifier that no other call returns
     */
    public static String createUniqueId() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }
}
