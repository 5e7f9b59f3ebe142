/*
 * Holds a map of property settings and an everyone flag for a settings request; setters return
 * this for chaining, and everyone starts false.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

public abstract class SetSettingsRequest implements Request<SetSettingsResponse> {
    
    public SetSettingsRequest settings(Map<PropertyKey, Object> settings) {
        // Stores a read-only view, not a copy: callers can't modify through it, but changes to the
        // original map still show.
        this.settings = Collections.unmodifiableMap(settings);
        return this;
    }
    
    public Map<PropertyKey, Object> settings() {
        return settings;
    }
    
    public SetSettingsRequest everyone(boolean everyone) {
        this.everyone = everyone;
        return this;
    }
    
    public boolean everyone() {
        return everyone;
    }
    
    private Map<PropertyKey, Object> settings;
    private boolean everyone = false;
}
