/*
 * Abstract request that holds the UserNode to add and a ResponseHandler, and is answered by
 * AddUserToGroupResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class AddUserToGroupRequest
        implements Request<AddUserToGroupResponse> {
    private ResponseHandler responseHandler;
    private UserNode userNode;

    /**
     * Each setter stores its argument as given and returns this, so a request builds in one
     * chained expression. Both fields stay null until set.
     */
    public AddUserToGroupRequest setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    public ResponseHandler getResponseHandler() {
        return this.responseHandler;
    }

    public AddUserToGroupRequest setUserNode(UserNode userNode) {
        this.userNode = userNode;
        return this;
    }

    public UserNode getUserNode() {
        return this.userNode;
    }
}
