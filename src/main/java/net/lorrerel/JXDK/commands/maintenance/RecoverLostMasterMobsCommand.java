package net.lorrerel.JXDK.commands.maintenance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.HandleNodeCollection;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeIterator;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

/**
 * Attempts to recover lost mobs. The result is a cumulated list containing
 * the number of processed mobs per mime type and an overall number of processed
 * mobs.
 * <p/>
 */
public class RecoverLostMasterMobsCommand extends AbstractCommand<RecoverLostMasterMobsCommand.Result> {
    private static final Logger LOG = Logger.getLogger(RecoverLostMasterMobsCommand.class.getName());

    private boolean doRecover;
    private int maxResults;
    private ResultListener resultListener;
    
    /**
     * Instances are made only through the create factories.
     */
    private RecoverLostMasterMobsCommand(boolean doRecover, int maxResults) {
        setDoRecover(doRecover);
        setMaxResults(maxResults);
    }

    /**
     * Returns whether or not to recover automatically.
     *
     * @return true to do recover
     */
    public boolean getDoRecover() {
        return doRecover;
    }
    
    /**
     * Sets whether or not to recover automatically.<p>
     *
     * Default is {@code true}.<p>
     * 
     * @param doRecover whether or not to recover automatically.
     */
    public void setDoRecover(boolean doRecover) {
        this.doRecover = doRecover;
    }

    /**
     * Returns the maximum number of lost master mobs in one step.
     * The maximum number of lost mobs is returned in one block, the step used for block-wise execution.
     * 
     * @return the maximum number of processed rows per block
     */
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * Sets the maximum number of processed rows per block.<p>
     *
     * This is the maximum number of lost master mobs returned in one block, the steps used for block-wise execution.<p>
     *
     * Default is 100.<p>
     *
     * @param maxResults the maximum number of processed rows per block
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * Returns the registered {@code ResultListener} or null
     * if no listener is registered.
     *
     * @return the registered {@code ResultListener} or null
     * if no listener is registered.
     */
    public ResultListener getResultListener() {
        return resultListener;
    }

    /**
     * Registers the given {@code ResultListener}. Only one listener
     * is allowed at a time therefore registering a listener a second time
     * replaces the existing listener.
     *
     * @param resultListener the {@code ResultListener} to register
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * <p>Creates an new {@code RecoverLostMasterMobsCommand} with
     * <code>DoRecover</code> set to {@code true} and
     * <code>MaxResults</code> set to 100.</p>.
     * <p/>
     *
     * @return the new command
     */
    public static RecoverLostMasterMobsCommand create() {
        return create(true, 100);
    }

    /**
     * Creates a new command.
     *
     * @param doRecover whether or not to recover automatically
     * @param maxResults the maximum number of processed rows per block
     * @return the new command
     */
    public static RecoverLostMasterMobsCommand create(boolean doRecover, int maxResults) {
        return new RecoverLostMasterMobsCommand(doRecover, maxResults);
    }

    /**
     * Executes the command with the given data.
     *
     * @param handler response handler for the given node
     * @param node the project to execute the command on
     *
     * @return the {@link RecoverLostMasterMobsCommand.Result}
     *
     * @throws CommandFailedException if a problem occurs during database access
     * @throws OperationVetoException if the operation is canceled by the
    {@link net.lorrerel.JXDK.ResponseHandler} associated with
    the given {@link net.lorrerel.JXDK.ProjectNode}.
     */
    public Result executeRecoverLostMasterMobs(ResponseHandler handler, ProjectNode node) throws CommandFailedException, OperationVetoException {
        return execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
        return new InternalCommand();
    }

    /**
     * Visitor holding the per-run state. A new instance is created by internalCommand for each
     * execution.
     */
    private class InternalCommand extends AbstractVisitorCommand<Result> {
        private Map<String, Result.MobTotalResult> totalResultMap;

