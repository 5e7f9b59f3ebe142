/*
 * Builds a message attachments collection from the request factory and the request's resolve
 * parameter, and returns it in a response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.collections.MessageAttachmentsNodeCollection;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.requests.MessageAttachmentsRequest;
import net.lorrerel.JXDK.connection.requests.MessageAttachmentsResponse;

public class AbMessageAttachmentsRequest extends MessageAttachmentsRequest {

    /**
     * Holds the request factory, which the collection receives as its first argument.
     */
    private final AbRequestFactory message;

    public AbMessageAttachmentsRequest(final AbRequestFactory message) {
        this.message = message;
    }

    @Override
    public MessageAttachmentsResponse execute() throws CommandFailedException {
        return new AbMessageAttachmentsResponse(new MessageAttachmentsNodeCollection(message, resolveParam()));
    }
}
