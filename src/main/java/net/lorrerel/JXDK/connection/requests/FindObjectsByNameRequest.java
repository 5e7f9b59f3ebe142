/*
 * Carries the names to look up and an optional exclusion set; both setters copy their input, and
 * both getters return read-only views.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.connection.Request;

/**
 * A request to find nodes by name. <br/>
 *
 */
public abstract class FindObjectsByNameRequest implements Request<FindObjectsByNameResponse> {

    private List<String> names;

    private Set<String> exclusionSet;

    /**
     * The names field starts null, so names(Collection) must be called before this getter.
     */
    public List<String> names() {
        return Collections.unmodifiableList(names);
    }

    public FindObjectsByNameRequest names(Collection<String> names) {
        this.names = new ArrayList<String>(names);
        return this;
    }

    public Set<String> exclusionSet() {
        return exclusionSet == null ? null : Collections.unmodifiableSet(exclusionSet);
    }

    public FindObjectsByNameRequest exclusionSet(Set<String> exclusionSet) {
        // A null argument leaves any earlier set in place, so an exclusion set cannot be cleared
        // this way.
        if (exclusionSet != null) {
            this.exclusionSet = new HashSet<String>(exclusionSet);
        }
        return this;
    }

}
