package net.lorrerel.GUI.admin.settings;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;

/**
 * The user-based variant of the {@link AbstractSettingsPropertyModel}.
 */
public abstract class AbstractUserSettingsModel extends AbstractSettingsPropertyModel {
    /** the user name. */
    protected String userName;

    /**
     * Creates a PropertyGroup Tree needed to display the items of the model and
     * initializes the model. Dont call this method to often since each time a
     * new tree is created.
     * 
     * @param node The node the GUI will be show for.
     * @return A List of items needed for the PropertyTable to be displayed.
     * @throws CommandFailedException If node property cannot be accessed.
     * @throws OperationVetoException 
     */
    protected List<Object> initItems(Node node) throws CommandFailedException, OperationVetoException {
        // Each call builds a new tree and replaces the model's root group.
        PropertyGroup rootGroup = createRootGroup();
        UserBaseNode parent=getUserFor(node);
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        // Checked after getUserFor, which already fails for non-user nodes without a project, so
        // this matters for user and user-group nodes.
        if (project == null)
            throw new AssertionError("Project not found for: " + parent);
        // Stored before the subclass initItems runs, so the subclass can read userName.
        userName = parent.getName();
        return initItems(node, rootGroup, project, parent);
    }

    /**
     * Creates a PropertyGroup Tree needed to display the items of the model and
     * initializes the model.
     * 
     * @param node The node the GUI will be show for.
     * @param rootGroup The root group of the tree.
     * @param projectNode The project of the node.
     * @param userNode The user or user group of the node.
     * @return A List of items needed for the PropertyTable to be displayed.
     * @throws CommandFailedException If node property cannot be accessed.
     * @throws OperationVetoException 
     */
    protected abstract List<Object> initItems(Node node, PropertyGroup rootGroup, ProjectNode projectNode, UserBaseNode userNode)
            throws CommandFailedException, OperationVetoException;

    public abstract void load(Node project) throws CommandFailedException;

    @Override
    public abstract void save(Node project) throws CommandFailedException;

    /**
     * @return the name of the user.
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * Returns the node itself if it is a user or user group, otherwise the
     * current user of the node's project.
     * 
     * @param node the node to get the user for
     * @return the user or user group
     * @throws CommandFailedException if the project is not connected
     */
    public static UserBaseNode getUserFor(Node node) throws CommandFailedException {
        // Returns user and user-group nodes directly, with no connection check.
        UserBaseNode user;
        if (node instanceof UserNode) {
            user = (UserNode) node;
        }
        else if (node instanceof UserGroupNode)
            user = (UserGroupNode)node;
        else{
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            if (project == null)
                throw new AssertionError("Proejct not found for: "+node);
            // The current user is only read from a connected project.
            if (!project.isConnected())
                throw new CommandFailedException("Project "+project.getName()+" is not connected");
            user=project.getCurrentUser();
        }
        return user;
    }
};
