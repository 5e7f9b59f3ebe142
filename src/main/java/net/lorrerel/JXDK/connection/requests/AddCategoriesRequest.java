/*
 * Abstract request that carries a collection of category names and is answered by
 * AddCategoriesResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.connection.Request;

public abstract class AddCategoriesRequest
        implements Request<AddCategoriesResponse> {
    private Collection<String> categories;

    public Collection<String> categories() {
        return this.categories;
    }

    /**
     * Stores the collection as given, without a copy, and returns this so calls chain.
     */
    public AddCategoriesRequest categories(Collection<String> categories) {
        this.categories = categories;
        return this;
    }
}
