/*
 * Wraps the created favorite node, fixed at construction; executeFireEvents calls getParent() on
 * it when firing events.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Response;

public class SetFavoriteResponse implements Response {
    
    public SetFavoriteResponse(Node favorite) {
        this.favorite = favorite;
    }
    
    public Node favorite() {
        return favorite;
    }
   
    private final Node favorite;
}
