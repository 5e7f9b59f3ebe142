/*
 * Request holding a ResponseHandler and a list of string options, each set through a final fluent
 * setter that returns this for chaining. The list is stored as passed, not copied, so later
 * changes the caller makes to it show through getOptions(). Both fields stay null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

public abstract class SyncWithCCSRequest implements Request<SyncWithCCSResponse> {
    private ResponseHandler responseHandler;
    private List<String> options;

    public final ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public final SyncWithCCSRequest setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    public final List<String> getOptions() {
        return options;
    }

    public final SyncWithCCSRequest setOptions(List<String> options) {
        this.options = options;
        return this;
    }
}
