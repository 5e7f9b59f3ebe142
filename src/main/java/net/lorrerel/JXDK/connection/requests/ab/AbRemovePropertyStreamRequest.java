/*
 * Deletes a streamed property from the server by sending the stream deletion command for this
 * request's key against the factory's handle.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.RemovePropertyStreamRequest;
import net.lorrerel.JXDK.connection.requests.RemovePropertyStreamResponse;

public class AbRemovePropertyStreamRequest extends RemovePropertyStreamRequest {
    private final AbRequestFactory requests;

    public AbRemovePropertyStreamRequest(AbRequestFactory requests) {
        this.requests = requests;
    }

    public RemovePropertyStreamResponse execute() throws CommandFailedException {
        // The command parameters are derived from the key by the shared streamed-property helper.
        ParamList inParams = PropertyStreamUtilities.createStreamedPropertyParams(key());

        // No result is read from the command.
        this.requests.connection().runCommand(this.requests.handle(), "DeletePropertyStream", inParams);
        return new AbRemovePropertyStreamResponse();
    }
}
