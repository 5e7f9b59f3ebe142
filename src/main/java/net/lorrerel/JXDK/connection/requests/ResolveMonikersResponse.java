/*
 * Wraps the block of objects returned for resolved monikers.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.collections.ObjectBlock;
import net.lorrerel.JXDK.connection.Response;

public class ResolveMonikersResponse implements Response {
    
    public ResolveMonikersResponse(ObjectBlock objects) {
        
        // Rejects null up front so objects() never returns null; the exception message names the
        // argument.
        if (objects == null ) {
            throw new IllegalArgumentException("objects");
        }
        this.objects = objects;
    }
    
    public ObjectBlock objects() {
        return objects;
    }
   
    
    private final ObjectBlock objects;
}
