package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.params.ResolveParam;

/**
 * the request object for message attachments
 */
public abstract class MessageAttachmentsRequest implements Request<MessageAttachmentsResponse> {

    /**
     * the resolve param to use
     */
    private ResolveParam resolveParam;

    /**
     * set the resolve param to use
     * @param resolveParam the resolve param to use
     * @return this request for call jamming
     */
    public MessageAttachmentsRequest resolveParam(ResolveParam resolveParam) {
        // Overwrites any earlier value, and null is accepted.
        this.resolveParam = resolveParam;
        return this;
    }

    /**
     * get the resolve param used
     * @return the set resolve param, if any
     */
    public ResolveParam resolveParam() {
        // Null when resolveParam(ResolveParam) was never called.
        return resolveParam;
    }
}
