package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbProjectConnection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.CheckMessagesRequest;
import net.lorrerel.JXDK.connection.requests.CheckMessagesResponse;
import net.lorrerel.common.Instant;

/**
 * Asks the server how many messages of the current user are not viewed yet and when the last
 * message was sent.
 */
public class AbCheckMessagesRequest extends CheckMessagesRequest {
    private final AbRequestFactory requests;

    public AbCheckMessagesRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public CheckMessagesResponse execute() throws CommandFailedException {
        // The connection is taken from the factory on every call, so the request keeps no
        // connection of its own.
        AbProjectConnection connection = requests.connection();
        // The command runs on the root handle and takes no input parameters.
        ParamList outParams = connection.runCommand(connection.getRootHandle(), "NxNServer_CheckForUnviewedMessages", new ParamList());
        // A server that never sent a message reports no time; the epoch stands for "never".
        Instant lastMessageSent = outParams.get("LastMessageSent") == null ? Instant.EPOCH : outParams.getTime("LastMessageSent");
        // The unviewed count comes from "NumUnviewed"; the time comes from the branch above.
        return new AbCheckMessagesResponse(outParams.getInt("NumUnviewed"), lastMessageSent);
    }

    /**
     * Private subclass, so callers only ever see the CheckMessagesResponse type.
     */
    private static class AbCheckMessagesResponse extends CheckMessagesResponse {
        AbCheckMessagesResponse(int numUnviewed, Instant lastMessageSent) {
            super(numUnviewed, lastMessageSent);
        }
    }
}
