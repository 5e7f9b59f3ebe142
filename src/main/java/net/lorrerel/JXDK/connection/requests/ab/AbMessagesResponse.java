/*
 * Response for the messages request that passes the message collection unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.MessagesResponse;

public class AbMessagesResponse extends MessagesResponse {
    public AbMessagesResponse(final net.lorrerel.JXDK.collections.NodeCollection messageNodeCollection) {
        super(messageNodeCollection);
    }
}
