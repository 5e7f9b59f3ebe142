/*
 * Wraps the created preset node, fixed at construction; executeFireEvents reads its parent when
 * events are enabled.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public class SetPresetResponse implements Response {
    
    public SetPresetResponse(Node prest) {
        preset = prest;
    }
    
    public Node preset() {
        return preset;
    }
   
    private final Node preset;
}
