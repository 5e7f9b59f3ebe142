/*
 * Describes a new favorite: its target node, display name and public flag, each set through a
 * chaining setter. executeFireEvents runs execute(), then, if the subclass's fireEvents() returns
 * true, reports the created node to NodeEventModel as added under its parent before returning the
 * response.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.events.NodeEventModel;

public abstract class SetFavoriteRequest implements Request<SetFavoriteResponse> {

    public boolean isPublic() {
        return isPublic;
    }
    
    public SetFavoriteRequest isPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }
   
    
    public String displayName() {
        return displayName;
    }
    
    public SetFavoriteRequest displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }
    
    public Node target() {
        return target;
    }
    
    public SetFavoriteRequest target(Node target) {
        this.target = target;
        return this;
    }
    
    public SetFavoriteResponse executeFireEvents()
            throws CommandFailedException {
        // Execution comes first because the event needs the node the response returns; a
        // CommandFailedException propagates and no event fires.
        SetFavoriteResponse response = execute();
        Node appData = response.favorite();
        
        if (fireEvents()) {
            // Add the new favorite(-preset-search) to the parent.
            NodeEventModel.getInstance().fireNodesAddedEvent(
                appData.getParent(), Collections.singletonList(appData)
            );
        }
        return response;
    }
    
    /*  Whether executeFireEvents fires a nodes-added event for the new
        node */
    protected abstract boolean fireEvents();
    
    private String displayName;
    private Node target;
    /**
     * Defaults to false, so the favorite is not public unless isPublic(true) is called.
     */
    private boolean isPublic = false;
   
}
