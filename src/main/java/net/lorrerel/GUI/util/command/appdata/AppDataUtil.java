package net.lorrerel.GUI.util.command.appdata;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;

/**
 * AppDataUtil is a collection of public static methods that can be applied to AppData.
 */
public class AppDataUtil
{
    /**
     * Returns whether the given node was created by the current project user.
     * @param node the node to use
     * @throws java.lang.NullPointerException if node is <code>null</code>
     * @throws net.lorrerel.JXDK.CommandFailedException if the node cannot be used
     * @return true if the node was created by the current user, false otherwise
     */
    public static boolean isCreatedByCurrentUser(DbNode node)
            throws CommandFailedException
    {
        // Checked explicitly so a null node fails with a named message before any property lookup.
        if (node == null)
            throw new NullPointerException("node");
        String user = node.properties().getString(PropertyKey.CREATEDBY_DIRECT);
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        // Compares against the user's name, not the display name; throws NullPointerException if
        // the node has no creator property.
        return user.equals(project.getCurrentUser().getName());
    }
}