        @Override
        public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException {
            // test if schema supports the command
            if(!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
                throw new CommandFailedException("Server does not support execution of " + RecoverLostMasterMobsCommand.class.getSimpleName() + " because it has no required capabilities !");
            }

            // The server parameter for the block size is named MaxOut, while this class calls it
            // maxResults.
            ParamList params = new ParamList();
            params.add("DoRecover", doRecover);
            params.add("MaxOut", maxResults);

            // Reset on every visit so totals from an earlier run do not carry over.
            totalResultMap = new HashMap<>();
            try {
                // Calls handleBlock once per block returned by the server procedure. Each call
                // also fires one progress unit.
                BlockIteratorUtilities.foreachIterationBlock(getHandler(), node, "NxNServer_RecoverLostMasterMobs", params, new BlockHandler() {

                    @Override
                    public void handleBlock(final ParamList outParams) throws CommandFailedException, OperationVetoException {
                        // retrieve result params
                        final int operationValue = outParams.getInt("Operation");
                        // Throws IllegalArgumentException for any value other than 0 or 1. That
                        // unchecked exception leaves handleBlock and ends the block iteration.
                        final ResultEvent.Operation operation = ResultEvent.Operation.fromNumericBoolean(operationValue);
                        final String mimeType = outParams.getString("CurrentMimetype");
                        final int lostMobCount = outParams.getInt("Total");
                        final int processedMobCount = outParams.getInt("Proccessed");
                        List<ResultEvent.MobEntry> processedMobs = Collections.emptyList();

                        int returnedLostMobCount = outParams.getInt("LostMasterMobCount");
                        // The handle list is read only when the server reports at least one mob.
                        // Otherwise the event gets an empty immutable list.
                        if(returnedLostMobCount > 0) {
                            final ParamList mobsParamList = (ParamList)outParams.get("LostMasterMobs");
                            processedMobs = createMobEntries(node, returnedLostMobCount, mobsParamList);
                        }

                        // update total results
                        updateTotalResults(mimeType, lostMobCount, processedMobCount);

                        // notify listener
                        if(resultListener != null) {
                            ResultEvent event = new ResultEvent(RecoverLostMasterMobsCommand.this, operation, lostMobCount, processedMobCount, mimeType, processedMobs);
                            resultListener.handleIntermediateResult(event);
                        }

                        // send progress event
                        getHandler().fireOperationProgressEvent(node, RecoverLostMasterMobsCommand.this.getOperationId(), 1);
                    }
                });

                // send result to handler
                setResult(createResult());
            } catch(OperationVetoException ex) {
                if(resultListener != null) {
                    resultListener.handleOperationCanceled(createResult());
                }
                throw ex;
            }
        }

        /**
         * Resolves the first mobCount handles of the LostMasterMob list to nodes and pairs each
         * handle string with its forward display name. A node without a display name gets "".
         */
        private List<ResultEvent.MobEntry> createMobEntries(final ProjectNode projectNode, int mobCount, final ParamList mobParams) throws CommandFailedException {
            List<ResultEvent.MobEntry> mobEntries = new ArrayList<>(mobCount);

            List<Handle> mobHandles = new ArrayList<>(mobCount);
            // Reads indices 0 to mobCount-1. The list must hold at least that many entries.
            for(int i = 0;i < mobCount;i++) {
                mobHandles.add(mobParams.getHandle("LostMasterMob", i));
            }

            PropertyKey displayNamePropertyKey = PropertyKey.DISPLAY_NAME_FORWARD;
            // resolve mobs
            NodeCollection nodeCollection = new HandleNodeCollection(projectNode.getConnection(), mobHandles);
            nodeCollection = nodeCollection.resolve(Arrays.asList(displayNamePropertyKey));

            NodeIterator it = nodeCollection.getIterator();
            while(it.hasNext()) {
                DbNode node = (DbNode)it.nextNode();
                String displayName = node.properties().getString(displayNamePropertyKey, "");
                mobEntries.add(new ResultEvent.MobEntry(node.getHandle().toString(), displayName));
            }

            return mobEntries;
        }
        
