/*
 * Applies a role modification for one user or group to database items. create obtains the instance
 * from CommandFactory and sets the role, the user or group and the inherited modification. execute
 * and executeModifyRoleOnDbItem both run a fresh visitor over the given node; it calls
 * modifyRoleOnServer for database item nodes and leaves referenced assets untouched. The class
 * also publishes four role names and a shared NoAccess role node.
 */
package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.connection.RequestFactories;
import net.lorrerel.common.ToStringHelper;

public class ModifyRoleOnDbItemCommand extends RoleModificationCommand
{
    public static final String ADMIN_ROLE_NAME = "Administrator";
    public static final String FULLACCESS_ROLE_NAME = "ReadWriteDelete";
    public static final String READERWRITER_ROLE_NAME = "ReadWrite";
    public static final String READER_ROLE_NAME = "Read";
    /**
     * Unmodifiable, in the order Administrator, ReadWriteDelete, ReadWrite, Read; "NoAccess" is
     * not in this list.
     */
    public static final List<String> ROLE_NAMES = Collections.unmodifiableList(Arrays.asList(ADMIN_ROLE_NAME,
        FULLACCESS_ROLE_NAME, READERWRITER_ROLE_NAME, READER_ROLE_NAME));

    /**
     * A single shared instance, reporting no properties and the name "NoAccess".
     */
    public static final RoleNode NOACCESSROLE = new NoAccessRoleNode();

    private RoleNode role;
    private UserBaseNode userOrGroup;

    public static ModifyRoleOnDbItemCommand create(RoleNode role, UserBaseNode userOrGroup,
            RoleModificationCommand.Modification modification)
    {
        // The setters reject null, so create throws NullPointerException for a null role or
        // user/group.
        ModifyRoleOnDbItemCommand cmd = CommandFactory.getInstance().createParam(ModifyRoleOnDbItemCommand.class);
        cmd.setRole(role);
        cmd.setUserOrGroup(userOrGroup);
        cmd.setModification(modification);
        return cmd;
    }

    protected ModifyRoleOnDbItemCommand()
    {
    }

    @Override
    public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        executeModifyRoleOnDbItem(responseHandler, node);
        // Always returns null; the visitor's result is discarded.
        return null;
    }

    public void executeModifyRoleOnDbItem(ResponseHandler responseHandler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        ModifyRoleOnDbItemVisitorCommand cmd = new ModifyRoleOnDbItemVisitorCommand();
        cmd.execute(responseHandler, node);
    }

    public void setRole(RoleNode role)
    {
        if (role == null)
        {
            throw new NullPointerException("role");
        }
        this.role = role;
    }

    public RoleNode getRole()
    {
        return role;
    }

    public void setUserOrGroup(UserBaseNode userOrGroup)
    {
        if (userOrGroup == null)
        {
            throw new NullPointerException("userOrGroup");
        }
        this.userOrGroup = userOrGroup;
    }

    public UserBaseNode getUserOrGroup()
    {
        return userOrGroup;
    }

    @Override
    public String toString()
    {
        ToStringHelper helper = new ToStringHelper(this);
        helper.appendSuper(super.toString());
        helper.append("role", this.role);
        // Labelled userOrGroupName, but the node object itself is appended.
        helper.append("userOrGroupName", this.userOrGroup);
        return helper.toString();
    }

    private class ModifyRoleOnDbItemVisitorCommand extends AbstractVisitorCommand
    {
        // referenced assets are left unchanged
        @Override
        public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException,
                OperationVetoException
        {
        }

        @Override
        public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
        {
            // Role and user/group are read from the outer command when an item is visited, so they
            // must be set before execution.
            modifyRoleOnServer(getHandler(), node, getRole(), getUserOrGroup());
        }
    }

    public static class NoAccessRoleNode extends RoleNode
    {
        /**
         * Only code inside ModifyRoleOnDbItemCommand can construct it, which it does once, for
         * NOACCESSROLE.
         */
        private NoAccessRoleNode()
        {
            super(RequestFactories.invalid(), null);
        }

        @Override
        public NodeProperties properties()
        {
            return NodeProperties.EMPTY_PROPERTIES;
        }

        @Override
        public String getName()
        {
            return "NoAccess";
        }
    }
}
