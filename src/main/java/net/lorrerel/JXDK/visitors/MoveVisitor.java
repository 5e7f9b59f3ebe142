/*
 * Moves database nodes under the new parent held by a MoveCommand, with the steps chosen by node
 * type. The outer move method fires the pre-move event, then the failed-move or post-move event,
 * around a nested InternalMoveVisitor reached through the node's accept call. For database items,
 * the inner visitor checks permission, applies the command's duplicate-name and reservation
 * policies, and executes a MoveRequest. Version control files and folders also carry their local
 * file to the new location. User entries with the multiple-groups capability are moved with a
 * server command instead.
 */
package net.lorrerel.JXDK.visitors;

import com.dratetro.workgroup.util.InterplayUtil;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.MoveRequest;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NameNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.security.MovePermission;
import net.lorrerel.platform.PlatformFile;

/**
 * This Class implements the move behavior for all the NodeType therefore we do
 * not have to split into singles move for every different DbNodes. All we have
 * to do in these method is check for conditions, it is generic again.
 *
 */
public class MoveVisitor extends ResponseHandlerVisitor {
    /**
     * Source of the new parent and of both policies. It is queried again at each step rather than
     * read once.
     */
    private final MoveCommand cmd;
    /**
     * Negation of the top-level folder filter, so any folder that filter accepts is vetoed in
     * visitVersionControlFolder.
     */
    private NodeFilter folderNodeFilter;

    protected MoveVisitor(final ResponseHandler responseHandler, final MoveCommand cmd) {
        super(responseHandler);
        if (cmd == null) throw new NullPointerException("cmd");
        this.cmd = cmd;
        this.folderNodeFilter = Filters.not(InterplayUtil.createTopLevelFolderFilter());
    }

    public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException {
        // Thrown before any event fires, so a project root never reaches move.
        throw new UnsupportedOperationException("Cannot move the project root");
    }

