/*
 * Returns a message collection built from the factory, the request's guid, and its excludeViewed
 * and inbox flags, passed in that order.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.MessageNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.MessagesRequest;
import net.lorrerel.JXDK.connection.requests.MessagesResponse;

public class AbMessagesRequest extends MessagesRequest {
    private final AbRequestFactory requests;

    public AbMessagesRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }

    @Override
    public MessagesResponse execute() throws CommandFailedException {
        return new AbMessagesResponse(new MessageNodeCollection(requests, guid(), excludeViewed(), inbox()));
    }
}
