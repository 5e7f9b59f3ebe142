/*
 * Holds the category names for a removal request; the setter returns this so calls chain.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.connection.Request;

public abstract class RemoveRegisteredCategoriesRequest
        implements Request<RemoveRegisteredCategoriesResponse> { 

   
    public Collection<String> categories() {
        return categories;
    }
    
    /**
     * Stores the caller's collection itself, not a copy, so later changes to it show through
     * categories().
     */
    public RemoveRegisteredCategoriesRequest categories(Collection<String> categories) {
        this.categories = categories;
        return this;
    }
    
    private Collection<String> categories;
    
}