    public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
        move(node);
    }

    private void move(final DbNode node) throws CommandFailedException, OperationVetoException {

        // The cast requires the moved node's parent to be a FolderNode. Any other parent type
        // fails here with ClassCastException, before any event.
        final FolderNode parent = (FolderNode) node.getParent();
        final FolderNode newParent = this.getNewParent();

        // Identity comparison: moving into the current parent returns with no events and no
        // request.
        if (newParent == parent) return;

        if (newParent instanceof DeletedItemsFolderBaseNode)
            throw new IllegalArgumentException("don't use this method to move an item to the trash. Call delete()");

        final ResponseHandler responseHandler = getResponseHandler();
        // After this event, each path below fires either the failed-move event with the exception
        // or the post-move event.
        NodeEventModel.getInstance().firePreMoveEvent(node, responseHandler, parent, newParent);

        try {
            // accept selects the InternalMoveVisitor method for the node's type, and that method
            // does the work.
            node.accept(new InternalMoveVisitor());
        } catch (CommandFailedException ex) {
            NodeEventModel.getInstance().fireFailedMoveEvent(node, responseHandler, ex, parent, newParent);
            // Rethrow to caller
            throw ex;
        } catch (OperationVetoException ex) {
            NodeEventModel.getInstance().fireFailedMoveEvent(node, responseHandler, ex, parent, newParent);
            // Rethrow to caller
            throw ex;
        } catch (RuntimeException ex) {
            // Only these three kinds are reported. Errors such as AssertionError pass through with
            // no failed-move event.
            NodeEventModel.getInstance().fireFailedMoveEvent(node, responseHandler, ex, parent, newParent);
            // Rethrow to caller
            throw ex;
        }
        NodeEventModel.getInstance().firePostMoveEvent(node, responseHandler, parent, newParent);
    }


    private FolderNode getNewParent() {
        return this.cmd.getNewParent();
    }

    /**
     * calls {@link net.lorrerel.JXDK.visitors.MoveUtilities#isOverrideReservationEnabled}.
     * Subclasses can override this default behavior.
     */
    protected boolean isOverrideReservationEnabled(final DbNode node)
            throws CommandFailedException, OperationVetoException {
        return MoveUtilities.isOverrideReservationEnabled(getResponseHandler(),
                this.cmd.getOverrideReservedPolicy(), node);
    }

    /**
     * Always false here, so the request goes out with copyActiveReservations off unless a subclass
     * overrides this.
     */
    protected boolean isCopyActivereservations(final DbNode node) {
        return false;
    }

    /**
     * Reaches the command, the filter and the response handler through the enclosing MoveVisitor.
     */
    private class InternalMoveVisitor extends DefaultNodeVisitor {

        public void visitVersionControlFolder(final VersionControlFolderNode node)
                throws CommandFailedException, OperationVetoException {
            final ResponseHandler rh = MoveVisitor.this.getResponseHandler();
            // A rejected folder is vetoed before the parent type is checked or any event fires.
            if (!folderNodeFilter.accept(node))
                throw new SingleOperationVetoException();

            // move to a version control folder node
            Node newParent = MoveVisitor.this.getNewParent();
            if (!(newParent instanceof VersionControlFolderNode)) {
                throw new IllegalArgumentException("new parent must be a VersionControlFolderNode");
            }
            // Move AssetLocation if valid
            final PlatformFile localFile = node.getLocalFile();
            // Existence is recorded before the inherited visit, because afterwards getLocalFile is
            // read again as the destination path.
            final boolean localFileExists = localFile.exists();
            if (localFileExists) {
                rh.fireOperationEvent(node, "Move", 2);
            }
            // After the inherited handling, getLocalFile is read again for the target path.
            // moveLocalFile skips the file move when the old and new paths are equal.
            super.visitVersionControlFolder(node);

            if (localFileExists) {
                rh.fireOperationEvent(node, "MoveLocalFile", true);
                final PlatformFile newLocalFile = node.getLocalFile();
                MoveVisitor.this.moveLocalFile(localFile, newLocalFile);
                // Listeners learn that the folder's local content changed once its directory has
                // moved.
                NodeEventModel.getInstance()
                        .fireNodeUpdatedEvent(node, NodeEvent.LOCAL_CONTENT_UPDATED);
                rh.fireOperationEvent(node, "MoveLocalFile", false);
            }
        }


        public void visitVersionControlFile(final VersionControlFileNode node)
                throws CommandFailedException, OperationVetoException {
            final ResponseHandler rh = MoveVisitor.this.getResponseHandler();

            // move to a version control folder node
            final FolderNode newParent = MoveVisitor.this.getNewParent();
            if (!(newParent instanceof VersionControlFolderNode)) {
                throw new IllegalArgumentException("new parent must be a VersionControlFolderNode");
            }
            // Move AssetLocation if valid
            final PlatformFile localFile = node.getLocalFile();
            final boolean localFileExists = localFile.exists();
            if (localFileExists) {
                rh.fireOperationEvent(node, "Move", 2);
            }

            super.visitVersionControlFile(node);

            // The cast cannot fail, since the instanceof check above throws for other parent
            // types.
            final VersionControlFolderNode vcParent = (VersionControlFolderNode) newParent;
            if (localFileExists) {
                rh.fireOperationEvent(node, "MoveLocalFile", true);
                final PlatformFile newLocalFile = node.getLocalFile();
                // The destination directory is created before the file is moved into it.
                vcParent.createLocalDir();
                MoveVisitor.this.moveLocalFile(localFile, newLocalFile);
                rh.fireOperationEvent(node, "MoveLocalFile", false);
            }
        }

        public void visitDbItem(final DbNode node) throws CommandFailedException, OperationVetoException {
            // preMove fires the start event, checks MovePermission against the new parent, and
            // captures the old parent before anything moves.
            final Node oldParent = this.preMove(node);

            //perform the move operation on the dbnode
            if (MoveVisitor.this.cmd.getMoveSkipExistingPolicy() != MoveSkipExistingPolicy.FAIL
                    && targetContainsDuplicate(node)) {
                // With the FAIL policy no lookup is made and the request is sent regardless.
                // Otherwise a same-named child of the new parent triggers the policy: ASK prompts,
                // SKIP vetoes this node, and REPLACE throws UnsupportedOperationException.
                switch (MoveVisitor.this.cmd.getMoveSkipExistingPolicy()) {
                    case ASK:
                        MoveUtilities.fireSkipCancelUserEvent(MoveVisitor.this.getResponseHandler(), node);
                        // Reached only when the user's answer in fireSkipCancelUserEvent is not
                        // Skip.
                        throw new AssertionError("Method below must throw an exception");
                    case SKIP:
                        throw new SingleOperationVetoException();
                    case REPLACE:
                        throw new UnsupportedOperationException("Not implemented yet.");
                }
            }

            // Both flags come from overridable hooks. Under ASK or SKIP the first may prompt or
            // veto, and a veto stops the move before the request is built.
            boolean administratorOverride = MoveVisitor.this.isOverrideReservationEnabled(node);
            boolean copyActiveReservations = MoveVisitor.this.isCopyActivereservations(node);

            final MoveRequest request = this.getNodeAccessor().requests(node).move();
            request.administratorOverride(administratorOverride);
            request.copyActiveReservations(copyActiveReservations);
            request.newParent(MoveVisitor.this.getNewParent());
            // postMove runs only after the request executes without an exception. A failed request
            // therefore skips both the local tree update and the end event.
            request.execute();

            this.postMove(node, oldParent);
        }

        private boolean targetContainsDuplicate(final DbNode node)
                throws CommandFailedException, OperationVetoException {

            // Matches the new parent's children by this node's name, and the command returns TRUE
            // for each match. A non-empty result list therefore means a clash: moving a node named
            // a into a folder that already holds a gives one result and true.
            NodeFilter nf = new NameNodeFilter(node.getName());
            final GeneratorResult result = MoveVisitor.this.getNewParent().children().select(nf)
                    .foreach(MoveVisitor.this.getResponseHandler(), new Command() {
                public Object execute(ResponseHandler rh, Node n)
                        throws CommandFailedException, OperationVetoException {
                    return Boolean.TRUE;
                }
            });
            return !result.results().isEmpty();
        }

        public void visitUserBase(final UserBaseNode node) throws CommandFailedException, OperationVetoException {
            // Only with this capability is the UmMoveMember command run, with the new group's
            // handle. Otherwise the inherited handling applies and this method fires no move
            // events.
            if (node.hasCapability(CapabilityType.USERS_IN_MULTIPLE_GROUPS_CAPABLE)) {
                final Node oldParent = this.preMove(node);

                final ParamList inParams = new ParamList();
                inParams.add("NewGroup", MoveVisitor.this.getNewParent().getHandle());
                node.runCommand(MoveVisitor.this.getResponseHandler(), "UmMoveMember", inParams);

                this.postMove(node, oldParent);
            } else {
                super.visitUserBase(node);
            }
        }


        private Node preMove(final DbNode node) throws CommandFailedException, OperationVetoException {
            MoveVisitor.this.getResponseHandler().fireOperationEvent(node, "Move", true);
            // The permission is checked against the destination, after the start event has fired.
            node.checkPermission(new MovePermission(MoveVisitor.this.getNewParent()));
            final Node oldParent = node.getParent();
            return oldParent;
        }


        private void postMove(final DbNode node, final Node oldParent)
                throws CommandFailedException, OperationVetoException {
            // Hands the node, the parent captured in preMove and the new parent to internalMove,
            // then fires the end event.
            getNodeAccessor().internalMove(MoveVisitor.this.getResponseHandler(),
                    node, oldParent, MoveVisitor.this.getNewParent());
            MoveVisitor.this.getResponseHandler().fireOperationEvent(node, "Move", false);
        }

    }

    /**
     * Moves a local file with {@link net.lorrerel.JXDK.visitors.MoveUtilities#moveLocalFile}
     * unless the old and new locations are equal.
     */
    private void moveLocalFile(final PlatformFile oldLocalFile, final PlatformFile newLocalFile)
            throws CommandFailedException {
        if (!oldLocalFile.equals(newLocalFile)) {
            MoveUtilities.moveLocalFile(oldLocalFile, newLocalFile);
        }
    }
}
