/*
 * Deletes a visited database node on the server, first removing the local copy of version-control
 * files and folders when the command asks for it. Each visit method asks for confirmation
 * according to the remove policy, then executeDelete checks permission, fires the pre-delete
 * event, sends the request through executeDeleteNoEvents, and fires post-delete or failed-delete
 * events. The reservation-override decision is made once before any local delete and cached in
 * overrideCheckedNode and overrideReservation, so the server delete reuses it instead of asking
 * again for the same node. The node rebuilt from its old handle is kept for getDeletedNode.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.ReservedAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NonUniqueResultException;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.DeleteLocalCopyCommand;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.commands.RecursiveFlushParentPropertiesCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.RetryPolicy;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.requests.DeleteRequest;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.search.Condition;
import net.lorrerel.JXDK.search.Conditions;
import net.lorrerel.JXDK.security.DeletePermission;

import org.jetbrains.annotations.NonNls;

/**
 * This visitor deletes the node that it visits.
 */
public class DeleteVisitor extends ResponseHandlerVisitor {
    /**
     * Pre-delete event handlers may return a replacement command, which then serves for the rest
     * of this visitor's work, including later nodes.
     */
    private DeleteCommand param;
    /**
     * Set only after a delete request succeeds; stays null if none has.
     */
    private DbNode deletedNode;
    /**
     * Node whose override decision is already held in overrideReservation; cleared on first use,
     * so a cached answer is used at most once.
     */
    private DbNode overrideCheckedNode;
    private boolean overrideReservation;

