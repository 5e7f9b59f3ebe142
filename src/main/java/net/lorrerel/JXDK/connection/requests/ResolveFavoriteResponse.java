/*
 * Wraps the node a favorite resolves to; the target is fixed at construction and is not checked
 * for null.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public abstract class ResolveFavoriteResponse implements Response {
    public ResolveFavoriteResponse(Node target) {
        this.target = target;
    }
    
    public Node target() {
        return target;
    }
   
    private final Node target;
}
