/*
 * Describes a new saved search: display name, content, description and public flag, each set
 * through a chaining setter. executeFireEvents calls execute(), takes the search node from the
 * response and, when the subclass's fireEvents() returns true, reports it to NodeEventModel as
 * added under its parent, then returns the response.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.events.NodeEventModel;

public abstract class SetSearchRequest implements Request<SetSearchResponse> {
   
    public boolean isPublic() {
        return isPublic;
    }
    
    public SetSearchRequest isPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }
   
    public String displayName() {
        return displayName;
    }
    
    public SetSearchRequest displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }
    
    public String content() {
        return content;
    }
    
    public SetSearchRequest content(String content) {
        this.content = content;
        return this;
    }
    
    public String description() {
        return description;
    }
    
    public SetSearchRequest description(String description) {
        this.description = description;
        return this;
    }
    
    public SetSearchResponse executeFireEvents()
            throws CommandFailedException {
        // Runs first because the event needs the created node; a CommandFailedException leaves
        // this method before any event fires.
        SetSearchResponse response = execute();
        Node appData = response.search();
        
        // The event lists exactly one node, the new search, under the parent taken from that same
        // node.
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
    private String content;
    private String description;
    private boolean isPublic = false;
   
}
