/*
 * Abstract request for DeleteUserGroupResponse carrying a ResponseHandler and a recursive flag,
 * each with a chained setter that returns this.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

public abstract class DeleteUserGroupRequest implements Request<DeleteUserGroupResponse> {

    public DeleteUserGroupRequest setResponseHandler(ResponseHandler inResponseHandler)
    {
        this.responseHandler = inResponseHandler;
        return this;
    }
    public ResponseHandler getResponseHandler() { return responseHandler; }

    public DeleteUserGroupRequest setRecursive(final boolean isRecursive) {
        this.recursive = isRecursive;
        return this;
    }
    public boolean isRecursive() { return recursive; }

    private ResponseHandler responseHandler;
    /**
     * The request is non-recursive unless setRecursive(true) is called; the handler stays null
     * until set.
     */
    private boolean recursive = false;
}
