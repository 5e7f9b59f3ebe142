/*
 * Reports how many messages in a messenger's box are unviewed and when the last message was sent.
 * The visitor acts on messenger nodes: it finds the owning project and asks the server for a
 * message check. When that check reports a non-zero count, it fetches the box's unviewed messages,
 * counts them one by one with CountCommand and uses that count instead. The count and the
 * last-sent time are returned as an immutable Result value.
 */
package net.lorrerel.JXDK.commands;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.connection.requests.CheckMessagesResponse;
import net.lorrerel.common.Instant;
import net.lorrerel.common.ToStringHelper;

/**
 * A command used to check if there are any new messages.
 */
public class CheckMessagesCommand extends AbstractCommand<CheckMessagesCommand.Result> {

    protected CheckMessagesCommand() {}

    public static CheckMessagesCommand create() {
        return CommandFactory.getInstance().createParam(CheckMessagesCommand.class);
    }

    public Result executeCheckMessages(ResponseHandler handler, Node node) throws
            CommandFailedException, OperationVetoException {
        return execute(handler, node);
    }

    /**
     * Contains data returned from a check messages operation.
     */
    static public class Result {
        /**
         * Both fields are final and take part in equals and hashCode.
         */
        private final int unviewedCount;
        private final Instant sendTimestamp;

        private Result(int unviewedCount, Instant sendTimestamp) {
            // A null timestamp is rejected, so equals and hashCode can dereference it.
            if (sendTimestamp == null) {
                throw new NullPointerException("sendTimestamp");
            }
            this.unviewedCount = unviewedCount;
            this.sendTimestamp = sendTimestamp;
        }

        /**
         * Returns the number of unviewed messages.
         *
         * @return a non-negative number.
         */
        public int getUnviewedCount() {
            return unviewedCount;
        }

        /**
         * Returns the timestamp when the latest message was sent.
         *
         * @return the timestamp.
         */
        public Instant getSendTimeStamp() {
            return sendTimestamp;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (other == null) {
                return false;
            }
            // The class must match exactly, so a subclass instance never equals a Result.
            if (other.getClass() == Result.class) {
                Result otherResult = (Result)other;
                return (unviewedCount == otherResult.unviewedCount
                    && sendTimestamp.equals(otherResult.sendTimestamp));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // XOR of the count and the timestamp hash, e.g. a count of 3 with a timestamp hash of
            // 5 gives 6.
            return unviewedCount ^ sendTimestamp.hashCode();
        }

        @Override
        public String toString() {
            return new ToStringHelper(this)
                .appendProperties(this)
                .toString();
        }
    }


    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
        return new AbstractVisitorCommand<Result>() {
            @Override
            public void visitMessenger(MessengerNode messenger) throws CommandFailedException,
                    OperationVetoException {
                ProjectNode project = JXDKUtilities.getProjectNode(messenger);
                if (project == null) {
                    // A messenger outside any project is treated as a broken invariant rather than
                    // a command failure.
                    throw new AssertionError("Project not found");
                }

                CheckMessagesResponse check = accessor().requests(project)
                        .checkMessages()
                        .execute();
                int numUnviewed = check.numUnviewed();
                // A zero count is taken as is, which avoids the second request.
                if (numUnviewed != 0) {
                    // Lists the messages of the box chosen by isInbox for the project's GUID,
                    // leaving out viewed ones.
                    NodeCollection unviewedMessages = accessor().requests(project)
                        .messages()
                        .inbox(messenger.isInbox())
                        .guid(project.getGUID())
                        .excludeViewed(true)
                        .execute()
                        .collection();
                    CountCommand cmd = new CountCommand();
                    // Resolves the collection with an empty list and applies the counter to each
                    // node with ResponseHandler.NULL_RESPONSE_HANDLER.
                    unviewedMessages.resolve(Collections.emptyList())
                        .foreach(ResponseHandler.NULL_RESPONSE_HANDLER, cmd);
                    // The counted number replaces the figure from the check.
                    numUnviewed = cmd.getCount();
                }

                setResult(new Result(numUnviewed, check.lastMessageSent()));
            }
        };
    }

    /**
     * Counts nodes: each execute call adds one and returns null. It keeps state, so each count
     * needs a fresh instance.
     */
    private static class CountCommand implements Command<Void> {
        private int count = 0;

        @Override
        public Void execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException {
            count++;
            return null;
        }

        public int getCount() {
            return count;
        }
    }
}