    /**
     * A null command is rejected at once.
     */
    protected DeleteVisitor(ResponseHandler responseHandler, DeleteCommand param) {
        super(responseHandler);
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }
        this.param = param;
    }

    /**
     * Referenced assets are left alone: no prompt, no event and no delete.
     */
    public void visitReferencedAsset(ReferencedAssetNode node) throws CommandFailedException, OperationVetoException {
    }

    /**
     * The node lock is held through prompt, local delete and server delete; permission is checked
     * before the prompt, so a user without rights is never asked.
     */
    public void visitVersionControlFile(VersionControlFileNode node) throws CommandFailedException, OperationVetoException {
        synchronized (node) {
            node.checkPermission(new DeletePermission());
            displayWarning(node, "Delete.Warning");
            ResponseHandler responseHandler = getResponseHandler();

            // Tells the operation event how many steps follow: local delete plus server delete, or
            // the server delete alone.
            int subCommands = param.getDeleteLocal() ? 2 : 1;

            responseHandler.fireOperationEvent(node, "Delete", subCommands);
            if (param.getDeleteLocal()) {
                // Decided before the local delete, so a SKIP veto or a "No" answer stops the
                // operation while the local files still exist.
                overrideReservation = isOverrideReservationEnabled(node);
                overrideCheckedNode = node;
                deleteLocal(responseHandler, node);
            }

            executeDelete(node);
            // Closes the outer operation; executeDelete fires its own start and end events inside
            // it.
            responseHandler.fireOperationEvent(node, "Delete", false);
        }
    }


    /**
     * Same sequence as for version-control files: permission, prompt, optional local delete with
     * the override decision cached first, then the server delete.
     */
    public void visitVersionControlFolder(VersionControlFolderNode node) throws CommandFailedException, OperationVetoException {
        synchronized(node) {
            node.checkPermission(new DeletePermission());
            displayWarning(node, "Delete.Warning");
            ResponseHandler responseHandler = getResponseHandler();

            int subCommands = param.getDeleteLocal() ? 2 : 1;

            responseHandler.fireOperationEvent(node, "Delete", subCommands);
            if (param.getDeleteLocal()) {
                overrideReservation = isOverrideReservationEnabled(node);
                overrideCheckedNode = node;
                deleteLocal(responseHandler, node);
            }

            executeDelete(node);
            responseHandler.fireOperationEvent(node, "Delete", false);
        }
    }

    /**
     * Removes local copies through a nested visitor that asks before retrying, always removes
     * checked-out copies, and has its update-event flag cleared.
     */
    private void deleteLocal(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
        DeleteLocalCopyCommand cmd = DeleteLocalCopyCommand.create();
        cmd.setRetryPolicy(RetryPolicy.ASK);
        cmd.setRemoveCheckedOut(RemovePolicy.ALWAYS);

        DeleteLocalCopyVisitor visitor = new DeleteLocalCopyVisitor(responseHandler, cmd);
        visitor.setUpdateEventFired(false);
        node.accept(visitor);
    }

    /**
     * @return the node after delete, but before refresh
     */
    public DbNode getDeletedNode() {
        return deletedNode;
    }

    /**
     * Plain database items get no local delete and no outer operation event; permission is checked
     * inside executeDelete.
     */
    public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
        synchronized (node) {
            displayWarning(node, "Delete.Warning");
            executeDelete(node);
        }
    }

    /**
     * Prompts only under RemovePolicy.ASK, showing the node's display name; a "No" answer throws
     * SingleOperationVetoException for this node alone.
     */
    private void displayWarning(Node node, @NonNls String messageId) throws CommandFailedException, OperationVetoException {
        if (param.getRemovePolicy() == RemovePolicy.ASK) {
            Object[] messageOptions = {node.getDisplayName()};

            if (getResponseHandler().fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), messageId, messageOptions, false) == ResponseHandler.IDNO) {
                throw new SingleOperationVetoException();
            }
        }
    }

    /**
     * Order of steps: permission, start event, pre-delete event, request, post-delete event,
     * parent property flush, end event. On failure, only the failed-delete event fires before the
     * exception propagates, so neither the post-delete nor the end event is sent.
     */
    private void executeDelete(DbNode node) throws CommandFailedException, OperationVetoException {
        node.checkPermission(new DeletePermission() );

        ResponseHandler responseHandler = getResponseHandler();
        responseHandler.fireOperationEvent(node, "Delete", true);

        param = NodeEventModel.getInstance().firePreDeleteEvent(node, responseHandler, param);

        // Each failure kind is reported to failed-delete listeners with the current command and
        // then rethrown unchanged.
        try {
            deletedNode = executeDeleteNoEvents(node);
        } catch (CommandFailedException ex) {
            NodeEventModel.getInstance().fireFailedDeleteEvent(node, responseHandler, ex, param);
            throw ex;
        } catch (OperationVetoException ex) {
            NodeEventModel.getInstance().fireFailedDeleteEvent(node, responseHandler, ex, param);
            throw ex;
        } catch (RuntimeException ex) {
            NodeEventModel.getInstance().fireFailedDeleteEvent(node, responseHandler, ex, param);
            throw ex;
        }

        NodeEventModel.getInstance().firePostDeleteEvent(node, responseHandler, param);

        // Parent properties are flushed recursively once the node is gone.
        RecursiveFlushParentPropertiesCommand.create(false).execute(getResponseHandler(), node);
        responseHandler.fireOperationEvent(node, "Delete", false);
    }

    /**
     * Parent, connection and handle are read before the request, because the node is invalidated
     * afterwards and they are still needed to find the new parent and rebuild the node.
     */
    private DbNode executeDeleteNoEvents(DbNode node) throws CommandFailedException, OperationVetoException {
        if (node == null) throw new NullPointerException("node");

        Node parent = node.getParent();
        ProjectConnection connection = node.getConnection();
        Handle nodeHandle = node.getHandle();

        // The cached decision applies only to the node it was made for; any other node is checked
        // now, which may prompt or veto.
        boolean overrideEnabled = node == overrideCheckedNode ? overrideReservation : isOverrideReservationEnabled(node);
        overrideCheckedNode = null;

        DeleteRequest request = getNodeAccessor().requests(node).delete();
        request.administratorOverride(overrideEnabled).comment(param.getComment());

        // The server reports the handle of the node's new parent, whose child list is then brought
        // up to date.
        Handle newParentHandle = request.execute().newParent();

        getNodeAccessor().invalidate(node, getResponseHandler(), parent, newParentHandle);

        Node newParent = MoveUtilities.findParent(connection, newParentHandle);
        newParent.children().updateIfNeeded(false);

        // A fresh node built from the old handle stands for the node after delete but before
        // refresh.
        return DbNode.createFromHandle(connection, nodeHandle);
    }

    /**
     * ASK prompts only when the node or a folder's nested content is reserved ("Yes" overrides,
     * "No" vetoes) and otherwise returns false; SKIP vetoes reserved nodes and otherwise returns
     * false; OVERRIDE returns true without checking; any other policy returns false.
     */
    private final boolean isOverrideReservationEnabled(DbNode node) throws CommandFailedException, OperationVetoException {
        if (param.getOverrideReservedPolicy() == OverrideReservedPolicy.ASK) {
            final DeleteVisitor.ReservationState state = new DeleteVisitor.ReservationState(node);
            if (state.isReserved()) {
                // Passed to the message as 1 or 0; for example, a folder that is not reserved
                // itself but holds a reserved node yields 1.
                final Object childrenReserved = state.hasRerservedChildren() ? 1 : 0;
                final Object[] messageOptions = {
                    DisplayNameAttribute.getInstance().get(node),
                    childrenReserved
                };

                int ret = getResponseHandler().fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "Delete.OverrideReserved", messageOptions, true);
                if (ret == ResponseHandler.IDYES) {
                    return true;
                } else {
                    throw new SingleOperationVetoException();
                }
            }
        } else if (param.getOverrideReservedPolicy() == OverrideReservedPolicy.SKIP) {
            final DeleteVisitor.ReservationState state = new DeleteVisitor.ReservationState(node);
            if (state.isReserved()) {
                throw new SingleOperationVetoException();
            }
        } else if (param.getOverrideReservedPolicy() == OverrideReservedPolicy.OVERRIDE) {
            return true;
        }

        return false;
    }

    /**
     * A folder counts as reserved when anything beneath it is; hasRerserveChildren is true only in
     * that case, so a node that is reserved itself reports false for children.
     */
    private static final class ReservationState {
        private final boolean isReserved;
        private final boolean hasRerserveChildren;

        public ReservationState(DbNode node) throws CommandFailedException {
            if (node == null) throw new NullPointerException("node");

            boolean hasRerserveChildren = false;
            // Nodes without the attribute count as not reserved.
            boolean isReserved = ReservedAttribute.getInstance().get(node, Boolean.FALSE);
            if (!isReserved && node instanceof FolderNode) {
                isReserved = hasRerserveChildren = hasReservedSubFolder(node);
            }
            this.isReserved = isReserved;
            this.hasRerserveChildren = hasRerserveChildren;
        }

        /**
         * Searches under the node for reserved entries, without inherited matches or versions.
         * Exactly one result returns true, several raise NonUniqueResultException and also return
         * true, and a null result means none.
         */
        private boolean hasReservedSubFolder(DbNode node) throws CommandFailedException {
            if (node == null) {
                throw new NullPointerException("node");
            }

            final Condition condition = Conditions.isReserved().condition();
            final FindCommand command = FindCommand.create(condition);
            command.setMatchInherited(false);
            command.setSearchVersions(false);
            final NodeCollection collection = command.executeFind(node).resolve(ReservedAttribute.getInstance().getKeys(), 2);
            try {
                return Algorithms.uniqueNode(collection) != null;
            } catch (NonUniqueResultException e) {
                return true;
            }
        }

        public boolean isReserved() {
            return isReserved;
        }

        public boolean hasRerservedChildren() {
            return hasRerserveChildren;
        }
    }
}
