/*
 * Holds the monikers to resolve and the property keys to fetch for them. Setters copy the input
 * into a new ArrayList and getters return unmodifiable views, so neither side can alter the stored
 * lists.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.Request;

public abstract class ResolveMonikersRequest
        implements Request<ResolveMonikersResponse> {
   
    /**
     * Throws NullPointerException if monikers was never set, since the field starts null.
     */
    public Collection<String> monikers() {
        return Collections.unmodifiableCollection(monikers);
    }
    
    public ResolveMonikersRequest monikers(Collection<String> monikers) {
        this.monikers = new ArrayList<String>(monikers);
        return this;
    }
    
    public Collection<PropertyKey> properties() {
        return Collections.unmodifiableCollection(properties);
    }
    
    public ResolveMonikersRequest properties
            (Collection<PropertyKey> properties) {
        this.properties = new ArrayList<PropertyKey>(properties);
        return this;
    }
   
    private Collection<String> monikers;
    private Collection<PropertyKey> properties;
}
