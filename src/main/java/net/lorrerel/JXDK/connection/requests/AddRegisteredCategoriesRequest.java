/*
 * Abstract request that carries a collection of category names and is answered by
 * AddRegisteredCategoriesResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;

import net.lorrerel.JXDK.connection.Request;

public abstract class AddRegisteredCategoriesRequest
        implements Request<AddRegisteredCategoriesResponse> {
    private Collection<String> categories;

    public Collection<String> categories() {
        return this.categories;
    }

    /**
     * Keeps the caller's collection itself, not a copy, and returns this for chaining.
     */
    public AddRegisteredCategoriesRequest categories(Collection<String> categories) {
        this.categories = categories;
        return this;
    }
}
