package net.lorrerel.GUI.actions;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemCommands;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.commands.CopyCommand;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.UndeleteCommand;
import net.lorrerel.JXDK.security.CopyPermission;
import net.lorrerel.JXDK.security.MovePermission;
import net.lorrerel.JXDK.security.NodePermission;

/**
 * A job for a PasteAction.  Takes a <i>transferable</i> and <i>target</i> as input.
 * Depending on the transfer action and the node passed in, it dispatches to the
 * appropriate paste handling (copy, move, move to or from the trashcan).
 */
public class NodePasteJob extends AbstractNodeActionJob {
    /**
     * Storing data from input...
     */
    private Transferable transferable;
    private FolderNode target;

    /**
     * Caching action that came from transferable
     */
    private int action = -1;

    /**
     * Standard Constructor.
     * 
     * @param transferable
     *            Input
     * @param target
     *            Input
     */
    public NodePasteJob(Component parent, FolderNode target, Transferable transferable) {
        // The null and flavor checks run after super(parent, target), so the superclass sees a
        // null target before the NullPointerException here is thrown.
        super(parent, target);

        // Both flavors are checked up front so createNodeList and getTransferAction never meet an
        // unsupported flavor for a reason the caller could have caught at construction.
        if (target == null) {
            throw new NullPointerException("target");
        } else if (transferable == null) {
            throw new NullPointerException("transferable");
        } else if (!transferable.isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
            throw new IllegalArgumentException("Transferable must support \"NodeSelection.nodeListFlavor\"");
        } else if (!transferable.isDataFlavorSupported(NodeSelection.transferActionFlavor)) {
            throw new IllegalArgumentException("Transferable must support \"NodeSelection.transferActionFlavor\"");
        }

        this.transferable = transferable;
        this.target = target;
    }

    /**
     * Getter
     */
    public FolderNode getTargetNode() {
        return target;
    }

    /**
     * Getter
     */
    public Transferable getTransferable() {
        return transferable;
    }

    /**
     * Returns the transfer action of the transferable, reading it only once.
     * 
     * @return int
     */
    public int getTransferAction() throws IOException, UnsupportedFlavorException {
        // -1 marks "not read yet"; the first successful read is cached, so later calls return the
        // same action even if the transferable changes.
        if (action == -1) {
            action = NodeSelection.getTransferAction(getTransferable());
        }
        return action;
    }

    /**
     * Creates a node list from the input (Transferable)
     */
    @Override
    protected List createNodeList() throws CommandFailedException, IOException, UnsupportedFlavorException, Exception {
        // Returning null instead of an empty list signals that the target refused the paste (empty
        // selection, unknown action or a failed permission check).
        List nodes = NodeSelection.getNodeList(this.getTransferable());
        if (validateDestination(getTargetNode(), nodes, getTransferAction())) {
            return nodes;
        } else {
            return null;
        }
    }

    /**
     * Performs the given action.
     * 
     * @see #performPasteMoveAction(Node)
     * @see #performPasteMoveToTrashcanAction(Node)
     * @see #performPasteRemoveFromTrashcanAction(Node, FolderNode)
     * @see #performPasteCopyAction(Node)
     */
    @Override
    protected final void performAction(Node node) throws CommandFailedException, OperationVetoException, Exception {
        // Action 1 is copy and 2 is move; any other value reaches no case and the node is left
        // untouched.
        switch (getTransferAction()) {
            case 1: // copy
                performPasteCopyAction(node);
                break;
            case 2: // move
                // The target decides first: any move into a trashcan folder becomes a delete, even
                // for a node that already sits in the trashcan.
                if (getTargetNode() instanceof DeletedItemsFolderBaseNode) {
                    performPasteMoveToTrashcanAction(node);
                } else {
                    // A deleted item moved out of the trashcan is undeleted into the target
                    // instead of being moved.
                    if (node instanceof DeletedItemCommands) {
                        performPasteRemoveFromTrashcanAction(node, getTargetNode());
                    } else {
                        performPasteMoveAction(node);
                    }
                }
                break;
        }
    }

    @Override
    protected boolean fireNodeSelectionEvent() {
        try {
            // After a move the pasted nodes are no longer where they were, so no selection event
            // is fired; if the action cannot be read, the event is fired as usual.
            return getTransferAction() != 2;
        }
        catch (Exception ex) {
            return true;
        }
    }

    /**
     * Performs the "move" move action.
     * 
     * @param node
     *            The node that should be moved.
     */
    protected void performPasteMoveAction(Node node) throws CommandFailedException, OperationVetoException {
        FolderNode targetNode = getTargetNode();
        // Moving a folder into itself or a node into its current parent is skipped silently rather
        // than sent to MoveCommand.
        if (node != targetNode && node.getParent() != targetNode) {
            MoveCommand.create(targetNode).executeMove(getResponseHandler(), node);
        }
    }

