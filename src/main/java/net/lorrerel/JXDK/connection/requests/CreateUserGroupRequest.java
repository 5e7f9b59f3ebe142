/*
 * Abstract request for CreateUserGroupResponse holding a group name, an optional comment and a
 * ResponseHandler, each set through a chained setter that returns this.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

public abstract class CreateUserGroupRequest implements Request<CreateUserGroupResponse> {

    public CreateUserGroupRequest setGroupName(String inGroupName)
    {
        this.groupName = inGroupName;
        return this;
    }

    public CreateUserGroupRequest setResponseHandler(ResponseHandler inResponseHandler)
    {
        this.responseHandler = inResponseHandler;
        return this;
    }

    public ResponseHandler getResponseHandler() { return responseHandler; }

    public String getGroupName() { return groupName; }

    public CreateUserGroupRequest setGroupComment(String inGroupComment) {
        groupComment = inGroupComment;
        return this;
    }
    public String getGroupComment() { return groupComment; }

    /**
     * All three fields stay null until their setters run, and no setter checks its argument.
     */
    private String groupName;
    private String groupComment;
    private ResponseHandler responseHandler;
}
