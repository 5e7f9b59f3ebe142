/*
 * Abstract request for EnumDependenciesResponse that names a source ObjectMoniker, a
 * DependencyType and a usage string; each property has a chained setter that returns this and a
 * getter of the same name.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public abstract class EnumDependenciesRequest implements Request<EnumDependenciesResponse> {

    public EnumDependenciesRequest sourceMoniker(ObjectMoniker sourceMoniker) {
        this.sourceMoniker = sourceMoniker;
        return this;
    }
    public ObjectMoniker sourceMoniker() {
        return this.sourceMoniker;
    }


    public EnumDependenciesRequest type(DependencyType type) {
        this.type = type;
        return this;
    }
    public DependencyType type() {
        return this.type;
    }


    public EnumDependenciesRequest usage(String usage) {
        this.usage = usage;
        return this;
    }
    public String usage() {
        return this.usage;
    }

    /**
     * None of these fields is checked or given a default, so unset values read back as null.
     */
    private ObjectMoniker sourceMoniker;
    private DependencyType type;
    private String usage;
}
