package net.lorrerel.JXDK.commands.maintenance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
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
 * Finds and removes duplicated locators in the database. 
 *
 * The found locators are also listed.
 *
 * In order to manually remove duplicate locators, run this command without
 * enabling the remove parameter ({@link #setDoRemove(boolean)}) so that all duplicate
 * locators are only reported, then fix these manually.
 * <p/>
 */
public class RemoveDuplicatedLocatorsCommand extends AbstractCommand<RemoveDuplicatedLocatorsCommand.Result> {
    private static final Logger LOG = Logger.getLogger(RemoveDuplicatedLocatorsCommand.class.getName());

    private boolean doRemove;
    private int maxOut;
    private ResultListener listener;

    /**
     * Instances are made only through the create factories.
     */
    private RemoveDuplicatedLocatorsCommand(boolean doRemove, int maxOut) {
        setDoRemove(doRemove);
        setMaxOut(maxOut);
    }

    /**
     * Creates a new command for the given data.<p>
     * 
     * @param doRemove whether perform the remove
     * @param maxOut the maximum of output items
     *
     * @return the new command
     */
    public static RemoveDuplicatedLocatorsCommand create(boolean doRemove, int maxOut) {
        return new RemoveDuplicatedLocatorsCommand(doRemove, maxOut);
    }

    /**
     * <p>Creates a new command with DoRemove set to false and MaxOut to 100.</p>
     *
     * This means that duplicate locators are only reported, not removed.
     *
     * @return the new command
     */
    public static RemoveDuplicatedLocatorsCommand create() {
        return create(false, 100);
    }

    /**
     * Sets whether to remove all found locators in the database or not.<p>
     * 
     * Default is {@code false}.<p>
     *
     * @param doRemove whether perform the remove
     */
    public void setDoRemove(boolean doRemove) {
        this.doRemove = doRemove;
    }

    public boolean getDoRemove() {
        return doRemove;
    }

    /**
     * Returns the maximum number of items to process at once.<p>
     *
     * Default is 100.<p>
     *
     * @return the maximum number of Locators to process at once.
     *
     */
    public int getMaxOut() {
        return maxOut;
    }

    /**
     * Sets the maximum number of Locators to process at once.
     *
     * @param maxOut the maximum number of items to process at once.
     */
    public void setMaxOut(int maxOut) {
        this.maxOut = maxOut;
    }

    /**
     * Returns the registered {@code ResultListener} or null
     * if no listener is registered.
     *
     * @return the registered {@code ResultListener} or null
     * if no listener is registered.
     */
    public ResultListener getResultListener() {
        return listener;
    }

    /**
     * Registers the given {@code ResultListener}. Only one listener
     * is allowed at a time therefore registering a listener a second time
     * replaces the existing listener.
     *
     * @param resultListener the {@code ResultListener} to register
     */
    public void setResultListener(ResultListener resultListener) {
        this.listener = resultListener;
    }

    /**
     * Executes the command with the given data.
     *
     * @param handler response handler for the given node
     * @param node the {@link ProjectNode} to execute on
     *
     * @return the {@link net.lorrerel.JXDK.commands.maintenance.RemoveDuplicatedLocatorsCommand.Result}
     *
     * @throws OperationVetoException if the operation is canceled by the
    {@link net.lorrerel.JXDK.ResponseHandler} associated with
    the given {@link net.lorrerel.JXDK.ProjectNode}
     * @throws net.lorrerel.JXDK.CommandFailedException if a problem occurs during execution
     */
    public Result executeRemoveDuplicatedLocators(final ResponseHandler handler, final ProjectNode node) throws OperationVetoException, CommandFailedException {
        return execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
        return new InternalCommand();
    }

    private class InternalCommand extends AbstractVisitorCommand<Result> {
        // result for the command
        Result result;

        /**
         * A fresh Result per execution, since InternalCommand is created anew by internalCommand.
         */
        public InternalCommand() {
            result = new Result();
        }

        @Override
        public void visitProject(final ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
            // test if schema supports the command
            if(!projectNode.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
                throw new CommandFailedException("Server does not support execution of " + RemoveDuplicatedLocatorsCommand.class.getSimpleName() + " because it has no required capabilities !");
            }

            final ParamList inParams = new ParamList();
            inParams.add("DoRemove", getDoRemove());
            inParams.add("MaxOut", getMaxOut());

            try {
                BlockIteratorUtilities.foreachIterationBlock(getHandler(), projectNode, "NxNServer_RemoveDuplicatedLocators", inParams, new BlockHandler() {
                    @Override
                    public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
                        // retrieve result params
                        int processed = outParams.getInt("Proccessed");
                        int fixed = outParams.getInt("Fixed");
                        int found = outParams.getInt("HandleCount");
                        List<ResultEvent.LocatorEntry> foundLocators = Collections.emptyList();

                        // The MobHandles list is read only when at least one duplicate was
                        // reported. Otherwise the event carries an empty list.
                        if(found != 0) {                        
                            // fetch found locator entries
                            final ParamList mobHandlesParamList = (ParamList)outParams.get("MobHandles");

                            foundLocators = createLocatorEntries(projectNode, found, mobHandlesParamList);
                        }

                         // add results to total counter
                        result.update(processed, found, fixed);

                        // notify listener
                        if(listener != null) {
                            ResultEvent event = new ResultEvent(RemoveDuplicatedLocatorsCommand.this,
                                                            result.getTotalProcessedCount(),
                                                            result.getTotalFoundCount(),
                                                            result.getTotalFixedCount(),
                                                            foundLocators);
                            listener.handleIntermediateResult(event);
                        }

                        // fire progress event
                        getHandler().fireOperationProgressEvent(projectNode, RemoveDuplicatedLocatorsCommand.this.getOperationId(), 4);
                    }
                });

                // send result to handler
                setResult(result);
            } catch(OperationVetoException ex) {
                if(listener != null) {
                    listener.handleOperationCanceled(result);
                }
                throw ex;
            }
        }

        /**
         * Reads the first locatorsCount entries of MobHandle and resolves their forward display
         * names in one call. A node without a display name gets null here, unlike the "" used by
         * the lost-mob command.
         */
        private List<ResultEvent.LocatorEntry> createLocatorEntries(final ProjectNode projectNode, int locatorsCount, final ParamList mobHandlesParamList) throws CommandFailedException {
            List<ResultEvent.LocatorEntry> locatorEntries = new ArrayList<>(locatorsCount);

            List<Handle> mobHandles = new ArrayList<>(locatorsCount);

            // The list must hold at least locatorsCount entries.
            for(int i = 0;i < locatorsCount;i++) {
                mobHandles.add(mobHandlesParamList.getHandle("MobHandle", i));
            }

            NodeCollection nodeCollection = new HandleNodeCollection(projectNode.getConnection(), mobHandles);
            nodeCollection = nodeCollection.resolve(Arrays.asList(PropertyKey.DISPLAY_NAME_FORWARD));

            NodeIterator it = nodeCollection.getIterator();
            while(it.hasNext()) {
                DbNode node = (DbNode)it.nextNode();
                String displayName = node.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD, null);

                locatorEntries.add(new ResultEvent.LocatorEntry(node.getHandle().toString(), displayName));
            }

            return locatorEntries;
        }
    }

    /**
     * Per-block notification. The counts are the running totals, while foundLocators holds only
     * this block's entries.
     */
    public static class ResultEvent extends EventObject {
        private final int processedCount; // total locators processed
        private final int foundCount; // total locators found
        private final int fixedCount; // total locators fixed
        private List<LocatorEntry> foundLocators;

        /**
         * Rejects a null list or one containing null with NullPointerException, so
         * getFoundLocators never yields null elements.
         */
        public ResultEvent(RemoveDuplicatedLocatorsCommand source, int processed, int found, int fixed, List<LocatorEntry> foundLocators) {
            super(source);
            if(foundLocators == null || foundLocators.contains(null)) {
                throw new NullPointerException("foundLocators");
            }
            this.processedCount = processed;
            this.foundCount = found;
            this.fixedCount = fixed;

            this.foundLocators = foundLocators;
        }

        /**
         * Returns the processed (read) count from database 
         */
        public int getProcessedCount() {
            return processedCount;
        }

        public int getFoundCount() {
            return foundCount;
        }

        public List<LocatorEntry> getFoundLocators() {
            return foundLocators;
        }

        /**
         * Returns how many duplicate locators were fixed.
         */
        public int getFixedCount() {
            return fixedCount;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(256 + foundLocators.size() * 32);
            sb.append("[");
            sb.append("processedCount=").append(processedCount).append(", ");
            sb.append("foundCount=").append(foundCount).append(", ");
            sb.append("fixedCount=").append(fixedCount).append(", ");
            sb.append("foundLocatorEntries=").append(foundLocators);
            sb.append("]");
            return sb.toString();
        }

        public static class LocatorEntry {
            private String handle;
            private String displayName;

            public LocatorEntry(String handle, String displayName) {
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
     * Running totals, updated in place by the visitor after each block.
     */
    public static class Result {
        private int totalProcessedCount;
        private int totalFoundCount;
        private int totalFixedCount;

        public Result() {
            this.totalProcessedCount = 0;
            this.totalFoundCount = 0;
            this.totalFixedCount = 0;
        }

        /**
         * Found counts are added up over all blocks, while processed and fixed counts are replaced
         * by each block's value. For example, blocks reporting (processed 100, found 2, fixed 1)
         * and then (200, 3, 2) give totals of 200, 5 and 2.
         */
        public void update(int processedLocatorsCount, int foundDuplicateLocatorsCount, int fixedDuplicateLocatorsCount) {
            // Replaced, not summed, unlike the found count below.
            this.totalProcessedCount = processedLocatorsCount;
            // The only counter that accumulates across blocks.
            this.totalFoundCount += foundDuplicateLocatorsCount;
            this.totalFixedCount = fixedDuplicateLocatorsCount;
        }        
        
        public int getTotalProcessedCount() {
            return totalProcessedCount;
        }

        public int getTotalFixedCount() {
            return totalFixedCount;
        }

        public int getTotalFoundCount() {
            return totalFoundCount;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(256);
            sb.append("\n[");
            sb.append("totalProcessedCount=").append(totalProcessedCount).append(", ");
            sb.append("totalFoundCount=").append(totalFoundCount).append(", ");
            sb.append("totalFixedCount=").append(totalFixedCount);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Listener that is informed about intermediate results of the duplicated
     * locator removal and about its cancelation.
     */
    public static interface ResultListener {
        /**
         * Invoked once per block. Throwing OperationVetoException cancels the run, and
         * handleOperationCanceled then receives the totals so far.
         */
        public void handleIntermediateResult(ResultEvent resultEvent) throws OperationVetoException;

        /**
         * Invoked if the duplicated locator removal has been canceled. Contains the <em>current</em>
         * results at the time of cancelation.
         *
         * @param result the current results
         *
         * @throws OperationVetoException on the listeners request
         */
        public void handleOperationCanceled(Result result) throws OperationVetoException;
    }
}
