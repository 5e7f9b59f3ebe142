/*
 * Applies a role modification to the user or group node it visits, optionally on one database
 * item. create sets the role and modification; dbItem is optional and may stay null. execute runs
 * a new visitor whose visitUserBase picks the call shape according to whether dbItem is set.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.common.ToStringHelper;

public class ModifyRoleOnUserCommand extends RoleModificationCommand
{
    private RoleNode role;
    /**
     * Optional; when null, the role change targets the visited user or group itself.
     */
    private DbNode dbItem;

    public static ModifyRoleOnUserCommand create(RoleNode role, RoleModificationCommand.Modification modification)
    {
        ModifyRoleOnUserCommand cmd = CommandFactory.getInstance().createParam(ModifyRoleOnUserCommand.class);
        cmd.setRole(role);
        cmd.setModification(modification);
        return cmd;
    }

    protected ModifyRoleOnUserCommand()
    {
    }

    public void executeModifyRoles(ResponseHandler responseHandler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        execute(responseHandler, node);
    }

    @Override
    public Object execute(ResponseHandler responseHandler, Node node) throws CommandFailedException,
            OperationVetoException
    {
        ModifyRoleOnUserVisitorCommand cmd = new ModifyRoleOnUserVisitorCommand();
        // Returns whatever the visitor's execute returns, unlike ModifyRoleOnDbItemCommand, which
        // always returns null.
        return cmd.execute(responseHandler, node);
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

    public void setDbItem(DbNode dbItem)
    {
        // Accepts null, unlike setRole.
        this.dbItem = dbItem;
    }

    public DbNode getDbItem()
    {
        return dbItem;
    }

    @Override
    public String toString()
    {
        ToStringHelper helper = new ToStringHelper(this);
        helper.appendSuper(super.toString());
        helper.append("role", this.role);
        helper.append("dbItem", this.dbItem);
        return helper.toString();
    }

    private class ModifyRoleOnUserVisitorCommand extends AbstractVisitorCommand
    {
        @Override
        public void visitUserBase(UserBaseNode node) throws CommandFailedException, OperationVetoException
        {
            // With a dbItem the call has the same shape as in ModifyRoleOnDbItemCommand: item
            // first, role next, visited user or group last.
            if (getDbItem() != null)
            {
                modifyRoleOnServer(getHandler(), getDbItem(), getRole(), node);
            }
            else
            {
                // Without one, the user or group node takes the item position and the user/group
                // argument is null.
                modifyRoleOnServer(getHandler(), node, getRole(), null);
            }
        }
    }
}