        /**
         * Folds one block's counts into the per-mime-type totals. The first block for a mime type
         * creates the entry. After that, a non-zero count replaces the stored value instead of
         * adding to it, so the stored value is the latest non-zero figure. For example, blocks
         * reporting 5, 8 and then 0 lost mobs leave 8. A zero count adds 0 and so leaves the
         * stored value as it was.
         */
        private void updateTotalResults(String mimeType, int lostMobCount, int processedMobCount) {
            Result.MobTotalResult entry = totalResultMap.get(mimeType);
            if(entry == null) {
                entry = new Result.MobTotalResult(mimeType, lostMobCount, processedMobCount);
                totalResultMap.put(mimeType, entry);
            } else {
                // in case of 0 take latest value
                if(lostMobCount != 0) {
                    entry.setLostMobCount(lostMobCount);
                } else {
                    // new value
                    if(lostMobCount != entry.getLostMobCount()) {
                        entry.setLostMobCount(entry.getLostMobCount() + lostMobCount);
                    }
                }

                // same as processed
                if(processedMobCount != 0) {
                    entry.setProcessedMobCount(processedMobCount);
                } else {
                    if(processedMobCount != entry.getProcessedMobCount()) {
                        entry.setProcessedMobCount(entry.getProcessedMobCount() + processedMobCount);
                    }
                }
            }
        }        
        
        /**
         * Sums every mime type's latest counts into the overall totals. An empty map gives 0 and
         * 0.
         */
        private Result createResult() {
            int totalLostMobCount = 0;
            int totalProcessedMobCount = 0;
            for(Map.Entry<String, Result.MobTotalResult> me : totalResultMap.entrySet()) {
                Result.MobTotalResult e = me.getValue();
                totalLostMobCount += e.getLostMobCount();
                totalProcessedMobCount += e.getProcessedMobCount();
            }

            return new Result(totalLostMobCount, totalProcessedMobCount, totalResultMap);
        }
    }

    /**
     * Final outcome: overall lost and processed counts plus a read-only map from mime type to its
     * totals.
     */
    public static class Result {
        private int totalLostMobCount;
        private int totalProcessedMobCount;
        private Map<String, MobTotalResult> entries;

        /**
         * The map is wrapped in an unmodifiable view, not copied. Later changes to the underlying
         * map show through it.
         */
        public Result(int totalLostMobCount, int totalProcessedMobCount, Map<String, MobTotalResult> entries) {
            this.totalLostMobCount = totalLostMobCount;
            this.totalProcessedMobCount = totalProcessedMobCount;
            this.entries = Collections.unmodifiableMap(entries);
        }

        public int getTotalLostMobCount() {
            return totalLostMobCount;
        }

        public int getTotalProcessedMobCount() {
            return totalProcessedMobCount;
        }
        
        public Map<String, MobTotalResult> getMobTotalResults() {
            return entries;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(512);
            sb.append("[");
            sb.append("totalLostMobCount=").append(totalLostMobCount).append(", ");
            sb.append("totalProcessedMobCount=").append(totalProcessedMobCount).append(", ");
            sb.append("totalResultMap=").append(entries);
            sb.append("]");
            return sb.toString();
        }

        /**
         * Per-mime-type totals. The setters are package-private, so only code in this package can
         * change them.
         */
        public static class MobTotalResult {
            private String mimeType;
            private int lostMobCount;
            private int processedMobCount;

            public MobTotalResult(String mimeType, int lostMobCount, int processedMobCount) {
                this.mimeType = mimeType;
                this.lostMobCount = lostMobCount;
                this.processedMobCount = processedMobCount;
            }

            public String getMimeType() {
                return mimeType;
            }

            public int getLostMobCount() {
                return lostMobCount;
            }

