/*
 * Runs a server-side link consistency check on a project, optionally fixing links, and gathers the
 * counts the server reports. InternalCommand.visitProject checks the server's capabilities and
 * sends DoFix and MaxOut. It then handles each output parameter list that BlockIteratorUtilities
 * passes back, adding the counts to one shared Result. After each list it sends an optional
 * ResultListener a ResultEvent snapshot and fires a progress event. If an OperationVetoException
 * escapes, the listener first gets handleOperationCanceled with the Result as it stood, and then
 * the exception is rethrown. Callers get an instance from create, may set a listener, and then
 * call executeVerifyLinkConsistency.
 */
package net.lorrerel.JXDK.commands.maintenance;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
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

public class VerifyLinkConsistencyCommand 
extends AbstractCommand<VerifyLinkConsistencyCommand.Result> 
{
    private static final Logger LOG = Logger.getLogger(VerifyLinkConsistencyCommand.class.getName());
    /**
     * Sent to the server as "DoFix". It is read only when visitProject builds the parameters, so a
     * change through setDoFix before execution still takes effect.
     */
    private boolean doFix;
    /**
     * Sent to the server as "MaxOut".
     */
    private int maxResults;
    /**
     * Optional. When it is null, progress is reported only through the handler's progress events.
     */
    private ResultListener resultListener;

    /**
     * Private, so instances come only from the create factories.
     */
    private VerifyLinkConsistencyCommand(boolean doFix, int maxResults) {
        setDoFix(doFix);
        setMaxResults(maxResults);
    }

    public boolean getDoFix() {
        return doFix;
    }

    public void setDoFix(boolean doFix) {
        this.doFix = doFix;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * If set, intermediate results will be submitted to the listener in addition to {@link ResponseHandler#fireOperationProgressEvent(ProjectNode, String, int)}.
     */
    public ResultListener getResultListener() {
        return resultListener;
    }

    /**
     * If set, intermediate results will be submitted to the listener in addition to {@link ResponseHandler#fireOperationProgressEvent(ProjectNode, String, int)}.
     * Furthermore, if an {@link OperationVetoException} is thrown during the iteration, e.g. by
     * {@link ResultListener#handleIntermediateResult(VerifyLinkConsistencyCommand.ResultEvent) ResultListener.handleIntermediateResults},
     * a final call will be made to {@link ResultListener#handleOperationCanceled(net.lorrerel.JXDK.commands.maintenance.VerifyLinkConsistencyCommand.Result) ResultListener.handleOperationCanceled},
     * passing a {@link Result} object representing the last iteration.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Default settings: fixing is enabled and maxResults is 100.
     */
    public static VerifyLinkConsistencyCommand create() {
        return create(true, 100);
    }

    public static VerifyLinkConsistencyCommand create(final boolean doFix, final int maxResults) {
        return new VerifyLinkConsistencyCommand(doFix, maxResults);
    }

    public Result executeVerifyLinkConsistency(final ResponseHandler handler, final ProjectNode node) 
        throws CommandFailedException, OperationVetoException
    {
        return execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
        // Each call builds a new InternalCommand, and with it a new Result, so counts never carry
        // over from an earlier execution that used another internal command.
        return new InternalCommand();
    }

    private class InternalCommand 
    extends AbstractVisitorCommand<Result> 
    {
        /**
         * Shared by the block handler, the veto path and setResult. It holds the running totals
         * across all blocks of one visitProject call.
         */
        private Result result = new Result();

        @Override
        public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException {
            // Fails before any request is sent when the server lacks EXCLUSIVE_ACCESS_CAPABLE.
            if (!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
                throw new CommandFailedException("Server does not support execution of "+VerifyLinkConsistencyCommand.class.getSimpleName()+" because it has no required capabilities !");
            }

            ParamList params = new ParamList();
            params.add("DoFix", doFix);
            params.add("MaxOut", maxResults);

            try {
                // The anonymous BlockHandler receives the output parameters of
                // "NxNServer_VerifyLinkConsistency" as the utility delivers them. Any
                // CommandFailedException from it or from the utility passes straight out of
                // visitProject.
                BlockIteratorUtilities.foreachIterationBlock(getHandler(), node, 
                        "NxNServer_VerifyLinkConsistency", params, new BlockHandler() {

                    @Override
                    public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
                        // The key is spelled as shown. The value is stored by assignment, not
                        // added, so the Result keeps the latest reported value.
                        final int processedLinkCount = outParams.getInt("TotalProccessed");
                        final int removedLinkCount = outParams.getInt("Removed");
                        final int brokenLinksCount = outParams.getInt("LinkBrokenCount");
                        // Holds the indexed "LinkBroken" strings. brokenLinksCount tells
                        // createLinkEntries how many to read.
                        ParamList brokenLinksParamList = (ParamList)outParams.get("LinksBroken");
                        List<ResultEvent.LinkEntry> brokenLinks = InternalCommand.this.createLinkEntries(node, brokenLinksCount, brokenLinksParamList);

                        result.updateProcessedLinkCount(processedLinkCount);
                        result.addBrokenLinkCount(brokenLinksCount);
                        //The server command *should* return every item twice, once on each side of the link.
                        //Anything beyond that is counted as inconsistent.
                        int inconsistentLinkCount = removedLinkCount - (2 * result.getTotalBrokenLinkCount());
                        result.addInconsistentLinkCount(inconsistentLinkCount);

                        // The ResultEvent copies the totals as they are now, but its brokenLinks
                        // holds only this block's entries. An OperationVetoException thrown by the
                        // listener ends the iteration and reaches the catch below.
                        if (resultListener != null) {
                            resultListener.handleIntermediateResult(
                                    new ResultEvent(VerifyLinkConsistencyCommand.this, result, brokenLinks)
                                    );
                        }

                        // Reports one unit of progress for each handled block.
                        getHandler().fireOperationProgressEvent(node, VerifyLinkConsistencyCommand.this.getOperationId(), 1);
                    }
                });

                // Reached only after every block has been handled without a veto, so a cancelled
                // run never sets a result.
                setResult(result);
            }
            catch (OperationVetoException ex) {
                // If the veto came from handleIntermediateResult, the Result already includes that
                // block's counts. An OperationVetoException thrown here replaces the original one.
                if (resultListener != null) {
                    resultListener.handleOperationCanceled(result);
                }
                throw ex;
            }
        }

        /**
         * Reads indexes 0 to linkCount-1 under "LinkBroken" and wraps each string in a LinkEntry.
         * A count of zero gives an empty list without reading linkParams.
         */
        private List<ResultEvent.LinkEntry> createLinkEntries(final ProjectNode projectNode, final int linkCount, final ParamList linkParams) 
            throws CommandFailedException 
        {
            List<ResultEvent.LinkEntry> linkEntries = new ArrayList<>(linkCount);
            for (int i = 0; i < linkCount; ++i) {
                linkEntries.add(new ResultEvent.LinkEntry(
                        linkParams.getString("LinkBroken", i)
                        ));
            }
            return linkEntries;
        }
    }

    /**
     * A mutable accumulator. The processed count is the last value reported, while the broken and
     * inconsistent counts are sums over all blocks.
     */
    public static class Result {
        private int totalProcessedLinkCount;
        private int totalBrokenLinkCount;
        private int totalInconsistentLinkCount;

        public void addBrokenLinkCount(final int brokenLinkCount) {
            totalBrokenLinkCount += brokenLinkCount;
        }

        public void updateProcessedLinkCount(final int processedLinkCount) {
            totalProcessedLinkCount = processedLinkCount;
        }

        public void addInconsistentLinkCount(final int inconsistentLinkCount) {
            totalInconsistentLinkCount += inconsistentLinkCount;
        }

        public int getTotalProcessedLinkCount() {
            return totalProcessedLinkCount;
        }

        public int getTotalBrokenLinkCount() {
            return totalBrokenLinkCount;
        }

        public int getTotalInconsistentLinkCount() {
            return totalInconsistentLinkCount;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(512);
            sb.append("[");
            sb.append("totalProcessedLinkCount=").append(totalProcessedLinkCount).append(", ");
            sb.append("totalBrokenLinkCount=").append(totalBrokenLinkCount).append(", ");
            sb.append("totalInconsistentLinkCount=").append(totalInconsistentLinkCount).append(", ");
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * An immutable snapshot of the Result totals at construction, plus the broken links of one
     * block. Its source is the command that raised it.
     */
    public static class ResultEvent 
    extends EventObject 
    {
        private int processedLinkCount;
        private int brokenLinkCount;
        private List<LinkEntry> brokenLinks;
        private int inconsistentLinkCount;

        public ResultEvent(final VerifyLinkConsistencyCommand source, Result currentResult, List<LinkEntry> brokenLinks) {
            super(source);

            processedLinkCount = currentResult.getTotalProcessedLinkCount();
            brokenLinkCount = currentResult.getTotalBrokenLinkCount();
            inconsistentLinkCount = currentResult.getTotalInconsistentLinkCount();
            // The list is stored by reference, not copied.
            this.brokenLinks = brokenLinks;

        }

        public int getProcessedLinkCount() {
            return processedLinkCount;
        }

        public int getBrokenLinkCount() {
            return brokenLinkCount;
        }

        public int getInconsistentLinkCount() {
            return inconsistentLinkCount;
        }

        public List<LinkEntry> getBrokenLinks() {
            return brokenLinks;
        }

        @Override
        public String toString() {
            // Sizes the buffer at 100 characters per broken link on top of a fixed 512. It
            // dereferences brokenLinks, so a null list would throw here.
            StringBuilder sb = new StringBuilder(512 + brokenLinks.size() * 100);
            sb.append("[");
            sb.append("processedLinkCount=").append(processedLinkCount).append(", ");
            sb.append("brokenLinkCount=").append(brokenLinkCount).append(", ");
            sb.append("inconsistentLinkCount=").append(inconsistentLinkCount).append(", ");
            sb.append("brokenLinks=").append(brokenLinks);
            sb.append("]");
            return sb.toString();
        }

        /**
         * One broken link, identified by the path string the server returned.
         */
        public static class LinkEntry {
            private String path;

            public LinkEntry(final String path) {
                this.path = path;
            }

            public String getPath() {
                return path;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder(128);
                sb.append("[");
                sb.append("path=").append(path);
                sb.append("]");
                return sb.toString();
            }
        }
    }

    /**
     * Note that if {@link ResultListener#handleIntermediateResult(VerifyLinkConsistencyCommand.ResultEvent)} throws an {@link OperationVetoException},
     * a final (intermediate) result will be reported via {@link ResultListener#handleOperationCanceled(net.lorrerel.JXDK.commands.maintenance.VerifyLinkConsistencyCommand.Result)}.
     */
    public static interface ResultListener {
        /**
         * Hook method that is called for intermediate results. This way, results can be processed after each iteration,
         * allowing for quicker feedback rather than waiting until the command has finished.
         */
        void handleIntermediateResult(ResultEvent currentIteration) throws OperationVetoException;

        /**
         * This method will be called if an otherwise executing operation has been canceled.
         * Note that all calls besides this one pass in a {@link VerifyLinkConsistencyCommand.ResultEvent} object
         * rather than a {@link Result} object.
         */
        void handleOperationCanceled(Result lastResult) throws OperationVetoException;
    }
}
