/*
 * Permanently destroys visited nodes, with folders emptied through the base class's recursion
 * before they are destroyed themselves. Files and folders are confirmed, version-control ones
 * optionally lose their local copy, and then the server "Destroy" command runs between preDestroy
 * and postDestroy. Users and groups use dedicated requests, labels are removed globally with
 * "PinRemove", and app data is deleted without a prompt. Confirmation is asked only for the
 * top-level node.
 */
package net.lorrerel.JXDK.visitors;

import java.util.Collections;

import net.lorrerel.JXDK.AppDataNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.params.DestroyParamBase;
import net.lorrerel.JXDK.security.DestroyPermission;

import org.jetbrains.annotations.NonNls;

public class DestroyVisitor extends RecursiveVersionControlVisitor {

    protected DestroyVisitor(ResponseHandler responseHandler, DestroyParamBase param) {
        super(responseHandler, param);
    }

    /**
     * A file is confirmed and then destroyed directly.
     */
    public void visitFile(FileNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.Warning");
        executeDestroy(node);
    }

    /**
     * Children are destroyed before the folder itself.
     */
    public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.Warning");
        executeRecursion(node);
        executeDestroy(node);
    }

    /**
     * Only the contents are destroyed; the deleted-items folder itself remains.
     */
    public void visitDeletedItemsFolder(DeletedItemsFolderBaseNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.DeletedItems");
        executeRecursion(node);
    }

    /**
     * Labels are never confirmed, whatever the remove policy.
     */
    public void visitLabel(LabelNode node) throws CommandFailedException, OperationVetoException {
        getCurrentParam();
        executeDestroyLabel(node);
    }

    /**
     * Children go first, then the local copy, then the folder on the server.
     */
    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.Warning");
        executeRecursion(node);
        executeDeleteLocal(node);
        executeDestroy(node);
    }

    public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.Warning");
        executeDeleteLocal(node);
        executeDestroy(node);
    }

    /**
     * Runs the local-copy command with its default settings, only when the destroy parameters ask
     * for it.
     */
    private void executeDeleteLocal(Node node) throws CommandFailedException, OperationVetoException{
        if (getDestroyParam().isDeleteLocal()) {
            DeleteLocalCopyCommand.create().execute(getResponseHandler(), node);
        }
    }

    /**
     * No prompt, permission check or operation event; listeners learn only that the node left its
     * parent.
     */
    public void visitAppData(AppDataNode node) throws CommandFailedException, OperationVetoException {
        getNodeAccessor().requests((DbNode) node).deleteAppData().execute();
        NodeEventModel.getInstance().fireNodesRemovedEvent(node.getParent(), Collections.singletonList(node));
    }

    /**
     * Users get the prompt and events but no DestroyPermission check.
     */
    public void visitUser(UserNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.Warning");
        Node parent = preDestroyUserOrGroup(node);
        getNodeAccessor().requests(node).deleteUser().execute();
        postDestroy(node, parent);
    }

    /**
     * The current parameter's recursion flag is forwarded to the group delete request.
     */
    public void visitUserGroup(UserGroupNode node) throws CommandFailedException, OperationVetoException {
        displayWarning(node, "Destroy.Warning");
        Node parent = preDestroyUserOrGroup(node);
        getNodeAccessor().requests(node).deleteUserGroup().setRecursive(getCurrentParam().isRecursionEnabled()).execute();
        postDestroy(node, parent);
    }

    /**
     * Casts the current parameter, which holds for the DestroyParamBase given to the constructor.
     */
    private DestroyParamBase getDestroyParam() {
        return (DestroyParamBase)getCurrentParam();
    }

    /**
     * Depth 0 means only the node the walk started from is confirmed; a "No" vetoes it, and nested
     * nodes are never asked.
     */
    protected void displayWarning(DbNode node, @NonNls String warning) throws CommandFailedException, OperationVetoException {
        if (getDepth() == 0 && getDestroyParam().getRemovePolicy() == RemovePolicy.ASK) {
            String name = node.getDisplayName();
            Object[] messageOptions = {name};

            if (getResponseHandler().fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), warning, messageOptions, false) == ResponseHandler.IDNO) {
                throw new SingleOperationVetoException();
            }
        }
    }

    protected void executeDestroy(DbNode node) throws CommandFailedException, OperationVetoException {
        Node parent = preDestroy(node);
        node.runCommand(getResponseHandler(), "Destroy", new ParamList());
        postDestroy(node, parent);
    }

    /**
     * Returns the parent, read before the destroy so postDestroy can still use it once the node is
     * gone.
     */
    private Node preDestroy(DbNode node) throws CommandFailedException, OperationVetoException {
        checkNode(node);
        node.checkPermission(new DestroyPermission() );
        getResponseHandler().fireOperationEvent(node, getOperationID(), true);
        return node.getParent();
    }

    /**
     * Same as preDestroy without the DestroyPermission check.
     */
    private Node preDestroyUserOrGroup(DbNode node) throws CommandFailedException, OperationVetoException {
        checkNode(node);
        getResponseHandler().fireOperationEvent(node, getOperationID(), true);
        return node.getParent();
    }

    /**
     * A null new-parent handle is passed because a destroyed node has no new location.
     */
    private void postDestroy(DbNode node, Node parent) throws CommandFailedException, OperationVetoException {
        getNodeAccessor().invalidate(node, getResponseHandler(), parent, null);
        getResponseHandler().fireOperationEvent(node, getOperationID(), false);
    }

    /**
     * Checks permission, removes the label globally, invalidates it and refreshes its parent's
     * children. Events here use the literal "Destroy" rather than getOperationID, so an override
     * of that method does not change label events.
     */
    protected void executeDestroyLabel(LabelNode node) throws CommandFailedException, OperationVetoException {
        node.checkPermission(new DestroyPermission() );

        getResponseHandler().fireOperationEvent(node, "Destroy", true);
        Node parent = node.getParent();

        ParamList inParams = new ParamList();
        inParams.add("RemoveGlobally", true);

        node.runCommand(getResponseHandler(), "PinRemove", inParams);
        getNodeAccessor().invalidate(node, getResponseHandler(), parent, null);

        parent.children().updateIfNeeded(false);

        getResponseHandler().fireOperationEvent(node, "Destroy", false);
    }

    /**
     * Operation ID for the events fired by preDestroy, preDestroyUserOrGroup and postDestroy;
     * subclasses may override it.
     */
    protected String getOperationID() {
        return "Destroy";
    }
}