            void setLostMobCount(int lostMobCount) {
                this.lostMobCount = lostMobCount;
            }

            public int getProcessedMobCount() {
                return processedMobCount;
            }

            void setProcessedMobCount(int processedMobCount) {
                this.processedMobCount = processedMobCount;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder(64);
                sb.append("[");
                sb.append("mimeType=").append(mimeType).append(", ");
                sb.append("lostMobCount=").append(lostMobCount).append(", ");
                sb.append("processedMobCount=").append(processedMobCount);
                sb.append("]");
                return sb.toString();
            }
        }
    }

    /**
     * Sent once per block. Its counts are that block's raw server values for one mime type, not
     * the accumulated totals.
     */
    public static class ResultEvent extends EventObject {
        private Operation operation;
        private int lostMobCount;
        private int processedMobCount;
        private String mimeType;
        private List<MobEntry> processedMobs;

        public ResultEvent(final RecoverLostMasterMobsCommand source, final Operation operation, int lostMobCount, int processedMobCount, String mimeType, List<MobEntry> processedMobs) {
            super(source);
            
            this.operation = operation;
            this.lostMobCount = lostMobCount;
            this.processedMobCount = processedMobCount;
            this.mimeType = mimeType;
            this.processedMobs = processedMobs;
        }

        public Operation getOperation() {
            return operation;
        }

        public int getLostMobCount() {
            return lostMobCount;
        }

        public int getProcessedMobCount() {
            return processedMobCount;
        }

        public String getMimeType() {
            return mimeType;
        }
        
        public List<MobEntry> getProcessedMobs() {
            return processedMobs;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(512 + processedMobs.size() * 64);
            sb.append("[");
            sb.append("operation=").append(operation).append(", ");
            sb.append("mimeType=").append(mimeType).append(", ");
            sb.append("lostMobCount=").append(lostMobCount).append(", ");
            sb.append("processedMobCount=").append(processedMobCount).append(", ");
            sb.append("processedMobs=").append(processedMobs);
            sb.append("]");
            return sb.toString();
        }

        public enum Operation {
            COLLECTING_LOST_MOBS,
            PROCESSING_LOST_MOBS;
            
            /**
             * Maps 0 to COLLECTING_LOST_MOBS and 1 to PROCESSING_LOST_MOBS. Every other value is
             * rejected.
             */
            public static Operation fromNumericBoolean(int value) {
                if(value == 0) {
                    return COLLECTING_LOST_MOBS;
                } else if(value == 1) {
                    return PROCESSING_LOST_MOBS;
                } else {
                    // Unchecked, so it passes through callers that declare only
                    // CommandFailedException and OperationVetoException.
                    throw new IllegalArgumentException("invalid value: " + value);
                }
            }
        }

        /**
         * One lost mob, as a handle string and a display name that is "" when absent.
         */
        public static class MobEntry {
            private String handle;
            private String displayName;

            public MobEntry(String handle, String displayName) {
                this.handle = handle;
                this.displayName = displayName;
            }

            public String getHandle() {
                return handle;
            }

            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder(128);
                sb.append("[");
                sb.append("handle=").append(handle).append(", ");
                sb.append("displayName=").append(displayName);
                sb.append("]");
                return sb.toString();
            }
        }
    }

    /**
     * Listener that is informed about intermediate results of the recover
     * operation and about its cancelation.
     */
    public static interface ResultListener {
        /**
         * Invoked once per block with that block's figures. Throwing OperationVetoException
         * cancels the run, and handleOperationCanceled is then called.
         */
        public void handleIntermediateResult(ResultEvent resultEvent) throws OperationVetoException;

        /**
         * Invoked if the recover operation has been canceled. Contains the <em>current</em>
         * results at the time of cancelation.
         *
         * @param result the current results
         *
         * @throws OperationVetoException on the listeners request
         */
        public void handleOperationCanceled(Result result) throws OperationVetoException;
    }
}
