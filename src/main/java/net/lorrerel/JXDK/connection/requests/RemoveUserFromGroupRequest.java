/*
 * Carries the response handler and user node for removing a user from a group; each setter returns
 * this for chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class RemoveUserFromGroupRequest implements Request<RemoveUserFromGroupResponse> {
    

    /**
     * Accessors and setters are final, so subclasses cannot change how these two values are stored
     * or read.
     */
    public final ResponseHandler getResponseHandler() { return responseHandler; }
    public final RemoveUserFromGroupRequest setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler; 
        return this;
    }

    public final UserNode getUserNode() { return userNode; }
    public final RemoveUserFromGroupRequest setUserNode(UserNode userNode) {
        this.userNode = userNode;
        return this;
    }
    
    private ResponseHandler responseHandler;
    private UserNode userNode;
}
