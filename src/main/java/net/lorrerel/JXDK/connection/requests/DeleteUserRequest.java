/*
 * Abstract request for DeleteUserResponse whose only state is a ResponseHandler, set through a
 * chained setter that returns this and read back by its getter.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Request;

public abstract class DeleteUserRequest implements Request<DeleteUserResponse>
{
    public DeleteUserRequest setResponseHandler(ResponseHandler inResponseHandler)
    {
        this.responseHandler = inResponseHandler;
        return this;
    }
    public ResponseHandler getResponseHandler() { return responseHandler; }

    private ResponseHandler responseHandler;
}
