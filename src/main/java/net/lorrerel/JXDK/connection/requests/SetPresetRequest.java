/*
 * Describes a new preset: display name, content string and public flag, each set through a
 * chaining setter. executeFireEvents calls execute(), takes the preset node from the response and,
 * when the subclass's fireEvents() returns true, reports it to NodeEventModel as added under its
 * parent.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.events.NodeEventModel;

public abstract class SetPresetRequest implements Request<SetPresetResponse> {

    public boolean isPublic() {
        return isPublic;
    }
    
    public SetPresetRequest isPublic(boolean isPublic) {
        this.isPublic = isPublic;
        return this;
    }
   
    
    public String displayName() {
        return displayName;
    }
    
    public SetPresetRequest displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }
    
    public String content() {
        return content;
    }
    
    public SetPresetRequest content(String content) {
        this.content = content;
        return this;
    }
    
    public SetPresetResponse executeFireEvents()
            throws CommandFailedException {
        // Must run before the event: the added node comes from the response, and a thrown
        // CommandFailedException skips the event entirely.
        SetPresetResponse response = execute();
        Node appData = response.preset();
        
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
    /**
     * Defaults to false; content and displayName start null.
     */
    private boolean isPublic = false;
   
}
