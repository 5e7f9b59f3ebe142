/*
 * Collects the response handler, reserving user node and recursion flag for a reservation-removal
 * request. Each setter overwrites one field and returns this so calls chain; handler and reserver
 * stay null until set.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.Request;

public abstract class RemoveReservationsRequest implements Request<RemoveReservationsResponse> {
   
    public ResponseHandler getHandler() {
        return handler;
    }
    
    public RemoveReservationsRequest setHandler(ResponseHandler handler) {
        this.handler = handler;
        return this;
    }
    
    public UserNode getReserver() {
        return reserver;
    }
    
    public RemoveReservationsRequest setReserver(UserNode reserver) {
        this.reserver = reserver;
        return this;
    }
    
    public boolean isRecursive() {
        return recursive;
    }
    
    public RemoveReservationsRequest setRecursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }
    
   
    private ResponseHandler handler;
    private UserNode reserver;
    /**
     * Defaults to false, so the request is not recursive unless setRecursive(true) is called.
     */
    private boolean recursive;
}
