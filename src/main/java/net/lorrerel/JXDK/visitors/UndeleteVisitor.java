package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.UndeleteCommand;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.UndeletePermission;

import org.jetbrains.annotations.NonNls;

public class UndeleteVisitor extends CreateItemVisitor {
    private UndeleteCommand param;

    private DbNode undeletedNode;

    protected UndeleteVisitor(ResponseHandler responseHandler, UndeleteCommand p) {
        super(responseHandler);
        if (p == null) {
            throw new IllegalArgumentException("param == null"); // NON-NLS
        }
        param = p;
    }

    protected UndeleteCommand getUndeleteParam() {
        return param;
    }

    /**
     * The node, returned by the server after undeleting the deleted node from the server.
     *
     * @return undeleted node
     */
    public DbNode getUndeletedNode() {
        return undeletedNode;
    }

    /**
     * Undeletes a file from the server. A {@link UndeletePermission} is required to undelete nodes.
     *
     * @param node to undelete.
     *
     * @throws CommandFailedException
     *          when the command was not executed correctly on the server
     * @throws OperationVetoException
     *          when an event listener of one of the permission checks has forbidden this operation. In this case,
     *          no parameter will have changed.
     */
    @Override
    public void visitDeletedFile(DeletedFileNode node) throws CommandFailedException, OperationVetoException {
        executeUndelete(node);
    }

    /**
     * Undeletes a folder including all its deleted children from the server.
     * A {@link UndeletePermission} is required to undelete nodes.
     *
     * @param node to undelete.
     *
     * @throws CommandFailedException
     *          when the command was not executed correctly on the server
     * @throws OperationVetoException
     *          when an event listener of one of the permission checks has forbidden this operation. In this case,
     *          no parameter will have changed.
     */
    @Override
    public void visitDeletedFolder(DeletedFolderNode node) throws CommandFailedException, OperationVetoException {
        executeUndelete(node);
    }

    protected void executeUndelete(DbNode node) throws CommandFailedException, OperationVetoException {
        node.checkPermission(new UndeletePermission());
  
        ResponseHandler h = getResponseHandler();
        // The operation event opens before the pre-undelete event and is always closed in finally,
        // even when the undelete fails.
        h.fireOperationEvent(node, getOperationID(), true);
        try {
            NodeEventModel.getInstance().firePreUndeleteEvent(node, h);
            undeletedNode = executeUndeleteNoEvents(node);
        } catch (CommandFailedException e) {
            NodeEventModel.getInstance().fireFailedUndeleteEvent(node, h, e);
            throw e;
        } catch (OperationVetoException e) {
            NodeEventModel.getInstance().fireFailedUndeleteEvent(node, h, e);
            throw e;
        } catch (RuntimeException e) {
            NodeEventModel.getInstance().fireFailedUndeleteEvent(node, h, e);
            throw e;
        } finally {
            h.fireOperationEvent(node, getOperationID(), false);
        }
    }

    private DbNode executeUndeleteNoEvents(DbNode node) throws CommandFailedException, OperationVetoException {
        // The parent and handle are read before the server call because invalidate below still
        // needs the old parent.
        final Node parent = node.getParent();
        final Handle nodeHandle = node.getHandle();

        final ParamList outParams = doUndeleteOnServer(node);

        final Handle newParentHandle = outParams.getHandle("ParentHandle"); // no NLS
        // The server may place the node under a different parent, so the new parent is built from
        // the returned handle rather than the old one.
        final FolderNode newParent = (FolderNode)DbNode.createFromHandle(node, newParentHandle);

        getNodeAccessor().invalidate(node, getResponseHandler(), parent, newParentHandle);

        final DbNode newNode = getNewDbChild(newParent, nodeHandle);

        NodeEventModel.getInstance().firePostUndeleteEvent(node, getResponseHandler(), newParent, newNode);
        return newNode;
    }

    private ParamList doUndeleteOnServer(DbNode node) throws CommandFailedException, OperationVetoException {
        ParamList inParams = new ParamList();
        // With no target folder the server picks the parent itself.
        if (param.getUndeleteToFolder() != null) {
            inParams.set("ParentHandle", param.getUndeleteToFolder().getHandle()); // no NLS
        }

            try {
            // Execute UndoDelete command.
            return node.runCommand(getResponseHandler(), "UndoDelete", inParams); //NON-NLS
        } catch (ServerCommandFailedException e) {
            throw createException(node, e);
        }
    }

    private ServerCommandFailedException createException(DbNode node, ServerCommandFailedException e) {
        final int errorCode = e.getErrorCode();
        String key = null;
        // Server error codes: parent folder deleted / parent folder destroyed.
        if (errorCode == -1986461539) {
            key = "net.lorrerel.JXDK.visitors.UndeleteVisitor.parentDeleted"; // no NLS
        } else if (errorCode == -1986461538) {
            key = "net.lorrerel.JXDK.visitors.UndeleteVisitor.parentDestroyed"; // no NLS
        }
        // Unrecognised codes pass the original exception through unchanged.
        if (key == null) {
            return e;
        }
        // If building the localized message itself fails, the original server exception is
        // returned so the real cause is not hidden.
        try {
            return new ServerCommandFailedException(
                    JXDKLocalization.getInstance(), key, new Object [] {node.getName()}, e);
        } catch (CommandFailedException cfe) {
            return e; // ignore nested exception
        }
    }

    protected @NonNls String getOperationID() {
        return "Undelete"; // no NLS
    }

    /**
     * Clears the node from the last run so that a failed undelete does not expose a stale result.
     */
    protected void resetResults() {
        undeletedNode = null;
    }
}
