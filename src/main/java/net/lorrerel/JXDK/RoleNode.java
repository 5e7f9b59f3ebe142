/*
 * Models a node in a project's roles special folder. Static helpers find one role by name or
 * select the role children of that folder. The display name comes from localized resources keyed
 * by the node's raw name, and falls back to the raw name when no entry exists. Visitors are sent
 * to visitRole.
 */
package net.lorrerel.JXDK;

import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

public class RoleNode extends SystemFolderNode {
    private static final Logger LOG = Logger.getLogger(RoleNode.class.getName());

    /**
     * Retrieve the role node by name for the given project node.
     * @param projectNode the project node to read from.
     * @param roleName the role name to find.
     * @return the corresponding role node.
     * @throws CommandFailedException 
     */
    public static RoleNode getRoleNode(ProjectNode projectNode, String roleName) throws CommandFailedException {
        FolderNode rolesNode = projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES);
        // A null result from findNode passes through the cast unchanged; a non-RoleNode result
        // throws ClassCastException.
        return (RoleNode) JXDKUtilities.findNode(rolesNode, roleName);
    } // getRoleNode

    public static NodeGenerator getAllRoleNodes(ProjectNode projectNode) throws CommandFailedException {
        FolderNode rolesNode = projectNode.getSpecialFolder(ProjectNode.FolderType.FOLDER_ROLES);
        // Children are selected through a ClassNodeFilter on RoleNode, so the generator yields
        // only the filtered children, not every node in the folder.
        return rolesNode.children().select(new ClassNodeFilter(RoleNode.class));
    } // getAllRoleNodes

    protected RoleNode(RequestFactory requests, Node parent) {
        super(requests, parent);
    }

    @Override
    public String getDisplayName() throws CommandFailedException {
        String name = getName();
        String displayName;
        try {
            // The key is the fixed prefix plus the raw name, so a role named admin looks up
            // net.lorrerel.JXDK.RoleNode.displayName.admin.
            displayName = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.RoleNode.displayName."+name);
        } catch (MissingResourceException ex) {
            // A missing entry is not an error: it is logged at FINE and the raw name is used as
            // the display name.
            LOG.log(Level.FINE, "Missing a resource name for a role, using realname: "+name);
            displayName = name;
        }
        return displayName;
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitRole(this);
    } // accept

}
