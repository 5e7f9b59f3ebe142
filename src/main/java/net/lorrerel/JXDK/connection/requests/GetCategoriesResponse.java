/*
 * Holds category names copied into a HashSet, which drops duplicates; get() returns that internal
 * set itself, so changes made through it alter the response.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.connection.Response;

/**
 * {@link Response} to {@link GetCategoriesRequest}.
 *
 */
public class GetCategoriesResponse implements Response {
    private Set<String> categories;

    public GetCategoriesResponse(Collection<String> categories) {
        this.categories = new HashSet<String>(categories);
    }

    public Set<String> get() {
        return categories;
    }
}
