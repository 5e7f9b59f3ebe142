package com.dratetro.workgroup.actions;

import net.lorrerel.GUI.actions.RenameLogic;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.events.NodeEventModel;

/**
 * Rename logic for Interplay nodes.
 * <p/>
 * Link and asset file nodes (except Avid containers) are checked for a modifiable node
 * with set-properties permission before the rename, and operation events as well as a
 * node update event are fired around the rename.
 */
public class AvRenameLogic extends RenameLogic {
    /**
     * Constructor
     */
    public AvRenameLogic() {
    }

    /**
     * Performs a rename on the given node.
     *
     * @param node            The node to rename.
     * @param newDisplayName  The new display name for the node.
     * @param responseHandler The response handler. Note: operation events are sent manually from this
     *                        method.
     * @throws CommandFailedException Thrown if the command fails to complete.
     * @throws OperationVetoException Thrown to cancel an operation.
     */
    @Override
    public void actualRename(
        Node node,
        String newDisplayName,
        ResponseHandler responseHandler)

        throws CommandFailedException, OperationVetoException {
        // The cast assumes every node passed here is a DbNode; any other Node type throws
        // ClassCastException before the rename starts.
        DbNode dbNode = (DbNode) node;

        // Only link and asset file nodes get the modifiable and permission check; other node types
        // go straight to the rename.
        if (dbNode instanceof LinkNode || dbNode instanceof AbstractAssetFileNode) {
            String mime = dbNode.getMimeType();
            // containers are not checked
            if (!mime.equals("Avid Container")) {
                // make sure the node is modifiable before renaming it
                WorkgroupActionsNodeAccessor.instance.requests(dbNode).findModifiableNode().
                    permissionChecker(PermissionChecker.SetPropertiesPermissionChecker).execute();
            }
        }
        // The start event is fired only after the permission check passes, so a veto or failure
        // there sends no operation events at all.
        responseHandler.fireOperationEvent(node, "Rename", true);
        super.actualRename(node, newDisplayName, responseHandler);

        // The update event is fired before the closing operation event. If the rename throws,
        // neither it nor the end event is fired.
        NodeEventModel.getInstance().fireNodeUpdatedEvent(dbNode, 3);
        responseHandler.fireOperationEvent(node, "Rename", false);
    }


    /**
     * Returns RenameLogic context specific node old name. This method
     * may be overridden to return different names than what is given with
     * Node.getName method.
     *
     * @param node for which old name is returned
     * @return old node name for corresponding RenameLogic
     * @throws net.lorrerel.JXDK.CommandFailedException
     *          If the command fails.
     */
    @Override
    public String getOldName(DbNode node) throws CommandFailedException {
        // The display name attribute is preferred; the node's own display name is the fallback
        // only when the attribute yields null.
        String title = DisplayNameAttribute.getInstance().get(node);
        if (title == null) {
            title = node.getDisplayName();
        }
        return title;
    }
}
