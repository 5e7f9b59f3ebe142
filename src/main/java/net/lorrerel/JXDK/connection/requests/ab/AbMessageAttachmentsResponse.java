/*
 * Response for the message attachments request that passes the collection unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.MessageAttachmentsResponse;

public class AbMessageAttachmentsResponse extends MessageAttachmentsResponse {
    public AbMessageAttachmentsResponse(net.lorrerel.JXDK.collections.NodeCollection messageAttachmentsNodeCollection) {
        super(messageAttachmentsNodeCollection);
    }
}
