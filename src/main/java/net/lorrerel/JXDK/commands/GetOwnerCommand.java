/*
 * Finds the user who owns a database node. It reads the owner-name property, first flushing the
 * cached value in direct mode, then looks up that user with a nested GetUsersCommand on the same
 * handler. Referenced assets are refused with a localized CommandFailedException. When the node
 * has no owner name, no result is set.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserNode;

/**
 * GetOwnerCommand allows you to resolve the owner of a DbNode.
 * 
 */
public class GetOwnerCommand extends AbstractCommand
{
    private boolean direct = false;

    public static GetOwnerCommand create()
    {
        return CommandFactory.getInstance().createParam(GetOwnerCommand.class);
    }
    
    protected GetOwnerCommand()
    {
    }
    
    public boolean isDirect()
    {
        return direct;
    }
    
    /**
     * Returns this so calls can be chained, for example
     * create().setDirect(true).executeGetOwner(handler, node).
     */
    public GetOwnerCommand setDirect( boolean direct )
    {
        this.direct = direct;
        return this;
    }

    public UserNode executeGetOwner(ResponseHandler responseHandler, DbNode node) throws CommandFailedException, OperationVetoException
    {
        // The cast narrows the UserBaseNode stored by visitDbItem to UserNode.
        return (UserNode)execute(responseHandler, node);
    }

    @Override
    protected AbstractVisitorCommand internalCommand()
    {
        return new AbstractVisitorCommand()
        {
            @Override
            public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException
            {
                // Referenced assets get a localized error and are never looked up through
                // visitDbItem.
                throw new CommandFailedException(JXDKLocalization.getInstance(),
                        "net.lorrerel.JXDK.ExceptionMessage.SetGetOwnerCommandOnReferencedAssetException", new Object[0]);
            }

            @Override
            public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException
            {   
                PropertyKey ownerKey = PropertyKey.OWNER_NAME;
                NodeProperties props = node.properties();
                
                // In direct mode the cached owner-name property is flushed first, so the read
                // below does not reuse an earlier value.
                if( GetOwnerCommand.this.direct )
                    props.flush(ownerKey);
                
                String ownerName = props.getString(ownerKey, null);
                // A missing owner name skips the lookup and leaves the result unset.
                if( ownerName != null ) {
                    GetUsersCommand cmd = GetUsersCommand.create();
                    cmd.setUserName(ownerName);
                    
                    UserBaseNode userBaseNode =
                            cmd.executeGetSingleUser(getHandler(), node);
                    // A name that the user lookup cannot find stops the visit with an
                    // AssertionError naming the owner.
                    if( userBaseNode == null )
                        throw new AssertionError("Owner '"+ownerName+"' not found");
                    
                    setResult(userBaseNode);
                }
            }
        };
	}
}
