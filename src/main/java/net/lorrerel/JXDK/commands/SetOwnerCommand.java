package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Sets the owner of an asset.
 *
 * <table border="1">
 *  <tr><td>Nodes</td><td>DbNode</td></tr>
 * </table>
 */
public class SetOwnerCommand extends AbstractCommand {

    /**
     * Has no default, so executing a command that was never given an owner throws a
     * NullPointerException on owner.getName().
     */
    private UserNode owner;

    /**
     * Gets an instance of command while setting the owner.
     * 
     * @param owner See {@link #setOwner}.
     * @return The command.
     */
    public static SetOwnerCommand create(UserNode owner) {
    
        CommandFactory factory = CommandFactory.getInstance();
        SetOwnerCommand cmd = factory.createParam(
                SetOwnerCommand.class);
        cmd.setOwner(owner);
        return cmd;
        
    }

    protected SetOwnerCommand() {
    
    }

    /**
     * The new owner.
     *
     * @param owner the new owner.
     * @see #getOwner
     * @exception NullPointerException if
     *  <code>owner</code> is <code>null</code>.
     */
    public void setOwner(UserNode owner) {

        if (owner == null) {

            throw new NullPointerException("owner");

        }
        
        this.owner = owner;
        
    }

    /**
     * Gets the new owner.
     *
     * @return the new owner.
     * @see #setOwner
     */
    public UserNode getOwner() {

        return owner;

    }

    /**
     * Executes the command.
     *
     * @param handler The response handler.
     * @param node Which node to execute the command on.
     *
     * @throws CommandFailedException
     *  when execution fails.
     * @throws OperationVetoException
     *  when operation is prevented.
     */
    public void executeSetOwner(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        
        execute(handler, node);
        
    }

    protected AbstractVisitorCommand internalCommand() {

        return new AbstractVisitorCommand() {
        
            // Referenced assets always fail with a localized error, so their owner is never
            // changed.
            public void visitReferencedAsset(ReferencedAssetNode node) 
                throws CommandFailedException, OperationVetoException {
                
                throw new CommandFailedException(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.SetGetOwnerCommandOnReferencedAssetException",
                    new Object[]{});
                
            }

            // Owner changes run as a server command, not as a property write.
            public void visitDbItem(DbNode node)
                throws CommandFailedException, OperationVetoException {

                PropertyKey ownerKey = PropertyKey.OWNER_NAME;
        
                ParamList inParams = new ParamList();
                inParams.set("Newowner", owner.getName());
                node.runCommand(getHandler(), "AuthChangeOwner", inParams);
                
                // Flushes only the owner-name cache so that the next read fetches the new owner
                // from the server.
                node.properties().flush(ownerKey);
                
            }

        };
    }
}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
