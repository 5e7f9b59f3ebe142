package net.lorrerel.JXDK.commands.maintenance;

import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Runs a <code>ValidateUserTree</code> command.
 */
public class ValidateUserTreeCommand
    extends AbstractCommand<ValidateUserTreeCommand.Result> {

    /**
     * The logger is declared but never written to in this class.
     */
    private static final Logger LOG = Logger
        .getLogger(ValidateUserTreeCommand.class.getName());

    private boolean doRemove;
    private int maxResults;
    private ResultListener resultListener;

    private ValidateUserTreeCommand(boolean doRemove, int maxResults) {
        setDoRemove(doRemove);
        setMaxResults(maxResults);
    }

    /**
     * @see ValidateUserTreeCommand#setDoRemove(boolean)
     * @return <code>true</code> <i>(default)</i> if broken entries are
     *         to be removed automatically, <code>false</code> if the command
     *         should just check entries.
     */
    public boolean getDoRemove() {

        return doRemove;
    }

    /**
     * Indicates whether broken entries should be removed automatically or
     * whether the command should just check them.
     *
     * @param doRemove
     */
    public void setDoRemove(boolean doRemove) {

        this.doRemove = doRemove;
    }

    /**
     * @see ValidateUserTreeCommand#setMaxResults(int)
     * @return maximum number of entries processed and returned by a single
     *         command execution.
     */
    public int getMaxResults() {

        return maxResults;
    }

    /**
     * Maximum number of entries processed and returned by a single command
     * execution.
     *
     * @param maxResults
     */
    public void setMaxResults(int maxResults) {

        this.maxResults = maxResults;
    }

    /**
     * @return a <code>ResultListener</code> or <code>null</code>.
     */
    public ResultListener getResultListener() {

        return this.resultListener;
    }

    /**
     * Add a <code>ResultListener</code> if wanted. It will be notified
     * every time the iServer is done processing <code>maxResults</code>
     * entries.
     *
     * @param resultListener
     */
    public void setResultListener(ResultListener resultListener) {

        this.resultListener = resultListener;
    }

    /**
     * Creates a <code>ValidateUserTree</code> command.
     *
     * @param doRemove <i>(default: true)</i> if broken entries (users) are
     *        to be removed immediately, else <code>false</code> to just check.
     * @param maxResults <i>(default: 100)</i> max. number of users to return
     *        per iteration (run).
     * @return a new <code>ValidateUserTreeCommand</code> instance.
     */
    public static ValidateUserTreeCommand create(boolean doRemove, int maxResults) {

        return new ValidateUserTreeCommand(doRemove, maxResults);
    }

    /**
     * Default parameters: doRemove = true, maxResults = 100.
     *
     * @see ValidateUserTreeCommand#create(boolean, int)
     * @return a new <code>ValidateUserTreeCommand</code> instance.
     */
    public static ValidateUserTreeCommand create() {

        // Defaults: remove broken users immediately and return at most 100 users per iteration.
        return create(true, 100);
    }

    /**
     * Runs this command with the given response handler on the <code>node</code>
     * specified target project.
     *
     * @see ValidateUserTreeCommand#setDoRemove(boolean)
     * @see ValidateUserTreeCommand#getResultListener()
     * @see ValidateUserTreeCommand#setMaxResults(int)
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
    public Result executeValidateUserTree(ResponseHandler handler,
        ProjectNode node) throws CommandFailedException, OperationVetoException  {

        return execute(handler, node);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {

        return new InternalCommand();
    }

    private class InternalCommand extends AbstractVisitorCommand<Result> {

        private int totalProcessedCount;
        private int totalBrokenCount;
        private int totalRemovedCount;

        @Override
        public void visitProject(final ProjectNode node)
            throws CommandFailedException, OperationVetoException {

            if (!node.getConnection().getServerInfo().getCapabilities()
                .contains(CapabilityType.USER_TREE_VALIDATION_CAPABLE)) {

                throw new CommandFailedException("Server does not support "
                    + "execution of "
                    + ValidateUserTreeCommand.class.getSimpleName()
                    + " because it has no required capabilities !");
            }

            ParamList params = new ParamList();
            params.add("DoRemove", doRemove);
            // The page size goes to the server as "MaxOut", not as the field name.
            params.add("MaxOut", maxResults);

            try {

                BlockIteratorUtilities.foreachIterationBlock(getHandler(),
                    node, "NxNServer_ValidateUserTree",
                    params, new BlockHandler() {

                    @Override
                    public void handleBlock(ParamList outParams)
                        throws CommandFailedException, OperationVetoException {

                        // -- get processed and removed counts
                        int processedUserCount = outParams.getInt("Proccessed");
                        int removedUserCount = outParams.getInt("Removed");
                        // Example: blocks reporting 100 and then 200 processed leave
                        // totalProcessedCount at 200.
                        totalProcessedCount = processedUserCount;
                        totalRemovedCount = removedUserCount;

                        // -- broken items for {@link ResultEvent}
                        int brokenUserCount = (outParams
                            .getString("UserNameCount").length() != 0) ? outParams
                            .getInt("UserNameCount") : 0;
                        // The default is an immutable empty list, so a listener must not add to
                        // getBrokenUsers() when a block had no broken users.
                        List<ResultEvent.UserEntry> brokenUsers = Collections
                            .emptyList();

                        if (brokenUserCount != 0) {

                            ParamList brokenUserNamesParamList = (ParamList) outParams
                                .get("UserNames");
                            brokenUsers = createUserEntries(node,
                                brokenUserCount, brokenUserNamesParamList);
                            // Broken users are summed across blocks because each block reports
                            // only its own names.
                            totalBrokenCount += brokenUsers.size();
                        }

                        // -- fire intermediate event if listener present
                        if (resultListener != null) {
                            // The event has the running processed and broken totals but only this
                            // block's broken users; the removed count is not passed on.
                            resultListener.handleIntermediateResult(new ResultEvent(
                                ValidateUserTreeCommand.this,
                                totalProcessedCount,
                                totalBrokenCount,
                                brokenUsers));
                        }

                        // Reports progress in steps of 1 for each block handled.
                        getHandler().fireOperationProgressEvent(node,
                            getOperationId(),
                            1);
                    }
                });

                setResult(createResult());

            } catch (OperationVetoException ex) {

                // On a veto the listener gets the totals up to the last completed block, and then
                // the veto is rethrown to the caller.
                if (resultListener != null) {
                    resultListener.handleOperationCanceled(createResult());
                }

                throw ex;
            }
        }

        private List<ResultEvent.UserEntry> createUserEntries(
            ProjectNode projectNode, int userCount, ParamList userParams)
            throws CommandFailedException {

            List<ResultEvent.UserEntry> userEntries = new ArrayList<ResultEvent.UserEntry>(
                userCount);

            // Reads the indexed "UserName" values 0 to userCount-1; the list length comes from
            // "UserNameCount", not from the ParamList itself.
            for (int i = 0; i < userCount; i++) {

                userEntries.add(new ResultEvent.UserEntry(userParams.getString(
                    "UserName",
                    i)));
            }

            return userEntries;
        }

        private Result createResult() {

            return new Result(totalProcessedCount, totalBrokenCount,
                totalRemovedCount);
        }
    }

    /**
     * Encapsulates the total number of processed, zombie and removed users.
     *
     */
    public static class Result {

        private int totalProcessedUserCount;
        private int totalBrokenUserCount;
        private int totalRemovedUserCount;

        public Result(
            int totalProcessedUserCount,
            int totalBrokenUserCount,
            int totalRemovedUserCount) {

            this.totalProcessedUserCount = totalProcessedUserCount;
            this.totalBrokenUserCount = totalBrokenUserCount;
            this.totalRemovedUserCount = totalRemovedUserCount;
        }

        public int getTotalProcessedUserCount() {

            return this.totalProcessedUserCount;
        }

        public int getTotalBrokenUserCount() {

            return this.totalBrokenUserCount;
        }

        public int getTotalRemovedUserCount() {

            return this.totalRemovedUserCount;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder(512);
            sb.append("[");
            sb.append("totalProcessedUserCount=").append(totalProcessedUserCount).append(", ");
            sb.append("totalBrokenUserCount=").append(totalBrokenUserCount).append(", ");
            sb.append("totalRemovedUserCount=").append(totalRemovedUserCount);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * An event fired each time a fixed number of users has been processed.
     */
    public static class ResultEvent extends EventObject {

        private int processedUserCount;
        private int brokenUserCount;
        private List<UserEntry> brokenUsers;

        public ResultEvent(
            ValidateUserTreeCommand source,
            int processedUserCount,
            int brokenUserCount,
            List<UserEntry> brokenUsers) {

            super(source);

            this.processedUserCount = processedUserCount;
            this.brokenUserCount = brokenUserCount;
            this.brokenUsers = brokenUsers;
        }

        /**
         * @return the total number of processed users
         */
        public int getProcessedUserCount() {

            return this.processedUserCount;
        }

        /**
         * @return the total number of broken / zombie users found
         */
        public int getBrokenUserCount() {

            return this.brokenUserCount;
        }

        /**
         * @return a <code>List</code> containing the broken users of this block
         */
        public List<UserEntry> getBrokenUsers() {

            return this.brokenUsers;
        }

        @Override
        public String toString() {

            // Sizes the buffer ahead of time by assuming about 100 characters per listed user;
            // brokenUsers must not be null here.
            StringBuilder sb = new StringBuilder(512 + brokenUsers.size() * 100);
            sb.append("[");
            sb.append("processedUserCount=").append(processedUserCount).append(", ");
            sb.append("brokenUserCount=").append(brokenUserCount).append(", ");
            sb.append("brokenUsers=").append(brokenUsers);
            sb.append("]");
            return sb.toString();
        }

        /**
         * Encapsulates a single broken user entry.
         */
        public static class UserEntry {

            private String userName;

            public UserEntry(String userName) {

                this.userName = userName;
            }

            public String getUserName() {

                return this.userName;
            }

            @Override
            public String toString() {

                StringBuilder sb = new StringBuilder(128);
                sb.append("[");
                sb.append("userName=").append(userName);
                sb.append("]");
                return sb.toString();
            }
        }
    }

    /**
     * Interface to implement to be notified everytime the iServer has processed
     * a fixed number of users by this command.
     */
    public static interface ResultListener {

        /**
         * Called if the intermediate result event has been received from the
         * server.
         *
         * @param event the new result event
         */
        void handleIntermediateResult(final ResultEvent event)
            throws OperationVetoException;

        /**
         * Called if the operation was canceled.
         *
         * @param result the result until the time the operation was canceled
         */
        void handleOperationCanceled(final Result result)
            throws OperationVetoException;
    }
}
