/*
 * Wraps the list of dependencies collected by AbEnumDependenciesRequest in the generic
 * EnumDependenciesResponse type.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.ArrayList;

import net.lorrerel.JXDK.connection.requests.EnumDependenciesResponse;
import net.lorrerel.JXDK.ref.Dependency;

public class AbEnumDependenciesResponse extends EnumDependenciesResponse {

    public AbEnumDependenciesResponse(ArrayList<Dependency> dependencies) {
        super(dependencies);
    }
}
