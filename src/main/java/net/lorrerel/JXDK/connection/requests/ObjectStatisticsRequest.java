package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

/**
 * the object statistics request
 */
public abstract class ObjectStatisticsRequest implements Request<ObjectStatisticsResponse> {

    /**
     * the response handler to use
     */
    private ResponseHandler responseHandler;


    /**
     * get the response handler
     * @return the response handler
     */
    public final ResponseHandler getResponseHandler() {
        // Null until setResponseHandler is called; the accessors are final, so subclasses cannot
        // override them.
        return responseHandler;
    }

    /**
     * set the response handler
     * @param responseHandler the response handler
     * @return this request for call jamming
     */
    public final ObjectStatisticsRequest setResponseHandler(ResponseHandler responseHandler) {
        // Overwrites the handler and returns this request for chaining.
        this.responseHandler = responseHandler;
        return this;
    }
}