    /**
     * Performs the "move" move action that moves a node to the trashcan.
     * 
     * @param node
     *            The node that should be moved to trashcan.
     */
    protected void performPasteMoveToTrashcanAction(Node node) throws CommandFailedException, OperationVetoException {
        DeleteCommand.create().executeDelete(getResponseHandler(), node);
    }

    /**
     * Performs the "move" move action that removes a node from the trashcan.
     * 
     * @param node
     *            The node that should be removed from trashcan.
     * @param undeleteToFolder
     *            The folder the node will be moved to.
     */
    protected void performPasteRemoveFromTrashcanAction(Node node, FolderNode undeleteToFolder)
            throws CommandFailedException, OperationVetoException {
        UndeleteCommand cmd = UndeleteCommand.create();
        cmd.setUndeleteToFolder(undeleteToFolder);
        cmd.executeUndelete(getResponseHandler(), node);
    }

    /**
     * Performs the "copy" move action.
     * 
     * @param node
     *            The node that should be copied.
     */
    protected void performPasteCopyAction(Node node) throws CommandFailedException, OperationVetoException {
        FolderNode targetNode = getTargetNode();
        String nodeName = validateName(targetNode, node);
        CopyCommand param = CopyCommand.create(targetNode);
        param.setComment(GuiLocalization.getInstance().getString("net.lorrerel.GUI.actions.PasteAction.ImportComment"));
        param.setName(nodeName);
        param.executeCopy(getResponseHandler(), node);
    }

    private String validateName(FolderNode targetNode, Node node) throws CommandFailedException, OperationVetoException {
        String nodeName = node.getName();
        // Copying into the node's own parent always needs a new name; copying elsewhere keeps the
        // name and deals with a clash instead.
        if (targetNode == node.getParent()) {
            // paste copy into same folder
            // --> find new name for node

            String newNodeName = nodeName;
            int i = 1;
            // Tries pattern(name, 1), then pattern(name, 2) and so on until no node of that name
            // exists; the pattern always gets the original name, never the last candidate.
            while (JXDKUtilities.findNode(targetNode, newNodeName) != null) {
                newNodeName = GuiLocalization.getInstance().formatMessage(
                        "net.lorrerel.GUI.actions.PasteAction.CopyOfPattern", new Object[] { nodeName, new Integer(i) });
                i++;
            }
            return newNodeName;
        } else {
            // paste copy into a different folder
            // --> check for name conflict and delete existing file if chosen to do so

            DbNode clashingNode = (DbNode) JXDKUtilities.findNode(targetNode, nodeName);
            if (clashingNode != null) {
                String id = "net.lorrerel.GUI.actions.PastAction.FileAlreadyExists";
                String message = GuiLocalization.getInstance().formatMessage(id, new Object[] { nodeName });
                // A response of 0 means yes: the existing node is deleted locally and from the
                // server (RemovePolicy.ALWAYS) before the copy runs under the same name.
                int response = getResponseHandler().fireYesNoUserEvent(node, message, id, false);
                if (response == 0) {
                    DeleteCommand deleteParam = DeleteCommand.create();
                    deleteParam.setDeleteLocal(true);
                    deleteParam.setRemovePolicy(RemovePolicy.ALWAYS);
                    deleteParam.execute(getResponseHandler(), clashingNode);
                } else {
                    // Any other answer vetoes only this node, so the rest of the list can still be
                    // pasted.
                    throw new SingleOperationVetoException();
                }
            }
        }
        return nodeName;
    }

    /**
     * Validates whether a given <i>target</i> <code>FolderNode</code> can accept the nodes in the
     * given list.
     */
    public static boolean validateDestination(FolderNode target, List nodeList, int action) throws CommandFailedException {
        // An empty or null selection can never be pasted, so the paste target is rejected.
        if (nodeList == null || nodeList.size() == 0) {
            return false;
        }

        NodePermission perm;
        switch (action) {
            case 1: // copy
                perm = new CopyPermission(target);
                break;
            case 2: // move
                perm = new MovePermission(target);
                break;
            default:
                return false;
        }
        Iterator nodes = nodeList.iterator();
        while (nodes.hasNext()) {
            Node node = (Node) nodes.next();
            // Every node is checked with its own security manager, and one refusal rejects the
            // whole list.
            if (!node.getSecurityManager().check(node, perm)) {
                return false;
            }
        }
        return true;
    }
}
