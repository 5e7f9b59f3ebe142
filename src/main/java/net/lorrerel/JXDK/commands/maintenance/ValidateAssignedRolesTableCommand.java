package net.lorrerel.JXDK.commands.maintenance;

import java.util.EventObject;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

/**
 * <code>ValidateAssignedRolesTableCommand</code> runs
 * <code>NxNServer_ValidateAssignedRolesTable</code> commands.
 */
public class ValidateAssignedRolesTableCommand
    extends AbstractCommand<ValidateAssignedRolesTableCommand.Result> {

    /**
     * The logger is declared but never written to in this class.
     */
    private static final Logger LOG = Logger.getLogger(ValidateAssignedRolesTableCommand.class.getName());
    /**
     * Server operation name passed to the block iterator; it must match the server's command name
     * exactly.
     */
    private static final String OP_CODE = "NxNServer_ValidateAssignedRolesTable";

    /**
     * Parameter <code>doRemove</code> determines if duplicates or entries
     * referencing unknown elements are removed immediately.
     */
    private boolean doRemove;
    /**
     * Parameter <code>maxPerIteration</code> determines how many entires are
     * processed in one iteration (run).
     */
    private int maxPerIteration;

    private ResultListener resultListener;

    /**
     * Private so users use the create(boolean,int) and create() methods.
     *
     * @param doRemove
     * @param maxPerIteration
     */
    private ValidateAssignedRolesTableCommand(boolean doRemove, int maxPerIteration) {
        // Goes through the setters so construction and later changes share one path; neither
        // setter checks its value, so a zero or negative maxPerIteration reaches the server
        // unchanged.
        setDoRemove(doRemove);
        setMaxPerIteration(maxPerIteration);
    }

    /**
     * @see ValidateAssignedRolesTableCommand#setDoRemove(boolean)
     * @see ValidateAssignedRolesTableCommand#setMaxPerIteration(int)
     * @param doRemove
     *          see:
     *          {@link ValidateAssignedRolesTableCommand#setDoRemove(boolean)}
     * @param maxPerIteration
     *          see:
     *          {@link ValidateAssignedRolesTableCommand#setMaxPerIteration(int)}
     * @return a new <code>ValidateAssignedRolesTableCommand</code> instance.
     */
    public static ValidateAssignedRolesTableCommand create(
        boolean doRemove, int maxPerIteration) {

        return new ValidateAssignedRolesTableCommand(doRemove, maxPerIteration);
    }

    /**
     * Default parameters: doRemove = true, maxPerIteration = 1000.
     *
     * @see ValidateAssignedRolesTableCommand#create(boolean,int)
     * @return a new <code>ValidateAssignedRolesTableCommand</code> instance.
     */
    public static ValidateAssignedRolesTableCommand create() {

        // Defaults: remove entries immediately and process 1000 entries per iteration.
        return create(true, 1000);
    }

    /**
     * Remove duplicated entries and entries referencing elements no longer
     * existing.
     *
     * @param doRemove
     */
    public void setDoRemove(boolean doRemove) {

        this.doRemove = doRemove;
    }

    /**
     * @return <code>true</code> if duplicates or entries referencing unknown
     *         elements are to be removed immediately.
     *         <code>false</code> if only checked.
     */
    public boolean isDoRemove() {

        return doRemove;
    }

    /**
     * @return no of entries to proccess in one iteration (run).
     */
    public int getMaxPerIteration() {

        return maxPerIteration;
    }

    /**
     * @return a <code>ResultListener</code> or <code>null</code>.
     */
    public ResultListener getResultListener() {

        return resultListener;
    }

    /**
     * Add a <code>ResultListener</code> if wanted. It will be notified
     * everytime the iServer is done processing <code>maxPerIteration</code>
     * entries.
     *
     * @param resultListener
     */
    public void setResultListener(ResultListener resultListener) {

        this.resultListener = resultListener;
    }

    /**
     * Number of entries in the AssignedRoles table processed in one
     * iteration (run).
     *
     * @param maxPerIteration
     */
    public void setMaxPerIteration(int maxPerIteration) {

        this.maxPerIteration = maxPerIteration;
    }

    /**
     * Runs this command with the given response handler on the <code>node</code>
     * specified target project.
     *
     * @see ValidateAssignedRolesTableCommand#setDoRemove(boolean)
     * @see ValidateAssignedRolesTableCommand#setResultListener(ResultListener)
     * @param handler
     *            the specified response handler (used to handle events)
     * @param node
     *            the specified target project (on which this command is run)
     * @throws OperationVetoException
     *             if operation is pending and a requested break was accepted by
     *             the event listeners
     * @throws CommandFailedException
     *             if the server returned an error or did not return required
     *             data or the connection was lost
     * @return A result object with details about the command execution
     *         results.
     */
    public Result executeValidateAssignedRolesTable(
        ResponseHandler handler, ProjectNode node) throws
        OperationVetoException, CommandFailedException {

        return execute(handler, node);
    }

    /**
     * Each execution gets a fresh InternalCommand, so its Result starts at zero and no counts
     * carry over between runs.
     */
    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {

        return new InternalCommand();
    }

    /**
     * Use instance to process <code>for</code> loop with blocks
     * {@link ValidateAssignedRolesTableCommand#maxPerIteration} big.
     */
    private class InternalCommand
        extends AbstractVisitorCommand<Result> {

        /**
         * One Result per InternalCommand; it is shared by every block callback and by the cancel
         * path, so a listener sees the same counts the caller would have received.
         */
        Result result = new Result();
        
        @Override
        public void visitProject(
            final ProjectNode node) throws CommandFailedException,
            OperationVetoException {
            
            // Both capability checks run before any parameter is sent, so an unsupported server
            // fails with no server-side change made.
            if (!node.getConnection().getServerInfo().getCapabilities().contains(
                CapabilityType.ASSIGNED_ROLES_VALIDATING_CAPABLE)) {
                
                throw new CommandFailedException("Server does not support "
                    + "execution of "
                    + ValidateAssignedRolesTableCommand.class.
                    getSimpleName()
                    + " because it has not required capability for "
                    + "AssignedRoles table validation");
            }
            
            // Exclusive access is required as well; without it the command fails even when
            // validation itself is supported.
            if (!node.getConnection().getServerInfo().getCapabilities().contains(
                CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
                
                throw new CommandFailedException("Server does not support "
                    + "execution of "
                    + ValidateAssignedRolesTableCommand.class.
                    getSimpleName()
                    + " because it has no required "
                    + "capabilities !");
            }
            
            ParamList inParams = new ParamList();
            // Parameter names are sent as written and must match what the server expects.
            inParams.add("DoRemove", isDoRemove());
            inParams.add("MaxPerIteration", getMaxPerIteration());
            
            try {
                
                // The callback runs once per block the server returns, and the loop stops when the
                // server signals it is done or a listener vetoes.
                BlockIteratorUtilities.foreachIterationBlock(getHandler(), node, 
                    OP_CODE, inParams, 
                    new BlockHandler() {

                    @Override
                    public void handleBlock(
                        ParamList outParams) throws CommandFailedException, OperationVetoException {
                        
                        // The key is spelled "Proccessed" on the wire; correcting the spelling
                        // here would stop the count from being read.
                        int processed = outParams.getInt("Proccessed");
                        int removed = outParams.getInt("Removed");
                        
                        // The server values replace the previous ones rather than being added to
                        // them, so they are taken as running totals for the whole operation.
                        result.update(processed, removed);
                        
                        if (resultListener != null) {
                            
                            // The event copies the counts when it is built, so a listener that
                            // keeps it sees the values as of this block even after later updates.
                            ResultEvent event = new ResultEvent(ValidateAssignedRolesTableCommand.this, result);
                            
                            resultListener.handleIntermediateResult(event);
                        }
                        
                        // Reports progress in steps of 4 for each block handled.
                        getHandler().fireOperationProgressEvent(node, 
                            getOperationId(), 
                            4);
                    }

                });
                
                // set result object
                setResult(result);
                
            } catch (OperationVetoException ex) {
                
                // On a veto the listener gets the partial result up to the last completed block,
                // and then the veto is rethrown so the caller still sees the cancellation.
                if (resultListener != null) {
                    
                    resultListener.handleOperationCanceled(result);
                }
                
                throw ex;
            }
        }
    }

    /**
     * Encapsulation of command result data.
     *
     */
    public static class Result {
        
        private int totalProcessedCount;
        private int totalRemovedCount;
        
        public Result() {
            
            totalProcessedCount = 0;
            totalRemovedCount = 0;
        }
        
        public int getTotalProcessedCount() {
        
            return totalProcessedCount;
        }

        public int getTotalRemovedCount() {
        
            return totalRemovedCount;
        }
        
        /**
         * Overwrites rather than accumulates. Example: blocks reporting 1000 and then 2000 leave
         * totalProcessedCount at 2000, not 3000.
         */
        public void update(int processedRolesCount, int removedRolesCount) {
            
            this.totalProcessedCount = processedRolesCount;
            this.totalRemovedCount = removedRolesCount;
        }

        @Override
        public String toString() {
            return "Result{"
                + "totalProcessedCount=" + totalProcessedCount
                + ", totalRemovedCount=" + totalRemovedCount
                + '}';
        }
    }

    /**
     * An event fired each time a fixed number of elements in the Assigned Roles
     * table have been processed.
     *
     */
    public static class ResultEvent extends EventObject {
        
        private final int processed;
        private final int removed;
        
        /**
         * Takes a snapshot of the result's two counts; later updates to the Result do not change
         * this event.
         */
        public ResultEvent(ValidateAssignedRolesTableCommand source, Result result) {
            
            super(source);
            
            this.processed = result.getTotalProcessedCount();
            this.removed = result.getTotalRemovedCount();
        }
        
        public int getProcessed() {
            
            return processed;
        }

        public int getRemoved() {
            
            return removed;
        }

        @Override
        public String toString() {
            return "ResultEvent{"
                + "processed=" + processed
                + ", removed=" + removed
                + '}';
        }
    }

    
    /**
     * Interface to implement to be notified everytime the iServer has processed
     * a fixed number of <code>AssignedRoles</code> entries by this command.
     *
     */
    public static interface ResultListener {

        /**
         * A listener may throw OperationVetoException here to stop the iteration; that leads to
         * handleOperationCanceled.
         */
        void handleIntermediateResult(final ResultEvent e) throws OperationVetoException;
        void handleOperationCanceled(final Result result) throws OperationVetoException;
        
    }

}
