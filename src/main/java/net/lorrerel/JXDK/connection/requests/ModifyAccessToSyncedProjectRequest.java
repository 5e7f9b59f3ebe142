package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.connection.Request;

/**
 * the request object to modify access on a synchronised project node
 */
public abstract class ModifyAccessToSyncedProjectRequest implements Request<ModifyAccessToSyncedProjectResponse> {


    /**
     * the target node
     */
    private Node targetNode;

    /**
     * the user to modify
     */
    private UserBaseNode user;


    /**
     * the role to modify
     */
    private RoleNode role;


    /**
     * the modification
     */
    private RoleModificationCommand.Modification modification;


    /**
     * get the targeted node
     * @return the targeted node
     */
    public Node getTargetNode() {
        // Null until setTargetNode is called.
        return targetNode;
    }


    /**
     * set the targeted node
     * @param targetNode the targeted node
     * @return this request for call jamming
     */
    public ModifyAccessToSyncedProjectRequest setTargetNode(Node targetNode) {
        // No validation, so null is stored as given.
        this.targetNode = targetNode;
        return this;
    }


    /**
     * get the user to modify
     * @return the user to modify
     */
    public UserBaseNode getUser() {
        // Null until setUser is called.
        return user;
    }


    /**
     * set the user
     * @param user the user to modify
     * @return this request for call jamming
     */
    public ModifyAccessToSyncedProjectRequest setUser(UserBaseNode user) {
        // Null is accepted, and the setter returns this request for chaining.
        this.user = user;
        return this;
    }


    /**
     * get the role
     * @return the role to modify
     */
    public RoleNode getRole() {
        // Null until setRole is called.
        return role;
    }


    /**
     * set the role
     * @param role the role to set
     * @return this request for call jamming
     */
    public ModifyAccessToSyncedProjectRequest setRole(RoleNode role) {
        // Null is accepted, and the setter returns this request for chaining.
        this.role = role;
        return this;
    }


    /**
     * get the modification
     * @return the modification used
     */
    public RoleModificationCommand.Modification getModification() {
        // Null until setModification is called.
        return modification;
    }


    /**
     * set the modification to use
     * @param modification the modification to use
     * @return this request for call jamming
     */
    public ModifyAccessToSyncedProjectRequest setModification(RoleModificationCommand.Modification modification) {
        // Null is accepted, and the setter returns this request for chaining.
        this.modification = modification;
        return this;
    }


}
