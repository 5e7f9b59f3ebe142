package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.UndeleteVisitor;
import net.lorrerel.common.ToStringHelper;

/**
 * A command for undeleting a file or project.
 * 
 */
public class UndeleteCommand implements Param,Command<DbNode> {

    /**
     * When this is null the node goes back to its original location.
     */
    private FolderNode undeleteToFolder;
    
    protected UndeleteCommand() {}
    
    /**
     * Create an undelete command.
     */
    public static UndeleteCommand create() {
        return CommandFactory.getInstance().createParam(UndeleteCommand.class);
    }
    
    /**
     * The folder to undelete to.
     * This option is only valid if the node to undelete is a project.
     * If this parameter is null, the file will be undeleted to its original location.
     * <p>
     * Default: null
     * @return
     */
    public FolderNode getUndeleteToFolder() {
        return undeleteToFolder;
    }
    
    /**
     * The folder to undelete to.
     * This option is only valid if the node to undelete is a project.
     * If this parameter is null, the file will be undeleted to its original location.
     * <p>
     * Default: null
     * @param undeleteToFolder
     */
    public void setUndeleteToFolder(FolderNode undeleteToFolder) {
        this.undeleteToFolder = undeleteToFolder;
    }

    /**
     * Clones command.
     * @return
     */
    @Override
    public Object clone() {
        try {
            // Object.clone gives a shallow copy, so the clone shares the same FolderNode
            // reference. The catch block only runs if the class stops being Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).toString();
    }

    public DbNode execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {
            return executeUndelete(handler, node);
    }

    /**
     * Executes undelete with command properties.
     * 
     * @param handler the handler to use.
     * @param node the node to execute command upon.
     * @return the undeleted <code>Node</code> object.
     * @throws CommandFailedException
     * @throws OperationVetoException
     * @see OperationVetoException
     */
    public DbNode executeUndelete(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        
        // The visitor reads this command's settings and does the work based on the node's type.
        // The result is read back from the visitor after accept returns.
        UndeleteVisitor visitor = CommandVisitorAccessor.instance().
            createUndeleteVisitor(handler, this);
        
        node.accept(visitor);

        // This may be null if the visitor did not undelete anything for this kind of node.
        return visitor.getUndeletedNode();
    }
}
