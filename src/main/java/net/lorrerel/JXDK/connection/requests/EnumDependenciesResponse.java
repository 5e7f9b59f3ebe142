/*
 * Response holding the list of Dependency values given to its protected constructor; the list is
 * stored and returned as is, without copying or wrapping.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.JXDK.ref.Dependency;

public class EnumDependenciesResponse implements Response {

    protected EnumDependenciesResponse(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    public List<Dependency> dependencies() {
        return this.dependencies;
    }

    private final List<Dependency> dependencies;

}
