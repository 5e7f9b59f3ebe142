package com.dratetro.editor.model.command;

import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaHandle;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.SubClip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Abstract base implementation that implements the logic for a command. All command
 * implementations will create a command visitor to do the actual work, so this implementation
 * decides based on the parameters whether it should execute the visitor within the scope of
 * a transaction or without.
 *
 *
 * @param <T> The return type of the media command.
 * @param <U> The input type of this media command.
 */
public abstract class AbstractMediaCommand<T, U extends Media> implements MediaCommand<T, U> {
    private static final Logger LOG = Logger.getLogger(AbstractMediaCommand.class.getName());
    private boolean useTransactions;

    /**
     * Creates a new instance - {@code useTransactions} are set to {@code false}.
     */
    protected AbstractMediaCommand() {
        this(false);
    }

    /**
     * Creates a new instance.
     * @param useTransactions A value indicating whether this media command executes node-actions in the scope
     *      of a transaction or not.
     */
    protected AbstractMediaCommand(boolean useTransactions) {
        this.useTransactions = useTransactions;
    }

    /**
     * Template definition of a command for media instances:
     * <pre>
     * 1. startTransaction()
     * 2. command.execute()
     * 3. endTransaction()
     * </pre>
     * In case that something fails within 2 \(two\) a rollback of the transaction is attempted.
     */
    @Override
    public T execute(ResponseHandler handler, U media) throws CommandFailedException,
            OperationVetoException {
        // Runs before the try block; if starting a transaction fails, startTransaction rolls back
        // the nodes already begun.
        Collection<DbNode> nodes = startTransaction(handler, media);

        // Set only in the catch blocks, so the finally block ends the transaction only after a
        // successful run.
        boolean errorOccured = false;

        try {
            AbstractCommandVisitor<T> visitor = createCommandVisitor(handler);
            return visitor.execute(media);
        } catch (OperationVetoException ex) {
            // Rollback can itself throw CommandFailedException, which then replaces the original
            // exception.
            errorOccured = true;
            rollbackTransaction(nodes, handler);
            throw ex;
        } catch (CommandFailedException ex) {
            errorOccured = true;
            rollbackTransaction(nodes, handler);
            throw ex;
        } catch (RuntimeException ex) {
            errorOccured = true;
            rollbackTransaction(nodes, handler);
            throw ex;
        } finally {
            if (errorOccured == false) {
                // If ending the transaction throws, that exception replaces the successful return
                // value.
                endTransaction(nodes, handler);
            }
        }
    }

    /**
     * Creates a new instance of a command visitor.
     * This method is called within the scope of the method {@link #execute(ResponseHandler, Media)}.
     *
     * @param handler The handler to create a command visitor instance for.
     * @return The newly created command.
     */
    protected abstract AbstractCommandVisitor<T> createCommandVisitor(ResponseHandler handler);

    private Collection<DbNode> startTransaction(ResponseHandler handler, U media)
            throws OperationVetoException, CommandFailedException {
        if (useTransactions == false) {
            // With transactions off the empty list makes rollback and end do nothing.
            return Collections.emptyList();
        }

        StartTransactionVisitor v = new StartTransactionVisitor(handler);
        boolean started = false;
        try {
            v.execute(media);
            started = true;
        } finally {
            if (started == false) {
                rollbackTransaction(v.getNodes(), handler);
            }
        }
        return v.getNodes();
    }

    private void endTransaction(Collection<DbNode> nodes, ResponseHandler handler)
            throws OperationVetoException, CommandFailedException {
        List<DbNode> list = new ArrayList<>(nodes);
        for (int i = 0; i < list.size(); i++) {
            boolean ended = false;
            try {
                list.get(i).endTransaction(handler);
                ended = true;
            } finally {
                if (ended == false) {
                    rollbackTransaction(list.subList(i, list.size()), handler);
                }
            }
        }
    }

    private void rollbackTransaction(Collection<DbNode> nodes, ResponseHandler handler)
            throws CommandFailedException {
        // Every node is still rolled back; only the last failure is kept and thrown once the loop
        // is done.
        CommandFailedException lastError = null;
        for (DbNode node : nodes) {
            try {
                node.rollbackTransaction(handler);
            } catch (IllegalStateException ex) {
                //Ignore every error if we are currently no transaction and we could not
                //start one.
            } catch (CommandFailedException ex) {
                LOG.log(Level.SEVERE, "Rollback of transaction failed: " + ex);
                LOG.log(Level.SEVERE, "", ex);
                lastError = ex;
            }
        }

        //If we encountered an error during rollback we must ensure that
        //at least we return one of the errors back the caller.
        if (lastError != null) {
            throw lastError;
        }
    }

    /**
     * Collects the nodes whose transaction it begins, in visit order; only stored handles take
     * part.
     */
    private class StartTransactionVisitor extends AbstractCommandVisitor<Void> {
        private Collection<DbNode> nodes = new ArrayList<>();

        private StartTransactionVisitor(ResponseHandler handler) {
            super(handler);
        }

        public Collection<DbNode> getNodes() {
            return nodes;
        }

        @Override
        public Void visitSubClip(SubClip media) throws CommandFailedException,
                OperationVetoException {
            doTransaction(media.getMediaHandle());
            // A sub clip also begins a transaction on its parent, through a nested execute that
            // shares this node list.
            execute(media.getParent());
            return null;
        }

        @Override
        public Void visitClip(Clip media) throws CommandFailedException, OperationVetoException {
            doTransaction(media.getMediaHandle());
            return null;
        }

        @Override
        public Void visitSholist(Shotlist media) throws CommandFailedException, OperationVetoException {
            doTransaction(media.getMediaHandle());
            return null;
        }

        @Override
        public Void visitMedia(Media media) throws CommandFailedException, OperationVetoException {
            doTransaction(media.getMediaHandle());
            return null;
        }

        /**
         * Nodes are added only after beginTransaction returns, so a node whose begin failed is
         * never rolled back or ended.
         */
        private void doTransaction(MediaHandle h) throws CommandFailedException {
            if (h.isStored()) {
                h.getNode().beginTransaction(getHandler());
                nodes.add(h.getNode());
            }
        }
    }
}
