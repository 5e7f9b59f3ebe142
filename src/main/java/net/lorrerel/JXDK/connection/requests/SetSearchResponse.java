/*
 * Wraps the created search node, fixed at construction; executeFireEvents reads its parent when
 * events are enabled.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public class SetSearchResponse implements Response {
    
    public SetSearchResponse(Node search) {
        this.search = search;
    }
    
    public Node search() {
        return search;
    }
   
    private final Node search;
}
