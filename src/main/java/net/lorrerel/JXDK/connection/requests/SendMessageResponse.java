/*
 * Wraps the handle returned after sending a message; the handle is fixed at construction and not
 * checked for null.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Response;

public class SendMessageResponse implements Response {
    
    protected SendMessageResponse(Handle handle) {
        this.handle = handle;
    }
    
    public Handle handle() {
        return handle;
    }
   
    private final Handle handle;
}
