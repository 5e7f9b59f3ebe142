/*
 * Rolls version-controlled files and asset files back to their version at a time taken from a
 * RollbackCommand, and leaves links unchanged. Each file is checked, then handled while holding
 * the node's lock: a pre-rollback event that may replace the command, the rollback itself, then
 * either a failed or a post event. When children are visited, those with no version at that time
 * or with nothing to change are skipped.
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.NoSuchVersionException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.VersionsIdenticalException;
import net.lorrerel.JXDK.commands.RollbackCommand;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.security.RollbackPermission;
import net.lorrerel.common.Instant;

public class RollbackVisitor extends RecursiveVersionControlVisitor {
    protected RollbackVisitor(ResponseHandler handler, RollbackCommand param) {
        super(handler, param);
    }

    @Override
    public void visitAbstractAssetFile(AbstractAssetFileNode node)
        throws CommandFailedException, OperationVetoException {
        executeRollback(node, getSingleFileRollbackParam(node));
    }

    @Override
    public void visitVersionControlFile(VersionControlFileNode node)
        throws CommandFailedException, OperationVetoException {
        executeRollback(node, getSingleFileRollbackParam(node));
    }

    @Override
    public void visitLink(LinkNode node) {
        // "Rollback" for links is just a no-op
    }

    /**
     * A child with no version at the requested time, or whose version already matches, is skipped
     * so the rest of the walk goes on; every other exception propagates.
     */
    @Override
    protected void visitChild(Node child)
        throws CommandFailedException, OperationVetoException {
        try {
            super.visitChild(child);
        } catch (NoSuchVersionException e) {
            // skip files with no matching versions
        } catch (VersionsIdenticalException e) {
            // nothing to rollback
        }
    }

    private RollbackCommand getSingleFileRollbackParam(Node node)
        throws CommandFailedException {
        RollbackCommand param = (RollbackCommand) getCurrentParam();
        // At depth zero the file was visited directly rather than reached from a parent, so the
        // command is first initialized and updated for this node; deeper files reuse
        // getCurrentParam() unchanged.
        if (getDepth() == 0) {
            param = (RollbackCommand) param.initRecursionInfo(node);
            param = (RollbackCommand) param.updateParam(node);
        }
        return param;
    }

    private void executeRollback(DbNode node, RollbackCommand param)
        throws CommandFailedException, OperationVetoException {
        executeRollback(node, param, true);
    }

    private void executeRollback(DbNode node, RollbackCommand param,
                                 boolean throwVersionIdenticalException)
        throws CommandFailedException, OperationVetoException {
        checkNode(node);
        // Holding the node's monitor keeps this node's event sequence and rollback from
        // interleaving with other code that synchronizes on the same node.
        synchronized(node) {
            // A listener may return a different command, and that returned value is what the
            // rollback and the failed or post event receive.
            param =
                NodeEventModel.getInstance()
                    .firePreRollbackEvent(node, getResponseHandler(), param);
            try {
                executeRollbackNoEvents(node,
                                        param,
                                        throwVersionIdenticalException);
            } catch (final CommandFailedException ex) {
                // Each failure fires the failed event with the same arguments and is rethrown
                // unchanged; the post event fires only when no exception escaped.
                NodeEventModel.getInstance()
                    .fireFailedRollbackEvent(node, getResponseHandler(),
                                             ex, param);
                throw ex;
            } catch (final OperationVetoException ex) {
                NodeEventModel.getInstance()
                    .fireFailedRollbackEvent(node, getResponseHandler(),
                                             ex, param);
                throw ex;
            } catch (final RuntimeException ex) {
                NodeEventModel.getInstance()
                    .fireFailedRollbackEvent(node, getResponseHandler(),
                                             ex, param);
                throw ex;
            }
            NodeEventModel.getInstance()
                .firePostRollbackEvent(node, getResponseHandler(), param);
        }
    }

    private void executeRollbackNoEvents(DbNode node, RollbackCommand param,
                                         boolean throwVersionIdenticalException)
        throws CommandFailedException, OperationVetoException {
        node.checkPermission(new RollbackPermission());
        // An explicit time in the command takes precedence; only without one is the label's time
        // used.
        Instant date = param.getTime();
        if (date == null) {
            date = param.getLabel().getTime();
        }

        VersionNode version =
            (VersionNode) getNodeAccessor().requests(node).version().time(date)
                .execute().node();
        VersionNode newVersion = version.rollback(getResponseHandler(), param);

        // A null result means the rollback made no new version; with the flag set, which the
        // two-argument overload always does, this becomes VersionsIdenticalException, which
        // visitChild swallows for children.
        if (newVersion == null && throwVersionIdenticalException) {
            throw new VersionsIdenticalException(version, null);
        }
    }

    @Override
    protected String getOperationID() {
        return "Rollback";
    }
}
